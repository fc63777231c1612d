/*
 * Shows a user's whole training history by day: a scrollable daily-stats chart on top and a paged
 * history list below. init wires list load-more paging, binds the chart to the cached daily stats
 * through ChartDataListener, and fills the hidden share view. ChartDataListener and the package's
 * runnables call back into the package-private adapters, historyLoaded and the show/hide/refresh
 * methods. Those callbacks often arrive off the UI thread, so each UI change is posted with
 * MainThreadUtil. The share button measures the share view if needed and captures it into a bitmap
 * for sharing.
 */
package com.valnovio.talrizo.module.history.all;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.talrizo.core.bean.UserDailyTrainingStatBean;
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
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;

import java.util.Date;

public class HistoryAllDayFragment extends HistoryBaseFragment {

    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Shared list adapter; selection and scroll helpers replace its rows, and load-more appends to
     * them.
     */
    HistoryAdapter historyAdapter = new HistoryAdapter();
    /**
     * Chart adapter whose getSelect() identifies the current day; async results compare against it
     * by reference.
     */
    DailyChartAdapter chartController = new DailyChartAdapter();

    /**
     * Scrolls the list to the top on the UI thread. The callback is posted after a fixed 310 ms
     * delay, not on scroll completion.
     */
    final void animateListViewToTop(final Runnable callback) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                listView.postDelayed(callback, 310);
            }
        });
    }

    /**
     * Posted to the UI thread because DailyStatsCallback calls it from a network callback.
     */
    final void hideChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = (ProgressBar) findViewById(R.id.chartProgressBar);
                pb.setVisibility(View.GONE);
            }
        });
    }

    final void showChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = (ProgressBar) findViewById(R.id.chartProgressBar);
                pb.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the off-screen share card from the selected chart day and the current user.
     */
    final void refreshShareView() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserDailyTrainingStatBean altStat = (UserDailyTrainingStatBean) chartController.getSelect();
                // With no selection, a fresh bean is stamped with the current date so the date
                // labels still render; its totals are whatever a new bean holds.
                final UserDailyTrainingStatBean stat = altStat == null ? new UserDailyTrainingStatBean() : altStat;
                if (altStat == null) {
                    stat.setUpdateTime(new Date());
                }

                UserBean currentUser = ContextManager.getInstance().getCurrentUser();

                LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
                TextView shareName = (TextView) findViewById(R.id.shareName);
                TextView trainTimeText = (TextView) findViewById(R.id.trainTime);
                TextView backToCurrentText = (TextView) findViewById(R.id.backToCurrent);
                TextView shareTimeText = (TextView) findViewById(R.id.shareTime);
                TextView totalTimeText = (TextView) findViewById(R.id.totalTime);
                TextView totalCountText = (TextView) findViewById(R.id.totalCount);
                TextView totalKcalText = (TextView) findViewById(R.id.totalKcal);

                totalTimeText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalCountText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalKcalText.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

                trainTimeText.setText(DateFormat.format("MM月dd日，训练时长", stat.getUpdateTime()));
                backToCurrentText.setText("返回今天");
                shareAvatar.setImageId(currentUser.getAvatar(), "small2");
                shareName.setText(currentUser.getUsername());
                shareTimeText.setText(DateFormat.format("MM月dd日", stat.getUpdateTime()));

                // Total time divided by 60 and shown with no decimals, e.g. 130 becomes 2.1667,
                // printed "2".
                totalTimeText.setText("" + String.format("%.0f", stat.getTotalTime() / 60f));
                totalCountText.setText("" + stat.getTotalCounts());
                totalKcalText.setText("" + stat.getTotalCal());
            }
        });
    }

    /**
     * Set by SelectChangeRunnable so a cached "today" list is refetched only once per fragment
     * instance.
     */
    boolean historyLoaded;

    /**
     * List page size; LoadAllHistoryRunnable hard-codes the same 20 for its first page.
     */
    final int pageSize = 20;

    @Override
    protected void init(Bundle savedInstanceState) {
        LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Captured so a reply for a day that is no longer selected can be dropped.
                final UserDailyTrainingStatBean select = (UserDailyTrainingStatBean) chartController.getSelect();
                // Requests the page one past the adapter's current total count.
                final int pageIndex = historyAdapter.getTotalCount()+1;
                TrainManager.getInstance().queryAllTrainingHistoryDay(getContext(), pageIndex, pageSize, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean responseBean) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reference check: if the user picked another day meanwhile, the
                                // reply is ignored and the load-more callback is never finished.
                                if (chartController.getSelect() != select) {
                                    return;
                                }
                                boolean success = ResponseBean.isSuccess(responseBean);
                                // hasMore is false on failure; with short-circuiting, getLast is
                                // read only on success.
                                boolean hasMore = success && ResponseBean.hasMore(responseBean.getLast(), responseBean.getData(), pageSize);

                                if (ResponseBean.isSuccess(responseBean)) {
                                    historyAdapter.addHistories(responseBean.getData(), pageIndex);
                                    historyAdapter.notifyDataSetChanged();
                                }
                                // Always reports back on the current selection so the load-more
                                // state can settle.
                                callback.setLoadMoreFinished(success, hasMore);
                            }
                        });
                    }
                });
            }
        });

        listView.setAdapter(historyAdapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd)findViewById(R.id.chartView);
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 35));

        HistoryCache.Daily daily = TrainManager.getInstance().getHistoryCache().getDaily();
        // Seeds the chart with cached stats and their page index; later chart pages come through
        // ChartDataListener.
        chartController.init(chartView, daily.getAll().getStats(), daily.getAll().getPageIndex(), new ChartDataListener(this, daily));

        findViewById(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the chart back to position 0.
                chartView.smoothScrollToPosition(0);
            }
        });
        // Fills the share card once at start, before any selection exists.
        refreshShareView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_program_period, container, false);
    }

    @Override
    protected void onShareClicked(View btn) {
        View shareView = findViewById(R.id.shareView);
        // A share view that has never been laid out has width 0; it is measured at the exact
        // screen width with unbounded height and laid out by hand so it can be captured.
        if (shareView.getWidth()==0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0,0,shareView.getMeasuredWidth(),shareView.getMeasuredHeight());
        }
        // If the width is still 0, nothing is shared; the scale below would otherwise divide by
        // zero.
        if (shareView.getWidth()>0) {
            // Caps the bitmap width near 720 px without upscaling: a width of 1080 gives scale
            // 0.667, and 600 gives 1.
            Bitmap shareBitmap = BitmapUtils.captureView(shareView, Math.min(1f, 720f/shareView.getWidth()));
            ShareObjectBean shareBean = AppUtil.createShareObject(shareBitmap, "即刻运动数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory((BaseActivity)getActivity(), shareBean);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // Redraws the share card when the model changes, e.g. after the current user updates.
        refreshShareView();
    }
}
