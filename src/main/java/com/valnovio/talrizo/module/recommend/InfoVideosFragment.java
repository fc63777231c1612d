/*
 * Shows a looping banner of video recommendations mixed with advertisements, plus three horizontal
 * lists of info items for Q&A, eating and tips. It first shows whatever InfoManager already holds,
 * then queries the server for anything missing. Network callbacks post their results to the UI
 * thread, which writes the fields that refreshBanner and refreshLists read. Ads are fetched only
 * after the recommendations arrive from the network, so the banner is rebuilt once for the
 * recommendations and again when ads exist. BannerAdapter merges both sources into one list of
 * BannerItem, and InfoAdapter binds one info list per row.
 */
package com.valnovio.talrizo.module.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.NewInfosResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.info_videos)
public class InfoVideosFragment  extends BaseFragmentPh {
    List<RecommendBean> recommends; // 原始banner数据
    List<Advertisement> advs; // 原始adv数据
    /**
     * Stays 0 until loadBanner gets a successful response, so refreshBanner passes 0 for this and
     * for interval before any ads exist.
     */
    int startIndex = 0; // banner中插入adv的起始位置
    int interval = 0; // 广告的间隔

    /**
     * Cached or fetched data for the three lists; null means nothing is loaded yet, and
     * refreshLists then empties every list.
     */
    NewInfosResponseBean newInfos;

    @BindView(R.id.bannerPageIndicator)
    PageIndicator pageIndicator;

    @BindView(R.id.bannerViewPager)
    LoopViewPager bannerViewPager;
    @BindObj
    BannerAdapter bannerAdapter;

    @BindView(R.id.qaRecyclerView)
    RecyclerView qaRecyclerView;
    @BindObj
    InfoAdapter qaAdapter;

    @BindView(R.id.foodRecyclerView)
    RecyclerView foodRecyclerView;
    @BindObj
    InfoAdapter foodAdapter;

    @BindView(R.id.tipsRecyclerView)
    RecyclerView tipsRecyclerView;
    @BindObj
    InfoAdapter tipsAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        bannerViewPager.setAdapter(bannerAdapter);
        // The indicator is given the looped position rather than realPosition; refreshBanner later
        // syncs it with getCurrentItemFixed.
        bannerViewPager.setLoopOnPageChangeListener(new LoopViewPager.SimpleOnLoopPageChangeListener() {
            @Override
            public void onPageSelected(int position, int realPosition) {
                pageIndicator.setCurrentItem(position);
            }
        });
        // InfoManager返回视频banner数据（recommends）。

        recommends = InfoManager.getInstance().getInfoVideos();

        // The adapters must be attached before requestReloadUi, because reloadUi calls
        // notifyDataSetChanged on each of them.
        qaRecyclerView.setHorizontalAdapter(qaAdapter);
        foodRecyclerView.setHorizontalAdapter(foodAdapter);
        tipsRecyclerView.setHorizontalAdapter(tipsAdapter);

        newInfos = InfoManager.getInstance().getNewInfos();

