/*
 * Shows a feed list filtered by three drop-down choices (the PartFilter, TimeFilter and SortFilter
 * options), which share one on-top menu. Tapping a header sets the menu's tag to that header's tag
 * string, fills the menu with the enum labels and shows it. Picking an option maps the label back
 * to an enum, clears the list and calls listView.refresh(true). Both refresh and load-more go
 * through queryAndUpdate, which turns the current filters into arguments for
 * FeedManager.searchStFeed and tags each query with a session number so only the newest response
 * reaches the adapter.
 */
package com.valnovio.talrizo.module.movement.square;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.menu.DropDownOnTopMenu;

@BindLayout(R.layout.square_find)
public class SquareFindActivity extends BaseActivityPh implements DropDownOnTopMenu.OnMenuListener {
    @BindView(R.id.listView)
    RecyclerView listView;

    @BindView(R.id.dropDownOnTopMenu)
    DropDownOnTopMenu dropDownOnTopMenu;

    @BindView(R.id.partText)
    TextView partText;
    @BindView(R.id.partIndicator)
    ImageView partIndicator;

    @BindView(R.id.timeText)
    TextView timeText;
    @BindView(R.id.timeIndicator)
    ImageView timeIndicator;

    @BindView(R.id.sortText)
    TextView sortText;
    @BindView(R.id.sortIndicator)
    ImageView sortIndicator;

    /**
     * Increased once per query and read by the response callback; both access paths go through the
     * synchronized helpers below.
     */
    int sessionCounter;

    SquareItemAdapter adapter = new SquareItemAdapter();

    /**
     * Returns the new value, so the first query gets 1; after another call, an older query's
     * number no longer equals sessionCounter.
     */
    private synchronized int nextSession() {
        return ++sessionCounter;
    }

    final synchronized boolean checkSession(int session) {
        return sessionCounter == session;
    }

    /**
     * These tags are set on the shared menu and compared with ==, so a tag matches only when it is
     * this exact String object taken from these fields.
     */
    final String partTag = "tagPart";
    final String timeTag = "tagTime";
    final String sortTag = "tagSort";

