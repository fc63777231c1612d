/*
 * Shows a recommendations screen: a swipeable banner of recommend pages in a list header, above a
 * sectioned list of info feeds grouped by calendar day, with pull-to-refresh, load-more paging and
 * a praise toggle. The Model supplies recommends, feeds, infos and praise stats. reloadUi copies
 * the recommends into ViewPagerAdapter and rebuilds the day sections for ListAdapter, while
 * onModelUpdate with flag 1 or 2 only redraws the list. init must run after the view exists: it
 * wires the adapters, header and listeners, fills them from the model, then attaches paging and
 * refresh, and sets the list adapter last. Network callbacks call model.notifyModelUpdate only on
 * success.
 */
package com.valnovio.talrizo.module.recommend;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoFeedBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.response.InfoFeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.pinnedheader.PinnedHeaderListView;
import com.talrizo.core.ui.listview.pinnedheader.SectionedBaseAdapter;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecommendsFragment2 extends BaseFragmentPh<Model> {

    /**
     * Request code passed to the login flow when a user who is not logged in taps praise;
     * onActivityResult matches it to retry the praise.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_PRAISE = 1001;

    /**
     * Callback from list rows to the fragment; the adapter holds one and passes the tapped row's
     * feed.
     */
    interface IEventListener {
        void onPraiseButtonClicked(InfoFeedBean infoFeedBean);
    }

    /**
     * Feed whose praise tap started the login flow; onActivityResult praises it if login has
     * succeeded.
     */
    private InfoFeedBean lastPraisedFeed;

    /**
     * Per-position cache of banner page views, shared with ViewPagerAdapter: setRecommends resets
     * it to null, and instantiateItem reallocates it when its length differs from the recommends
     * count.
     */
    private View[] views;

    ViewPagerAdapter viewPagerAdapter;
    ListAdapter listAdapter;

    @Override
    protected Model createModel() {
        // Returns the model already held, if any, instead of building a new one.
        return model != null ? model : new Model();
    }

    @Override
    public void onModelUpdate(int flag) {
        // Flags 1 and 2 only redraw the list from its current sections and do not regroup feeds,
        // which is left to reloadUi; other flags are ignored.
        switch (flag) {
            case 1:
            case 2:
                // The notification is posted with runOnUiThread, so it runs on the UI thread
                // whichever thread reports the update.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void reloadUi(Model model) {
        // setRecommends replaces the pager's list and drops the page cache; because
        // getItemPosition returns POSITION_NONE, notifyDataSetChanged then rebuilds every page.
        viewPagerAdapter.setRecommends(model.getRecommends());
        viewPagerAdapter.notifyDataSetChanged();

        View root = getView();
        if (root != null) {
            // The indicator's page count follows the pager's count, and its current item is
            // resynced with the pager's current position.
            PageIndicator pageIndicator = (PageIndicator) root.findViewById(R.id.listHeader).findViewById(R.id.pageIndicator);
            pageIndicator.setPageSize(viewPagerAdapter.getCount());
            ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewPager);
            pageIndicator.setCurrentItem(viewPager.getCurrentItem());
        }

        List<ItemSectionData> sections = new ArrayList<ItemSectionData>();

        // Groups feeds in one pass, comparing each feed only with the last section, so grouping
        // relies on feed order: feeds on Mon, Mon, Tue, Mon give three sections, Mon(2), Tue(1),
        // Mon(1).
        List<InfoFeedBean> infoFeeds = model.getInfoFeeds();
        if (infoFeeds != null ) {
            for (InfoFeedBean infoFeed : infoFeeds) {
                ItemSectionData lastSection = null;
                if (sections.size() > 0) {
                    lastSection = sections.get(sections.size() - 1);
                }
                // isSameDay is false when either date is null, so a feed with a null createTime
                // always opens its own section, whose header then shows no title.
                if (lastSection != null && isSameDay(lastSection.day, infoFeed.getCreateTime())) {
                    lastSection.infoFeeds.add(infoFeed);
                } else {
                    ItemSectionData newSection = new ItemSectionData();
                    newSection.day = infoFeed.getCreateTime();
                    newSection.infoFeeds = new ArrayList<InfoFeedBean>();
                    newSection.infoFeeds.add(infoFeed);
                    sections.add(newSection);
                }
            }
        }

        if (listAdapter != null) {
            // A fresh section list is built on each reload and handed to the adapter.
            listAdapter.setData(sections);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is handled here without calling super; the result code is ignored and
        // login state is read again instead, so a cancelled login praises nothing.
        if (requestCode == REQUEST_CODE_LOGIN_FOR_PRAISE) {
            if (ContextManager.getInstance().isLoggedIn() && lastPraisedFeed!=null) {
                praise(lastPraisedFeed.getInfoId());
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Adapters are created here, so onModelUpdate and reloadUi skip list work until init has
        // run.
        viewPagerAdapter = new RecommendsFragment2.ViewPagerAdapter();

        listAdapter = new RecommendsFragment2.ListAdapter();

        // getView must be non-null here, so init depends on onCreateView having inflated the
        // layout that contains R.id.listView.
        final PinnedHeaderListView phListView = (PinnedHeaderListView) getView().findViewById(R.id.listView);

        listAdapter.eventListener = new RecommendsFragment2.IEventListener() {
            @Override
            public void onPraiseButtonClicked(InfoFeedBean infoFeedBean) {
                // Without login, the feed is remembered and login is started with the praise
                // request code; the praise resumes in onActivityResult.
                if (!ContextManager.getInstance().isLoggedIn()) {
                    lastPraisedFeed = infoFeedBean;
                    FlowUtil.startLogin(getIContext(),null, REQUEST_CODE_LOGIN_FOR_PRAISE);
                    return;
                }
                // praise toggles: it praises or cancels depending on whether InfosManager already
                // marks the info as praised.
                praise(infoFeedBean.getInfoId());
            }
        };

        // Pinning is turned off, and the header is added before the adapter is set at the end of
        // init.
        phListView.setPinHeaders(false);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recommend_header, null, false);
        phListView.addHeaderView(header);

        phListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // getItem returns null when either index is negative, and such clicks are ignored;
                // a click also does nothing when the model has no InfoBean for the feed.
                InfoFeedBean infoFeedBean = listAdapter.getItem(section,position);
                if (infoFeedBean != null) {
                    InfoBean infoBean = model.getInfo(infoFeedBean.getInfoId());
                    if (infoBean != null) {
                        FlowUtil.startInfoDetail(getIContext(), infoBean);
                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });

        ViewPager viewPager = (ViewPager) header.findViewById(R.id.viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        final PageIndicator pageIndicator = (PageIndicator) header.findViewById(R.id.pageIndicator);
        // Selecting a page only moves the indicator; the indicator's page count is set in
        // reloadUi.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Fills the pager and the list from the model already held, before paging and refresh are
        // wired up.
        this.reloadUiNow();

        // The threshold of 5 is passed to LoadMoreUtil, and the returned checker is kept so a
        // refresh can reset whether more pages exist.
        final LoadMoreUtil.LoadMoreChecker loadMoreChecker =  LoadMoreUtil.setListViewSupportLoadMore(phListView, 5, new LoadMoreUtil.ILoadMoreListener() {
            @Override
            public void onStartLoadMore(ListView listView, final LoadMoreUtil.ILoadMoreFinishCallback callback) {
                model.loadMoreInfoFeed(getContext(), new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean data) {
                        // Success needs an OK status, a non-null body and the server's success
                        // flag; a failure is still reported to the callback so the load-more state
                        // ends.
                        boolean success = response.isStatusOK() && data != null && data.isSuccess();
                        // More pages exist if the server says it is not the last page, or a full page of 5 came back
                        boolean hasMore = success && ((data.isLast() != null && !data.isLast()) || (data.getInfoFeeds() != null && data.getInfoFeeds().size() == 5));
                        // Examples: isLast false with 3 feeds gives hasMore true; isLast null with
                        // 5 feeds gives true; isLast null with 4 feeds gives false.
                        callback.setLoadMoreFinished(success, hasMore);

                        if (success) {
                            // On failure nothing is redrawn and the model's feeds stay as they
                            // were.
                            model.notifyModelUpdate();
                        }
                    }
                });
            }
        });

        phListView.setPullToRefreshSimpleListener(new PinnedHeaderListView.SimpleRefreshListener() {
            @Override
            public void onRefresh() {
                model.refreshInfoFeed(getContext(), new NetworkTask.INetworkListener<InfoFeedsResponseBean>() {
                    @Override
                    public void actionFinished(HttpRequest request, HttpResponse response, InfoFeedsResponseBean data) {
                        // Uses the same success and hasMore rule as load-more, and resets the
                        // checker so paging can resume after a refresh.
                        boolean success = response.isStatusOK() && data != null && data.isSuccess();
                        boolean hasMore = success && ((data.isLast() != null && !data.isLast()) || (data.getInfoFeeds() != null && data.getInfoFeeds().size() == 5));
                        loadMoreChecker.setHasMore(hasMore);

                        // The refresh state ends whether the request succeeded or not.
                        phListView.setLoading(false);

                        if (success) {
                            model.notifyModelUpdate();
                        }

                    }
                });
            }
        });

        // The adapter is attached last, once the header and all listeners are in place.
        phListView.setPinAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.listView, which init looks up.
        return inflater.inflate(R.layout.common_listview_has_section, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If listAdapter is still null, the NullPointerException from this call is caught and
        // ignored.
        try {
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * One list section: a day, which is the createTime of its first feed, and the feeds grouped
     * under it in model order.
     */
    class ItemSectionData {
        Date day;
        List<InfoFeedBean> infoFeeds;
    }

    class ListAdapter extends SectionedBaseAdapter {

        List<ItemSectionData> sections;
        /**
         * Captured once, when the adapter is created, and used only for the year comparison in
         * headers; the today and yesterday labels are checked at draw time with DateUtils.isToday.
         */
        Date today = new Date();

        IEventListener eventListener;

        public void setData(List<ItemSectionData> sections) {
            this.sections = sections;
        }

        @Override
        public InfoFeedBean getItem(int section, int position) {
            // Returns null for negative indices; otherwise sections must be set and both indices
            // in range.
            return section < 0 || position <0 ? null : sections.get(section).infoFeeds.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Gives 0 for negative indices, otherwise the feed's own id.
            return section < 0 || position <0 ? 0 : sections.get(section).infoFeeds.get(position).getId();
        }

        @Override
        public int getSectionCount() {
            // sections stays null until setData, which gives zero sections.
            return sections == null ? 0 : sections.size();
        }

        @Override
        public int getCountForSection(int section) {
            List<InfoFeedBean> infoFeeds = sections.get(section).infoFeeds;
            return infoFeeds == null ? 0 : infoFeeds.size();
        }

        @Override
        public View getSectionItemView(int section, int position, View contentView, ViewGroup parent) {

            // Rows and headers share one layout and each toggles title against content, so a
            // recycled view of either kind can serve as the other.
            View root = contentView !=null ? contentView : LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recommend_list_item, parent, false);
            TextView title = (TextView) root.findViewById(R.id.title);
            View content = root.findViewById(R.id.content);

            title.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);

            LazyLoadingImageView image = (LazyLoadingImageView) content.findViewById(R.id.image);
            TextView desc = (TextView) content.findViewById(R.id.desc);
            View praiseContainer = content.findViewById(R.id.praiseContainer);
            TextView praiseCount = (TextView) content.findViewById(R.id.praiseCount);

            final InfoFeedBean infoFeed = getItem(section, position);
            // Info and stats are looked up by info id in the model; a missing info clears the
            // image and text so a recycled row shows no stale content.
            final InfoBean info = infoFeed == null ? null : model.getInfo(infoFeed.getInfoId());
            final InfoStatBean infoState = infoFeed == null ? null : model.getInfoState(infoFeed.getInfoId());

            if (info == null) {
                image.setImageBitmap(null);
                desc.setText(null);
            } else {
                image.setImageIdLarge(info.getPhoto());
                desc.setText(info.getTitle());
            }

            // Without stats the praise control is hidden, though it still gets a click listener
            // below.
            if (infoState == null) {
                praiseContainer.setVisibility(View.GONE);
            } else {
                praiseContainer.setVisibility(View.VISIBLE);

                // The selected state comes from InfosManager's praised flag, not from the stats
                // bean.
                praiseContainer.setSelected(InfosManager.getInstance().isPraised(infoState.getInfoId()));

                // Counts above 999 show as "999+": 1500 gives "999+", 999 gives "999".
                praiseCount.setText(""+(infoState.getPraiseCount()>999 ? "999+" : infoState.getPraiseCount()));
            }

            // A new listener on each bind captures this row's feed, so a recycled view praises the
            // item it now shows.
            praiseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eventListener != null) {
                        eventListener.onPraiseButtonClicked(infoFeed);
                    }
                }
            });

            return root;
        }

        @Override
        public View getSectionHeaderView(int section, View contentView, ViewGroup parent, boolean isPinned) {
            View root = contentView !=null ? contentView : LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recommend_list_item, parent, false);
            TextView title = (TextView) root.findViewById(R.id.title);
            View content = root.findViewById(R.id.content);

            title.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);

            ItemSectionData itemSectionData = sections.get(section);

            // Title order: a null day gives no text; today and yesterday get fixed labels; other
            // days show month and day in the current year, or the full date otherwise, each
            // followed by the same suffix.
            if (itemSectionData.day == null) {
                title.setText(null);
            } else if (DateUtils.isToday(itemSectionData.day.getTime())) {
                title.setText("今日精选");
            } else if (DateUtils.isToday(itemSectionData.day.getTime() + DateUtils.DAY_IN_MILLIS)) {
                title.setText("昨日精选");
            } else {
                // Date.getYear counts years from 1900, which is fine for this equality check
                // against today.
                if (itemSectionData.day.getYear() == today.getYear()) {
                    title.setText(DateFormat.format("MM月dd日", itemSectionData.day) + "精选");
                } else {
                    title.setText(DateFormat.format("yyyy年MM月dd日", itemSectionData.day) + "精选");
                }
            }
            return root;
        }
    }

    /**
     * Compares year, month and day of month through the deprecated Date getters, in the default
     * time zone; either date null gives false.
     */
    private boolean isSameDay(Date d1, Date d2) {
        return d1 != null && d2 != null &&
                (d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth() && d1.getDate() == d2.getDate());
    }

    /**
     * Praises when InfosManager has no praise for the info, otherwise cancels it. Each branch logs
     * an event and shows loading; on success the list is redrawn on the UI thread and rereads the
     * praised flag, otherwise a network error is shown.
     */
    private void praise(int infoId){
        if (!InfosManager.getInstance().isPraised(infoId)) {
            LogUtil.logEvent(getContext(), "5_7");
            showLoading(false);
            InfosManager.getInstance().requestPraiseInfo(getContext(), infoId, new NetworkTask.INetworkListener<ResponseBean>() {
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean data) {
                    // Loading is hidden whatever the outcome.
                    hideLoading();
                    if (response.isStatusOK() && data!=null && data.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(getContext(), data);
                    }
                }
            });
        } else {
            LogUtil.logEvent(getContext(), "5_8");
            showLoading(false);
            InfosManager.getInstance().requestCancelPraiseInfo(getContext(), infoId, new NetworkTask.INetworkListener<ResponseBean>() {
                @Override
                public void actionFinished(HttpRequest request, HttpResponse response, ResponseBean data) {
                    // Same handling as the praise branch: loading is hidden, then the list is
                    // redrawn on success or an error is shown.
                    hideLoading();
                    if (response.isStatusOK() && data!=null && data.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(getContext(), data);
                    }
                }
            });
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        /**
         * The adapter keeps its own list; setRecommends copies the given elements into it.
         */
        List<RecommendBean> recommends = new ArrayList<RecommendBean>();

        public void setRecommends(List<RecommendBean> recommends) {
            this.recommends.clear();
            // Clearing the shared cache makes the next instantiateItem inflate and bind every page
            // anew.
            views = null;
            if (recommends != null) {
                this.recommends.addAll(recommends);
            }
        }

        @Override
        public int getCount() {
            return recommends == null ? 0 : recommends.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
            // notifyDataSetChanged, so new recommends appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Page views are cached per position; the cache is rebuilt when the recommends are set or their number changes
            if (views == null || views.length != recommends.size()) {
                views = new View[recommends.size()];
            }
            // position stays below the cache length because getCount equals the recommends size.
            View view = views[position];

            if (view == null) {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_recommends_item, container, false);
                views[position] = view;

                LazyLoadingImageView itemImage = (LazyLoadingImageView) view.findViewById(R.id.itemImage);
                TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
                TextView itemContent = (TextView) view.findViewById(R.id.itemContent);

                // Image, title, subtitle and click target are bound only when the view is first
                // inflated. A cached view keeps its recommend until the recommends are set again
                // and the cache is rebuilt.
                final RecommendBean recommend = recommends.get(position);

                itemImage.setImageIdLarge(recommend.getPhoto());
                itemTitle.setText(recommend.getTitle());
                itemContent.setText(recommend.getSubtitle());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProtocolUrlHandler.parseUrl((BaseActivityPh) getActivity(), recommend.getUrl(),null, JsonUtil.fromJsonString(recommend.getShareObject(), ShareObjectBean.class));
                    }
                });
            } else {
                // A cached view is detached from any parent before addView below, since
                // ViewGroup.addView throws when the child already has a parent; exceptions here
                // are swallowed.
                try {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                } catch (Exception e) {
                }
            }

            // Date and weekday are rewritten on every instantiate, cached or not, and show the
            // current date, not one taken from the recommend.
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView weekday = (TextView) view.findViewById(R.id.weekday);

            time.setText(DateFormat.format("yyyy.MM.dd", new Date()));
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // gives 0 to 6; Wednesday, 4, becomes 3.
            weekday.setText("星期" + FormatUtil.formateDayInWeek(container.getContext(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but stays in the views cache, so
            // instantiateItem can reuse it.
            container.removeView((View) object);
        }
    }
}
