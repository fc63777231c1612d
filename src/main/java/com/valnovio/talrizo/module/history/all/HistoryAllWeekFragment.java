/*
 * Shows a weekly chart of all training time, the training history list for the selected week, and
 * a share card. `WeeklyChartListener` feeds the chart adapter with stat pages from `TrainManager`
 * and reacts to scrolling and selection. It fills `historyAdapter` from the weekly `HistoryCache`
 * details and, when needed, from a page-0 server query. The list's load-more fetches further pages
 * for the same week. The weekly adapter's current selection is the shared state: each async
 * history response is compared by identity with it, and dropped if the user has moved to another
 * week. UI work is posted through `MainThreadUtil`.
 */
package com.valnovio.talrizo.module.history.all;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.bean.response.UserWeeklyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Date;
import java.util.List;

public class HistoryAllWeekFragment extends HistoryBaseFragment {
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Holds the rows for the selected week: replaced when the selection changes and appended to on
     * load-more.
     */
    HistoryAdapter historyAdapter = new HistoryAdapter();

    /**
     * Serves both as the page size of every history query and as the page size given to the
     * load-more helper.
     */
    final int pageSize = 20;

    /**
     * Its `getSelect()` decides which week the share card and the history list describe; callbacks
     * compare against it with `==`.
     */
    WeeklyChartAdapter weeklyAdapter = new WeeklyChartAdapter();

    public HistoryAllWeekFragment() {
    }