        // Asks for a redraw from the cached data, so the page is filled before any network reply
        // comes back.
        requestReloadUi();
        // Fetches from the network only when the cache is null or empty; loadBanner is reached
        // only on this path, so ads are not requested when cached recommendations exist.
        if (recommends==null || recommends.size()==0) {
            InfoManager.getInstance().queryInfoVideos(this.getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RecommendsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        // The callback may not run on the main thread, so fields and adapters are
                        // touched only inside this posted Runnable.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recommends = result.getRecommends();
                                // Draws the recommendations first, then starts the ad query; the
                                // banner is rebuilt again if ads arrive.
                                refreshBanner();
                                loadBanner();
                            }
                        });
                    }
                }
            });
        }

        // Unlike the banner, an empty but non-null cache counts as loaded and is not queried
        // again.
        if (newInfos==null) {
            InfoManager.getInstance().queryNewInfos(this.getContext(), new ActionTask.ResultCallback<NewInfosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final NewInfosResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                newInfos = result;
                                refreshLists();
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadBanner() {
        AdvertisementManager.getInstance().queryInfoVideoBanner(getContext(), new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final AdvertisementsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    // Called on the callback thread before the UI post, with the full ad list from
                    // the response.
                    AdvertisementManager.getInstance().uploadPrepare(result.getAdvers());
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            advs = result.getAdvers();
                            startIndex = result.getStartIndex();
                            interval = result.getInterval();
                            // A rebuild is skipped when no ads came back, because the banner
                            // already shows only the recommendations.
                            if (advs.size()>0) {
                                refreshBanner();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Both setters must run before notifyDataSetChanged, which rebuilds the item list from them;
     * the indicator is sized after the rebuild so it counts recommendations plus inserted ads.
     */
    private void refreshBanner () {
        bannerAdapter.setRecommends(recommends);
        bannerAdapter.setAdvs(advs, startIndex, interval);
        bannerAdapter.notifyDataSetChanged();
        pageIndicator.setPageSize(bannerAdapter.getRealCount());
        pageIndicator.setCurrentItem(bannerViewPager.getCurrentItemFixed());
    }

    @BindClick(R.id.moreQaView)
    public void onMoreQaClicked (View view) {
        // Each of the three handlers passes its own fixed code and title to FlowUtil, then logs a
        // separate event.
        FlowUtil.startInfoVideos(this, 100, "健身问答");
        EventLogger.logEvent("click_info_video_qa_show_all");
    }

    @BindClick(R.id.moreFoodView)
    public void onMoreFoodClicked (View view) {
        FlowUtil.startInfoVideos(this, 101, "饮食课堂");
        EventLogger.logEvent("click_info_video_eat_show_all");
    }

    @BindClick(R.id.moreTipsView)
    public void onMoreTipsClicked (View view) {
        FlowUtil.startInfoVideos(this, 102, "健身小Tips");
        EventLogger.logEvent("click_info_video_tips_show_all");
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        refreshBanner();
        refreshLists();
    }

    /**
     * Each adapter reads its infos field directly in getRowCount, so assigning null here yields
     * zero rows.
     */
    private void refreshLists () {
        qaAdapter.infos = newInfos == null ? null : newInfos.getQaInfos();
        qaAdapter.notifyDataSetChanged();

        foodAdapter.infos = newInfos == null ? null : newInfos.getEatInfos();
        foodAdapter.notifyDataSetChanged();

        tipsAdapter.infos = newInfos == null ? null : newInfos.getTipsInfos();
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Built only by BannerAdapter.notifyDataSetChanged, which sets exactly one of the two fields
     * on each item.
     */
    public static class BannerItem {
        RecommendBean recommend;
        Advertisement adv;
    }

    public static class BannerAdapter extends LoopViewPager.LoopAdapter {

        List<RecommendBean> recommends;
        List<Advertisement> advs;
        int startIndex = 0;
        int interval = 0;

        /**
         * Derived list that the pager reads. It is rebuilt from recommends and advs on every
         * notifyDataSetChanged, so changes made to it directly are lost.
         */
        List<BannerItem> items = new ArrayList<>();


        @Override
        public int getRealCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, int index, View view) {
            container.removeView(view);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position, int index) {
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.info_videos_banner_item, container, false);
            LazyLoadingImageView imageView = (LazyLoadingImageView) v.findViewById(R.id.itemImage);
            TextView titleView = (TextView) v.findViewById(R.id.itemTitle);

            // Indexes the merged items with position, so position is expected to fall within 0 to
            // getRealCount() - 1.
            final BannerItem item = items.get(position);
            if (item.recommend != null) {
                imageView.setImageIdLarge(item.recommend.getPhoto());
                titleView.setText(item.recommend.getTitle());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Resolves the recommendation's URL against whichever activity
                            // AppManager reports on top, not the activity that holds this
                            // fragment.
                            ProtocolUrlHandler.parseUrl((BaseActivity) AppManager.getInstance().getTopActivity(), item.recommend.getUrl());
                        } catch (Exception ex) {
                        }
                        EventLogger.logEvent("click_info_video_banner");
                        EventLogger.logRecommendClicked(item.recommend);
                    }
                });
            } else if (item.adv != null) {
                final Advertisement adv = item.adv;
                imageView.setImageIdLarge(item.adv.getImageUrl());
                titleView.setText(item.adv.getTitle());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdvertisementManager.getInstance().uploadClick(adv);
                        try {
                            AdvClickHandler.handleAdvClicked((BaseActivityPh) AppManager.getInstance().getTopActivity(), adv, null);
                        } catch (Exception ex) {
                        }
                    }
                });
                // Reported each time an ad page is instantiated, not on click, so a page that is
                // rebuilt reports again.
                AdvertisementManager.getInstance().uploadShow(adv);
            }

            container.addView(v);
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            // Clearing first prevents duplicates: with 3 recommendations and a previous build of 5
            // items, the list holds 3 items again before any ads are merged.
            this.items.clear();
            if (this.recommends != null) {
                for (RecommendBean r : this.recommends) {
                    BannerItem bi = new BannerItem();
                    bi.recommend = r;
                    this.items.add(bi);
                }
            }
            if (this.advs != null) {
                // Ads are wrapped in BannerItems separately, so insertAdvList can place them among
                // the recommendation items using startIndex and interval.
                List<BannerItem> ads = new ArrayList<>();
                for (Advertisement adv : this.advs) {
                    BannerItem bi = new BannerItem();
                    bi.adv = adv;
                    ads.add(bi);
                }
                AdvertisementManager.insertAdvList(this.items, ads, this.startIndex, interval, false);
            }

            // Called after the rebuild so the looping base adapter sees the new getRealCount.
            super.notifyDataSetChanged();
        }

        /**
         * Stores values only; nothing changes on screen until notifyDataSetChanged rebuilds items.
         */
        public void setAdvs (List<Advertisement> adv, int startIndex, int interval) {
            this.advs = adv;
            this.startIndex = startIndex;
            this.interval = interval;
        }

        public void setRecommends (List<RecommendBean> recommends) {
            this.recommends = recommends;
        }
    }

    /**
     * The gap and border views frame the row: the left border is shown only on the first item and
     * the right border only on the last.
     */
    public static class InfoViewHolder extends BaseViewHolder {

        @BindView (R.id.itemImage)
        LazyLoadingImageView imageView;

        @BindView (R.id.itemTitle)
        TextView textView;

        @BindView (R.id.gapLeft)
        View gapLeft;

        @BindView (R.id.borderLeft)
        View borderLeft;

        @BindView (R.id.borderRight)
        View borderRight;

        public InfoViewHolder(ViewGroup parent) {
            super(parent, R.layout.info_videos_info_item);
        }
    }

    public static class InfoAdapter extends ItemAdapter<InfoViewHolder> {

        List<InfoBean> infos;

        @Override
        public int getRowCount() {
            return this.infos == null ? 0 : this.infos.size();
        }

        @Override
        public Object getItem(int row) {
            return null;
        }

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int position) {
            // For 3 rows: row 0 shows borderLeft and hides gapLeft, row 1 shows only gapLeft, and
            // row 2 shows gapLeft and borderRight. A single row shows both borders and no gap.
            holder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.gapLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.borderRight.setVisibility(position == getRowCount()-1 ? View.VISIBLE : View.GONE);

            // Captured as final so the click listener opens the item bound at this moment, even
            // after the holder is rebound.
            final InfoBean info = this.infos.get(position);
            holder.imageView.setImageIdMedium(info.getPhoto());
            holder.textView.setText(info.getTitle());
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startInfoDetail(AppUtil.getIContext(v.getContext()), info);
                }
            });
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InfoViewHolder(parent);
        }
    }

}
