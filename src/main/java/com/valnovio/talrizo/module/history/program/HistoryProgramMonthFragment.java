/*
 * Shows monthly program training history: a scrollable chart of monthly stats above a paged list
 * of the selected month's records, plus a share card filled from the selected stat. init wires
 * load-more paging and the adapter. It then seeds the chart from HistoryCache.Monthly through
 * MonthlyChartListener, binds the back button and fills the share card once. The listener and its
 * helper tasks reach back into the package-private adapter, chartHelper and currentMonthLoaded and
 * call the helpers below from network callbacks. That is why each helper that touches views posts
 * itself to the main thread. Throughout, the chart's selected stat, compared by identity, decides
 * whether an asynchronous result is still wanted.
 */
package com.valnovio.talrizo.module.history.program;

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

public class HistoryProgramMonthFragment extends HistoryBaseFragment {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * The adapter is filled by this class on load-more and replaced wholesale by SelectChangeTask,
     * ShowPeriodDetailsTask and ApplyHistoryTask.
     */
    ProgramHistoryAdapter adapter = new ProgramHistoryAdapter();

    /**
     * pageSize is only used by ResponseBean.hasMore to judge whether a load-more page means more
     * rows remain.
     */
    final int pageSize = 20;

    MonthlyHistoryChart chartHelper = new MonthlyHistoryChart();
    /**
     * SelectChangeTask sets currentMonthLoaded so that cached details for the current month
     * trigger a network reload at most once per fragment instance.
     */
    boolean currentMonthLoaded = false;

    /**
     * The list scrolls to the top on the UI thread, and run is posted 310 ms later on the list's
     * handler. SelectChangeTask therefore runs after the scroll and rechecks the selection itself.
     */
    final void animateListViewToTop(final Runnable run) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFixed(0);
                // Run after the scroll animation has finished
                listView.postDelayed(run, 310);
            }
        });
    }

    final void hideChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar)findViewById(R.id.chartProgressBar)).setVisibility(View.GONE);
            }
        });
    }

    final void showChartProgress() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ProgressBar)findViewById(R.id.chartProgressBar)).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The share card is built from the selected monthly stat. With no selection yet, a fresh stat
     * dated now is used, so the card takes the current-month label.
     */
    final void refreshShareView() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMonthlyTrainingStatBean stat = chartHelper.getSelect();
                if (stat == null) {
                    stat = new UserMonthlyTrainingStatBean();
                    stat.setUpdateTime(new Date());
                }
                UserBean user = ContextManager.getInstance().getCurrentUser();
                LazyLoadingImageView shareAvatar = (LazyLoadingImageView)findViewById(R.id.shareAvatar);
                TextView shareName = (TextView)findViewById(R.id.shareName);
                TextView trainTimeText = (TextView)findViewById(R.id.trainTime);
                TextView backToCurrentTimeText = (TextView)findViewById(R.id.backToCurrent);
                TextView shareTime = (TextView)findViewById(R.id.shareTime);
                TextView totalTime = (TextView)findViewById(R.id.totalTime);
                TextView totalCount = (TextView)findViewById(R.id.totalCount);
                TextView totalKcal = (TextView)findViewById(R.id.totalKcal);

                totalTime.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalCount.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));
                totalKcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(getContext()));

                String descString;
                // The current month gets a fixed label. Any other month is formatted by
                // TimeUtils.getMonthDesc with the pattern "M月d日". The same text is reused as the
                // prefix of the training-time caption.
                if (TimeUtils.isCurrentMonth(stat.getUpdateTime())) {
                    descString = "本月";
                }
                else {
                    descString = TimeUtils.getMonthDesc("M月d日", stat.getUpdateTime());
                }
                shareTime.setText(descString);
                trainTimeText.setText(descString + "，训练时长");
                backToCurrentTimeText.setText("返回本月");
                shareAvatar.setImageId(user.getAvatar(), "small2");
                shareName.setText(user.getUsername());
                // The total time is divided by 60 and printed with no decimals. For example, 5400
                // becomes 90.0 and is shown as "90".
                totalTime.setText(""+String.format("%.0f", stat.getVideoTotalTime()/60f));
                totalCount.setText(""+stat.getVideoTotalCounts());
                totalKcal.setText(""+stat.getVideoTotalCal());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_program_period, container, false);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        adapter.setShowDateAsSection(true);

        // Each load-more captures the selected stat when it starts. The result is applied only if
        // that same object is still selected when the response reaches the UI thread, so pages for
        // a month the user left are discarded.
        LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                final UserMonthlyTrainingStatBean select = chartHelper.getSelect();
                // The requested page number is derived from adapter.getTotalCount() plus one and
                // is passed to addHistories along with the rows.
                final int newPageIndex = adapter.getTotalCount()+1;
                TrainManager.getInstance().queryVideoTrainingHistoryMonth(getContext(), newPageIndex, 20, select, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean data) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (chartHelper.getSelect()==select) {
                                    boolean success = ResponseBean.isSuccess(data);
                                    // hasMore is forced false on failure, so data.getLast() and
                                    // data.getData() are read only after a successful response.
                                    boolean hasMore =  !success ? false : ResponseBean.hasMore(data.getLast(), data.getData(), pageSize);

                                    if (ResponseBean.isSuccess(data)) {
                                        adapter.addHistories(data.getData(), newPageIndex);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The loader is told the outcome even on failure, so it can
                                    // leave its loading state.
                                    loadMoreCallback.setLoadMoreFinished(success, hasMore);
                                }
                            }
                        });
                    }
                });
            }
        });

        listView.setAdapter(adapter);

        // The chart starts from the cached monthly stats and their page index, so months already
        // cached show before any chart request completes.
        final ChartViewFromEnd chartView = (ChartViewFromEnd)findViewById(R.id.chartView);
        chartView.setItemWidth(ViewUtil.dipToPx(getContext(), 75));
        HistoryCache.Monthly mh = TrainManager.getInstance().getHistoryCache().getMonthly();
        chartHelper.init(chartView, mh.getVideo().getStats(), mh.getVideo().getPageIndex(), new MonthlyChartListener(this, mh));

        findViewById(R.id.backToCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the chart is scrolled here. Selecting the resulting item then flows through
                // MonthlyChartListener like any user scroll.
                chartView.smoothScrollToPosition(0);
            }
        });

        // The share card is filled once here, because the chart listener refreshes it only on
        // scroll or selection changes.
        refreshShareView();

    }

    @Override
    protected void onShareClicked(View v) {
        View shareView = findViewById(R.id.shareView);
        // A share card that has not been laid out has width 0. It is measured at exactly the
        // screen width with unbounded height and laid out manually, so captureView has a real
        // size.
        if (shareView.getWidth()==0) {
            shareView.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        if (shareView.getWidth() > 0) {
            // Captures wider than 720 px are scaled down and narrower ones are kept at full size.
            // For example, width 1080 gives a scale of 0.667, and width 600 gives 1.
            float scale = Math.min(1f, 720f/shareView.getWidth());

            Bitmap bitmap = BitmapUtils.captureView(shareView, scale);
            ShareObjectBean shareObjectBean = AppUtil.createShareObject(bitmap, "晨光健身数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            ShareBusiness.getInstance().showShareHistory((BaseActivity)getActivity(), shareObjectBean);

        }

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Any model change repaints the share card, for example a changed current user's name or
        // avatar.
        refreshShareView();
    }
}
