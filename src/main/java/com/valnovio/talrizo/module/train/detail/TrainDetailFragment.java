/*
 * Shows one training program: a header pager with one page per plan item, above a three-page pager
 * (plan list, dynamic feed, web description) that a radio tab row and a sliding indicator switch
 * between, plus comment and praise buttons with their counts. init reads the program and its plan
 * from ProgramManager, wires both pagers and buttons, picks the first header page, and starts
 * loading program stats and missing videos. Notifications rebuild the header pages or refresh the
 * counts on the UI thread. The header height is animated with a Rebound spring between 48dp and
 * 250dp, and while the spring runs the fake layout container is told not to lay out.
 */
package com.valnovio.talrizo.module.train.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.talrizo.core.app.IContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.SpringBuilder;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LogUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.train.detail.plan.TrainHeaderFragment;
import com.valnovio.talrizo.module.train.detail.plan.TrainPlanFragment;
import com.valnovio.talrizo.module.train.history.TrainDynamicFragment;
import com.valnovio.talrizo.module.webview.WebViewFragment;
import com.valnovio.talrizo.ui.FakeLayoutContainer;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to notifications, plan list item clicks, pre-handled touch events and layout requests,
 * and routes all of them into the two pagers and the header animation.
 */
public class TrainDetailFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener, TrainPlanFragment.ITrainPlanItemEventListener, PullToRefreshImpl.IPullToRefreshPreHandleEventListener, FakeLayoutContainer.LayoutListener, WebView.IWebViewPreHandleEventListener {

    ProgramBean programBean;
    BottomAdater bottomAdater;
    TopAdapter topAdapter;

    /**
     * Pixel sizes filled lazily by initDimens; a value of zero or less means not yet computed.
     */
    private int min_48dp;
    private int max_250dp;
    private int thresholdGap;

    /**
     * Whether the header was last animated toward the 250dp state; the snap decision in
     * onPreHandleEventEnd reads it.
     */
    private boolean isExpand;
    /**
     * Running header spring, or null when idle; a non-null value makes the layout and touch
     * callbacks back off.
     */
    Spring spring;
    /**
     * Held weakly so the animation and touch callbacks can find the header pager without keeping
     * the view alive.
     */
    WeakReference<ViewPager> topViewPagerRef;

