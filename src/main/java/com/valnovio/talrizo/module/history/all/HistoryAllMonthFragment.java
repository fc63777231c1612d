/*
 * Shows month-by-month training totals in a scrolling chart above a paged list of the selected
 * month's sessions, plus an off-screen share card. init seeds the chart from the monthly history
 * cache and wires a MonthlyChartListener, which reacts to chart scrolling and selection by
 * refreshing the share card and reloading the list. Further list pages arrive through load-more.
 * Each page request records the month selected when it was sent. Network results hop onto the UI
 * thread through MainThreadUtil. Load-more and first-page results are applied only while the chart
 * selection is still that same object.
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
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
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

import java.util.Date;

public class HistoryAllMonthFragment extends HistoryBaseFragment {

    @BindView(R.id.listView) RecyclerView listView;
    /**
     * Shared with ApplyDetailsRunnable and ApplyFirstPageRunnable, which replace its rows, while
     * load-more appends to them.
     */
    HistoryAdapter historyAdapter = new HistoryAdapter();

    /**
     * Page size used for the hasMore test; keep it equal to the literal 20 passed with each
     * history page request.
     */
    final int pageSize = 20;

    /**
     * Holds the chart's selected month; getSelect may return null, which refreshShareInfo handles.
     */
    MonthlyChartAdapter chartController = new MonthlyChartAdapter();

    /**
     * Set once a cached current month has been re-fetched, so later selections of that month use
     * the cache only; only MonthSelectChangeRunnable sets it.
     */
    boolean currentMonthLoaded = false;

    public HistoryAllMonthFragment() {
    }

    /**
     * Scrolls the list to its top and runs the given task after a fixed 310 ms wait rather than on
     * a scroll-end event; MonthlyChartListener uses it to reload the list after a selection
     * change.
     */
    final void animateListViewToTop(final Runnable runnable)
    {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HistoryAllMonthFragment.this.listView.smoothScrollToPositionFixed(0);
                // Run once the scroll animation has finished
                HistoryAllMonthFragment.this.listView.postDelayed(runnable, 310);

            }
        });

    }

    /**
     * Posts to the UI thread, so MonthlyStatsCallback can call it straight from a network
     * callback.
     */
    final void hideChartProgress(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.chartProgressBar)).setVisibility(View.GONE);
            }
        });
    }
    /**
     * Called only for chart pages after page 0; see MonthlyChartListener.onChartRequest.
     */
    final void showChartProgress(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar) findViewById(R.id.chartProgressBar)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the share card from the selected month's totals and the current user's name and
     * avatar; it posts to the UI thread, so chart and model callbacks can call it directly.
     */
    final void refreshShareInfo()
    {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final UserMonthlyTrainingStatBean s = chartController.getSelect();
                UserMonthlyTrainingStatBean select = s;
                // With nothing selected, a blank stat dated now is used, so the date check below
                // labels it as the current month.
                if (select == null) {
                    select = new UserMonthlyTrainingStatBean();
                    select.setUpdateTime(new Date());
                }

                final UserBean cu = ContextManager.getInstance().getCurrentUser();

                final LazyLoadingImageView avatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
                final TextView shareName = (TextView) findViewById(R.id.shareName);
                final TextView trainTime = (TextView) findViewById(R.id.trainTime);
                final TextView backToCurrent = (TextView) findViewById(R.id.backToCurrent);
                final TextView shareTime = (TextView) findViewById(R.id.shareTime);

                final TextView totalTime = (TextView) findViewById(R.id.totalTime);
                final TextView totalCount = (TextView) findViewById(R.id.totalCount);
                final TextView totalKcal = (TextView) findViewById(R.id.totalKcal);
                totalTime.setTypeface( FontManager.getInstance().getPaktExtraBolod(getContext()) );
                totalCount.setTypeface( FontManager.getInstance().getPaktExtraBolod(getContext()) );
                totalKcal.setTypeface( FontManager.getInstance().getPaktExtraBolod(getContext()) );
                String startDesc;
                // The current month gets a fixed label; other months are formatted from their
                // update time with a month-day pattern.
                if(TimeUtils.isCurrentMonth(select.getUpdateTime())){
                    startDesc = "本月";
                }
                else {
                    startDesc = TimeUtils.getMonthDesc("M月d日", select.getUpdateTime());
                }
                shareTime.setText(startDesc);
                trainTime.setText(startDesc + "，训练时长");
                backToCurrent.setText("返回本月");

                avatar.setImageId(cu.getAvatar(), "small2");
                shareName.setText(cu.getUsername());

                // Total time is divided by 60 and rounded to a whole number with HALF_UP, e.g. 150
                // gives 2.5 and shows as 3.
                totalTime.setText(""+String.format("%.0f", select.getTotalTime()/60f));
                totalCount.setText(""+select.getTotalCounts());
                totalKcal.setText("" + select.getTotalCal());

            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        this.historyAdapter.setShowDateAsSection(true);
        LoadMoreUtil.setListViewSupportLoadMore(this.listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView view, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {

                // Captures the selection now so the response can later be compared against it by
                // reference.
                final UserMonthlyTrainingStatBean select = HistoryAllMonthFragment.this.chartController.getSelect();
                // The next page number is one past the adapter's getTotalCount(), e.g. 2 requests
                // page 3; the same number tags the appended rows.
                final int nextPage = HistoryAllMonthFragment.this.historyAdapter.getTotalCount() + 1;
                TrainManager.getInstance().queryAllTrainingHistoryMonth(getContext(), nextPage, 20, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserTrainingHistoryPageResponseBean userTrainingHistoryPageResponseBean) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ignore results for a month that is no longer selected
                                if(HistoryAllMonthFragment.this.chartController.getSelect() == select) {
                                    final boolean success = ResponseBean.isSuccess(userTrainingHistoryPageResponseBean);
                                    // hasMore is only computed on success, so a failed response
                                    // reports success and hasMore both false, and no rows are
                                    // added.
                                    final boolean hasMore = success && ResponseBean.hasMore(userTrainingHistoryPageResponseBean.getLast(), userTrainingHistoryPageResponseBean.getData(), pageSize);
                                    if(ResponseBean.isSuccess(userTrainingHistoryPageResponseBean)) {
                                        HistoryAllMonthFragment.this.historyAdapter.addHistories(userTrainingHistoryPageResponseBean.getData(), nextPage);
                                        HistoryAllMonthFragment.this.historyAdapter.notifyDataSetChanged();
                                    }
                                    // Reported for both success and failure; skipped only when the
                                    // selection has changed.
                                    loadMoreCallback.setLoadMoreFinished(success, hasMore);
                                }
                            }
                        });

                    }
                });
            }
        });
        this.listView.setAdapter(this.historyAdapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd) findViewById(R.id.chartView);
        // Each chart item is 75 dp wide, converted to pixels for this screen.
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 75));
        HistoryCache.Monthly monthly = TrainManager.getInstance().getHistoryCache().getMonthly();
        // The chart starts from the cached monthly stats and the page index they reach, so it
        // shows data before any new request completes.
        chartController.init(chartView, monthly.getAll().getStats(), monthly.getAll().getPageIndex(), new MonthlyChartListener(this, monthly));

        findViewById(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the chart back to position 0, the item the button's label presents as
                // the current month.
                chartView.smoothScrollToPosition(0);
            }
        });

        // Fills the share card once at start-up; later updates come from chart events and
        // reloadUi.
        refreshShareInfo();

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.history_program_period, viewGroup, false);
    }

    /**
     * Renders the share card to a bitmap and opens the share flow with fixed title and message
     * texts.
     */
    @Override
    protected void onShareClicked(View v) {
        final View shareView = findViewById(R.id.shareView);
        // Lay out the share view if it has not been laid out yet
        if(shareView.getWidth() == 0){
            // The width is fixed to the screen width; the height takes its natural size.
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        float scale = 1f;
        // Widths above 720 px shrink the capture scale to 720/width, e.g. 1080 gives about 0.667;
        // narrower views keep 1.
        if(shareView.getWidth()>720){
            scale= 720f/shareView.getWidth();
        }
        // If layout still left the view with no width, nothing is shared.
        if(shareView.getWidth() > 0) {
            BaseActivity act = (BaseActivity) getActivity();
            Bitmap bm = BitmapUtils.captureView(shareView, scale);
            ShareObjectBean obj = AppUtil.createShareObject(bm, "示例健身数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory(act, obj);
        }
    }

    /**
     * Any model change re-reads the user and the selection into the share card.
     */
    @Override
    protected void reloadUi(ModelNotifier modelChangeNotifier) {
        refreshShareInfo();
    }

}
