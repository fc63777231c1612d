/*
 * Plays a rolling feed of recent training completions inside an empty frame. While started, a
 * scheduled task posts showNextHistory to the UI thread every tick. Each tick pops one history
 * from a shared static queue, inflates a row with that user's avatar and name, and fades it in,
 * then starts its exit 3150 ms later. When fewer than three histories remain, refreshHistories
 * fetches more, at most once per 5 s. It first loads any users that are not cached yet, then
 * appends the histories to the queue and records the first returned id as the cursor for the next
 * fetch. The queue and the cursor are static, so they outlive a single fragment instance.
 */
package com.valnovio.talrizo.module.train.detail;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserProgramHistoryBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserProgramHistoryResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TrainingUserFragment extends BaseFragmentPh {
    /**
     * Id of the first history in the last non-empty fetch, passed to the next
     * refreshProgramUserHistories call; it stays null until a fetch succeeds.
     */
    static Long lastHistoryId;

    /**
     * Shared by all instances of this fragment; filled on the UI thread by refreshHistories and
     * drained by showNextHistory.
     */
    static final LinkedList<UserProgramHistoryBean> pendingHistories = new LinkedList<>();
    ScheduledTask refreshTask;
    /**
     * Starts at 0, so the first refreshIfDue call always fetches.
     */
    long lastRefreshTime;

    private void refreshIfDue() {
        // A call 4000 ms after the last fetch is skipped. The timestamp is set before the request,
        // so a failed or empty response still blocks another attempt for 5 s.
        if (System.currentTimeMillis() - lastRefreshTime > 5000) {
            lastRefreshTime = System.currentTimeMillis();
            refreshHistories();
        }
    }

    private void refreshHistories() {
        ProgramManager.getInstance().refreshProgramUserHistories(getContext(), null, 80, lastHistoryId, new ActionTask.ResultCallback<UserProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse resp, final UserProgramHistoryResponseBean aResp) {
                // Only a successful, non-empty response changes the queue; anything else leaves
                // the queue and the cursor untouched.
                if (ResponseBean.isSuccess(aResp) && aResp.getHistories() != null && aResp.getHistories().size() > 0) {
                    // The queue and the cursor are changed only on the UI thread, the same thread
                    // showNextHistory reads them on.
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lastHistoryId = aResp.getHistories().get(0).getId();
                                    pendingHistories.addAll(aResp.getHistories());
                                }
                            });
                        }
                    };

                    // Load any users that are not cached yet before queuing the histories
                    List<Long> userIds = new ArrayList<>();
                    for (UserProgramHistoryBean h : aResp.getHistories()) {
                        UserBean user = UserManager.getInstance().getCachedUser(h.getUserId());
                        if (user == null) {
                            userIds.add(h.getUserId());
                        }
                    }
                    if (userIds.size() > 0) {
                        UserManager.getInstance().queryUsers(getContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean responseBean) {
                                // Runs whatever the user query returns; histories whose user is
                                // still not cached are dropped later in showNextHistory.
                                r.run();
                            }
                        });
                    } else {
                        r.run();
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are stacked into this empty frame and each one removes itself after its exit
        // animation, so an outgoing row and an incoming row can overlap briefly.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    private void showNextHistory() {
        // Any exception, such as a null root view when the fragment has none, is swallowed, and
        // this tick shows nothing.
        try {
            // Fetching below three queued items tops the queue up before it runs dry.
            if (pendingHistories.size() < 3) {
                refreshIfDue();
            }

            if (pendingHistories.size() == 0) {
                return;
            }

            // The history is removed before its user is checked, so a history whose user is not
            // cached is discarded and this tick shows nothing.
            UserProgramHistoryBean head = pendingHistories.removeFirst();
            final UserBean user = UserManager.getInstance().getCachedUser(head.getUserId());
            if (user == null) {
                return;
            }

            ViewGroup container = (ViewGroup) getView();
            final View item = LayoutInflater.from(getContext()).inflate(R.layout.training_user, container, false);
            LazyLoadingImageView trainingAvatar = item.findViewById(R.id.trainingAvatar);
            TextView trainingDesc = item.findViewById(R.id.trainingDesc);
            trainingAvatar.setImageId(user.getAvatar(), "small2");
            trainingDesc.setText(user.getUsername() + "完成了训练");

            container.addView(item);
            item.setAlpha(0);
            // The row starts 10 dp lower and transparent, then after 300 ms slides up and fades in
            // over 450 ms.
            item.setTranslationY(ViewUtil.dipToPx(getContext(), 10));

            item.animate().setInterpolator(new DecelerateInterpolator(1)).setDuration(450).setStartDelay(300).translationY(0).alpha(1).start();

            // 3150 ms is the same as the scheduler period in onStart, so each row starts leaving
            // about when the next one arrives.
            item.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRemove(item);
                }
            }, 3150);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserProfile(asHost(), user.getId());
                }
            });

            // Prefetch the avatar of the next queued user
            if (pendingHistories.size() > 0) {
                UserProgramHistoryBean first = pendingHistories.getFirst();
                UserBean nextUser = UserManager.getInstance().getCachedUser(first.getUserId());
                // Blank avatar ids are skipped, so no download is started for them.
                if (nextUser != null && nextUser.getAvatar() != null && nextUser.getAvatar().trim().length() > 0) {
                    PhotoUtil.downloadPhoto(getContext(), PhotoUtil.getUrl(nextUser.getAvatar(), "small2"));
                }
            }

        } catch (Exception e) {
        }
    }

    private void showRemove(final View item) {
        try {
            // The exit was posted 3150 ms earlier, and the fragment may have been detached in the
            // meantime.
            if (getContext() == null) {
                return;
            }
            // Setting the pivot to the centre (half the width and height) makes the shrink to 75%
            // collapse toward the middle while the row slides 20 dp left and fades out over 150
            // ms.
            item.setPivotX(item.getWidth() >> 1);
            item.setPivotY(item.getHeight() >> 1);
            item.animate().setInterpolator(new DecelerateInterpolator()).setDuration(150).translationXBy(ViewUtil.dipToPx(item.getContext(), -20)).scaleX(0.75f).scaleY(0.75f).alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // If the row already has no parent, the cast or the removal throws, and
                        // the catch ignores it.
                        ViewGroup parent = (ViewGroup) item.getParent();
                        parent.removeView(item);
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Stopping the old task first keeps a single ticker running if onStart is called again
        // without onStop.
        if (refreshTask != null) {
            refreshTask.stop();
        }
        refreshTask = new ScheduledTask() {
            @Override
            public void execute() {
                // The UI work is posted to the UI thread because execute may be called from
                // elsewhere.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNextHistory();
                    }
                });
            }
        };
        TaskScheduler.schedule(refreshTask, 0, 3150);

    }

    @Override
    public void onStop() {
        super.onStop();
        // This relies on onStart having created the task.
        refreshTask.stop();
        refreshTask = null;
    }
}
