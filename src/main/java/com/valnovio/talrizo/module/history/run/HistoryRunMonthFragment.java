/*
 * Shows run history per month: a horizontal chart of monthly totals, a sectioned list of runs for
 * the selected month, and a share card summarising that month. MonthSelection drives the chart
 * with a ChartCallback, which posts SelectTask, ShowDetailsTask and query tasks that read this
 * fragment's package-private fields directly. The list loads further pages of 20 through
 * LoadMoreHelper. The network load paths compare the selected month by reference before touching
 * the adapter. The helper methods wrap their UI work in MainThreadUtil.runOnUiThread, so the
 * callbacks can call them from network threads.
 */
package com.valnovio.talrizo.module.history.run;

import android.graphics.Bitmap;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.os.Bundle;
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
import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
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

public class HistoryRunMonthFragment extends HistoryBaseFragment {
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * The callback tasks in this package share this adapter and replace or append its data. Its
     * page counter decides which page the next load-more request asks for.
     */
    HistoryRunAdapter historyAdapter = new HistoryRunAdapter();
    /**
     * Holds the chart selection. The tasks compare getSelect() by reference to notice a month
     * change during a request.
     */
    MonthSelection monthSelection = new MonthSelection();

    // Whether the current month's history has already been refreshed from the server once
    boolean currentQueried = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        historyAdapter.setShowSectionHeader(true);
        historyAdapter.setItemClickListener(HistoryRunAdapter.DisplayMode.Day);

