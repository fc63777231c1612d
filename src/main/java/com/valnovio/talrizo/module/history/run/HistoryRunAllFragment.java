/*
 * Displays every run of the current user as a paged, sectioned list under a header of lifetime run
 * statistics, and can share that header as an image. init seeds the adapter from the cached
 * history and the page index it reached. It fetches page 0 through the refresh listener only when
 * the cache is empty. Scrolling to the end requests the page after the adapter's current one, in
 * pages of 20, and network callbacks post adapter changes to the main thread. reloadUi fills the
 * header from the user stats in ContextManager, and onShareClicked lays the header out if needed
 * before capturing it.
 */
package com.valnovio.talrizo.module.history.run;

import android.graphics.Bitmap;
import com.talrizo.core.network.action.ActionTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.history.HistoryBaseFragment;

public class HistoryRunAllFragment extends HistoryBaseFragment {
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Holds the list state, including the last loaded page index that both load-more and the cache
     * seeding rely on.
     */
    HistoryRunAdapter adapter = new HistoryRunAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_run_all, container, false);
        return view;
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        adapter.setShowSectionHeader(true);
        adapter.setItemClickListener(HistoryRunAdapter.DisplayMode.Month);
        listView.setAdapter(adapter);

        // The same page size of 20 is passed to each query below and to hasMore.
        final LoadMoreUtil.LoadMoreController pager = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(final RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loader) {
                // The next page follows the adapter's last one: with the cache seeded at page 2,
                // the first scroll request asks for page 3.
                final int page = adapter.getPage() + 1;

                TrainManager.getInstance().queryRunTrainingHistoryAll(getContext(), page, 20, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse info, UserTrainingHistoryPageResponseBean resp) {
                        boolean success = ResponseBean.isSuccess(resp);
                        // A failed response always reports that there are no more pages.
                        boolean hasMore = success ? ResponseBean.hasMore(resp.isLast(), resp.getData(), 20) : false;
                        if (success) {
                            // Adapter changes are posted to the main thread because the callback
                            // may arrive on another thread. setLoadMoreFinished below is called
                            // straight away, not after the posted append has run.
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.appendHistory(resp.getData(), page);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        loader.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });


        // The pull gesture is switched off, but the listener below stays in place for the refresh
        // started from init when the cache is empty.
        listView.setPullToRefreshEnable(false);
        listView.setPullToRefreshSimpleListener(new RecyclerView.SimpleRefreshListener() {
            @Override
            public void onRefresh() {

                // Page 0 replaces the whole adapter contents and resets the pager's hasMore flag,
                // so paging starts over after a refresh.
                TrainManager.getInstance().queryRunTrainingHistoryAll(getContext(), 0, 20, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse info, UserTrainingHistoryPageResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setData(resp.getData(), 0);
                                    adapter.notifyDataSetChanged();
                                    pager.setHasMore(ResponseBean.hasMore(resp.isLast(), resp.getData(), 20));
                                }
                            });
                        } else {
                            // On failure the existing rows stay and only the error is shown.
                            showNetworkError(resp);
                        }
                    }
                });
            }
        });

        // Fills the statistics header before the list is seeded.
        reloadUiNow();

        // The cached run pages are used with their page index, so load-more continues after them
        // instead of fetching them again.
        HistoryCache.All cacheData = TrainManager.getInstance().getHistoryCache().getAll();
        adapter.setData(cacheData.getRun().getDetails(), cacheData.getRun().getPageIndex());
        adapter.notifyDataSetChanged();
        // The network is only queried here when the cache holds no runs.
        if (adapter.getCount() == 0) {
            listView.refresh(false);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier event) {
        // A missing stat is replaced by a new bean, so the fields below show that bean's values.
        BaseUserTrainingStatBean stat = ContextManager.getInstance().getUserTrainingStat();
        if (stat == null) {
            stat = new UserTrainingStatBean();
        }
        // The user must be present, because its avatar and name are read below without a null
        // check.
        UserBean user = ContextManager.getInstance().getCurrentUser();

        LazyLoadingImageView shareAvatar = (LazyLoadingImageView) findViewById(R.id.shareAvatar);
        TextView shareName = (TextView) findViewById(R.id.shareName);
        TextView totalDistance = (TextView) findViewById(R.id.totalDistance);
        TextView totalCount = (TextView) findViewById(R.id.totalCount);
        TextView totalTime = (TextView) findViewById(R.id.totalTime);
        TextView avgSpeed = (TextView) findViewById(R.id.avgSpeed);
        TextView totalKcal = (TextView) findViewById(R.id.totalKcal);
        TextView totalKcalUnit = (TextView) findViewById(R.id.totalKcalUnit);
        TextView maxTime = (TextView) findViewById(R.id.maxTime);
        TextView maxSpeed = (TextView) findViewById(R.id.maxSpeed);
        TextView maxDistane = (TextView) findViewById(R.id.maxDistane);

        totalDistance.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        totalCount.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        totalTime.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        avgSpeed.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        totalKcal.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        maxTime.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        maxSpeed.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        maxDistane.setTypeface(FontManager.getInstance().getTypeface(getContext()));


        shareAvatar.setImageId(user.getAvatar(), "small2");
        shareName.setText(user.getUsername());

        // Distance is divided by 1000 and shown with one decimal: 12345 becomes 12.3.
        totalDistance.setText(stat != null ? String.format("%.1f", stat.getRunTotalDistance() / 1000f) : null);
        totalCount.setText(stat != null ? "" + stat.getRunTotalCounts() : null);
        // Time is divided by 3600 and shown with one decimal: 5400 becomes 1.5.
        totalTime.setText(stat != null ? String.format("%.1f", stat.getRunTotalTime() / 3600f) : null);
        // average pace in milliseconds per kilometre
        long speedInSeconds = stat != null ? (stat.getRunTotalDistance() > 0 ? (stat.getRunTotalTime() * 1000L * 1000L) / stat.getRunTotalDistance() : 0) : 0;
        // From the computation above, a total time of 1800 over a distance of 5000 gives 1800 ×
        // 1,000,000 / 5000 = 360000 in long arithmetic. A zero distance gives 0 instead of
        // dividing by zero.
        avgSpeed.setText(stat != null ? FormatUtil.formatSpeed(speedInSeconds) : null);
        // large totals are shown in units of ten thousand kcal
        double kcalValue = stat != null ? (stat.getRunTotalKcal() > 999999 ? (double) (stat.getRunTotalKcal() / 10000f) : stat.getRunTotalKcal()) : 0;
        // Totals above 999999 switch to the ten-thousand label: 1,500,000 becomes 150 with the
        // larger unit, while 999,999 stays unscaled with the plain label.
        String kcalUnit = stat != null ? (stat.getRunTotalKcal() > 999999 ? "万卡" : "大卡") : null;
        // Shown with two decimals after any scaling.
        totalKcal.setText(stat != null ? FormatUtil.formatNumberWithDecimal(kcalValue, 2) : null);
        totalKcalUnit.setText("消耗/" + (stat != null ? kcalUnit : null));

        // Maximum cost time and maximum speed are multiplied by 1000 before being passed to the
        // formatters.
        maxTime.setText(stat != null ? FormatUtil.formatDuration(stat.getRunMaxCostTime() * 1000L) : null);
        maxSpeed.setText(stat != null ? FormatUtil.formatSpeed(stat.getRunMaxSpeed() * 1000L) : null);
        maxDistane.setText(stat != null ? String.format("%.1f", stat.getRunMaxDistance() / 1000f) : null);
    }

    @Override
    protected void onShareClicked(View v) {
        View shareView = findViewById(R.id.shareView);
        // lay the share view out off-screen if it has not been measured yet
        if (shareView.getWidth() == 0) {
            // Screen width from the display metrics is used because the view has no size of its
            // own yet.
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int wSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
            int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The width is fixed to the screen width and the height is unbounded.
            shareView.measure(wSpec, hSpec);
            // Laying the view out at the origin with its measured size gives it a nonzero width
            // for the check below.
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
        // If measuring still leaves a zero width, nothing is shared.
        if (shareView.getWidth() > 0) {
            // The scale is min(1, 1500 × 720 / 1500 / width) = min(1, 720 / width). A 1080-wide
            // view is captured at about 0.667, which makes the bitmap 720 pixels wide, and views
            // 720 wide or less keep full size.
            Bitmap shareBitmap = BitmapUtils.captureView(shareView, Math.min(1f, 1500f * 720f / 1500 / shareView.getWidth()));
            ShareObjectBean shareObjectBean = AppUtil.createShareObject(shareBitmap, "即刻运动数据中心", "快来看看我的训练数据，和我一起来锻炼吧");
            // The host activity must be a BaseActivity for this cast to succeed.
            ShareBusiness.getInstance().showShareHistory((BaseActivity) getActivity(), shareObjectBean);
        }
    }
}
