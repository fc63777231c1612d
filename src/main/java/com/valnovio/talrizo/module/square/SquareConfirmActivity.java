/*
 * Previews a structured training and its feed, then publishes the feed to the square once the user
 * confirms. init reads both beans as JSON from its bundle and shows them in
 * StructuredTrainingFragment. publishFeed first saves the training through
 * StructuredTrainingManager when it is new or changed, copies the training id into the feed, and
 * only then posts the feed. On success the published feed is returned as JSON in the result and
 * the activity closes; any failed step shows the network error and stops there.
 */
package com.valnovio.talrizo.module.square;

import android.content.DialogInterface;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.square.SquareManager;
import com.talrizo.core.business.structured.StructuredTrainingManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.ActivityLauncher;
import com.valnovio.talrizo.module.movement.StructedPreviewActivity;
import com.valnovio.talrizo.module.movement.StructuredTrainingFragment;
import com.valnovio.talrizo.util.ToastUtil;

@BindLayout(id = R.layout.square_confirm)
public class SquareConfirmActivity extends BaseActivityPh {

    FeedBean feed;
    StructuredTrainingBean struct;

    private void publishFeed() {
        // The publish step, shared by the three paths below, so it runs only after the feed
        // carries its training id.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                showLoading();
                SquareManager.getInstance().publishStructuredFeed(getContext(), feed, new ActionTask.ResultCallback<FeedResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse info, final FeedResponseBean resp) {
                        hideLoading();
                        if (ResponseBean.isSuccess(resp)) {
                            // The published screen opens only when AppManager reports no
                            // StructedPreviewActivity among the app's activities.
                            if (!AppManager.getInstance().hasActivity(new Class[]{StructedPreviewActivity.class})) {
                                ActivityLauncher.startStructuredFeedPublished(getActivity(), resp.getFeed(), struct);
                            }
                            // Sets the result and closes on the main thread 500 ms after the
                            // response.
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("feed", JsonUtil.toJson(resp.getFeed()));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }, 500L);
                        } else {
                            showNetworkError(resp);
                        }
                    }
                });
            }
        };
        if (struct.getId() == 0) {
            // a new training has to be saved before its feed can be published
            showLoading();
            StructuredTrainingManager.getInstance().addTraining(getContext(), struct, null, false, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse info, ResponseBean resp) {
                    hideLoading();
                    if (ResponseBean.isSuccess(resp)) {
                        // Reads the id back from struct after the save and fills both id fields on
                        // the feed; structId takes an int cast of the same id.
                        feed.setStId(struct.getId());
                        feed.setStructId((int) struct.getId());
                        r.run();
                    } else {
                        showNetworkError(resp);
                    }
                }
            });
        } else {
            StructuredTrainingBean cached = StructuredTrainingManager.getInstance().getCachedTraining(struct.getId());
            // An existing training is updated only when a cached copy exists and differs from it.
            // With id 42 and an identical cached copy, or no cached copy at all, the feed gets
            // stId 42 and publishes straight away.
            if (cached != null && !StructuredTrainingBean.isSame(struct, cached)) {
                // Unlike the add path, this update shows no loading indicator of its own.
                StructuredTrainingManager.getInstance().updateTraining(getContext(), struct, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse info, ResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            feed.setStId(struct.getId());
                            feed.setStructId((int) struct.getId());
                            r.run();
                        } else {
                            showNetworkError(resp);
                        }
                    }
                });
            } else {
                feed.setStId(struct.getId());
                feed.setStructId((int) struct.getId());
                r.run();
            }
        }
    }

    @Override
    protected void updateViews(ModelNotifier data) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        struct = JsonUtil.fromJson(savedInstanceState.getString("KEY_O_ST"), StructuredTrainingBean.class);
        feed = JsonUtil.fromJson(savedInstanceState.getString("KEY_O_ST_FEED"), FeedBean.class);
        // If either bean is missing there is nothing to preview, so the activity closes.
        if (struct == null || feed == null) {
            finish();
            return;
        }

        getTitleBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing waits for the confirm button in this dialog.
                ToastUtil.showTitledConfirmDialog(getActivity(), "发布训练", "是否完成编辑，将该训练发布到广场帮助更多的小伙伴？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        publishFeed();
                    }
                }, null);
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content, StructuredTrainingFragment.newInstance(struct, feed)).commitAllowingStateLoss();
    }
}
