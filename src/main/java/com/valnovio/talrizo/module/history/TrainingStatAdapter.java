/*
 * Feeds a scrolling chart with training statistics that are paged in from a DataListener, with the
 * newest bean at index 0. init binds the chart, loads any beans it is given through the subclass's
 * addData, and posts a refresh of page 0. LoadCallback then replaces the items with that page,
 * while loadMore appends later pages when scrolling stops near the end. The loading, hasMore and
 * pageIndex fields are shared by these paths and are updated under the adapter's monitor. The
 * static addDataDay, addDataWeek and addDataMonth helpers pad a period series with empty beans so
 * that periods with no data still take a slot.
 */
package com.valnovio.talrizo.module.history;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.ui.chart.ChartDataAdapter;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class TrainingStatAdapter<T extends BaseUserTrainingStatBean> extends ChartDataAdapter {

    /**
     * Callbacks from the adapter to its host: the first two report the selected bean, and
     * onChartRequest fetches a page and must answer through the TriCallback with success, whether
     * more pages exist, and the beans.
     */
    public interface DataListener<T>{
        void onChartScrollPositionChange(T bean);
        void onChartSelectChange(T bean);
        void onChartRequest(int pageIndex, int pageSize, TriCallback<Boolean, Boolean, List<T>> callback);
    }

    // Appends the beans of list to data, filling missing days with empty beans.
    public static final void addDataDay(List<UserDailyTrainingStatBean> data, List<UserDailyTrainingStatBean> list) {
        // Null data or list is ignored; list is expected newest first, since gaps are only filled
        // by stepping backwards from the last element of data.
        if (data!=null&&list!=null) {
            Date now = new Date();
            for (UserDailyTrainingStatBean b : list) {
                Date date = b.getUpdateTime();
                // Only for the first bean into an empty series: if it is older than now and not
                // from today, an empty bean keyed to today goes first so the series starts at the
                // current day.
                if (data.size() == 0 && date.compareTo(now) < 0) {
                    if (!TimeUtils.isToday(date.getTime())) {
                        UserDailyTrainingStatBean bb = new UserDailyTrainingStatBean();
                        bb.setDayKey(TimeUtils.getDayKey(new Date()));
                        data.add(bb);
                    }
                }
                if (data.size() != 0) {
                    while (true) {
                        // Each pass steps back 24 hours (86,400,000 ms) from the last element's
                        // update time and adds an empty bean keyed to that day, as long as it is
                        // still later than the incoming bean and not on the same day; the next
                        // pass starts from the bean just added.
                        Date dd = new Date(data.get(data.size() - 1).getUpdateTime().getTime() - 1000l * 3600 * 24);
                        if (dd.compareTo(date) > 0&&!TimeUtils.isSameDay(date, dd)) {
                            UserDailyTrainingStatBean bb = new UserDailyTrainingStatBean();
                            bb.setDayKey(TimeUtils.getDayKey(dd));
                            data.add(bb);
                        } else {
                            break;
                        }
                    }
                }
                data.add(b);
            }
            // A series left with a single element gets an empty bean for the day before, e.g. one
            // bean from today into empty data yields [that bean, empty bean for yesterday].
            if(data.size()==1){
                Date dd = new Date(data.get(data.size() - 1).getUpdateTime().getTime() - 1000l * 3600 * 24);
                UserDailyTrainingStatBean bb = new UserDailyTrainingStatBean();
                bb.setDayKey(TimeUtils.getDayKey(dd));
                data.add(bb);
            }
        }
    }
    // Appends the beans of list to data, filling missing weeks with empty beans.
    public static final void addDataWeek(List<UserWeeklyTrainingStatBean> data, List<UserWeeklyTrainingStatBean> list) {
        // Same padding rules as addDataDay, applied to weeks.
        if (data!=null&&list!=null) {
            Date now = new Date();
            for (UserWeeklyTrainingStatBean b : list) {
                Date date = b.getUpdateTime();
                if (data.size() == 0 && date.compareTo(now) < 0) {
                    if (!TimeUtils.isCurrentWeek(date.getTime())) {
                        UserWeeklyTrainingStatBean bb = new UserWeeklyTrainingStatBean();
                        bb.setWeekKey(TimeUtils.getWeekKey(new Date()));
                        data.add(bb);
                    }
                }
                if (data.size() != 0) {
                    while (true) {
                        // Steps back a fixed 7 days (604,800,000 ms); isSameWeek stops the padding
                        // once it reaches the incoming bean's week.
                        Date dd = new Date(data.get(data.size() - 1).getUpdateTime().getTime() - 1000l * 3600 * 24 * 7);
                        if (dd.compareTo(date) > 0&&!TimeUtils.isSameWeek(date, dd)) {
                            UserWeeklyTrainingStatBean bb = new UserWeeklyTrainingStatBean();
                            bb.setWeekKey(TimeUtils.getWeekKey(dd));
                            data.add(bb);
                        } else {
                            break;
                        }
                    }
                }
                data.add(b);
            }
            // A lone element gets an empty bean for the week before it.
            if(data.size()==1){
                Date dd = new Date(data.get(data.size() - 1).getUpdateTime().getTime() - 1000l * 3600 * 24*7);
                UserWeeklyTrainingStatBean bb = new UserWeeklyTrainingStatBean();
                bb.setWeekKey(TimeUtils.getWeekKey(dd));
                data.add(bb);
            }
        }
    }
    // Appends the beans of list to data, filling missing months with empty beans.
    public static final void addDataMonth(List<UserMonthlyTrainingStatBean> data, List<UserMonthlyTrainingStatBean> list) {
        if (data!=null&&list!=null) {
            Date now = new Date();
            for (UserMonthlyTrainingStatBean b : list) {
                Date date = b.getUpdateTime();
                if (data.size() == 0 && date.compareTo(now) < 0) {
                    if (!TimeUtils.isCurrentMonth(date.getTime())) {
                        UserMonthlyTrainingStatBean bb = new UserMonthlyTrainingStatBean();
                        bb.setMonthKey(TimeUtils.getMonthKey(new Date()));
                        data.add(bb);
                    }
                }
                if (data.size() != 0) {
                    while (true) {
                        // Months differ in length, so the step back uses TimeUtils.getPreMonth on
                        // the last element's time instead of a fixed millisecond offset.
                        Date dd = TimeUtils.getPreMonth(data.get(data.size() - 1).getUpdateTime());
                        if (dd.compareTo(date) > 0&&!TimeUtils.isSameMonth(date, dd)) {
                            UserMonthlyTrainingStatBean bb = new UserMonthlyTrainingStatBean();
                            bb.setMonthKey(TimeUtils.getMonthKey(dd));
                            data.add(bb);
                        } else {
                            break;
                        }
                    }
                }
                data.add(b);
            }
            // A lone element gets an empty bean for the month before it.
            if(data.size()==1){
                Date dd = TimeUtils.getPreMonth(data.get(data.size() - 1).getUpdateTime());
                UserMonthlyTrainingStatBean bb = new UserMonthlyTrainingStatBean();
                bb.setMonthKey(TimeUtils.getMonthKey(dd));
                data.add(bb);
            }
        }
    }

    /**
     * Bean at the chart's current position; getSelectedIndex and onChartScrollStop compare it by
     * identity, not equals.
     */
    T selected;

    /**
     * Chart data with index 0 the newest; a null entry is drawn as a missing point.
     */
    List<T> items = new ArrayList<>();
    DataListener<T> listener;

    /**
     * Beans per request; sent with every onChartRequest.
     */
    final int pageSize = 20;
    /**
     * True while a request is out; it stops loadMore from issuing a second one.
     */
    boolean loading;
    /**
     * Starts false, so no page past the first is requested until a refresh or load result reports
     * more.
     */
    boolean hasMore;
    /**
     * Last page received; a refresh resets it to 0, and loadMore asks for the page after it.
     */
    int pageIndex = 0;

    /**
     * Set by the first init, so later init calls that bring data skip the automatic refresh.
     */
    boolean initialized = false;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChartPoint getPointAtIndex(int i) {
        // A null bean becomes a missing point; otherwise the subclass's prepare fills the point
        // from the bean.
        T bean = items.get(i);
        ChartPoint point = new ChartPoint();
        if (bean != null) {
            prepare(point, bean);
        } else {
            point.missing = true;
        }
        return point;
    }


    public T getSelect(){
        return selected;
    }

    /** Position of the selected bean in the chart, 0 the latest; -1 when none is selected. */
    public int getSelectedIndex() {
        for (int i = 0; selected != null && i < items.size(); i++) {
            if (items.get(i) == selected) return i;
        }
        return -1;
    }
    /**
     * May be called again; each call replaces the items with list and rebinds the chart listener.
     */
    public void init(final ChartViewFromEnd chartView, List<T> list, Integer page, DataListener<T> dataListener){
        this.listener = dataListener;
        chartView.setAdapter(this);
        chartView.setOnChartDragChangeListener(new ChartViewFromEnd.ChartScrollListener() {
            @Override
            public void onChartScrollPositionChange(int index) {
                if(listener!=null){
                    // Reports the current selection, not the bean at index, because the selection
                    // changes only when scrolling stops.
                    listener.onChartScrollPositionChange(selected);
                }
            }
            @Override
            public void onChartScrollStop(int index) {
                T bean = items.get(index);
                if(bean!=selected){
                    selected = bean;
                    if(listener!=null){
                        listener.onChartSelectChange(selected);
                    }
                }

                // Load the next page once the scroll stops near the end.
                if (!loading && hasMore) {
                    // Within the last three items, e.g. index 17 or more of 20, the next page is
                    // fetched.
                    boolean goto2End = index >= chartView.getAdapter().getItemCount() - 3;
                    if(goto2End){
                        loadMore();
                    }
                }
            }
        });

        items.clear();
        if(list!=null) {
            addData(items, list);
            notifyDataSetChange(true);
        }
        // A null page keeps the current pageIndex.
        if(page!=null) pageIndex = page;

        // With no starting data a refresh of page 0 is posted to the chart view.
        if(items.size()==0){
            chartView.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }else if(items.size()>0) {
            // The newest bean is selected at once, before any refresh result arrives.
            selected = items.get(0);
            if(dataListener!=null){
                dataListener.onChartSelectChange(selected);
            }

            if(!initialized) {
                chartView.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
        initialized = true;
    }

    private void loadMore(){
        final DataListener<T> listener = this.listener;
        if (listener == null) {
            return;
        }

        // Checked again under the lock because onChartScrollStop tests loading and hasMore without
        // it, so two scroll stops cannot both start a request.
        synchronized (TrainingStatAdapter.this) {
            if(loading || !hasMore) return;
            loading = true;
        }
        final int nextPage = pageIndex + 1;
        listener.onChartRequest(nextPage, pageSize, new TriCallback<Boolean, Boolean, List<T>>() {
            @Override
            public void callback(final Boolean success, final Boolean hasMore, final List<T> list) {
                synchronized (TrainingStatAdapter.this) {
                    loading = false;
                    // pageIndex and hasMore are updated only when the page arrived.
                    if (success) {
                        pageIndex = nextPage;
                        TrainingStatAdapter.this.hasMore = hasMore;
                    }
                }

                // The append and redraw run in a Runnable given to post; a failed page leaves
                // pageIndex unchanged, so the next stop near the end asks for the same page again.
                if(success){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            addData(items, list);
                            notifyDataSetChange(false);
                        }
                    });
                }
            }
        });
    }

    private void refresh(){
        final DataListener<T> listener = this.listener;
        if (listener == null) {
            return;
        }
        // Sets loading without checking it, so a refresh always goes out, even while another
        // request is pending.
        synchronized (TrainingStatAdapter.this) {
            loading = true;
        }
        listener.onChartRequest(0, pageSize, new LoadCallback(this, listener));
    }

    protected abstract void addData(List<T> items, List<T> list);

    protected abstract void prepare(ChartPoint point, T bean);

    /**
     * Handles a page-0 result; it keeps the listener that was current when the request was made,
     * and that listener is the one told of the new selection.
     */
    class LoadCallback implements TriCallback<Boolean, Boolean, List<T>> {
        final TrainingStatAdapter<T> owner;
        final DataListener<T> listener;

        LoadCallback(TrainingStatAdapter<T> owner, DataListener<T> listener){
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public void callback(final Boolean success, final Boolean hasMore, final List<T> list) {
            // Unlike loadMore, hasMore is taken from the result even when success is false, and
            // pageIndex goes back to 0 either way.
            synchronized (owner) {
                TrainingStatAdapter.this.loading = false;
                pageIndex = 0;
                TrainingStatAdapter.this.hasMore = hasMore;
            }

            if(success){
                owner.post(new PostLoadRunnable(this, list));
            }
        }

        class PostLoadRunnable implements Runnable {
            final LoadCallback loadCallback;
            final List<T> list;

            PostLoadRunnable(LoadCallback loadCallback, List<T> list){
                this.loadCallback = loadCallback;
                this.list = list;
            }

            @Override
            public void run() {
                // Clears and rebuilds the items, so the page replaces the series instead of being
                // appended; the newest bean then becomes the selection.
                owner.items.clear();
                owner.addData(items, list);
                owner.notifyDataSetChange(true);

                if(items!=null&&items.size()>0) {
                    owner.selected = items.get(0);
                    listener.onChartSelectChange(owner.selected);
                }
            }
        }
    }
}