    /**
     * A null filter or the UnLimit choice sends null for part and times, and a null sortFilter
     * sends 1. A refresh asks for pageSize items from 0 and replaces the adapter's list. A
     * load-more starts one past adapter.getOffset() and adds the page at that start. The caller's
     * callback runs only if no newer query has started since.
     */
    private void queryAndUpdate(final boolean isRefresh, final ActionTask.ResultCallback<FeedPageResponseBean> callback) {
        final int session = nextSession();
        int start;
        int size;
        String part = partFilter == null ? null : partFilter.getQueryText();
        Integer minSecond = timeFilter == null ? null : timeFilter.getMinSeconds();
        Integer maxSecond = timeFilter == null ? null : timeFilter.getMaxSeconds();
        // The default 1 is the same value SortFilter.Combination returns.
        Integer sort = sortFilter == null ? 1 : sortFilter.getSortType();
        if (isRefresh) {
            start = 0;
            size = pageSize;
        } else {
            start = adapter.getOffset() + 1;
            size = pageSize;
        }
        FeedManager.getInstance().searchStFeed(getContext(), start, size, part, minSecond, maxSecond, sort, new ActionTask.ResultCallback<FeedPageResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final FeedPageResponseBean bean) {
                listView.setLoading(false);
                // On success the adapter update is posted to the UI thread; a stale session there
                // skips both the update and the callback.
                if (ResponseBean.isSuccess(bean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ignore results of a query that a newer one has replaced
                            if (checkSession(session)) {

                                if (isRefresh) {
                                    adapter.setStFeeds(bean.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.addStFeed(start, bean.getData());
                                    adapter.notifyDataSetChanged();
                                }

                                if (callback != null) {
                                    callback.actionFinished(request, response, bean);
                                }
                            }
                        }
                    });
                } else {
                    // On failure the session check, the error display and the callback run on the
                    // thread that delivered the response, without posting.
                    if (checkSession(session)) {
                        showNetworkError(bean);

                        if (callback != null) {
                            callback.actionFinished(request, response, bean);
                        }
                    }
                }
            }
        });

    }

    /**
     * Used both as the request size and as the page size for the hasMore checks in init.
     */
    final int pageSize = 20;

    /**
     * Wires the adapter, menu listener, load-more and pull-to-refresh, and calls
     * listView.refresh(true) only after those listeners are in place.
     */
    @Override
    protected void init(Bundle bundle) {
        listView.setAdapter(adapter);
        adapter.setShowUpdateTime(false);
        adapter.setShowPlayCountAtLine1(false);
        adapter.setShowPlayCountAtLine2(true);

        dropDownOnTopMenu.setListener(this);

        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(final RecyclerView adapterView, final LoadMoreUtil.LoadMoreCallback callback) {
                queryAndUpdate(false, new ActionTask.ResultCallback<FeedPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, FeedPageResponseBean bean) {
                        boolean isSuccess = ResponseBean.isSuccess(bean);
                        // A failed page is reported with hasMore false.
                        boolean hasMore = isSuccess ? ResponseBean.hasMore(bean.isLast(), bean.getData(), pageSize)  : false;
                        callback.setLoadMoreFinished(isSuccess, hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryAndUpdate(true, new ActionTask.ResultCallback<FeedPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, FeedPageResponseBean bean) {
                        listView.setLoading(false);
                        boolean hasMore = ResponseBean.isSuccess(bean)  ? ResponseBean.hasMore(bean.isLast(), bean.getData(), pageSize)  : false;
                        // The refresh result sets hasMore on the same loadMoreController that was
                        // created above for this list and pageSize.
                        loadMoreController.setHasMore(hasMore);
                    }
                });
            }
        });
        listView.refresh(true);
    }


    /**
     * Left empty, so model notifications change nothing on this screen.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    public void onMenuShow() {
        // The tag tells which header opened the menu: that header's indicator points up and the
        // other two point down. A tag set from none of these fields changes no indicator.
        if (dropDownOnTopMenu.getTag()==partTag) {
            partIndicator.setImageResource(R.drawable.common_indicator_dark_up);
            timeIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            sortIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        } else if (dropDownOnTopMenu.getTag()==timeTag) {
            partIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            timeIndicator.setImageResource(R.drawable.common_indicator_dark_up);
            sortIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        } else if (dropDownOnTopMenu.getTag()==sortTag) {
            partIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            timeIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            sortIndicator.setImageResource(R.drawable.common_indicator_dark_up);
        }
    }

    @Override
    public void onMenuHide() {
        // Whichever header opened the menu, all three indicators go back to pointing down.
        partIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        timeIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        sortIndicator.setImageResource(R.drawable.common_indicator_dark_down);
    }

    /**
     * Each stays null until the user picks an option, and queryAndUpdate treats null as no filter
     * (sort type 1).
     */
    PartFilter partFilter;
    TimeFilter timeFilter;
    SortFilter sortFilter;

    @Override
    public void onDropDownOnTopMenuOnSelectChange(String s) {
        // find returns null for a label it does not know, and that null then acts as no filter.
        if (dropDownOnTopMenu.getTag()==partTag) {
            partText.setText(s);
            partFilter = PartFilter.find(s);
        } else if (dropDownOnTopMenu.getTag()==timeTag) {
            timeText.setText(s);
            timeFilter = TimeFilter.find(s);
        } else if (dropDownOnTopMenu.getTag()==sortTag) {
            sortText.setText(s);
            sortFilter = SortFilter.find(s);
        }

        // Empties the list before fetching, so results from the previous filters are not shown
        // while the new query runs.
        adapter.setStFeeds(null);
        adapter.notifyDataSetChanged();
        listView.refresh(true);
    }

    @BindClick(R.id.partText)
    public void onPartClicked(View view) {
        // A different tag (or none) means this header's options are not loaded: swap the tag, fill
        // the options, mark the current choice (none if unset) and show the menu. Tapping the same
        // header again only toggles it.
        if (dropDownOnTopMenu.getTag()!=partTag) {
            dropDownOnTopMenu.setTag(partTag);
            dropDownOnTopMenu.setMenus(PartFilter.UnLimit.label, PartFilter.Xiong.label, PartFilter.Bei.label, PartFilter.Jian.label, PartFilter.Shou.label, PartFilter.Tui.label, PartFilter.Tun.label, PartFilter.Fu.label, PartFilter.QuanShen.label, PartFilter.LaShen.label);
            dropDownOnTopMenu.setSelect(partFilter==null ? null : partFilter.label);
            dropDownOnTopMenu.showMenu();
        } else {
            dropDownOnTopMenu.toggleMenu();
        }
    }

    @BindClick(R.id.timeText)
    public void onTimeClicked(View view) {
        // Same pattern as onPartClicked, using the time options and timeTag.
        if (dropDownOnTopMenu.getTag()!=timeTag) {
            dropDownOnTopMenu.setTag(timeTag);
            dropDownOnTopMenu.setMenus(TimeFilter.UnLimit.label, TimeFilter.L_TEN.label, TimeFilter.TEN_TWENTY.label, TimeFilter.TWENTY_THIRTY.label, TimeFilter.M_THIRTY.label);
            dropDownOnTopMenu.setSelect(timeFilter==null ? null : timeFilter.label);
            dropDownOnTopMenu.showMenu();
        } else {
            dropDownOnTopMenu.toggleMenu();
        }
    }

    @BindClick(R.id.sortText)
    public void onSortClicked(View view) {
        // Same pattern as onPartClicked, using the sort options and sortTag.
        if (dropDownOnTopMenu.getTag()!=sortTag) {
            dropDownOnTopMenu.setTag(sortTag);
            dropDownOnTopMenu.setMenus(SortFilter.Combination.label, SortFilter.PlayCount.label, SortFilter.Rate.label, SortFilter.Time.label);
            dropDownOnTopMenu.setSelect(sortFilter==null ? null : sortFilter.label);
            dropDownOnTopMenu.showMenu();
        } else {
            dropDownOnTopMenu.toggleMenu();
        }
    }

    /**
     * Each label is both the menu text and the key that find matches on. getQueryText sends the
     * label as the part query, except for UnLimit, which sends null.
     */
    enum PartFilter {
        UnLimit("不限部位"),
        Xiong("胸部"),
        Bei("背部"),
        Jian("肩部"),
        Shou("手臂"),
        Tui("腿部"),
        Tun("臀部"),
        Fu("腹部"),
        QuanShen("全身"),
        LaShen("拉伸");
        private String label;
        PartFilter(String l) {
            label = l;
        }

        /**
         * Linear scan by exact label, giving null when nothing matches; a null s also gives null.
         */
        static PartFilter find(String s) {
            for(PartFilter t : values()) {
                if (t.label.equals(s)) {
                    return t;
                }
            }
            return null;
        }

        public String getQueryText() {
            return this==UnLimit ? null : label;
        }
    }
    /**
     * Maps a choice to a range in seconds. For example, TEN_TWENTY gives a minimum of 600 and a
     * maximum of 1200, M_THIRTY gives 1800 with no maximum, and UnLimit gives null for both.
     */
    enum TimeFilter {
        UnLimit("不限时间"),
        L_TEN("<10分钟"),
        TEN_TWENTY("10~20分钟"),
        TWENTY_THIRTY("20~30分钟"),
        M_THIRTY(">30分钟");
        private String label;
        TimeFilter(String l) {
            label = l;
        }

        static TimeFilter find(String s) {
            for(TimeFilter t : values()) {
                if (t.label.equals(s)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * UnLimit and M_THIRTY fall out of the switch and return null, so no upper bound is sent.
         */
        Integer getMaxSeconds() {
            switch (this) {
                case L_TEN:
                    return 10*60;
                case TEN_TWENTY:
                    return 20*60;
                case TWENTY_THIRTY:
                    return 30*60;
            }
            return null;
        }

        /**
         * L_TEN's lower bound is 40, giving a range of 40 to 600; only UnLimit falls out of the
         * switch and returns null.
         */
        Integer getMinSeconds() {
            switch (this) {
                case M_THIRTY:
                    return 30*60;
                case L_TEN:
                    return 40;
                case TEN_TWENTY:
                    return 10*60;
                case TWENTY_THIRTY:
                    return 20*60;
            }
            return null;
        }
    }
    /**
     * Maps a sort choice to the numeric type sent with the query.
     */
    enum SortFilter {
        Combination("综合排序"),
        PlayCount("人气排序"),
        Rate("评价排序"),
        Time("时间排序");
        private String label;
        SortFilter(String l) {
            label = l;
        }

        static SortFilter find(String s) {
            for(SortFilter t : values()) {
                if (t.label.equals(s)) {
                    return t;
                }
            }
            return null;
        }

        /**
         * PlayCount gives 2, Rate 3 and Time 4; Combination has no case and falls out of the
         * switch to 1.
         */
        int getSortType() {
            switch (this) {
                case PlayCount:
                    return 2;
                case Rate:
                    return 3;
                case Time:
                    return 4;
            }
            return 1;
        }
    }

}