    /**
     * Argument keys: the program id is required, and the daily id may be absent, which init reads
     * as -1.
     */
    public static final String KEY_I_PROGRAM_ID = "KEY_I_PROGRAM_ID";
    public static final String KEY_I_DAILY_ID= "KEY_I_DAILY_ID";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.train_detail, container, false);
        return rootView;
    }

    @Override
    protected void init(Bundle args) {
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_PRIASE_UPDATE");
        // The program must already be in the ProgramManager cache, because every later step reads
        // programBean.getId().
        programBean = ProgramManager.getInstance().getCachedProgram(args.getInt(KEY_I_PROGRAM_ID));

        topAdapter = new TopAdapter(getChildFragmentManager());
        bottomAdater = new BottomAdater(getChildFragmentManager());

        TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
        // The header pages mirror this item list, and TopAdapter.getCount reports zero while it is
        // null.
        topAdapter.items = TrainPlan.getItemsByMode(trainPlan);

        final ViewPager topViewPager = (ViewPager) findViewById(R.id.top);
        topViewPager.setAdapter(topAdapter);
        topViewPagerRef = new WeakReference<>(topViewPager);

        final ViewPager bottomViewPager = (ViewPager) findViewById(R.id.bottom);
        bottomViewPager.setAdapter(bottomAdater);

        final View tabsLayout = findViewById(R.id.tabLayout);
        final View[] tabs = new View[]{tabsLayout.findViewById(R.id.plan), tabsLayout.findViewById(R.id.dynamic), tabsLayout.findViewById(R.id.inst)};
        final View tabIndicator = tabsLayout.findViewById(R.id.tabIndicator);
        bottomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator offset is measured from the first tab, so with tabs at x = 40, 160
                // and 280, page 2 moves it by 240.
                tabIndicator.setTranslationX(tabs[position].getX() - tabs[0].getX());
                // The guard skips re-checking when the tab already matches the page, so a tap that
                // moved the pager does not set the buttons a second time.
                if (!((RadioButton)tabs[position]).isChecked()) {
                    for (int i = 0; i < tabs.length; i++) {
                        ((RadioButton)tabs[i]).setChecked(i == position);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A positive pixel offset means the drag is toward the next page; the neighbour
                // index is clamped into 0..tabs.length-1.
                int nextPistion = positionOffsetPixels > 0 ? position + 1 : position - 1;
                if (nextPistion < 0) {
                    nextPistion = 0;
                } else if (nextPistion >= tabs.length) {
                    nextPistion = tabs.length-1;
                }
                // The indicator moves by the gap to the neighbour tab scaled by the offset: tabs
                // at x = 0 and 120, position 0 and offset 0.5 give a translation of 60.
                tabIndicator.setTranslationX(tabs[position].getX() - tabs[0].getX() + (Math.abs(tabs[position].getX() - tabs[nextPistion].getX())) * positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final RadioGroup tabRaidoGroup = (RadioGroup) findViewById(R.id.tabRaidoGroup);
        tabRaidoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab selects its fixed bottom page (0 plan, 1 dynamic, 2 description) and
                // logs its own event code.
                switch (checkedId) {
                    case R.id.plan:
                        bottomViewPager.setCurrentItem(0);
                        LogUtil.logEvent(getContext(), "24_13");
                        break;
                    case R.id.dynamic:
                        bottomViewPager.setCurrentItem(1);
                        LogUtil.logEvent(getContext(), "24_14");
                        break;
                    case R.id.inst:
                        bottomViewPager.setCurrentItem(2);
                        LogUtil.logEvent(getContext(), "24_15");
                        break;
                    default:
                        break;
                }
            }
        });

        checkVideos(programBean);

        getView().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logEvent(getContext(), "24_17");
                showLoading();
                // Fresh stats decide where the comment button leads: a failed query, missing stats
                // or a count of 0 or less opens the comment editor, and any positive count opens
                // the comment list.
                ProgramManager.getInstance().queryProgramState(getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {

                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean resp) {
                        ProgramStatBean result = resp != null ? resp.getProgramStat() : null;
                        hideLoading();
                        if (!response.isSuccess() || result == null || result.getCommentCount()<=0) {
                            FlowUtil.startProgramCommentEdit(getIContext(), programBean.getId(), null, null, null);
                        } else {
                            FlowUtil.startProgramCommentList(getIContext(), programBean.getId(), null);
                        }
                    }
                });
            }
        });

        getView().findViewById(R.id.praiseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.logEvent(getContext(), "24_18");

                // Without a login, praising waits for the login screen; onActivityResult calls
                // praise only when it returns RESULT_OK under REQUEST_CODE_LOGIN_PRAISE.
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_PRAISE);
                } else {
                    praise();
                }
            }
        });

        // Counts are drawn at once from whatever state is cached, and drawn again on the UI thread
        // after the stats query succeeds.
        updateCount();
        ProgramManager.getInstance().queryProgramState(getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean resp) {
                final ProgramStatBean result = resp != null ? resp.getProgramStat() : null;
                // Nothing is redrawn when the request is missing, the response failed or no stats
                // came back.
                if (request == null || !response.isSuccess() || result == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCount();
                    }
                });
            }
        });

        ((FakeLayoutContainer)(findViewById(R.id.fakeLayoutContainer))).setListener(this);

        // Header start page: a daily id argument jumps to the item with that id and stops, staying
        // on page 0 when none matches; without it the first plan item with no finish time wins, or
        // the free item whose daily id equals the plan's free daily id, whichever comes first.
        try {
            if (topAdapter.items != null) {
                int defaultDailyId = args.getInt(KEY_I_DAILY_ID, -1);
                if (defaultDailyId != -1) {
                    for(int i=0;i<topAdapter.items.size();i++) {
                        if (topAdapter.items.get(i).getDailyId() == defaultDailyId) {
                            topViewPager.setCurrentItem(i);
                            break;
                        }
                    }
                    return;
                }

                // Page 0 remains the default when every plan item is finished and no free item
                // matches, for example items [finished plan, finished plan] give index 0.
                int index = 0;
                for (int i = 0; i < topAdapter.items.size(); i++) {
                    TrainPlan.Item item = topAdapter.items.get(i);
                    if (item instanceof TrainPlan.PlanItem) {
                        if (((TrainPlan.PlanItem) item).getFinishTime() == null) {
                            index = i;
                            break;
                        }
                    } else if (item instanceof TrainPlan.FreeItem) {
                        if (item.getDailyId() == trainPlan.getFreeDailyId()) {
                            index = i;
                            break;
                        }
                    }
                }
                topViewPager.setCurrentItem(index);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under other request codes go to the base class unchanged.
        if (requestCode == REQUEST_CODE_LOGIN_PRAISE) {
            if (resultCode == Activity.RESULT_OK) {
                praise();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final int REQUEST_CODE_LOGIN_PRAISE = 10002;

    /**
     * Toggles the praise: a program already praised gets a cancel request, otherwise a praise
     * request; each path logs its own event, shows loading and hides it in the callback.
     */
    private void praise() {
        if (!ProgramManager.getInstance().isPraised(programBean.getId())) {
            LogUtil.logEvent(getContext(), "5_9");
            showLoading(false);
            ProgramManager.getInstance().requestPraiseProgram(getContext(), programBean.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    hideLoading();
                    // A failed response, a missing body or a body reporting failure all show the
                    // network error for that body, which may be null.
                    if (!response.isSuccess() || result == null || !result.isSuccess()) {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        } else {

            LogUtil.logEvent(getContext(), "5_10");
            showLoading(false);
            ProgramManager.getInstance().requestCancelPraiseProgram(getContext(), programBean.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    hideLoading();
                    if (!response.isSuccess() || result == null || !result.isSuccess()) {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        }
    }

    /**
     * Counts are redrawn when the screen comes back, in case they changed elsewhere.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        updateCount();
    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    /**
     * Draws the comment and praise counts from the cached program state and does nothing while the
     * view is gone or no state is cached.
     */
    private void updateCount() {
        final View view = getView();
        if (view == null || programBean == null) return;

        final ProgramStatBean programStatBean = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
        if (programStatBean == null) return;
        final TextView commentCount = (TextView) view.findViewById(R.id.commentCount);
        final TextView praiseCount = (TextView) view.findViewById(R.id.praiseCount);
        final View praiseIcon = view.findViewById(R.id.praiseIcon);

        // A count of zero hides its label instead of showing 0.
        if (programStatBean.getCommentCount() > 0) {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText("" + programStatBean.getCommentCount());
        } else {
            commentCount.setVisibility(View.GONE);
        }

        final boolean isPraised = ProgramManager.getInstance().isPraised(programBean.getId());
        // When the user has praised but the state says zero praises, the bean's count is raised to
        // 1, so a selected praise icon is shown beside a visible count.
        if (programStatBean.getPraiseCount()==0 && isPraised) {
            programStatBean.setPraiseCount(programStatBean.getPraiseCount() + 1);
        }
        if (programStatBean.getPraiseCount() > 0) {
            praiseCount.setVisibility(View.VISIBLE);
            praiseCount.setText("" + programStatBean.getPraiseCount());
        } else {
            praiseCount.setVisibility(View.GONE);
        }
        praiseIcon.setSelected(isPraised);
    }

    /**
     * Collects the video id of every daily entry with no cached video and fetches them in one
     * batch with no callback; nothing is sent when all are cached or the program has no daily
     * list.
     */
    private void checkVideos(ProgramBean programBean) {
        if (programBean == null || programBean.getProgramDailyList() == null) {
            return;
        }
        final List<Integer> unexist = new ArrayList<>();
        for(ProgramDailyBean dailyBean : programBean.getProgramDailyList()) {
            if (VideoManager.getInstance().getCachedVideo(dailyBean.getVideoId()) == null) {
                unexist.add(dailyBean.getVideoId());
            }
        }
        if (!unexist.isEmpty()) {
            VideoManager.getInstance().queryVideos(getContext(), unexist, null);
        }
    }

    @Override
    public void onNotification(String notification, Object param) {
        // Both notifications may arrive off the UI thread, so their work is posted with
        // runOnUiThread before touching views or adapters.
        if ("NOTIFICATION_TRAIN_PLAN_UPDATE".equals(notification)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
                    // The item list is rebuilt from the latest plan, and the adapter's
                    // notifyDataSetChanged override makes the header pager drop and re-add its
                    // pages.
                    topAdapter.items = TrainPlan.getItemsByMode(trainPlan);
                    topAdapter.notifyDataSetChanged();
                }
            });
        } else if ("NOTIFICATION_PRIASE_UPDATE".equals(notification)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCount();
                }
            });
        }
    }

    /**
     * The clicked index is taken as the header page position, which holds as long as the plan list
     * and the header pager show the same item order.
     */
    @Override
    public void onItemClicked(int index, TrainPlan.Item item) {
        ViewPager topViewPager = (ViewPager) findViewById(R.id.top);
        topViewPager.setCurrentItem(index);
    }

    /**
     * Always exactly three bottom pages; only the plan page reports item clicks back to this
     * fragment.
     */
    class BottomAdater extends FragmentPagerAdapter {

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return TrainPlanFragment.build(programBean.getId()).setEventListener(TrainDetailFragment.this);
            } else if (position == 1){
                return TrainDynamicFragment.build(programBean.getId());
            } else if (position == 2){
                // The description page is a web view fragment opened at the program's description
                // URL with its title bar hidden.
                return Fragment.instantiate(getContext(), WebViewFragment.class.getName(), BundleBuilder.create().putString(WebViewFragment.urlKey, ProgramBean.getProgramDescUrl(programBean)).putBoolean(WebViewFragment.showTitleBarKey, false).build());
            } else {
                return TrainPlanFragment.build(programBean.getId());
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        public BottomAdater(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Header pager with one page per plan item; itemOp is POSITION_NONE only between
     * notifyDataSetChanged and the next finishUpdate, so pages are reported as gone just for the
     * pass that follows a data change.
     */
    class TopAdapter extends FragmentPagerAdapter {

        List<? extends TrainPlan.Item> items;

        @Override
        public int getItemPosition(Object object) {
            return itemOp;
        }

        @Override
        public Fragment getItem(int position) {
            // Each header page gets the program id and its own position as the plan index, so it
            // can look up its item by position.
            return Fragment.instantiate(getContext(), TrainHeaderFragment.class.getName(), BundleBuilder.create().putInt(KEY_I_PROGRAM_ID, programBean.getId()).putInt("KEY_I_PLAN_INDEX", position).build());
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        protected int itemOp = POSITION_UNCHANGED;

        @Override
        public void notifyDataSetChanged() {
            itemOp = POSITION_NONE;
            super.notifyDataSetChanged();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
                // Once the update pass ends, pages are reported unchanged again, so ordinary
                // scrolling does not recreate them.
                itemOp = POSITION_UNCHANGED;
            } catch (Exception e) {
            }
        }

        public TopAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Converts the header bounds and the snap gap from dp to pixels once a context is available;
     * at density 3 this gives 144, 750 and 150 pixels.
     */
    private void initDimens() {
        if (min_48dp <= 0) {
            min_48dp = ViewUtil.dipToPx(getContext(), 48);
        }

        if (max_250dp <= 0) {
            max_250dp = ViewUtil.dipToPx(getContext(), 250);
        }

        if (thresholdGap <= 0) {
            thresholdGap = ViewUtil.dipToPx(getContext(), 50);
        }
    }

    /**
     * Animates the header height from its current height to 250dp when expanding or 48dp when
     * collapsing, as the spring value runs from 0 to 1; any running spring is destroyed first so
     * two never drive the height at once.
     */
    private void startAnimation(final boolean expand) {

        if (spring != null) {
            spring.destroy();
        }

        initDimens();
        final ViewPager top;
        if (topViewPagerRef != null) {
            top = topViewPagerRef.get();
        } else {
            top = null;
        }
        if (top == null) return;

        // The black action bar view lives in the activity layout and is hidden for an expanded
        // header and shown for a collapsed one.
        final View actionBarBack = getActivity().findViewById(R.id.actionBarBlack);
        actionBarBack.setVisibility(expand ? View.GONE : View.VISIBLE);

        isExpand = expand;
        final int from = top.getHeight();

        spring = SpringBuilder.createSpring();
        // Zero bounciness keeps the height from overshooting past 48dp or 250dp.
        spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 30));
        spring.setCurrentValue(0);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Linear blend by the spring value: expanding from 300px toward 750px at value 0.5
                // sets 525px, and collapsing from 300px toward 144px at 0.5 sets 222px.
                top.getLayoutParams().height = (int) (expand ? (from + (max_250dp - from) * spring.getCurrentValue()) : (from - (from - min_48dp) * spring.getCurrentValue()));
                top.requestLayout();
                float cv = actionBarBack.getAlpha();
                // While expanding, alpha can only fall toward 1 minus the spring value; while
                // collapsing, it can only rise toward the spring value.
                actionBarBack.setAlpha((float) (expand ? Math.min(1 - spring.getCurrentValue(), cv) : Math.max(cv, spring.getCurrentValue())));
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // Clearing the spring lets onPreHandleEventShouldLayout answer true again, and the
                // layout request makes the fake container lay out with the final height.
                TrainDetailFragment.this.spring = null;
                findViewById(R.id.fakeLayoutContainer).requestLayout();
            }
        });
        spring.setEndValue(1);
    }

    @Override
    public boolean onPreHandleEvent(MotionEvent event, float rx, float ry, float distanceRawX, float distanceRawY, boolean isTopAtBorder, boolean isBottomAtBorder) {
        // Resizing the header by dragging is switched off
        boolean notScroll = true;
        if (notScroll) {
            return false;
        }
        if (spring != null) return true;
        initDimens();

        final ViewPager top;
        if (topViewPagerRef != null) {
            top = topViewPagerRef.get();
        } else {
            top = null;
        }
        if (top == null) {
            return false;
        }
        if (isTopAtBorder && (top.getHeight() > min_48dp || (top.getHeight() == min_48dp && ry > 0))) {
            int lastHeight = top.getLayoutParams().height;
            int newHeight = (int) (lastHeight + ry);
            newHeight = Math.min(max_250dp, Math.max(newHeight, min_48dp));

            if (newHeight != lastHeight) {
                top.getLayoutParams().height = newHeight;
                top.requestLayout();
            }

            if (isExpand && newHeight < max_250dp - thresholdGap) {
                startAnimation(false);
            } else if (!isExpand && newHeight > min_48dp + thresholdGap) {
                startAnimation(true);
            }

            return true;
        } else if (!isTopAtBorder && top.getHeight() == max_250dp && distanceRawY > thresholdGap && ry < 0) {
            startAnimation(false);
        }

        return false;
    }

    /**
     * When a touch sequence ends with no spring running, the header snaps to one of its two
     * states.
     */
    @Override
    public void onPreHandleEventEnd(MotionEvent event) {

        if (spring != null) return;

        final ViewPager top;
        if (topViewPagerRef != null) {
            top = topViewPagerRef.get();
        } else {
            top = null;
        }
        if (top == null) {
            return;
        }
        initDimens();
        int height = top.getHeight();
        // At density 3 (max 750px, gap 150px), an expanded header at 650px is only 100px short and
        // re-expands, while one at 550px collapses.
        if (isExpand) {
            if (max_250dp - height < thresholdGap) {
                startAnimation(true);
            } else {
                startAnimation(false);
            }
        } else {
            // A collapsed header expands only when it is more than the gap above 48dp; at density
            // 3 a height of 300px expands and one of 250px collapses.
            if (height - min_48dp > thresholdGap) {
                startAnimation(true);
            } else {
                startAnimation(false);
            }
        }

    }

    /**
     * Allows layout only when no spring is running and the header's layout-param height sits at or
     * beyond a bound; with the pager gone, the height counts as 0 and layout is allowed.
     */
    @Override
    public boolean onPreHandleEventShouldLayout() {
        if (spring != null) return false;
        final ViewPager top;
        if (topViewPagerRef != null) {
            top = topViewPagerRef.get();
        } else {
            top = null;
        }
        int height = top == null ? 0 : top.getLayoutParams().height;
        return height <= min_48dp || height >= max_250dp;
    }

    /**
     * The fake container's layout gate follows the same rule as the pre-handle touch layout check.
     */
    @Override
    public boolean canLayout() {
        return onPreHandleEventShouldLayout();
    }

}
