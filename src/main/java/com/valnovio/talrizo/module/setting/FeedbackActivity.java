package com.valnovio.talrizo.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.NavBar;

import java.util.List;

/**
 * Writes and sends one feedback (FlowUtil.startFeedback). The extras it reads: "KEY_I_TYPE" (1
 * suggestion, 2 complaint, 3 cost, 4 report of a topic or feed, 5 bad video urls), "KEY_S_TITLE",
 * "KEY_S_PLACE_HOLDER" (the hint), "KEY_L_TOPIC_ID", "KEY_L_FEED_ID" and "KEY_LIST_PING_URL" (the
 * bad urls as a JSON list). Each is passed on to ContextManager.requestFeedback only when given.
 * A successful send closes the screen.
 */
@BindLayout(R.layout.feedback)
public class FeedbackActivity extends BaseActivityPh {

    @BindView(R.id.navbar)
    NavBar navBar;
    @BindView(R.id.editText)
    EditText contentEdit;

    Integer type;
    Long topicId;
    Long feedId;
    List<String> badUrls;

    @Override
    protected void init(Bundle args) {
        type = args.containsKey("KEY_I_TYPE") ? Integer.valueOf(args.getInt("KEY_I_TYPE")) : null;
        topicId = args.containsKey("KEY_L_TOPIC_ID") ? Long.valueOf(args.getLong("KEY_L_TOPIC_ID")) : null;
        feedId = args.containsKey("KEY_L_FEED_ID") ? Long.valueOf(args.getLong("KEY_L_FEED_ID")) : null;
        badUrls = JsonUtil.fromJsonStringToList(args.getString("KEY_LIST_PING_URL"), String.class);

        String title = args.getString("KEY_S_TITLE");
        if (title != null) {
            navBar.setTitle(title);
        }
        String placeHolder = args.getString("KEY_S_PLACE_HOLDER");
        if (placeHolder != null) {
            contentEdit.setHint(placeHolder);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {
    }

    /**
     * Needs some text, except for a bad-url report, whose urls are the feedback.
     */
    public void onSendClicked(View view) {
        String content = contentEdit.getText().toString().trim();
        if (content.length() == 0 && (badUrls == null || badUrls.isEmpty())) {
            ViewUtil.showToast(getContext(), "请填写反馈内容");
            return;
        }
        showDefaultLoading();
        ContextManager.getInstance().requestFeedback(getContext(), content, topicId, feedId, type, null, badUrls, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean data) {
                dismissLoading();
                if (ResponseBean.isSuccess(data)) {
                    ViewUtil.showToast(getContext(), "反馈已提交，谢谢");
                    finish();
                } else {
                    showNetworkError(data);
                }
            }
        });
    }
}