        // The page size 20 is repeated in the request and the hasMore check below, and
        // QueryHistoryTask also asks for 20 per page.
        LoadMoreHelper.setup(this.listView, 20, new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView listView, final LoadMoreHelper.LoadMoreCallback loadCallback) {
                // The selection is captured before the request so that the reply can be matched
                // against it afterwards.
                final UserMonthlyTrainingStatBean select = monthSelection.getSelect();
                // Continues from the page the adapter last loaded, so after a first page at index
                // 0 this asks for page 1.
                final int nextPage = historyAdapter.getPage() + 1;
                TrainManager.getInstance().queryRunTrainingHistoryMonth(getContext(), nextPage, 20, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse actionResponse, final UserTrainingHistoryPageResponseBean resp) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If another month was selected meanwhile, the reply is ignored
                                // and onLoadFinished is not called for it.
                                if (monthSelection.getSelect() == select) {
                                    boolean success = ResponseBean.isSuccess(resp);
                                    // hasMore is false whenever the request failed, so resp's
                                    // fields are only read after a success.
                                    boolean hasMore = success && ResponseBean.hasMore(resp.getLast(), resp.getData(), 20);
                                    if (ResponseBean.isSuccess(resp)) {
                                        historyAdapter.appendHistory(resp.getData(), nextPage);
                                        historyAdapter.notifyDataSetChanged();
                                    }
                                    // Called for failures as well, with success and hasMore both
                                    // false.
                                    loadCallback.onLoadFinished(success, hasMore);
                                }
                            }
                        });
                    }
                });
            }
        });
        listView.setAdapter(historyAdapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd) findView(R.id.chartView);
        // Each month bar is 75 dp wide, converted to pixels for this screen.
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 75.0F));
        final HistoryCache.Monthly monthly = TrainManager.getInstance().getHistoryCache().getMonthly();
        // The chart starts from the cached monthly stats and page index, so months already loaded
        // show without a request.
        this.monthSelection.init(chartView, monthly.getRun().getStats(), monthly.getRun().getPageIndex(), new ChartCallback(this, monthly));

        findView(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the current month, and refreshShareCard shows this button only
                // when the selected index is above 0.
                chartView.smoothScrollToPosition(0);
            }
        });

        refreshShareCard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_run_period, container, false);
    }

    @Override
    protected void onShareClicked(View v) {
        View shareView = findView(R.id.shareView);
        // A width of 0 means the share view has not been laid out yet. It is then measured at the
        // full screen width with free height and laid out off screen so it can be captured.
        if (shareView.getWidth() == 0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        // If it still has no width, nothing is shared.
        if (shareView.getWidth() > 0 ) {
            // The capture is scaled down to at most 720 px wide: a 1080 px view uses 720/1080 ≈
            // 0.67, while a 600 px view stays at 1.0.
            Bitmap rawBitmap = BitmapUtils.captureView(shareView, Math.min(1.0f, 720.0f / shareView.getWidth()));
            // The captured image is paired with a fixed share title and message text.
            ShareObjectBean so = AppUtil.createShareObject(rawBitmap, "悦跑数据中心", "快来看看我的训练数据，和我一起来锻炼吧");

            ShareBusiness shareManager = ShareBusiness.getInstance();
            // The host activity is cast to BaseActivity, which throws if it is another type.
            shareManager.showShareHistory((BaseActivity) getActivity(), so);
        }

    }

    @Override
    protected void reloadUi(ModelNotifier reloadEvent) {
        // Any model change just redraws the share card from the current selection.
        refreshShareCard();
    }

    final void refreshShareCard() {
        // Wrapped for the UI thread so that it can be called from any thread, as the chart
        // callbacks do.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMonthlyTrainingStatBean bean = monthSelection.getSelect();
                // With no selection yet, a new empty bean dated now is used, so the date label
                // shows the current month and the totals come from that empty bean.
                if (bean == null) {
                    bean = new UserMonthlyTrainingStatBean();
                    bean.setUpdateTime(new Date());
                }

                UserBean user = ContextManager.getInstance().getCurrentUser();

                LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findView(R.id.shareAvatar);
                TextView shareName = (TextView) findView(R.id.shareName);
                TextView trainTime = (TextView) findView(R.id.trainTime);
                TextView backToCurrent = (TextView) findView(R.id.backToCurrent);
                TextView shareTime = (TextView)findView(R.id.shareTime);

                TextView totalDistance = (TextView)findView(R.id.totalDistance);
                TextView totalTime = (TextView)findView(R.id.totalTime);
                TextView totalCount = (TextView)findView(R.id.totalCount);
                TextView totalKcal = (TextView)findView(R.id.totalKcal);

                // The same typeface is applied to all four totals on every refresh.
                totalDistance.setTypeface(FontManager.getInstance().getTypeface(getContext()));
                totalTime.setTypeface(FontManager.getInstance().getTypeface(getContext()));
                totalCount.setTypeface(FontManager.getInstance().getTypeface(getContext()));
                totalKcal.setTypeface(FontManager.getInstance().getTypeface(getContext()));

                if (bean != null) {
                    // The current month gets a fixed label, and any other month shows its update
                    // time in a month-and-day pattern.
                    String st = TimeUtils.isCurrentMonth(bean.getUpdateTime()) ? "本月" : FormatUtil.format("M月d日", bean.getUpdateTime());
                    shareTime.setText(st);
                    trainTime.setText( st + "，训练时长");
                } else {
                    shareTime.setText(null);
                    trainTime.setText(null);
                }

                backToCurrent.setText("返回本月");
                // Visible only when a month other than index 0 is selected.
                backToCurrent.setVisibility(monthSelection.getSelectedIndex() > 0 ? View.VISIBLE : View.GONE);

                // user is used without a null check, so a current user must exist whenever the
                // card refreshes.
                shareAvatar.setImageId(user.getAvatar(), "small2");
                shareName.setText(user.getUsername());
                // Distance is divided by 1000 and shown with one decimal, so 12345 gives 12.3.
                totalDistance.setText(bean != null ? String.format("%.1f", ((float)bean.getRunTotalDistance()/1000.0f)) : null);
                // Total time is multiplied by 1000 as a long before formatting, so 90 is passed to
                // formatDuration as 90000.
                totalTime.setText(bean != null ? FormatUtil.formatDuration(bean.getRunTotalTime()*1000L) : null);
                totalCount.setText(bean != null ? "" + bean.getRunTotalCounts() : null);
                totalKcal.setText(bean != null ? "" + bean.getRunTotalKcal() : null);
            }
        });
    }

    // Scrolls the list to the top and runs the action once the scroll has had time to finish
    final void scrollToTopThen(final Runnable action) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                // The action runs 310 ms later through the list view's message queue, whether or
                // not the scroll has ended by then.
                listView.postDelayed(action, 310);
            }
        });
    }

    /**
     * ChartCallback calls this when a chart page after the first is requested.
     */
    final void showChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar chartProgressBar = (ProgressBar) findView(R.id.chartProgressBar);
                chartProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * MonthlyStatsCallback calls this on every reply, including the first page, where the spinner
     * was never shown.
     */
    final void hideChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar chartProgressBar = (ProgressBar) findView(R.id.chartProgressBar);
                chartProgressBar.setVisibility(View.GONE);
            }
        });
    }

}
