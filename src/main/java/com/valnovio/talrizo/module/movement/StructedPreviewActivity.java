/*
 * Shows a structured training, either the user's own or one published as a feed in the square, and
 * drives joining, editing, publishing, deleting and starting it. init reads the feed, training and
 * mode from the given bundle, fetches the training when only the feed is known, then embeds
 * StructedPreviewFragment and loads the movements the training references. The feed and training
 * fields are shared state: menu actions, result callbacks and notifications replace them before
 * calling showContent, and reloadUi derives button visibility from them. Starting checks storage
 * permission, joins if needed, makes sure all movements are cached and downloads their videos one
 * after another before opening the plan detail screen.
 */
package com.valnovio.talrizo.module.movement;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.download.MovementDownloadManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens for NOTIFICATION_ST_FEED_PUBLISH so a feed published elsewhere replaces the current one.
 */
@BindLayout(R.layout.st_preview)
public class StructedPreviewActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.download)
    View downloadContainer;

    @BindView(R.id.start)
    View startButton;

    @BindView(R.id.join)
    View joinButton;

    @BindView(R.id.comment)
    View comment;

    @BindView(R.id.commentCount)
    TextView commentCount;

    @BindView(R.id.downloadText)
    TextView downloadText;

    @BindView(R.id.downloadProgress)
    ProgressBar progressBar;

    /**
     * Non-null when the training is viewed as a square post; most actions choose between feed
     * behaviour and own-training behaviour by this field.
     */
    FeedBean feed;
    /**
     * Can stay null after init until the server query by the feed's st id returns, so code that
     * may run earlier checks it.
     */
    StructuredTrainingBean training;

    /**
     * True once every movement id referenced by the training is in the movement cache;
     * onStartClicked ignores taps until then.
     */
    boolean movementsReady;

    /**
     * MODE_DEFAULT or MODE_PLAN; plan mode hides join and comment and skips the join step before
     * training.
     */
    int mode;

    /**
     * Adds the training to the current user's list, subject to a non-VIP quota from getMaxValue
     * and a general cap from getStMax. For a feed it only runs callback; otherwise it sends a copy
     * owned by the current user and, on success, writes the resulting ids back into training
     * before running callback.
     */
    private void join(final Runnable callback) {
        final List<StructuredTrainingBean> myTrains = MovementManager.getInstance().getMyTrainsCopy();
        int maxValue = SystemConfigManager.getInstance().getMaxValue();
        // Non-VIP users at or above the quota get an alert offering the VIP pay flow instead of
        // joining; e.g. with a quota of 3 and 3 saved trainings the alert shows and callback never
        // runs.
        if (!ContextManager.getInstance().isVip() && myTrains.size() >= maxValue) {
            ViewUtil.showAlert(getHostInterface(), "开通会员", "非会员用户添加自定义训练上限为" + maxValue + "个，会员可以添加更多训练哦", "开通", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FlowUtil.startVipPay(getHostInterface(), getHostInterface().getPayContext(), 0);
                }
            }, null);
        }else {
            int max = SystemConfigManager.getInstance().getStMax();
            // A list already longer than getStMax is refused with a toast, and callback is not
            // run.
            if (myTrains.size() > max) {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "已达到数量上限，无法添加更多训练");
                return;
            }

            // A square feed sends no add request here; the callback alone carries on.
            if (feed != null) {
                if (callback != null) {
                    callback.run();
                }
            } else {
                // Works on a JSON copy so training itself changes only after the server accepts
                // the add.
                final StructuredTrainingBean copy = JsonUtil.copyBean(training, StructuredTrainingBean.class);
                copy.setUserId(ContextManager.getInstance().getCurrentUser().getId());

                showDefaultLoading();
                MovementManager.getInstance().requestAddStructuredTraining(getContext(), copy, copy.getId(), false, new ActionTask.ResultCallback<IdResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean idResponseBean) {
                        dismissLoading();
                        if (ResponseBean.isSuccess(idResponseBean)) {
                            // Copies the parent id and id found on copy after the request into
                            // training and marks the current user as its owner, so isOwner and
                            // isJoined2 see the new state during reloadUiNow.
                            training.setParentId(copy.getParentId());
                            training.setId(copy.getId());
                            training.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                            reloadUiNow();
                            if (callback != null) {
                                callback.run();
                            }
                            // Event choice: a copy owned by a different non-zero user logs a join
                            // from another user; otherwise a parent id marks a template and its
                            // absence a custom training.
                            if (copy.getUserId()!=0 && copy.getUserId() != ContextManager.getInstance().getCurrentUser().getId()) {
                                EventLogger.logEvent("st_join_from_other_user");
                            }
                            else {
                                if (copy.getParentId() != null) {
                                    EventLogger.logEvent("st_join_from_template");
                                }
                                else {
                                    EventLogger.logEvent("st_join_from_custom");
                                }
                            }
                        } else {
                            showNetworkError(idResponseBean);
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the ids of the training's movements that are missing from the cache and, if any,
     * fetches them by id while also refreshing the full movement list; whichever callback first
     * finds nothing missing marks movementsReady and reloads the UI. With nothing missing no
     * request is sent.
     */
    private void loadMovements() {
        if (training==null || training.getContentObj()==null) {
            return;
        }
        // A set, so a movement used by several items is requested once.
        Set<Long> mIds = new HashSet<Long>();
        for(StructuredTrainingItem sti : training.getContentObj()) {
            if (MovementManager.getInstance().getCachedMovement(sti.getmId()) ==null) {
                mIds.add(sti.getmId());
            }
        }

        if (mIds.size()>0) {
            // 如果所有动作都在缓存的动作列表里，那不显示loading
            showDefaultLoading();
            // A failed by-id query shows a network error and leaves movementsReady false, so start
            // taps stay ignored.
            MovementManager.getInstance().queryMovementsByIds(getContext(), mIds, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean responsebean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responsebean)) {
                        movementsReady = true;
                        reloadUiNow();
                    } else {
                        showNetworkError(responsebean);
                    }
                }
            });
            // Runs alongside the by-id query; it hides the loading and marks ready only if the
            // refreshed cache now covers every item and the by-id callback has not already done
            // so.
            MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean responsebean) {
                    if (ResponseBean.isSuccess(responsebean)) {
                        // 刷新完动作列表，再次检查一下动作是否存在
                        Set<Long> ids2 = new HashSet<Long>();
                        for (StructuredTrainingItem sti : training.getContentObj()) {
                            if (MovementManager.getInstance().getCachedMovement(sti.getmId()) == null) {
                                ids2.add(sti.getmId());
                            }
                        }
                        if (ids2.size()==0 && !movementsReady) {
                            dismissLoading();
                            movementsReady = true;
                            reloadUiNow();
                        }
                    }
                }
            });

        }
        // Ready immediately only when every id was already cached; otherwise the callbacks above
        // set it.
        movementsReady = mIds.size()==0;
    }


    /**
     * Rebuilds the content fragment from the current training and feed, so callers update those
     * fields first; commitAllowingStateLoss lets the replace go through even after the activity
     * state has been saved.
     */
    private void showContent() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, StructedPreviewFragment.build(training, feed)).commitAllowingStateLoss();
        reloadUiNow();
    }

    /**
     * Leaves or deletes the training and closes the screen on success: with a feed it quits the
     * square training, otherwise it deletes the user's own training. A reject response to the
     * delete shows an alert saying the training is published and must be unpublished first.
     */
    private void removeTraining() {
        if (feed!=null) {
            showDefaultLoading();
            FeedManager.getInstance().requestQuitStInSquare(getContext(), feed.getId(), feed.getStId(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        reloadUiNow();
                        finish();
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });

        }
        else {
            showDefaultLoading();
            MovementManager.getInstance().requestDeleteSt(getContext(), training.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        // Clearing the owner id makes isOwner false for the reload that follows.
                        training.setUserId(0L);
                        reloadUiNow();
                        finish();
                    } else if (ResponseBean.isReject(responseBean)) {
                        ViewUtil.showAlert(getHostInterface(), "删除训练", "当前训练已发布到广场，请先“撤销发布”后再进行删除", "是", null);
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        }
    }

    /**
     * Removes the feed from the square while keeping the training, so on success the screen drops
     * feed and re-renders as a plain training. Nothing happens when there is no feed.
     */
    private void unpublishFeed() {
        if (feed!=null) {
            showDefaultLoading();
            FeedManager.getInstance().requestDeleteStFeedInSquare(getContext(), feed.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        // The field change and the fragment transaction in showContent are posted
                        // to the UI thread, where fragment transactions run.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                feed = null;
                                showContent();
                            }
                        });
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        }
    }

    /**
     * Sends a new status for training and reloads the UI on success; the menu passes 1 for
     * menuTrash and 0 for menuUntrash.
     */
    private void updateStructedState(int status) {
        showDefaultLoading();
        MovementManager.getInstance().requestUpdateStructuredTrainingStatus(getContext(), training, status, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    reloadUiNow();
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }


    /**
     * Request codes that let onActivityResult tell edit results, which re-read cached data, from
     * fill-info results, which carry a feed as JSON.
     */
    final int editRequestCode = 1001;
    final int fillInfoRequestCode = 1002;

    /**
     * Maps each training item to its cached movement in item order, skipping ids not in the cache,
     * so the result can be shorter than the item list; onStartClicked compares the two sizes to
     * spot missing movements. Returns an empty list when training is null.
     */
    public List<MovementBean> getAllMovements() {
        List<MovementBean> rs = new ArrayList<>();
       if (training!=null) {
            for (StructuredTrainingItem idAndCount : training.getContentObj()) {
                MovementBean movementBean = MovementManager.getInstance().getCachedMovement(idAndCount.getmId());
                if (movementBean != null) {
                    rs.add(movementBean);
                }
            }
        }
        return rs;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // The bundle carries the feed and training as JSON strings plus the mode; with neither
        // object present nothing else is set up.
        feed = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_ST_FEED"), FeedBean.class);
        training = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O"), StructuredTrainingBean.class);
        // Falls back to MODE_DEFAULT when the bundle has no mode.
        mode = savedInstanceState.getInt("KEY_I_MODE", MODE_DEFAULT);

        if (feed==null && training==null) {
            return;
        }

        // With only a feed, the training cached under its st id is tried first; if absent it is
        // queried from the server further down.
        if (feed != null && training == null) {
            training = MovementManager.getInstance().getSt(feed.getStId());
        }




        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu contents are decided at tap time from current state, so they follow joins,
                // edits and publishes without rebuilding the listener.
                final boolean joined2 = isJoined2();
                final boolean owner = isOwner();

                final String menuShare = "分享";
                final String menuComplain = "举报";
                final String menuQuit = "退出训练";
                final String menuModify = "编辑";
                final String menuDelete = "删除";
                final String menuTrash = "添加到首页";
                final String menuUntrash = "从首页移除";
                final String menuUnpublish = "撤销发布";
                final String menuJoin = "修改训练信息";
                final String menuChangeMovements = "修改训练动作";
                final String menuPlublish = "发布到广场";

                final String[] items;
                // Feed view: official feeds and viewers who have not joined can only report, the
                // owner edits info or movements or unpublishes, and a joined viewer may also quit.
                // Own training: the first item switches between menuUntrash and menuTrash by
                // isStart, and only trainings without a parent id offer publishing.
                if (feed!=null) {
                    if (FeedBean.isOfficalSt(feed)) {
                        items = new String[]{menuComplain};
                    } else if (owner) {
                        items = new String[]{menuJoin, menuChangeMovements, menuUnpublish};
                    } else if (joined2) {
                        items = new String[]{menuComplain, menuQuit};
                    } else {
                        items = new String[]{menuComplain};
                    }
                } else {
                    if (training.getParentId() == null) {
                        if (StructuredTrainingBean.isStart(training)) {
                            items = new String[]{menuUntrash, menuModify, menuDelete, menuPlublish};
                        } else {
                            items = new String[]{menuTrash, menuModify, menuDelete, menuPlublish};
                        }
                    } else {
                        if (StructuredTrainingBean.isStart(training)) {
                            items = new String[]{menuUntrash, menuModify, menuDelete};
                        } else {
                            items = new String[]{menuTrash, menuModify, menuDelete};
                        }
                    }

                }

                if (items.length==0) {
                    return;
                }

                com.talrizo.core.util.ViewUtil.showPopupMenu(v, items, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their title text, so the labels above double as
                        // identifiers and must stay distinct.
                        String itemStr = item.getTitle().toString();
                        if (menuShare.equals(itemStr)) {
                            ShareBusiness.getInstance().showShareFeed(getActivity(), feed, null);
                            EventLogger.logEvent("click_st_square_detail_share");
                        }
                        else if (menuComplain.equals(itemStr)) {
                            FlowUtil.startFeedback(getContext(), null, null, feed.getId());
                        }
                        else if (menuQuit.equals(itemStr)) {
                            removeTraining();
                        }
                        else if (menuModify.equals(itemStr)) {
                            FlowUtil.startStructedAddEdit(getHostInterface(), feed, training, editRequestCode);
                        }
                        else if (menuDelete.equals(itemStr)) {
                            removeTraining();
                        }
                        else if (menuTrash.equals(itemStr)) {
                            updateStructedState(1);

                        }
                        else if (menuUntrash.equals(itemStr)) {
                            updateStructedState(0);

                        }
                        else if (menuUnpublish.equals(itemStr)) {
                            // Confirmation is asked once 10 or more people have played the
                            // training; e.g. a play count of 9 unpublishes directly, while 10
                            // shows the alert first.
                            if (feed.getStPlayCount()<10) {
                                unpublishFeed();
                            }
                            else {
                                ViewUtil.showAlert(getHostInterface(), "已经有" + feed.getStPlayCount() + "人在使用你的训练，确定要撤销你的发布吗？", "撤销发布", "否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        unpublishFeed();
                                    }
                                }, null);
                            }
                        }
                        else if (menuChangeMovements.equals(itemStr)) {
                            FlowUtil.startSquareModify(getHostInterface(), feed, training, editRequestCode);

                        }
                        else if (menuJoin.equals(itemStr)) {
                            FlowUtil.startSquareFillInfo(getHostInterface(), feed, training, fillInfoRequestCode);

                        }
                        else if (menuPlublish.equals(itemStr)) {
                            // Publishing opens the same fill-info screen as editing info; its
                            // result returns the feed JSON handled in onActivityResult.
                            FlowUtil.startSquareFillInfo(getHostInterface(), feed, training, fillInfoRequestCode);
                        }
                        return true;
                    }
                });
            }
        });
        // The share icon shares the feed when there is one, otherwise the training itself.
        getNavBar().setMenuImage1Visibility(feed!=null || this.training!=null);
        getNavBar().setOnMenu1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed!=null) {
                    ShareBusiness.getInstance().showShareFeed(getActivity(), feed, null);
                    EventLogger.logEvent("click_st_square_detail_share");
                }
                else {
                    ShareBusiness.getInstance().showShareStructed(getActivity(), training);
                    EventLogger.logEvent("share_st_training");
                }
            }
        });
        // Training still unknown: fetch it by the feed's st id, and build the content and load
        // movements only after it arrives, since both need training.
        if (feed != null && training == null) {
            showDefaultLoading();
            MovementManager.getInstance().queryStructedTrainings(getContext(), Arrays.asList(feed.getStId()), new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean responseBean) {
                    dismissLoading();

                    if (ResponseBean.isSuccess(responseBean) && responseBean.getTrainings() != null && responseBean.getTrainings().size() > 0) {
                        training = responseBean.getTrainings().get(0);
                        showContent();
                        loadMovements();
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        } else {
            showContent();
            loadMovements();
        }

        // Registers for publish notifications so that a publish finished on another screen swaps
        // in the new feed.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_ST_FEED_PUBLISH");

    }

    boolean isJoined2() {
        // Picks the feed's st id when it is non-zero, else the training id, else 0; e.g. a feed
        // with st id 0 falls back to training.getId().
        long id = feed!=null && feed.getStId() != 0 ? feed.getStId(): (this.training!=null ? this.training.getId() : 0);
        return FeedManager.getInstance().isJoined(id);
    }

    boolean isOwner() {
        // False while training is unknown; otherwise compares its user id with the signed-in
        // user's id.
        return training!=null && training.getUserId() == ContextManager.getInstance().getCurrentUser().getId();
    }

    final static int MODE_DEFAULT = 0;
    final static int MODE_PLAN = 1;

    public boolean isPlanMode() {
        return mode == MODE_PLAN;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==editRequestCode) {
            if (resultCode == RESULT_OK) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After an edit, the cached versions of training and feed replace the
                        // fields when the caches have them, then the content is rebuilt.
                        StructuredTrainingBean st = training!=null ?  MovementManager.getInstance().getSt(training.getId()) : null;
                        if (st!=null) training =  st;
                        FeedBean feed2 = feed!=null ?  FeedManager.getInstance().getCachedFeed(feed.getId()) : null;
                        if (feed2!=null) feed = feed2;
                        showContent();
                    }
                });
            }
        }
        else if (requestCode==fillInfoRequestCode) {
            if (resultCode == RESULT_OK) {
                try{
                    // The fill-info screen returns the updated feed as a JSON extra; a null parse
                    // result or any exception leaves the current feed unchanged.
                    String newFeedJson = data.getStringExtra("feed");
                    FeedBean newFeed = JsonUtil.fromJsonString(newFeedJson, FeedBean.class);
                    if (newFeed!=null) {
                        feed = newFeed;
                        showContent();
                    }
                }catch(Exception ex){}
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @BindClick(R.id.join)
    public void onJoinClicked(final View view) {
        if (training== null) {
            return;
        }
        // Disables the button for 150 ms so repeated taps do not start several joins at once.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 150);
        join(null);
    }

    @BindClick(R.id.comment)
    public void onCommentClicked(View view) {
        // reloadUi shows the comment button only when a non-official feed is present, so feed is
        // set when this runs.
        FlowUtil.startFeedCommentList(getHostInterface(), feed.getId(), null);
        EventLogger.logEvent("click_st_square_detail_comment");
    }

    @Override
    public void onNotification(String name, Object param) {
        if ("NOTIFICATION_ST_FEED_PUBLISH".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prefers the cached version of the current feed, falling back to the feed
                    // cached for this training's id; without either nothing changes.
                    FeedBean feed2 = feed!=null ? FeedManager.getInstance().getCachedFeed(feed.getId()) : null;
                    if (feed2==null) {
                        feed2 = FeedManager.getInstance().getStFeed(training.getId());
                    }
                    if (feed2!=null) {
                        feed = feed2;
                        showContent();
                    }
                }
            });
        }
    }

    /**
     * Starting runs in nested steps: storage permission, then joining unless in plan mode or
     * already joined, then a movement refresh when any is missing from the cache, then on the UI
     * thread either training directly or a video download, asking first on a non-Wi-Fi network.
     */
    @BindClick(R.id.start)
    public void onStartClicked(View view) {
        // Ignores taps until loadMovements has filled the cache.
        if (!movementsReady || training == null) {
            return;
        }

        if (feed!=null) {
            EventLogger.logEvent("square_st_click_begin_trainning");
        }

        Runnable win = new Runnable() {
            @Override
            public void run() {
                Runnable task = new Runnable() {
                    public void run() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        final List<MovementBean> movements = getAllMovements();
                                        if (MovementDownloadManager.getInstance().isAllDownloaded(movements)) {
                                            startTraining();
                                        } else if (!DeviceNetworkUtils.isWiFiConnected(getHostInterface().getContext())) {
                                            long total = MovementManager.getInstance().getTrainTotalSize(training);
                                            // total >> 20 turns bytes into whole mebibytes; e.g.
                                            // 52,428,800 bytes gives 50 before formatting. The
                                            // size part is shown only when total is positive.
                                            ViewUtil.showAlert(getHostInterface(), "您当前处在非WIFI环境，是否继续下载训练视频" + (total > 0 ? "(" + FormatUtil.formatNumberWithDecimal(total >> 20, 1) + "M)" : ""), "继续", "取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Swapping both buttons for the progress area keeps
                                                    // start from being tapped again during the download
                                                    // chain.
                                                    joinButton.setVisibility(View.GONE);
                                                    startButton.setVisibility(View.GONE);
                                                    downloadContainer.setVisibility(View.VISIBLE);
                                                    startDownload(movements, 0);
                                                }
                                            }, null);
                                        } else {

                                            joinButton.setVisibility(View.GONE);
                                            startButton.setVisibility(View.GONE);
                                            downloadContainer.setVisibility(View.VISIBLE);
                                            startDownload(movements, 0);
                                        }
                                    }
                                });
                            }
                        };

                        // Fewer cached movements than items means some are missing, so the whole
                        // list is refreshed before continuing.
                        if (getAllMovements().size() != training.getContentObj().size()) {
                            MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean responsebean) {
                                    dismissLoading();
                                    if (ResponseBean.isSuccess(responsebean)) {
                                        MainThreadUtil.runOnUiThread(runnable);
                                    } else {
                                        showNetworkError(responsebean);
                                    }
                                }
                            });
                        } else {
                            runnable.run();
                        }

                    }
                };


                Runnable alertTask = new Runnable() {
                    @Override
                    public void run() {
                        if (isPlanMode() || isJoined2()) {
                            task.run();
                        } else {
                            // join runs task only after a successful add, or directly for a feed;
                            // when the quota alert or cap toast shows, task never runs.
                            join(task);
                        }
                    }
                };
                alertTask.run();

            }
        };

        // win runs only when storage permission is granted; otherwise the user is pointed to the
        // permission settings with a message.
        PermissionUtil.checkPermissionStoreage(getHostInterface(), win, new Runnable() {
            @Override
            public void run() {
                PermissionUtil.showPermissionSetting(getHostInterface(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
            }
        });

    }

    /**
     * Called directly when all videos are present or by NextDownloadTask after the last download;
     * restores the start button and opens the plan detail screen only while the activity is
     * resumed, passing the plan ids from the pay context.
     */
    public void startTraining() {
        joinButton.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);

        downloadContainer.setVisibility(View.GONE);

        if (resumed) {
            FlowUtil.startStructedPlanDetail(getHostInterface(), feed, training, getPayContext().getPlanId(), getPayContext().getPlanItemId());
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifiers) {
        // The more menu shows outside plan mode for a joined training or any feed. Buttons: plan
        // mode shows start only; an own training shows start once joined and join otherwise; an
        // official feed shows start; any other feed shows start plus the comment count.
        final boolean joined2 = isJoined2();
        getNavBar().setMenuImageVisibility(!isPlanMode() && (joined2 || feed!=null));
        getNavBar().setMenuImage1Visibility(feed!=null || this.training!=null);

        if (isPlanMode()) {
            comment.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
        }
        else {
            if (this.feed==null) {
                if (joined2) {
                    startButton.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.GONE);

                } else {
                    startButton.setVisibility(View.GONE);
                    joinButton.setVisibility(View.VISIBLE);
                }
                comment.setVisibility(View.GONE);
            } else if (FeedBean.isOfficalSt(feed)) {
                startButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
            } else {
                joinButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                commentCount.setText(feed.getCommentCount() + "");
                comment.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Downloads the movement at index i and attaches a fresh listener whose events continue the
     * chain; each movement's share is 100 divided by the list size in integers, e.g. 3 movements
     * give 33 each, so the bar peaks at 99. An index past the end does nothing.
     */
    public void startDownload(final List<MovementBean> movements, final int i) {
        int total = 100 / movements.size();

        if (i < movements.size()) {
            MovementBean movementBean = movements.get(i);
            final List<DownloadTask> tasks = MovementDownloadManager.getInstance().startDownload(movementBean);
            downloadListener = new StructedPreviewDownloadListener(this, i, total, movements.size(), movements);
            // Only the first task returned for the movement is observed; its finish triggers the
            // next index.
            tasks.get(0).addListener(downloadListener);
        }
    }

    /**
     * Listener of the movement currently downloading; replaced for each movement in the chain.
     */
    DownloadTask.EmptyDownloadListener downloadListener;
}
