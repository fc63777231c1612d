/*
 * Shows a preview of a structured training with its feed and, once the user confirms an alert,
 * publishes it to the square. submit first brings the training in line with the server. An id of 0
 * adds it, an id whose cached copy differs updates it, and otherwise nothing is sent. Each path
 * then stamps the training id into the feed and runs the shared publish step. A successful publish
 * can open the structured preview screen. After 500 ms it returns the published feed as JSON under
 * "feed" with RESULT_OK and closes.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.movement.StructedPreviewActivity;
import com.valnovio.talrizo.module.movement.StructedPreviewFragment;
import com.valnovio.talrizo.util.ViewUtil;

@BindLayout(R.layout.square_confirm)
public class SquareConfirmActivity extends BaseActivityPh {

    StructuredTrainingBean training;
    FeedBean feed;

    private void submit() {
        // Shared final step for all three paths; it must run only after the feed holds the
        // training's id.
        final Runnable submitRunnable = new Runnable() {
            @Override
            public void run() {
                showDefaultLoading();
                FeedManager.getInstance().requestSubmitStSquareRequest(getContext(), feed, new ActionTask.ResultCallback<FeedResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final FeedResponseBean o) {
                        dismissLoading();
                        if (ResponseBean.isSuccess(o)) {
                            // Opens the preview only when no StructedPreviewActivity is already in
                            // the activity stack, so a second copy is not opened.
                            if (!AppManager.getInstance().hasActivity(StructedPreviewActivity.class)) {
                                FlowUtil.startStructedPlanPreview(getHostInterface(), o.getFeed(), training);
                            }

                            // The result is set and the screen closed 500 ms later on the UI
                            // thread. The caller receives the server's feed, not the local one.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("feed", JsonUtil.toJsonString(o.getFeed()));
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }, 500);
                        } else {
                            showNetworkError(o);
                        }
                    }
                });
            }
        };
        // An id of 0 marks a training not yet saved. After a successful add, the callback reads
        // training.getId() again to fill the feed.
        if (this.training.getId() == 0) {
            this.showDefaultLoading();
            MovementManager.getInstance().requestAddStructuredTraining(this.getContext(), this.training, null, false, new ActionTask.ResultCallback<IdResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse request1, IdResponseBean o) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(o)) {
                        feed.setStId(training.getId());
                        // structId holds the same id narrowed to int, here and on the other two
                        // paths.
                        feed.setStructId((int) training.getId());
                        submitRunnable.run();
                    } else {
                        showNetworkError(o);
                    }
                }
            });
        } else {
            StructuredTrainingBean st0 = MovementManager.getInstance().getSt(this.training.getId());
            // With no cached copy, or one equal to this training, no update request is sent and
            // publishing starts at once.
            if (st0 == null || StructuredTrainingBean.isSame(this.training, st0)) {
                feed.setStId(training.getId());
                feed.setStructId((int) training.getId());
                submitRunnable.run();
            } else {
                // Only a changed, cached training reaches here; the training and the feed are both
                // passed to the update request.
                MovementManager.getInstance().requestUpdateStructuredTraining(getContext(), this.training, this.feed, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse request1, ResponseBean o) {
                        if (ResponseBean.isSuccess(o)) {
                            feed.setStId(training.getId());
                            feed.setStructId((int) training.getId());
                            submitRunnable.run();
                        } else {
                            showNetworkError(o);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both the training and the feed must parse from the bundle, or the screen closes with no
        // result set.
        this.training = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ST"), StructuredTrainingBean.class);
        this.feed = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ST_FEED"), FeedBean.class);

        if (this.training == null || this.feed == null) {
            this.finish();
            return;
        }

        this.getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submit runs only from the alert's confirm button; the cancel button has no
                // listener.
                ViewUtil.showAlert(getHostInterface(), "发布训练", "是否完成编辑，将该训练发布到广场帮助更多的小伙伴？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submit();
                    }
                }, null);
            }
        });

        // The content area shows StructedPreviewFragment built from the same training and feed
        // that submit will send.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content, StructedPreviewFragment.build(training, feed)).commitAllowingStateLoss();
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
    }
}
