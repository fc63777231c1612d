/*
 * Shows weekly running statistics as a scrolling chart of weeks, a share card for the selected
 * week and a paged list of that week's training history. init wires load-more paging onto the
 * list, attaches the adapter and hands the chart and the cached weekly data to RunWeekSelector
 * together with a WeeklyChartListener. That listener and the runnables it creates call back into
 * this fragment's package-private fields and methods, including historyAdapter, weekSelector and
 * historyRequested. Every network result is applied only if the week it was requested for is still
 * the selected one, compared by reference.
 */
package com.valnovio.talrizo.module.history.run;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.LoadMoreHelper;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;

import java.util.Date;

public class HistoryRunWeekFragment extends HistoryBaseFragment {
    @BindView(R.id.listView)
    com.talrizo.core.ui.recyclerview.RecyclerView listView;

    /**
     * The package's runnables replace this adapter's contents when a week is selected or scrolled
     * to, while load-more appends to it.
     */
    HistoryRunAdapter historyAdapter = new HistoryRunAdapter();
    /**
     * Holds the chart's selected week, and every async result is checked against getSelect() by
     * reference before it touches the list.
     */
    RunWeekSelector weekSelector = new RunWeekSelector();


    @Override
    protected void init(Bundle savedInstanceState) {
        historyAdapter.setShowSectionHeader(true);
        historyAdapter.setItemClickListener(HistoryRunAdapter.DisplayMode.Day);

        // Loads pages of 20 rows for the selected week, continuing from the adapter's page, so
        // after WeekHistoryRunnable sets page 0 the next request asks for page 1.
        LoadMoreHelper.attach(this.listView, 20, new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.talrizo.core.ui.recyclerview.RecyclerView recyclerView, final LoadMoreHelper.LoadMoreCallback loadCompleteCallback) {
                // Captured before the request so that the reply can be compared with the selection
                // at the time it arrives.
                final com.talrizo.core.bean.UserWeeklyTrainingStatBean w = weekSelector.getSelect();
                int nextPageIndex = historyAdapter.getPage()+1;
                TrainManager.getInstance().queryRunTrainingHistoryWeek(getContext(), nextPageIndex, 20, w, new ActionTask.ResultCallback<com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean>() {
                    public void actionFinished(ActionRequest action, ActionResponse input, final com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean resp) {
                        // Computed on the callback's thread, and resp's fields are read only after
                        // isSuccess passes, because of the short-circuit.
                        final boolean nexted = ResponseBean.isSuccess(resp) && ResponseBean.hasMore(resp.getLast(), resp.getData(), 20);
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // ignore results for a week that is no longer selected
                                if (weekSelector.getSelect()==w) {
                                    if (ResponseBean.isSuccess(resp)) {
                                        // The page number is stored with the appended rows so the
                                        // following load-more starts after it.
                                        historyAdapter.appendHistory(resp.getData(), nextPageIndex);
                                        historyAdapter.notifyDataSetChanged();
                                    }
                                    // Reached only while the week still matches, and a failed load
                                    // reports false for both success and more pages.
                                    loadCompleteCallback.onLoadFinished(ResponseBean.isSuccess(resp), nexted);
                                }
                            }
                        });
                    }
                });
            }
        });
        listView.setAdapter(historyAdapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd) findView(R.id.chartView);
        // Each week's bar is 75 dp wide, converted to pixels for the screen density.
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 75f));
        HistoryCache.Weekly weekly = TrainManager.getInstance().getHistoryCache().getWeekly();

        // From here on, chart scrolls, selections and page requests arrive at WeeklyChartListener,
        // which drives the list and the share card.
        weekSelector.init(chartView, weekly.getRun().getStats(), weekly.getRun().getPageIndex(), new WeeklyChartListener(this, weekly));

        findView(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the newest week, and the button is shown only when the selected
                // index is above 0.
                chartView.smoothScrollToPosition(0);
            }
        });

        refreshShareCard();
    }

    // set once the current week's history has been reloaded from the server
    boolean historyRequested;

    /**
     * Scrolls the list to the top and then runs r, and it is used before another week's history is
     * swapped in.
     */
    final void scrollToTopThen(final Runnable r) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                // give the scroll time to finish before running the follow-up
                listView.postDelayed(r, 310);
            }
        });
    }

    /**
     * The change is posted to the UI thread because WeeklyStatsCallback calls this from a network
     * result callback.
     */
    final void hideChartLoading() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar)findView(R.id.chartProgressBar)).setVisibility(View.GONE);
            }
        });
    }

    final void showChartLoading() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressBar)findView(R.id.chartProgressBar)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the share card from the selected week and the current user, and with no selection an
     * empty stat bean dated now is used, so the card gets the current-week label.
     */
    final void refreshShareCard() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                UserWeeklyTrainingStatBean select = weekSelector.getSelect();
                if (select==null) {
                    select = new UserWeeklyTrainingStatBean();
                    select.setUpdateTime(new Date());
                }

                UserBean user = ContextManager.getInstance().getCurrentUser();
                LazyLoadingImageView avatar = (LazyLoadingImageView) findView(R.id.shareAvatar);
                TextView name = (TextView) findView(R.id.shareName);
                TextView trainTime = (TextView) findView(R.id.trainTime);
                TextView backToCurrent = (TextView) findView(R.id.backToCurrent);
                TextView shareTime = (TextView) findView(R.id.shareTime);
                TextView totalDistance = (TextView) findView(R.id.totalDistance);
                TextView totalTime = (TextView) findView(R.id.totalTime);
                TextView totalCount = (TextView) findView(R.id.totalCount);
                TextView totalKcal = (TextView) findView(R.id.totalKcal);

                totalDistance.setTypeface(FontManager.getInstance().getTypeface(getContext()));
                totalTime.setTypeface(FontManager.getInstance().getTypeface(getContext()));
                totalCount.setTypeface(FontManager.getInstance().getTypeface(getContext()));
                totalKcal.setTypeface(FontManager.getInstance().getTypeface(getContext()));

                if (select !=null) {
                    // The current week gets a fixed label, and any other week gets its update date
                    // formatted as month and day.
                    String d = TimeUtils.isCurrentWeek(select.getUpdateTime()) ? "本周" : FormatUtil.format("M月d日", select.getUpdateTime());
                    shareTime.setText(d);
                    trainTime.setText(d+"，训练时长");
                }else {
                    shareTime.setText(null);
                    trainTime.setText(null);
                }


                backToCurrent.setText("返回本周");
                // Visible only away from the newest week, which is index 0.
                backToCurrent.setVisibility(weekSelector.getSelectedIndex()>0?View.VISIBLE:View.GONE);

                avatar.setImageId(user.getAvatar(), "small2");
                name.setText(user.getUsername());

                // Distance is divided by 1000 and shown with one decimal in the default locale, so
                // 5234 becomes 5.2.
                totalDistance.setText(select != null ?String.format("%.1f", select.getRunTotalDistance()/1000f): null);
                // Total time is multiplied by 1000 as a long before formatting, so 90 is passed to
                // formatDuration as 90000.
                totalTime.setText(select != null ? FormatUtil.formatDuration(select.getRunTotalTime()*1000L): null);
                totalCount.setText(select != null ? ""+select.getRunTotalCounts():null);
                totalKcal.setText(select != null ? ""+select.getRunTotalKcal():null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_run_period, container, false);
    }

    @Override
    protected void onShareClicked(View sender) {
        View shareView = findView(R.id.shareView);
        // A share view that has not been laid out yet has width 0, so it is measured at full
        // screen width with unbounded height and laid out so it can be captured.
        if (shareView.getWidth() == 0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }

        if (shareView.getWidth() > 0) {
            // The capture factor is 720 divided by the view width, capped at 1, so a view 1080 px
            // wide gives about 0.67 and one 600 px wide stays at 1.
            final ShareObjectBean obj = AppUtil.createShareObject(BitmapUtils.captureView(shareView, Math.min(1f, 16 * 45f / shareView.getWidth())), "活力健身数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), obj);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier event) {
        refreshShareCard();
    }
}
