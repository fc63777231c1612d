/*
 * Shows five privacy toggles, one per user config flag (Address, Sina, Nearby, Stranger,
 * Customize), and keeps them in step with the config held by ContextManager. The layout and the
 * toggle views are bound through the BindLayout and BindView annotations, so init uses the fields
 * without looking them up. A tap passes the current config through JsonUtil.copyBean, flips one
 * flag between 0 and 1 and sends it. After a successful update, reloadUiNow redraws all toggles.
 * When no config is loaded, init queries it and finishes the activity if that fails.
 */
package com.valnovio.talrizo.module.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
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

/**
 * The layout comes from this annotation, and init never calls setContentView.
 */
@BindLayout(R.layout.setting_privacy)
public class PrivacySettingActivity extends BaseActivityPh {
    /**
     * Filled by BindView from the given id; init dereferences all five fields directly, so they
     * must be bound before init runs.
     */
    @BindView(R.id.findout_me_by_contact)
    View flagAddress;
    @BindView(R.id.findout_me_by_weibo)
    View flagSina;
    @BindView(R.id.findout_me_nearby)
    View flagNearby;
    @BindView(R.id.recevie_stranger_message)
    View flagStranger;
    @BindView(R.id.show_me_content)
    View flagCustomize;

    /**
     * Sends the whole changed config behind a loading indicator; only success redraws the toggles,
     * and failure leaves them as they were and shows the error.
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
        // Toggles start selected and stay so while reloadUi finds no config.
        flagAddress.setSelected(true);
        flagSina.setSelected(true);
        flagNearby.setSelected(true);
        flagStranger.setSelected(true);
        flagCustomize.setSelected(true);

        flagAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped on the bean returned by copyBean, and that bean is what is
                // sent; while no config is loaded the tap does nothing.
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagAddress();
                // 0 becomes 1 and every other value becomes 0, so 1 turns into 0 and so would 2.
                config.setFlagAddress(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagSina();
                config.setFlagSina(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagNearby();
                config.setFlagNearby(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagStranger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagStranger();
                config.setFlagStranger(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });
        flagCustomize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigBean config = JsonUtil.copyBean(ContextManager.getInstance().getUserConfig(), UserConfigBean.class);
                if (config == null) return;
                int oldStatus = config.getFlagCustomize();
                config.setFlagCustomize(oldStatus == 0 ? 1 : 0);
                updateUserConfig(config);
            }
        });

        // With no cached config the screen queries one; if that fails the error is shown and the
        // activity finishes.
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
        // Fills the toggles at once when a config is cached; otherwise reloadUi returns early and
        // the query callback redraws later.
        reloadUiNow();
    }

    /**
     * Maps each flag to its toggle: 1 shows selected and any other value shows unselected; a null
     * config leaves the toggles untouched.
     */
    @Override
    protected void reloadUi(ModelNotifier mn) {
        UserConfigBean config = ContextManager.getInstance().getUserConfig();
        if (config == null) return;
        flagAddress.setSelected(config.getFlagAddress() == 1);
        flagSina.setSelected(config.getFlagSina() == 1);
        flagNearby.setSelected(config.getFlagNearby() == 1);
        flagStranger.setSelected(config.getFlagStranger() == 1);
        flagCustomize.setSelected(config.getFlagCustomize() == 1);
    }
}
