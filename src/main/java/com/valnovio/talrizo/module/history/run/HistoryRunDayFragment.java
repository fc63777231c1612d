/*
 * Shows a user's running history by day. A scrolling chart of daily run totals sits on top, a
 * paged list of the selected day's runs sits below, and a header summarising the selected day can
 * be captured and shared as an image. The chart is seeded from the daily history cache and reports
 * selection and scroll changes to RunChartListener, which fills the list through this package's
 * runnables. The list's own paging loads later pages here. Results are applied only if the chart
 * still holds the same selected bean they were requested for.
 */
package com.valnovio.talrizo.module.history.run;

import android.graphics.Bitmap;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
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
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.PagingUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;

import java.util.Date;

public class HistoryRunDayFragment extends HistoryBaseFragment {
    /**
     * Holds the selected day's runs and the index of the last page loaded; onLoadMore adds one to
     * that index.
     */
    HistoryRunAdapter adapter = new HistoryRunAdapter();

    /**
     * Owns the chart selection; its selected bean is compared by identity to drop stale responses.
     */
    RunDayChartHelper chartHelper = new RunDayChartHelper();

    /**
     * SelectRunnable sets this the first time it queries today's history while a cache entry
     * exists. After that, later selections of today use only the cache.
     */
    boolean historyRequested;

    @BindView(R.id.listView)
    RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_run_period, container, false);
    }

    @Override
    protected void onShareClicked(View shareView){
        View pureTopView = findView(R.id.shareView);

        // A view that has not been laid out has width 0 and cannot be captured. It is measured
        // here at the screen width, then laid out at its measured size.
        if (pureTopView.getWidth() == 0) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            pureTopView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            pureTopView.layout(0, 0, pureTopView.getMeasuredWidth(), pureTopView.getMeasuredHeight());
        }

        // Still skipped if the header measured to zero width.
        if (pureTopView.getWidth() > 0) {
            // The scale factor is 1 for views up to 720 px wide and 720/width above that; for
            // example, a 1080 px view gives 0.667.
            Bitmap bitmap = BitmapUtils.captureView(pureTopView, Math.min(1, 720f / pureTopView.getWidth()));
            ShareObjectBean bean = AppUtil.createShareObject(bitmap, "星跑数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory((BaseActivity)getActivity(), bean);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Paging uses 20 items per page, the same size as the first-page query in
        // QueryHistoryRunnable.
        PagingUtil.attach(listView, 20, new PagingUtil.OnLoadMore() {
            @Override
            public void onLoadMore(RecyclerView recyclerView, final PagingUtil.Callback callback) {
                final UserDailyTrainingStatBean select = chartHelper.getSelect();
                // This is the page after the last one the adapter holds. Page 0 comes from
                // QueryHistoryRunnable or from the cache.
                final int page = adapter.getPage() + 1;
                TrainManager.getInstance().queryRunTrainingHistoryDay(getContext(), page, 20, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> (){

                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse result, final UserTrainingHistoryPageResponseBean bean) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the page if another day was selected while it loaded.
                                if (chartHelper.getSelect() == select) {
                                    boolean somethingCome = ResponseBean.isSuccess(bean);
                                    // hasMore is only evaluated on success because it reads bean.
                                    // complete() gets both flags even when nothing arrived.
                                    boolean hasMore = somethingCome && ResponseBean.hasMore(bean.getLast(), bean.getData(), 20);
                                    if (ResponseBean.isSuccess(bean)) {
                                        adapter.appendHistory(bean.getData(), page);
                                        adapter.notifyDataSetChanged();
                                    }
                                    callback.complete(somethingCome, hasMore);
                                }
                            }
                        });
                    }


                });

            }
        });

        listView.setAdapter(adapter);

        final ChartViewFromEnd chartView = (ChartViewFromEnd)findView(R.id.chartView);
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 35));
        HistoryCache.Daily daily = TrainManager.getInstance().getHistoryCache().getDaily();
        // The chart starts from the cached daily run stats and the page index they reached. The
        // listener gets the same cache to look up each day's details.
        chartHelper.init(chartView, daily.getRun().getStats(), daily.getRun().getPageIndex(), new RunChartListener(this, daily));

        findView(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshShareView shows this button only while the selected index is above 0.
                chartView.smoothScrollToPosition(0);
            }
        });

        // Fills the header once at start, before any selection change arrives.
        refreshShareView();

    }

    /**
     * Scrolls the list to the top, then runs r 310 ms later, so r replaces the list contents after
     * the smooth scroll has had time to move.
     */
    final void scrollToTopThen(final Runnable r) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                listView.postDelayed(r, 300 + 10);
            }
        });
    }

    /**
     * Posted to the main thread because StatsResponseCallback calls it from a network callback.
     */
    final void hideChartProgress(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar)findView(R.id.chartProgressBar)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * RunChartListener calls this only for chart pages after page 0.
     */
    final void showChartProgress(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar)findView(R.id.chartProgressBar)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the shareable header from the selected day. With no selection, it uses a newly
     * created bean stamped with the current time, so the date shown is now.
     */
    final void refreshShareView(){
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserDailyTrainingStatBean s = chartHelper.getSelect();
                if (s == null) {
                    s = new UserDailyTrainingStatBean();
                    s.setUpdateTime(new Date());
                }
                UserBean user = ContextManager.getInstance().getCurrentUser();

                LazyLoadingImageView shareAvatar = (LazyLoadingImageView)findView(R.id.shareAvatar);
                TextView shareName = (TextView)findView(R.id.shareName);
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

                trainTime.setText(s != null ? DateFormat.format("MM月dd日，训练时长", s.getUpdateTime()) : null);
                backToCurrent.setText("返回今天");
                // Visible only when the selected index is above 0, matching the button's scroll
                // back to position 0.
                backToCurrent.setVisibility(chartHelper.getSelectedIndex() > 0 ? View.VISIBLE : View.GONE);

                shareAvatar.setImageId(user.getAvatar(), "small2");
                shareName.setText(user.getUsername());
                shareTime.setText(s != null ? DateFormat.format("MM月dd日", s.getUpdateTime()) : null);
                // Distance is divided by 1000 and shown with one decimal, so 5234 gives "5.2".
                // Time is multiplied by 1000 before formatDuration, so 90 becomes 90000.
                totalDistance.setText(s != null ? String.format("%.1f", s.getRunTotalDistance() / 1000.0f) : null);
                totalTime.setText(s != null ? FormatUtil.formatDuration(s.getRunTotalTime() * 1000L) : null);
                totalCount.setText(s != null ? ""+s.getRunTotalCounts() : null);
                totalKcal.setText(s != null ? ""+s.getRunTotalKcal() : null);
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier event){
        refreshShareView();
    }

}
