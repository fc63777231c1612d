/*
 * Shows five toggles, one per user config flag (At, Comment, Praise, Follow, System), and keeps
 * them in step with the config held by ContextManager. A tap passes the current config through
 * JsonUtil.copyBean, flips one flag between 0 and 1, and sends it with requestUpdateUserConfig.
 * After a successful update, reloadUiNow redraws every toggle from getUserConfig. When no config
 * is loaded yet, init queries it first and closes the screen if that fails.
 */
package com.valnovio.talrizo.module.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserConfigBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserConfigResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class MessageSettingActivity extends BaseActivityPh {
    /**
     * Each view is selected exactly when its flag in the config equals 1.
     */
    View flagAt;
    View flagComment;
    View flagPraise;
    View flagFollow;
    View flagSystem;

    /**
     * Sends the whole changed config; on failure the error is shown and the toggles stay as drawn,
     * since the screen is redrawn only on success.
     */
    private void updateUserConfig(UserConfigBean config) {
        showDefaultLoading();
        ContextManager.getInstance().requestUpdateUserConfig(getContext(), config, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                if (ResponseBean.isSuccess(result)) {
                    reloadUiNow();
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.setting_message);
        flagAt = findViewById(R.id.at);
        flagComment = findViewById(R.id.comment);
        flagPraise = findViewById(R.id.praiseAndThank);
        flagFollow = findViewById(R.id.follow);
        flagSystem = findViewById(R.id.notification);

        // Toggles start selected; reloadUi returns early while the config is null, so this state
        // stays until a config arrives.
        flagAt.setSelected(true);
        flagComment.setSelected(true);
        flagPraise.setSelected(true);
        flagFollow.setSelected(true);
        flagSystem.setSelected(true);

        flagAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is changed on the bean returned by copyBean, and only that bean is
                // sent; a null config, for example while the first query is still running, makes
                // the tap do nothing.
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagAt();
                // Any value other than 0 becomes 0: 0 turns into 1, while 1 or 2 turn into 0.
                config.setFlagAt(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagComment();
                config.setFlagComment(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagPraise();
                config.setFlagPraise(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagFollow();
                config.setFlagFollow(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagSystem();
                config.setFlagSystem(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });

        // Queries only when nothing is cached; a failed query shows the error and finishes the
        // activity, since the toggles have no config to reflect.
        if (ContextManager.getInstance().getUserConfig() == null) {
            showDefaultLoading();
            ContextManager.getInstance().queryUserConfig(this, new ActionTask.ResultCallback<UserConfigResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserConfigResponseBean result) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        reloadUiNow();
                    } else {
                        showNetworkError(result);
                        finish();
                    }
                }
            });
        }
        // Runs either way: with a cached config the toggles fill at once, and without one reloadUi
        // returns early until the query callback redraws.
        reloadUiNow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the toggle views once the activity is destroyed.
        flagAt = null;
        flagComment = null;
        flagPraise = null;
        flagFollow = null;
        flagSystem = null;
    }

    /**
     * Reads the config afresh each time; a value of 1 means selected, any other value unselected.
     */
    @Override
    protected void reloadUi(ModelNotifier mn) {
        UserConfigBean config = ContextManager.getInstance().getUserConfig();
        if (config == null) return;
        flagAt.setSelected(config.getFlagAt() == 1);
        flagComment.setSelected(config.getFlagComment() == 1);
        flagPraise.setSelected(config.getFlagPraise() == 1);
        flagFollow.setSelected(config.getFlagFollow() == 1);
        flagSystem.setSelected(config.getFlagSystem() == 1);
    }
}