    /**
     * Starts a smooth scroll to row 0 and runs `action` 310 ms later, so the list contents are
     * swapped only after the scroll has had that long to play.
     */
    final void animateListViewToTop(final Runnable action) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                listView.postDelayed(action, 310);
            }
        });
    }

    /**
     * Posted to the UI thread because it is called from network callbacks.
     */
    final void hideChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.chartProgressBar)).setVisibility(View.GONE);
            }
        });

    }

    final void showChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.chartProgressBar)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the share card from the selected week. With no selection it uses an empty bean dated
     * now, so the header reads as the current week and the totals come from that bean's defaults.
     * Total time is divided by 60 and printed with no decimals, rounding half up: 5430 gives 90.5
     * and is shown as "91".
     */
    final void refreshShareView() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserWeeklyTrainingStatBean select = weeklyAdapter.getSelect();
                if (select == null) {
                    select = new UserWeeklyTrainingStatBean();
                    select.setUpdateTime(new Date());
                }

                UserBean user = ContextManager.getInstance().getCurrentUser();

                LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
                TextView shareName = (TextView) findViewById(R.id.shareName);

                TextView trainTime = (TextView) findViewById(R.id.trainTime);
                TextView backToCurrent = (TextView) findViewById(R.id.backToCurrent);

                TextView shareTime = (TextView) findViewById(R.id.shareTime);

                TextView totalTime = (TextView) findViewById(R.id.totalTime);
                TextView totalCount = (TextView) findViewById(R.id.totalCount);
                TextView totalKcal = (TextView) findViewById(R.id.totalKcal);

                totalTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalCount.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

                // The current week reads "本周"; any other week is described by
                // `TimeUtils.getWeekDesc` with a month-day pattern, and the same text heads the
                // training-time caption.
                String desc = TimeUtils.isCurrentWeek(select.getUpdateTime()) ? "本周" : TimeUtils.getWeekDesc("M月d日", select.getUpdateTime());
                shareTime.setText(desc);
                trainTime.setText(desc + "，" + "训练时长");

                backToCurrent.setText("返回本周");

                shareAvatar.setImageId(user.getAvatar(), "small2");
                shareName.setText(user.getUsername());

                totalTime.setText("" + String.format("%.0f", select.getTotalTime() / 60f));
                totalCount.setText("" + (select.getTotalCounts()));
                totalKcal.setText("" + (select.getTotalCal()));
            }
        });
    }

    /**
     * Wires the list's load-more, seeds the chart from the weekly cache, hooks the back-to-current
     * button and draws the share card once.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        historyAdapter.setShowDateAsSection(true);

        LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Both values are captured before the request, so the response can be checked
                // against the selection it was made for and stored under the page it asked for.
                final UserWeeklyTrainingStatBean select = weeklyAdapter.getSelect();
                final int page = historyAdapter.getTotalCount();
                TrainManager.getInstance().queryAllTrainingHistoryWeek(getContext(), page + 1, pageSize, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest r, ActionResponse m, final UserTrainingHistoryPageResponseBean resp) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the selection changed while loading, the response is dropped
                                // and the load-more callback is not called.
                                if (weeklyAdapter.getSelect() == select) {
                                    boolean ok = ResponseBean.isSuccess(resp);
                                    // `hasMore` is false whenever the request failed, so `resp` is
                                    // only read after a success check.
                                    boolean hasMore = ok && ResponseBean.hasMore(resp.getLast(), resp.getData(), pageSize);
                                    if (ResponseBean.isSuccess(resp)) {
                                        historyAdapter.addHistories(resp.getData(), page + 1);
                                        historyAdapter.notifyDataSetChanged();
                                    }
                                    callback.setLoadMoreFinished(ok, hasMore);
                                }
                            }
                        });
                    }
                });
            }
        });
        listView.setAdapter(historyAdapter);

        ChartViewFromEnd chartView = (ChartViewFromEnd) findViewById(R.id.chartView);
        // Each chart item is 75 dp wide.
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 75));


        HistoryCache.Weekly weekly = TrainManager.getInstance().getHistoryCache().getWeekly();
        // The chart starts from the cached stats and page index, so it can draw before any network
        // call; later pages come through `WeeklyChartListener.onChartRequest`.
        weeklyAdapter.init(chartView, weekly.getAll().getStats(), weekly.getAll().getPageIndex(), new WeeklyChartListener(weekly));

        findViewById(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the chart back to position 0. The button's text "返回本周" is set in
                // `refreshShareView`.
                chartView.smoothScrollToPosition(0);
            }
        });

        refreshShareView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_program_period, container, false);
    }

    /**
     * The share view may not have been laid out yet (width 0). In that case it is measured at
     * exactly the screen width with an unbounded height and laid out by hand. The capture is
     * scaled so the bitmap is at most 720 px wide and never enlarged: a 1080 px view is scaled by
     * about 0.667, and a 600 px view by 1. If the width is still 0, nothing is shared.
     */
    @Override
    protected void onShareClicked(View btnShare) {
        View shareView = findViewById(R.id.shareView);
        if (shareView.getWidth() == 0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }

        if (shareView.getWidth() > 0) {
            Bitmap cropBitmap = BitmapUtils.captureView(shareView, Math.min(1, 720f / shareView.getWidth()));

            ShareObjectBean shareObjectBean = AppUtil.createShareObject(cropBitmap, "即刻运动数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), shareObjectBean);
        }
    }

    /**
     * Connects the chart adapter to the weekly cache and to `TrainManager`, so the chart and the
     * history list stay in step.
     */
    class WeeklyChartListener implements TrainingStatAdapter.DataListener<UserWeeklyTrainingStatBean> {
        final HistoryCache.Weekly weekly;

        WeeklyChartListener(HistoryCache.Weekly weekly) {
            this.weekly = weekly;
        }

        @Override
        public void onChartRequest(int position, final int count, final TriCallback<Boolean, Boolean, List<UserWeeklyTrainingStatBean>> callback) {
            if (position > 0) {
                showChartProgress();
            }

            TrainManager.getInstance().queryWeeklyTrainingStatAll(getContext(), position, count, new ActionTask.ResultCallback<UserWeeklyTrainingStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest r, ActionResponse m, final UserWeeklyTrainingStatsResponseBean resp) {
                    hideChartProgress();

                    boolean ok = ResponseBean.isSuccess(resp);
                    boolean hasMore = ok && ResponseBean.hasMore(resp.isLast(), resp.getData(), count);
                    callback.callback(ok, hasMore, ok ? resp.getData() : null);
                }
            });
        }

        @Override
        public void onChartScrollPositionChange(UserWeeklyTrainingStatBean ele) {
            refreshShareView();
            final HistoryCache.PeriodDetails details = (HistoryCache.PeriodDetails) weekly.getAll().getDetails().get(ele.getId());
            if (details != null) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyAdapter.setHistories(details.getDetails(), details.getPageIndex());
                        historyAdapter.notifyDataSetChanged();
                        setNoResultVisibility(historyAdapter.getRowCount() == 0);
                    }
                });
            }
        }

        @Override
        public void onChartSelectChange(final UserWeeklyTrainingStatBean stat) {
            refreshShareView();
            animateListViewToTop(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the delay, because the user may have picked another week
                    // during the scroll.
                    if (stat == null) return;
                    if (weeklyAdapter.getSelect() != stat) return;

                    final HistoryCache.PeriodDetails details = (HistoryCache.PeriodDetails) weekly.getAll().getDetails().get(stat.getId());
                    if (details != null) {
                        historyAdapter.setHistories(details.getDetails(), details.getPageIndex());
                        historyAdapter.notifyDataSetChanged();
                        setNoResultVisibility(historyAdapter.getRowCount() == 0);
                    }
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            TrainManager.getInstance().queryAllTrainingHistoryWeek(getContext(), 0, pageSize, stat, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest r, ActionResponse m, final UserTrainingHistoryPageResponseBean resp) {
                                    if (ResponseBean.isSuccess(resp)) {
                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BaseUserTrainingStatBean select = weeklyAdapter.getSelect();
                                                if (select == stat) {
                                                    // A fresh page 0 replaces whatever the cache had put
                                                    // into the list, but only if `stat` is still the
                                                    // selection when the response arrives.
                                                    historyAdapter.setHistories(resp.getData(), 0);
                                                    historyAdapter.notifyDataSetChanged();
                                                    setNoResultVisibility(historyAdapter.getRowCount() == 0);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    };
                    if (details == null) {
                        r.run();
                    } else {
                        // cached details of the current week are refreshed from the server only once
                        if (TimeUtils.isCurrentWeek(stat.getUpdateTime())) {
                            if (!weekRequested) {
                                weekRequested = true;
                                r.run();
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Starts false for each fragment instance and is never reset, so the current week's server
     * refresh happens once per instance.
     */
    boolean weekRequested;

    @Override
    protected void reloadUi(ModelNotifier mn) {
        refreshShareView();
    }

}
