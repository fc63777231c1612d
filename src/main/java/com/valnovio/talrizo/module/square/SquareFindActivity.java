/*
 * Lists shared training feeds from the server, filtered by body part and duration range and sorted
 * by one of four orders picked from a single shared drop-down menu. Each header button loads its
 * enum's labels into the menu and marks the menu with a tag; onMenuSelected reads that tag to
 * decide which filter the chosen label sets, clears the list and starts a pull-to-refresh. Refresh
 * and load-more both go through loadItems, which gives each request an increasing id so that a
 * late response from an older request is dropped. The enums at the end turn the chosen labels into
 * request parameters.
 */
package com.valnovio.talrizo.module.square;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StFeedsResponseBean;
import com.talrizo.core.business.square.SquareManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.menu.DropDownOnTopMenu;

import java.util.List;

@BindLayout(R.layout.square_find)
public class SquareFindActivity extends BaseActivityPh implements DropDownOnTopMenu.OnMenuSelectListener {
    @BindView(R.id.dropDownOnTopMenu)
    DropDownOnTopMenu dropDownMenu;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.partIndicator)
    ImageView partIndicator;
    @BindView(R.id.partText)
    TextView partText;

    @BindView(R.id.timeIndicator)
    ImageView timeIndicator;
    @BindView(R.id.timeText)
    TextView timeText;

    @BindView(R.id.sortIndicator)
    ImageView sortIndicator;
    @BindView(R.id.sortText)
    TextView sortText;

    /**
     * Current choices; null means none chosen yet, which sends no part, no time bounds and sort
     * index 1.
     */
    PartFilter selectedPart;
    TimeRange selectedTime;
    SortOrder selectedSort;

    /**
     * Id of the most recent request, read and changed only through the two synchronized helpers.
     */
    int latestRequest;

    /**
     * Tags that mark which filter the drop-down menu is showing; they are compared by reference,
     * which holds because the tag is only ever set from these fields.
     */
    final String partTag = "tagPart";
    final String timeTag = "tagTime";
    final String sortTag = "tagSort";

    /**
     * Page size used when judging whether more pages remain.
     */
    final int pageSize = 20;

    FeedListAdapter adapter = new FeedListAdapter();

    /**
     * Fetches one page with the current filters. A refresh asks for page 0 and replaces the
     * adapter's items; load-more asks for the page after the adapter's last one and adds the items
     * at that index. The caller's callback runs only while this request is still the latest, and
     * on success only after the items are applied.
     */
    private void loadItems(final boolean refresh, final ActionTask.ResultCallback<StFeedsResponseBean> callback) {
        final int requestId = nextRequestId();

        String part = selectedPart != null ? selectedPart.getFilterLabel() : null;
        Integer time1 = selectedTime != null ? selectedTime.getLowerBound() : null;
        Integer time2 = selectedTime != null ? selectedTime.getUpperBound() : null;
        // Without a chosen sort, index 1 is sent, the same value as Combination.
        Integer sort = selectedSort != null ? selectedSort.getSortIndex() : 1;

        final int offset = refresh ? 0 : (adapter.getLastPage() + 1);

        SquareManager.getInstance().querySquareFeeds(getContext(), offset, 20, part, time1, time2, sort, new ActionTask.ResultCallback<StFeedsResponseBean>() {

            @Override
            public void actionFinished(final ActionRequest resultCode, final ActionResponse message, final StFeedsResponseBean resp) {
                listView.setLoading(false);
                if (ResponseBean.isSuccess(resp)) {
                    // Adapter changes are made on the UI thread.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If another request started while this page loaded, its items are
                            // dropped and the callback is not called.
                            if (isLatestRequest(requestId)) {
                                if (refresh) {
                                    adapter.setItems(resp.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.addItems(offset, resp.getData());
                                    adapter.refreshList();
                                }

                                if (callback != null) {
                                    callback.actionFinished(resultCode, message, resp);
                                }
                            }
                        }
                    });
                } else {
                    if (isLatestRequest(requestId)) {
                        handleErrorResponse(resp);
                        if (callback != null) {
                            callback.actionFinished(resultCode, message, resp);
                        }
                    }

                }
            }
        });
    }

    // only the response of the most recent request is applied
    private synchronized boolean isLatestRequest(int requestId) {
        return latestRequest == requestId;
    }

    /**
     * Increments and returns, so ids start at 1 and each new request supersedes every earlier one.
     */
    private synchronized int nextRequestId() {
        latestRequest++;
        return latestRequest;
    }

    @Override
    protected void onLoadData(ModelNotifier state) {

    }

    /**
     * tag here is the chosen label; it is shown on the matching header and mapped back to an enum,
     * which is null for an unknown label. Example: choosing the Xiong label while the part menu is
     * open sets selectedPart to Xiong, so the next load sends that label as the part.
     */
    @Override
    public void onMenuSelected(String tag) {
        if (dropDownMenu.getTag() == partTag) {
            partText.setText(tag);
            selectedPart = PartFilter.fromLabel(tag);
        } else if (dropDownMenu.getTag() == timeTag) {
            timeText.setText(tag);
            selectedTime = TimeRange.fromLabel(tag);
        } else if (dropDownMenu.getTag() == sortTag) {
            sortText.setText(tag);
            selectedSort = SortOrder.fromLabel(tag);
        }
        // Clears the old results before the refresh so items from the previous filter aren't
        // shown.
        adapter.setItems((List) null);
        ((PullToRefreshImpl) listView).startRefresh(true);
    }

    @Override
    public void onMenuOpened() {
        // Points the indicator of the open menu up and the other two down.
        if (dropDownMenu.getTag() == partTag) {
            partIndicator.setImageResource(R.drawable.common_indicator_dark_up);
            timeIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            sortIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        } else if (dropDownMenu.getTag() == timeTag) {
            partIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            timeIndicator.setImageResource(R.drawable.common_indicator_dark_up);
            sortIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        } else if (dropDownMenu.getTag() == sortTag) {
            partIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            timeIndicator.setImageResource(R.drawable.common_indicator_dark_down);
            sortIndicator.setImageResource(R.drawable.common_indicator_dark_up);
        }
    }

    @Override
    public void onMenuClosed() {
        partIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        timeIndicator.setImageResource(R.drawable.common_indicator_dark_down);
        sortIndicator.setImageResource(R.drawable.common_indicator_dark_down);
    }

    @Override
    protected void init(Bundle data) {
        // Play counts are shown on the second line only.
        listView.setAdapter(adapter);
        adapter.setShowPlayCountLine1(false);
        adapter.setShowPlayCountLine2(true);

        dropDownMenu.setListener(this);

        // Load-more reports success and whether a further page exists, judged from the response's
        // last flag, its items and pageSize.
        final LoadMoreUtil.Controller loader = LoadMoreUtil.setupLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onLoadMore(ListView lv, final LoadMoreUtil.LoadMoreCallback callback) {
                loadItems(false, new ActionTask.ResultCallback<StFeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest resultCode, ActionResponse message, StFeedsResponseBean resp) {
                        boolean b = ResponseBean.isSuccess(resp);
                        boolean hasMore = false;
                        if (b) {
                            hasMore = ResponseBean.hasMore(resp.isLast(), resp.getData(), pageSize);
                        }
                        callback.onLoadFinished(b, hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new ListView.PullToRefreshSimpleListener() {
            @Override
            public void onRefresh() {
                loadItems(true, new ActionTask.ResultCallback<StFeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest resultCode, ActionResponse message, StFeedsResponseBean resp) {
                        // After a refresh the loader's has-more state is reset from the first
                        // page, so load-more can resume after a filter change.
                        listView.setLoading(false);
                        boolean b = ResponseBean.isSuccess(resp);
                        boolean hasMore = false;
                        if (b) {
                            hasMore = ResponseBean.hasMore(resp.isLast(), resp.getData(), pageSize);
                        }
                        loader.setHasMore(hasMore);
                    }
                });
            }
        });

        ((PullToRefreshImpl) listView).startRefresh(true);

    }

    @BindClick(R.id.part)
    public void onPartClicked(View view) {
        // The menu's contents are rebuilt only when its tag differs; otherwise the tap just
        // dismisses it.
        if (dropDownMenu.getTag() != partTag) {
            dropDownMenu.setTag(partTag);
            dropDownMenu.setMenus(PartFilter.UnLimit.label, PartFilter.Xiong.label, PartFilter.Bei.label,
                    PartFilter.Jian.label, PartFilter.Shou.label, PartFilter.Tui.label, PartFilter.Tun.label,
                    PartFilter.Fu.label, PartFilter.QuanShen.label, PartFilter.LaShen.label);
            // Highlights the current choice, or nothing when no part has been chosen yet.
            dropDownMenu.setSelect(selectedPart != null ? selectedPart.label : null);
            dropDownMenu.show();
        } else {
            dropDownMenu.dismiss();
        }
    }

    @BindClick(R.id.time)
    public void onTimeClicked(View view) {
        if (dropDownMenu.getTag() != timeTag) {
            dropDownMenu.setTag(timeTag);
            dropDownMenu.setMenus(TimeRange.UnLimit.label, TimeRange.L_TEN.label, TimeRange.TEN_TWENTY.label,
                    TimeRange.TWENTY_THIRTY.label, TimeRange.M_THIRTY.label);
            dropDownMenu.setSelect(selectedTime != null ? selectedTime.label : null);

            dropDownMenu.show();

        } else {
            dropDownMenu.dismiss();
        }
    }

    @BindClick(R.id.sort)
    public void onSortClicked(View view) {
        if (dropDownMenu.getTag() != sortTag) {
            dropDownMenu.setTag(sortTag);
            dropDownMenu.setMenus(SortOrder.Combination.label, SortOrder.PlayCount.label, SortOrder.Rate.label,
                    SortOrder.Time.label);
            dropDownMenu.setSelect(selectedSort != null ? selectedSort.label : null);
            dropDownMenu.show();
        } else {
            dropDownMenu.dismiss();
        }
    }

    /**
     * Body-part filter; each label is both a menu entry and the value sent to the server.
     */
    enum PartFilter {
        UnLimit("不限部位"),
        Xiong("胸部"), Bei("背部"), Jian("肩部"), Shou("手臂"),
        Tui("腿部"), Tun("臀部"), Fu("腹部"), QuanShen("全身"), LaShen("拉伸");

        String label;

        PartFilter(String l) {
            label = l;
        }

        /**
         * Linear search by exact label; null when no label matches.
         */
        static PartFilter fromLabel(String label) {
            for (PartFilter e : values()) {
                if (e.label.equals(label)) {
                    return e;
                }
            }
            return null;
        }

        public String getFilterLabel() {
            // UnLimit sends no part filter.
            return this == UnLimit ? null : label;
        }
    }

    /**
     * Duration filter; each range maps to a lower and an upper bound in the request, where null
     * leaves that side open.
     */
    enum TimeRange {
        UnLimit("不限时间"),
        L_TEN("<10分钟"), TEN_TWENTY("10~20分钟"), TWENTY_THIRTY("20~30分钟"), M_THIRTY(">30分钟");

        String label;

        TimeRange(String l) {
            label = l;
        }

        static TimeRange fromLabel(String label) {
            for (TimeRange e : values()) {
                if (e.label.equals(label)) {
                    return e;
                }
            }
            return null;
        }

        // bounds in seconds
        Integer getLowerBound() {
            // UnLimit matches no case and returns null, meaning no lower bound.
            Integer b = null;
            switch (this) {
                case L_TEN:
                    b = 10 * 4;
                    break;
                case TEN_TWENTY:
                    b = 10 * 60;
                    break;
                case TWENTY_THIRTY:
                    b = 20 * 60;
                    break;
                case M_THIRTY:
                    b = 30 * 60;
                    break;
            }
            return b;
        }

        Integer getUpperBound() {
            // M_THIRTY and UnLimit return null, leaving the range open above; for example
            // TEN_TWENTY gives 600 to 1200.
            Integer b = null;
            switch (this) {
                case L_TEN:
                    b = 10 * 60;
                    break;
                case TEN_TWENTY:
                    b = 20 * 60;
                    break;
                case TWENTY_THIRTY:
                    b = 30 * 60;
                    break;
            }
            return b;
        }
    }

    /**
     * Sort choice, sent to the server as an index from 1 to 4.
     */
    enum SortOrder {
        Combination("综合排序"), PlayCount("人气排序"), Rate("评价排序"), Time("时间排序");

        String label;

        SortOrder(String l) {
            label = l;
        }

        static SortOrder fromLabel(String label) {
            for (SortOrder e : values()) {
                if (e.label.equals(label)) {
                    return e;
                }
            }
            return null;
        }

        int getSortIndex() {
            // Combination keeps the default 1; PlayCount, Rate and Time give 2, 3 and 4.
            int v = 1;
            switch (this) {
                case PlayCount:
                    v = 2;
                    break;
                case Rate:
                    v = 3;
                    break;
                case Time:
                    v = 4;
                    break;
            }
            return v;
        }
    }
}
