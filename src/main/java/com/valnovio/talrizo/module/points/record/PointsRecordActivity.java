/*
 * Shows the user's points total in a shrinking header above a paged list of points records, and
 * opens the related content when a record is tapped. init wires things in order: the header scroll
 * effect, load-more paging, pull-to-refresh that reloads page 0, the adapter, then reloadUiNow and
 * a refresh of the list. Network callbacks post adapter changes through
 * MainThreadUtil.runOnUiThread, and a successful total-points query only redraws the header text.
 * headerView is shared by the scroll listener and the callbacks and is nulled in onDestroy, so the
 * points callback checks it first.
 */
package com.valnovio.talrizo.module.points.record;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.PointsRecordBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.PointsRecordsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTotalPointsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.points.PointsManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.activity_points_record)
public class PointsRecordActivity  extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindObj
    PointsRecordAdapter adapter;

    /**
     * Header whose height and points text the scroll listener resizes; set in init and cleared in
     * onDestroy.
     */
    View headerView;
    /**
     * Kept so the listener can be removed before a new one is added and again in onDestroy.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    // Shrinks the header and its points text as the list scrolls up.
    private void setupHeaderScrollEffect() {
        // The header runs from 180dp when fully open down to 70dp when collapsed; init reserves
        // the same 180 as the list's static top gap.
        final int topGap = ViewUtil.dipToPx(this, 180);
        final int finalGap = ViewUtil.dipToPx(this, 70);

        final TextView pointsText = (TextView) headerView.findViewById(R.id.points);
        // Removing the old listener first keeps repeated setup calls from stacking listeners on
        // the tree observer.
        if (scrollListener != null) listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Only while the first row is visible does its top offset follow the scroll; past
                // that the header keeps its last size.
                if (listView.getFirstVisiblePosition() == 0) {
                    int top = listView.getChildAt(0).getTop();

                    ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                    // Height is topGap + top clamped to [finalGap, topGap]. With density 1, top =
                    // -55 gives 125px and top = -110 gives 70px.
                    lp.height = Math.min(topGap, Math.max(finalGap, topGap + top));

                    headerView.requestLayout();

                    // Text size falls linearly from 60sp to 24sp over the same distance: with a
                    // 110px range, top = -55 gives 60 - 18 = 42sp, and top = -110 reaches 24sp
                    // just as the height reaches finalGap.
                    pointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.min(60, Math.max(24, 60f + 36f * top / (topGap-finalGap))));

                }
            }
        };
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    private void updatePointsText() {
        TextView pointsText = (TextView) headerView.findViewById(R.id.points);
        // Concatenating with an empty string turns the stored total into text; called from
        // reloadUi and after the total-points query.
        pointsText.setText("" + ContextManager.getInstance().getTotalPoints());
    }

    @Override
    protected void init(Bundle bundle) {
        // Text for the empty state, which the refresh callback toggles through
        // setNoResultVisibility.
        setNoResultText("没有积分记录");

        this.headerView = findViewById(R.id.header);
        // Same 180 as topGap in setupHeaderScrollEffect, so the first row starts below the open
        // header.
        this.listView.addStaticTopGap(180);
        setupHeaderScrollEffect();

        // Pages hold 20 records; the same 20 is the page size sent to queryUserPoints and passed
        // to hasMore.
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // The next page index is adapter.getTotal() plus one, while a refresh asks for
                // page 0; the index goes to addRecords along with the rows.
                int nextPageIndex = adapter.getTotal() + 1;
                PointsManager.getInstance().queryUserPoints(getContext(), nextPageIndex, 20, new ActionTask.ResultCallback<PointsRecordsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final PointsRecordsResponseBean bean) {
                        boolean isSuccess = ResponseBean.isSuccess(bean);
                        if (isSuccess) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addRecords(nextPageIndex, bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Load-more is told it finished whether or not the request succeeded. A
                        // null bean reports more pages; otherwise hasMore gets isLast only when
                        // the request succeeded, plus the page data and the page size 20.
                        loadMoreCallback.setLoadMoreFinished(isSuccess, bean == null || ResponseBean.hasMore(isSuccess && bean.isLast(), bean.getData(), 20));
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PointsManager.getInstance().queryUserPoints(getContext(), 0, 20, new ActionTask.ResultCallback<PointsRecordsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final PointsRecordsResponseBean bean) {
                        // The loading state is cleared before the success check, so it stops on
                        // errors as well.
                        listView.setLoading(false);
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A refresh replaces every held record with the first page.
                                    adapter.setRecords(bean.getData());
                                    adapter.notifyDataSetChanged();
                                    setNoResultVisibility(adapter.getRowCount()==0);
                                }
                            });
                            // Resets load-more from the first page; unlike the rows, this runs on
                            // the callback's thread, not inside the posted Runnable.
                            loadMoreController.setHasMore(ResponseBean.hasMore(bean.isLast(), bean.getData(), 20));
                        } else {
                            // On failure the adapter keeps its current rows.
                            ViewUtil.showNetworkError(getContext(), bean);
                        }
                    }
                });
            }
        });

        listView.setAdapter(adapter);

        reloadUiNow();
        // The refresh flag is true only when the adapter has no rows at this point.
        listView.refresh(adapter.getRowCount()==0);

        ContextManager.getInstance().queryAllPoints(this, new ActionTask.ResultCallback<UserTotalPointsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserTotalPointsResponseBean bean) {
                if ( ResponseBean.isSuccess(bean) ) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // headerView is null once onDestroy has run, so a late reply changes
                            // nothing.
                            if (headerView != null) updatePointsText();
                        }
                    });
                }
            }
        });

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int rowIndex, Object obj, View rowView) {
                // Rows that are not PointsRecordBean are ignored, and template ids not listed
                // below do nothing.
                if ( obj instanceof PointsRecordBean) {
                    PointsRecordBean bean = (PointsRecordBean) obj;
                    switch ((int) bean.getTemplateId()) {
                        // These template ids open the feed detail straight from the reference id,
                        // with no cache lookup.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                        case 18:
                        case 20:
                            FlowUtil.startFeedDetail(getContext(), bean.getReferenceId());
                            break;
                        case 9:
                        case 10:
                        case 17:
                        case 19:
                        case 21:
                            // Topic, program, video, info and feed tag targets open only when
                            // already held in their manager's cache; on a miss the tap has no
                            // effect.
                            GroupTopicBean cachedGroupTopic = GroupManager.getInstance().getCachedGroupTopic(bean.getReferenceId());
                            if ( cachedGroupTopic != null) {
                                FlowUtil.startTopicDetail(getHostInterface(), cachedGroupTopic, null);
                            }
                            break;
                        case 12:
                            PointsRecordBean.RecordDataProgramDaily requireObjProgramDaily = bean.getRequireObjProgramDaily();

                            ProgramBean cachedProgram = null;
                            if ( requireObjProgramDaily != null ) {
                                cachedProgram = ProgramManager.getInstance().getCachedProgram(requireObjProgramDaily.getProgramId());
                            }
                            Integer programDailyId = null;
                            // A daily id of 0 or less is passed as null.
                            if ( requireObjProgramDaily != null && requireObjProgramDaily.getProgramDailyId() > 0) programDailyId = requireObjProgramDaily.getProgramDailyId();
                            if ( cachedProgram != null) {
                                FlowUtil.startProgramDetail(getHostInterface(), cachedProgram.getId(), programDailyId, null);
                            }
                            break;
                        case 13:
                            VideoBean cachedVideo = VideoManager.getInstance().getCachedVideo((int) bean.getReferenceId());
                            // Template 13 plays the video with getPayContext(), while template 26
                            // passes null.
                            if (cachedVideo != null) FlowUtil.startPlayVideo(getHostInterface(), cachedVideo, getPayContext(), 0);
                            break;
                        case 16:
                            PointsRecordBean.RecordDataShare recordDataShare = bean.getRequireObjShare();
                            if ( recordDataShare != null) {
                                // Share records carry their own target type and id; types other
                                // than 1 to 5 do nothing.
                                switch (recordDataShare.getType()) {
                                    case 1:
                                        FlowUtil.startFeedDetail(getContext(), recordDataShare.getId());
                                        break;
                                    case 2:
                                        cachedGroupTopic = GroupManager.getInstance().getCachedGroupTopic(recordDataShare.getId());
                                        if ( cachedGroupTopic != null) {
                                            FlowUtil.startTopicDetail(getHostInterface(), cachedGroupTopic, null);
                                        }
                                        break;
                                    case 3:
                                        InfoBean cachedInfo = InfoManager.getInstance().getCachedInfo((int) recordDataShare.getId());
                                        if ( cachedInfo != null) {
                                            FlowUtil.startInfoDetail(getHostInterface(), cachedInfo);
                                        }
                                        break;
                                    case 4:
                                        cachedProgram = ProgramManager.getInstance().getCachedProgram((int) recordDataShare.getId());
                                        if ( cachedProgram != null) {
                                            FlowUtil.startProgramDetail(getHostInterface(), cachedProgram.getId(), null, null);
                                        }
                                        break;
                                    case 5:
                                        if (FeedManager.getInstance().getCachedFeedTag((int) recordDataShare.getId()) != null) {
                                            FlowUtil.startFeedTagDetailActivity(getContext(), recordDataShare.getId(), null);
                                        }
                                        break;
                                }
                            }
                            break;
                        case 25:
                            cachedProgram = ProgramManager.getInstance().getCachedProgram((int) bean.getReferenceId());
                            if (cachedProgram != null) FlowUtil.startProgramDetail(getHostInterface(), cachedProgram.getId(), null, null);
                            break;
                        case 26:
                            cachedVideo = VideoManager.getInstance().getCachedVideo((int) bean.getReferenceId());
                            if (cachedVideo != null) FlowUtil.startPlayVideo(getHostInterface(), cachedVideo, null, 0);
                            break;
                    }
                }
            }
        });
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help URL from SystemConfigManager with an empty title.
                FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getPointsHelpUrl(), "", false, false, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Any exception from the removal is swallowed so super.onDestroy still runs.
        try {
            if (scrollListener != null)
                listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        } catch (Exception ex) {
        }
        super.onDestroy();
        // Nulled after super so the total-points callback skips its update once the activity is
        // gone.
        this.headerView = null;
    }

    /**
     * Logs the event, then opens the earn-points URL; the View argument is not used.
     */
    public void onGetPointsClicked(View view) {
        EventLogger.logEvent("click_point_earn");
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getPointsGetUrl(), "赚积分", false, false, null);
    }

    public void onGivePointsClicked(View view) {
        EventLogger.logEvent("click_point_give");
        // Logs the event, then opens the consume URL with both trailing flags set to true, unlike
        // the other web views here.
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getPointsConsumeUrl(), "积分商城", true, true, null);
    }

    @Override
    protected void reloadUi(ModelNotifier n) {
        // Redraws the header total and swaps in PointsManager's held records; headerView must
        // already be set, as init does before calling reloadUiNow.
        updatePointsText();

        this.adapter.setRecords(PointsManager.getInstance().getRecords());
        this.adapter.notifyDataSetChanged();
    }
}
