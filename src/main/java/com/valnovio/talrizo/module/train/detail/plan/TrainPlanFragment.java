/*
 * Shows one training program's plan as a scrollable list of rows, each filled from the cached
 * video for that item's daily entry. The fragment is built with a program id. It takes the program
 * from the program cache or queries it, then builds the list. After that it rebuilds the adapter
 * from the caches whenever a video-fetch or plan-update notification arrives or the screen
 * restarts. On the first build it scrolls once to a chosen row, and row taps go to an optional
 * listener with header rows subtracted from the position.
 */
package com.valnovio.talrizo.module.train.detail.plan;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainPlanFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {
    /**
     * Bundle key under which build stores the program id that init reads back.
     */
    public static final String KEY_I_PROGRAM_ID = "KEY_I_PROGRAM_ID";

    /**
     * The click handler reads this field at tap time, so it may be set or replaced after the list
     * is built; when null, taps are ignored.
     */
    private ITrainPlanItemEventListener eventListener;
    /**
     * Returns this fragment so the call can be chained after build.
     */
    public TrainPlanFragment setEventListener(ITrainPlanItemEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * Packs the program id into the fragment arguments; for example, build(7) makes init look up
     * program 7.
     */
    public static TrainPlanFragment build(int programId) {
        Bundle args = new Bundle();
        args.putInt(KEY_I_PROGRAM_ID, programId);

        TrainPlanFragment fragment = new TrainPlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No model is created; reloadUi ignores its argument and reads programBean instead.
     */
    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared over-scroll list layout, where initImpl later finds the list by the
        // listView id.
        return inflater.inflate(R.layout.common_listview_overscroll, container, false);
    }

    /**
     * Null until found in the cache or refilled by the query; it is handed to the adapter on every
     * reloadUi.
     */
    private ProgramBean programBean;
    @Override
    protected void init(Bundle args) {
        // Registered here and removed in onDestroy; either name makes onNotification rebuild the
        // adapter.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_VIDEO_GET");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        final int programId = args.getInt(KEY_I_PROGRAM_ID);

        // A cache hit builds the list at once; a miss shows the loading indicator and queries just
        // this one id.
        programBean = ProgramManager.getInstance().getCachedProgram(programId);
        if(programBean==null) {
            showLoading();
            ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(programId), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean result) {
                    hideLoading();
                    // The program is read from the cache again instead of from result; if it is
                    // still null, the query is treated as failed and result goes to the error
                    // display.
                    programBean = ProgramManager.getInstance().getCachedProgram(programId);
                    if (programBean == null) {
                        ViewUtil.showNetworkError(getContext(), result);
                    } else {
                        // initImpl touches views, so it goes through runOnUiThread instead of
                        // running directly in the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initImpl();
                            }
                        });
                    }
                }
            });
        } else {
            initImpl();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Rebuilds the adapter from the caches so plan changes made while the screen was away are
        // shown.
        reloadUi(model);
    }

    @Override
    public void onDestroy() {
        // Unregisters both notifications before teardown so onNotification no longer runs for this
        // fragment.
        NotificationCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Runs only once the program is known, either straight from init or after a successful query.
     */
    private void initImpl() {
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(viewAdapter);
        listView.setBoundsEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are not TrainPlan.Item and are skipped; the index passed on excludes
                // headers, e.g. list position 3 with one header becomes 2.
                Object o = parent.getItemAtPosition(position);
                if(o instanceof TrainPlan.Item) {
                    if (eventListener!=null) {
                        eventListener.onItemClicked(position-listView.getHeaderViewsCount(), (TrainPlan.Item)o);
                    }
                }
            }
        });
        // A parent fragment that implements the pre-handle interface is registered as the list's
        // pre-handle listener.
        if(getParentFragment() instanceof PullToRefreshImpl.IPullToRefreshPreHandleEventListener) {
            listView.setPreHandleEventListener((PullToRefreshImpl.IPullToRefreshPreHandleEventListener) getParentFragment());
        }
        // Fills the adapter before the scroll is posted, so the posted task can read items and
        // trainPlan.
        reloadUi(model);

        // The flag limits the initial scroll to one run per fragment instance.
        if(!hasInitSelect) {
            hasInitSelect = true;
            // Scroll to the first unfinished plan item, or to the current free item
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting defers the scroll until the list has processed the new data; any
                    // exception leaves the list where it is.
                    try{
                        // Without a program the adapter has neither items nor plan, so no row is
                        // selected.
                        if(viewAdapter.items == null || viewAdapter.trainPlan==null) {
                            return;
                        }

                        // Defaults to the first row when nothing matches. Example: items [finished
                        // plan, unfinished plan, free] give index 1; if both plan items are
                        // finished and the free item carries the plan's free daily id, index 2.
                        int selectIndex = 0;
                        for(int i=0; i<viewAdapter.items.size(); i++) {
                            TrainPlan.Item item = viewAdapter.items.get(i);
                            if(item instanceof TrainPlan.PlanItem) {
                                Long planItemFinishTime = ((TrainPlan.PlanItem)item).getFinishTime();
                                if(planItemFinishTime==null) {
                                    selectIndex = i;
                                    break;
                                }
                            } else if(item instanceof TrainPlan.FreeItem) {
                                if(item.getDailyId() == viewAdapter.trainPlan.getFreeDailyId()) {
                                    selectIndex = i;
                                    break;
                                }
                            }
                        }
                        // Header rows come before adapter rows, so their count is added to turn
                        // the adapter index into a list position.
                        listView.setSelection(listView.getHeaderViewsCount() + selectIndex);
                    }catch (Exception e){}
                }
            });
        }
    }

    /**
     * Set on the first initImpl run so the initial scroll happens only once.
     */
    private boolean hasInitSelect;
    /**
     * Created with the fragment and kept; reloadUi swaps its data rather than the adapter.
     */
    ViewAdapter viewAdapter = new ViewAdapter();
    @Override
    protected void reloadUi(ModelNotifier model) {
        viewAdapter.setProgramBean(programBean);
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNotification(String notification, Object param) {
        // Both registered names lead to the same full reload and param is not read; runOnUiThread
        // is used because the reload touches the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUi(model);
            }
        });
    }

    /**
     * Holds the views of one train_detail_item row, looked up once when the holder is created in
     * onCreateViewHolder.
     */
    static class XViewHolder extends AdapterViewHolder {
        LazyLoadingImageView imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);
        RatingBar diff = (RatingBar) findViewById(R.id.diff);
        TextView duration = (TextView) findViewById(R.id.duration);
        TextView time = (TextView) findViewById(R.id.time);
        TextView indicatorUnLock = (TextView) findViewById(R.id.indicatorUnLock);
        View indicatorLocked = findViewById(R.id.indicatorLocked);

        public XViewHolder(View itemView) {
            super(itemView);
        }
    }


    class ViewAdapter extends ViewHolderAdapter<XViewHolder> {
        private ProgramBean programBean;
        /**
         * Plan read from the program cache by program id; items come from it through
         * getItemsByMode, and both are null when the program is null.
         */
        private TrainPlan trainPlan;
        private List<? extends TrainPlan.Item> items;

        private int selected = -1;

        /**
         * Reads the program's id; a program that is not loaded yet leaves the list empty.
         */
        public void setProgramBean(ProgramBean programBean) {
            this.programBean = programBean;
            if (programBean == null) {
                this.trainPlan = null;
                items = null;
                return;
            }
            this.trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
            items = TrainPlan.getItemsByMode(trainPlan);
        }

        @Override
        public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new XViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.train_detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(XViewHolder holder, int position) {
            final TrainPlan.Item item = getItem(position);
            // Row content comes from the cached video for the item's daily entry; an uncached
            // video leaves the row blank until a video-fetch notification reloads the list.
            VideoBean v = VideoManager.getInstance().getCachedVideo(ProgramBean.getDailyVideoId(programBean, item.getDailyId()));
            if(v!=null&&item!=null) {
                holder.imageView.setImageId(v.getPhoto(), "small");
                holder.diff.setRating(v.getDifficulty());
                holder.title.setText(v.getTitle());
                holder.desc.setText(v.getInstrument());
                // The video time is taken as seconds and multiplied into milliseconds for
                // DateFormat; the pattern depends on whether the seconds are below 86400, e.g. 95
                // picks mm:ss and is passed as 95000.
                holder.duration.setText(DateFormat.format(v.getTime()<60*60*24?"mm:ss":"hh:mm:ss", v.getTime()*1000));
                if(item instanceof TrainPlan.FreeItem) {
                    holder.indicatorLocked.setVisibility(View.GONE);

                    // The plan's current free item shows a count of at least 1, so a stored 0
                    // reads as 1 and stays visible; other free items with count 0 hide the label.
                    int count = ((TrainPlan.FreeItem)item).getCount();
                    if(trainPlan.getFreeDailyId() == item.getDailyId()) {
                        holder.indicatorUnLock.setEnabled(true);
                        if(count<1){
                            count = 1;
                        }
                    } else {
                        holder.indicatorUnLock.setEnabled(false);
                    }
                    holder.indicatorUnLock.setText("完成"+ count+"次");
                    holder.indicatorUnLock.setVisibility(count>0?View.VISIBLE:View.GONE);

                    // Free items show the date and weekday of the last finish, or no text if never
                    // finished.
                    Long lastFinishTime = ((TrainPlan.FreeItem)item).getFinishTime();
                    if(lastFinishTime!=null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(lastFinishTime);

                        // Calendar numbers DAY_OF_WEEK from 1 for Sunday to 7, so subtracting 1
                        // passes 0 to 6 to formateDayInWeek.
                        holder.time.setText(DateFormat.format("MM月dd日", lastFinishTime) +" 周" + FormatUtil.formateDayInWeek(holder.itemView.getContext(), cal.get(Calendar.DAY_OF_WEEK)-1));
                    }  else {
                        holder.time.setText(null);
                    }
                } else if(item instanceof TrainPlan.PlanItem) {
                    Long planItemFinishTime = null;
                    planItemFinishTime = ((TrainPlan.PlanItem)item).getFinishTime();
                    long scheduleTime = ((TrainPlan.PlanItem)item).getScheduleTime();

                    boolean unlock;
                    {
                        // The lock check uses the adapter position, the same index getItem reads.
                        boolean clickable = !TrainPlan.isPlanItemLockedAtIndex(trainPlan, position);
                        unlock = clickable ? Boolean.TRUE : Boolean.FALSE;
                    }

                    if(unlock){
                        holder.indicatorLocked.setVisibility(View.GONE);
                        holder.indicatorUnLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.indicatorLocked.setVisibility(View.VISIBLE);
                        holder.indicatorUnLock.setVisibility(View.GONE);
                    }

                    // A finished but unlocked item keeps its label visible but disabled.
                    boolean finished = ((TrainPlan.PlanItem)item).getFinishTime()!=null;
                    holder.indicatorUnLock.setEnabled(false==finished);

                    // Today's item reads as today's task or done; any other item reads done if
                    // finished, next task if scheduled later, or not completed if its time has
                    // passed.
                    if(DateUtils.isToday(scheduleTime)) {
                        holder.indicatorUnLock.setText(planItemFinishTime==null?"今日任务":"已完成");
                    } else {
                        holder.indicatorUnLock.setText(planItemFinishTime==null?(scheduleTime>System.currentTimeMillis()?"下个任务":"未完成"):"已完成");
                    }
                    // The date shown is the finish time when finished, otherwise the scheduled
                    // time.
                    long t = planItemFinishTime!=null?planItemFinishTime:scheduleTime;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(t);


                    holder.time.setText(DateFormat.format("MM月dd日", t) +" 周" + FormatUtil.formateDayInWeek(holder.itemView.getContext(), cal.get(Calendar.DAY_OF_WEEK)-1));
                }
            } else {
                // Clears every field so a reused row keeps nothing from an earlier item.
                holder.imageView.setImageBitmap(null);
                holder.diff.setRating(0);
                holder.title.setText(null);
                holder.desc.setText(null);
                holder.duration.setText(null);
                holder.time.setText(null);
                holder.indicatorUnLock.setVisibility(View.GONE);
                holder.indicatorLocked.setVisibility(View.GONE);
            }
        }

        long today;
        /**
         * Local midnight of the day the adapter was created, with milliseconds dropped by the
         * divide and multiply, e.g. 1234567 becomes 1234000.
         */
        ViewAdapter(){
            Date n = new Date();
            n.setHours(0);
            n.setMinutes(0);
            n.setSeconds(0);
            today = n.getTime()/1000*1000;
        }

        @Override
        public int getCount() {
            // The list is empty while the program, and so the plan, is missing.
            return items==null?0:items.size();
        }

        @Override
        public TrainPlan.Item getItem(int position) {
            // Indexes items directly by adapter position, the index the lock check also uses.
            return items.get(position);
        }
    }

    /**
     * Receives taps on item rows with the header-adjusted index and the tapped item.
     */
    public interface ITrainPlanItemEventListener {
        void onItemClicked(int index, TrainPlan.Item item);
    }
}
