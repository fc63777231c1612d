/*
 * Shows a preview screen for one cached training program: a header with program stats, a coach row
 * with a follow button, three tabbed pages, and comment and join buttons. init reads the program
 * id from the arguments, finishes the activity if the program is not cached, then links the
 * ViewPager and the tab radio group to each other. It renders from ProgramManager and UserManager
 * caches and starts stat requests whose callbacks re-render from those caches. The pull-hide
 * region resizes the topItem header between a collapsed and an expanded height as touch events
 * arrive before the scrolling list or web view sees them. A rebound spring snaps the header fully
 * open or closed; while it runs, touches are consumed and layout passes are refused.
 */
package com.valnovio.talrizo.module.train.preview;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.SpringBuilder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LogUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.train.history.TrainDynamicFragment;
import com.valnovio.talrizo.module.train.preview.plan.TrainPlanFragment;
import com.valnovio.talrizo.module.webview.WebViewFragment;
import com.valnovio.talrizo.ui.FakeLayoutContainer;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.Arrays;
import java.util.List;

public class TrainPreviewFragment extends BaseFragmentPh implements PullToRefreshImpl.IPullToRefreshPreHandleEventListener, FakeLayoutContainer.LayoutListener, WebView.IWebViewPreHandleEventListener {
    /**
     * Argument key for the int program id; init reads it with getInt, so a missing key gives 0.
     */
    public static final String KEY_I_PROGRAM_ID = "KEY_I_PROGRAM_ID";
    /**
     * Request code for the login screen that followCoach opens; onActivityResult matches it to
     * retry the follow.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_FOLLOW_COACH = 10001;
    /**
     * Set in init from the ProgramManager cache; every render method and each adapter page reads
     * it, so it is non-null once init gets past its check.
     */
    ProgramBean programBean;

    /**
     * Supplies no model; reloadUi here ignores its argument and reads everything from the manager
     * caches.
     */
    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.train_preview_fragment, container, false);
    }

    ViewPagerAdapter viewPagerAdapter;
    @Override
    protected void init(Bundle args) {
        // Only the cache is consulted here; nothing is fetched when the id is unknown.
        programBean = ProgramManager.getInstance().getCachedProgram(args.getInt(KEY_I_PROGRAM_ID));
        // When the program is not cached, the activity is finished and none of the views below are
        // wired.
        if (programBean == null) {
            getActivity().finish();
            return;
        }

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        View tabsLayout = findViewById(R.id.tabLayout);
        // Array order must match pager positions 0, 1 and 2 and the cases in onCheckedChanged.
        final View tabs[] = new View[]{
                tabsLayout.findViewById(R.id.plan),
                tabsLayout.findViewById(R.id.dynamic),
                tabsLayout.findViewById(R.id.inst),
        };
        final View tabIndicator = tabsLayout.findViewById(R.id.tabIndicator);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int nextPistion;
                // When the offset is zero the neighbour chosen does not matter, because
                // positionOffset multiplies its distance by zero.
                if (positionOffsetPixels>0) {
                    nextPistion = position+1;
                } else {
                    nextPistion = position-1;
                }
                // Clamps the neighbour index to the tab array, so the first and last pages never
                // index outside it.
                if (nextPistion < 0) {
                    nextPistion = 0;
                } else if (nextPistion >= tabs.length){
                    nextPistion = tabs.length-1;
                }
                // Indicator offset is the current tab's x relative to the first tab plus a
                // fraction of the gap to the neighbour; with tabs at x 0, 100 and 200, position 0
                // and offset 0.5 give 0 + 100 × 0.5 = 50.
                tabIndicator.setTranslationX(tabs[position].getX() - tabs[0].getX()+Math.abs(tabs[position].getX() - tabs[nextPistion].getX())*positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.setTranslationX(tabs[position].getX() - tabs[0].getX());
                // Checking a button fires the radio group listener, which calls setCurrentItem on
                // the page already shown; the guard skips that when the tab itself started the
                // change.
                if (!((RadioButton)tabs[position]).isChecked()) {
                    for(int i=0;i<tabs.length;i++) {
                        ((RadioButton)tabs[i]).setChecked(i==position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        RadioGroup tabRadioGroup = (RadioGroup) findViewById(R.id.tabRaidoGroup);
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each tab id to its page index and logs a separate event per tab.
                switch (checkedId) {
                    case R.id.plan:
                        viewPager.setCurrentItem(0);
                        LogUtil.logEvent(getContext(), "24_10");
                        break;
                    case R.id.dynamic:
                        viewPager.setCurrentItem(1);
                        LogUtil.logEvent(getContext(), "24_11");
                        break;
                    case R.id.inst:
                        viewPager.setCurrentItem(2);
                        LogUtil.logEvent(getContext(), "24_12");
                        break;
                }
            }
        });

        // Renders at once from whatever is cached; the request below triggers a second render when
        // stats arrive.
        reloadUi(model);
        {
            // Only a non-null stat matters; reloadUi then reads stats through
            // getCachedProgramState, not from this response.
            ProgramManager.getInstance().queryProgramState(getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean resp) {
                    ProgramStatBean result = resp != null ? resp.getProgramStat() : null;
                    if (result != null) {
                        reloadUi(model);
                    }
                }
            });
        }


        // Stats are fetched for the first coach only, the same id updateCoach and followCoach use.
        Long coachId = ProgramBean.getFirstCoach(programBean);
        if(coachId!=null){
            UserManager.getInstance().fetchUserStats(getContext(), Arrays.asList(coachId), new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                    if(result!=null){
                        // The result only signals completion; updateCoach reads the cached user
                        // state and touches views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCoach();
                            }
                        });
                    }
                }
            });
        }


        View commentButton = findViewById(R.id.commentButton);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCommentClicked();
            }
        });
        findViewById(R.id.joinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleJoinClicked();
            }
        });
        final LazyLoadingImageView bgImageView = (LazyLoadingImageView) findViewById(R.id.bgImageView);
        // The background uses the large image variant; the coach avatar uses the small2 variant.
        bgImageView.setImageIdLarge(programBean.getPhoto());

        ((FakeLayoutContainer)findViewById(R.id.fakeLayoutContainer)).setListener(this);

        ((TextView) getActivity().findViewById(R.id.actionBarTitle)).setText(programBean.getTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The follow is retried only when the user is logged in afterwards; resultCode is not
        // checked.
        if (requestCode == REQUEST_CODE_LOGIN_FOR_FOLLOW_COACH) {
            if (ContextManager.getInstance().isLoggedIn()) {
                followCoach();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        // Each section looks up its views again on every call, so this can run repeatedly after
        // any refresh.
        updateHeader();
        updateCoach();
        updateCount();
    }

    private void updateHeader() {
        final TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        final RatingBar headerDiff = (RatingBar) findViewById(R.id.headerDiff);
        final TextView headerTool = (TextView) findViewById(R.id.headerTool);
        final TextView headerCount = (TextView) findViewById(R.id.headerCount);
        final TextView headerPart = (TextView) findViewById(R.id.headerPart);
        final TextView headerUserCount = (TextView) findViewById(R.id.headerUserCount);

        headerTitle.setText(programBean.getTitle());
        headerDiff.setRating(programBean.getDifficulty());
        headerTool.setText(programBean.getInstrument());
        headerPart.setText(programBean.getPart());
        // Shows the number of daily entries, or 0 when the list is null; five entries show 5
        // followed by a fixed suffix.
        headerCount.setText(""+((programBean==null||programBean.getProgramDailyList()==null)?0:programBean.getProgramDailyList().size())+"次");

        // Falls back to 0 when no stat is cached yet.
        ProgramStatBean ps = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
        headerUserCount.setText((ps!=null?ps.getPlayCount():0L)+"人训练过");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the cached coach relation each time the screen is restarted.
        updateCoach();
    }

    private void updateCoach() {
        View coachContainer = findViewById(R.id.coachContainer);
        LazyLoadingImageView coachAvatar = (LazyLoadingImageView) coachContainer.findViewById(R.id.coachAvatar);
        TextView coachTitle = (TextView) coachContainer.findViewById(R.id.coachTitle);
        TextView coachDesc = (TextView) coachContainer.findViewById(R.id.coachDesc);

        coachAvatar.setImageId(programBean.getCoachPhoto(), "small2");
        coachTitle.setText(programBean.getCoachName());
        coachDesc.setText(programBean.getCoachDesc());

        // The coach row is shown only when both name and photo are non-empty.
        if (!TextUtils.isEmpty(programBean.getCoachName()) && !TextUtils.isEmpty(programBean.getCoachPhoto())) {
            coachContainer.setVisibility(View.VISIBLE);
        } else {
            coachContainer.setVisibility(View.GONE);
        }
        // Profile clicks and the follow button are wired only when there is a coach id; the button
        // becomes visible only once cached stats exist.
        final Long coachId = ProgramBean.getFirstCoach(programBean);

        if (coachId != null) {
            UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(coachId);
            if (userStatBean != null) {
                TextView followButton = (TextView) coachContainer.findViewById(R.id.followButton);
                followButton.setVisibility(View.VISIBLE);
                // Relations 1 and 3 show a disabled button with one label; every other value shows
                // an enabled button with another.
                if (userStatBean.getRelation() == 1 || (userStatBean.getRelation() == 3)) {
                    followButton.setEnabled(false);
                    followButton.setText("已关注");
                } else {
                    followButton.setEnabled(true);
                    followButton.setText("+关注");
                }
                // The listener is replaced on every call, so repeated renders do not stack
                // handlers.
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followCoach();
                    }
                });
            }

            // Avatar and container both open the same profile and log the same event.
            coachAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserProfile(getIContext(), coachId);
                    LogUtil.logEvent(getContext(), "24_9");
                }
            });
            coachContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserProfile(getIContext(), coachId);
                    LogUtil.logEvent(getContext(), "24_9");
                }
            });
        }
    }

    /**
     * Count badges are only ever made visible here when positive; nothing hides them again.
     */
    private void updateCount() {
        View view = getView();
        TextView commentCount = (TextView) view.findViewById(R.id.commentCount);
        TextView praiseCount = (TextView) view.findViewById(R.id.praiseCount);
        ProgramStatBean statBean = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
        if (statBean != null) {
            if (statBean.getCommentCount() > 0L) {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText(""+statBean.getCommentCount());
            }
            // When the stat count is zero but the program is locally praised, the returned bean's
            // count is raised to 1; a nonzero count is shown unchanged.
            if (statBean.getPraiseCount() == 0 && ProgramManager.getInstance().isPraised(programBean.getId())) {
                statBean.setPraiseCount(statBean.getPraiseCount()+1);
            }
            if (statBean.getPraiseCount() > 0) {
                praiseCount.setVisibility(View.VISIBLE);
                praiseCount.setText("" + statBean.getPraiseCount());
            }
        }
    }

    private void followCoach() {
        // The event is logged before the login check, so it is recorded on both paths.
        LogUtil.logEvent(getContext(), "24_5");
        if (!ContextManager.getInstance().isLoggedIn()) {
            // After login, onActivityResult calls this method again with the matching request
            // code.
            FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_FOLLOW_COACH);
        } else {
            Long coachId = ProgramBean.getFirstCoach(programBean);
            if (coachId != null) {
                // The cached stat bean is passed as is; it may be null if the user stats request
                // has not finished.
                UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(coachId);
                // Loading is shown before the request and hidden in the callback on both outcomes.
                showLoading();
                UserManager.getInstance().requestFollowUser(getContext(), userStatBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        hideLoading();
                        // On success the coach row is re-rendered on the UI thread; otherwise the
                        // network error helper receives the result, which may be null.
                        if (result != null && result.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCoach();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getContext(), result);
                        }
                    }
                });
            }
        }
    }

    /**
     * A fresh stat query decides the target: three comments open the comment list; zero comments,
     * a failed response or a missing stat open the comment editor.
     */
    private void handleCommentClicked() {
        showLoading();
        ProgramManager.getInstance().queryProgramState(getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean resp) {
                ProgramStatBean result = resp != null ? resp.getProgramStat() : null;
                hideLoading();
                if(response.isSuccess() && result!=null && result.getCommentCount()>0){
                    FlowUtil.startProgramCommentList(getIContext(), programBean.getId(), null);
                }else{
                    FlowUtil.startProgramCommentEdit(getIContext(), programBean.getId(), null, null, null);
                }
            }
        });
        // Logged at once, before the query callback runs.
        LogUtil.logEvent(getContext(), "24_16");
    }

    /**
     * Joins the program, saves the plan, opens the joined detail screen and finishes this one.
     */
    private void handleJoinClicked() {
        ProgramManager.getInstance().joinTrainPlan(programBean);
        // Storing after the join makes the saved plan include this program.
        ProgramManager.getInstance().storePlan(getContext());

        LogUtil.logEvent(getContext(), "3_3");

        FlowUtil.startProgramDetailJoined(getIContext(), programBean.getId(), null, null);

        getActivity().finish();
    }

    class ViewPagerAdapter extends FragmentPagerAdapter{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the plan page, 1 the dynamic page, 2 a web view of the description URL
            // with its title bar hidden; any other position falls back to the plan page.
            return position==0?TrainPlanFragment.build(programBean.getId())
                    :position==1?TrainDynamicFragment.build(programBean.getId())
                    :position==2? Fragment.instantiate(getContext(), WebViewFragment.class.getName(), BundleBuilder.create().putString(WebViewFragment.urlKey, ProgramBean.getProgramDescUrl(programBean)).putBoolean(WebViewFragment.showTitleBarKey, false).build())
                    :TrainPlanFragment.build(programBean.getId());
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs, since the page listener indexes the tabs array by
            // position.
            return 3;
        }
    }

    // region pull-hide
    Spring spring;

    /**
     * Expanded header height, 250 dp in pixels, computed lazily by initDimens.
     */
    private int topMaxDimens;
    /**
     * Collapsed header height, 48 dp in pixels.
     */
    private int topMinDimens;

    /**
     * Drag distance, 50 dp in pixels, past which the header snaps open or closed.
     */
    private int thresholdGap;

    /**
     * Converts dp lazily because a context is needed; 0 marks a value not yet computed. At density
     * 2.0, 48 dp becomes 96 px.
     */
    private void initDimens() {
        if (topMinDimens <= 0) {
            topMinDimens = com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 48);
        }
        if (topMaxDimens <= 0) {
            topMaxDimens = com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 250);
        }

        if (thresholdGap <= 0) {
            thresholdGap = com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 50);
        }
    }

    /**
     * The target state of the latest snap; the touch handlers compare the current height against
     * it.
     */
    private boolean isExpand;
    /**
     * Any running spring is destroyed first, so only one animation drives the header at a time.
     */
    private void startAnimation(final boolean expand) {
        if (spring != null) {
            spring.destroy();
        }

        initDimens();
        final View topItem = findViewById(R.id.topItem);
        if (topItem != null) {
            final View actionBarBack = getActivity().findViewById(R.id.actionBarBlack);
            // The black action bar background is hidden when expanding and shown when collapsing;
            // its alpha then blends in the update callback.
            actionBarBack.setVisibility(expand?View.GONE:View.VISIBLE);;
            isExpand = expand;
            // The animation starts from the measured height, not the layout parameter.
            final int from = topItem.getHeight();
            spring = SpringBuilder.createSpring();
            // Zero bounciness keeps the height from overshooting the min or max.
            spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0f, 30));
            // The spring runs from 0 to 1, and that value is the interpolation fraction.
            spring.setCurrentValue(0f);
            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // Collapsing from 300 px to a 96 px minimum at value 0.5 gives 300 − 204 × 0.5
                    // = 198.
                    int localParam = (int) (expand ? from + (topMaxDimens - from) * spring.getCurrentValue() :
                            from - (from - topMinDimens) * spring.getCurrentValue());

                    topItem.getLayoutParams().height = localParam;
                    topItem.requestLayout();

                    // navbar bg
                    float alpha = actionBarBack.getAlpha();
                    // While collapsing, alpha only rises toward the spring value; while expanding
                    // it only falls toward 1 minus it, so it never reverses mid-animation.
                    actionBarBack.setAlpha((float) (!expand ? Math.max(alpha,spring.getCurrentValue()) : Math.min(1-spring.getCurrentValue(),alpha)));
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // Clearing the field lets touches and layout through again; the container is
                    // laid out because canLayout refused during the animation.
                    TrainPreviewFragment.this.spring = null;
                    findViewById(R.id.fakeLayoutContainer).requestLayout();
                }
            });
            // Setting the end value starts the motion.
            spring.setEndValue(1f);
        }
    }

    @Override
    public boolean onPreHandleEvent(MotionEvent ev, float moveX, float moveY, float totalMoveX, float totalMoveY, boolean scrollAtTop, boolean scrollAtBottom) {
        // Every event is consumed while a snap animation runs.
        if (spring != null) {
            return true;
        }

        initDimens();
        final View topItem = findViewById(R.id.topItem);
        {
            if (topItem != null) {
                // At the top, fully expanded and pulling down, there is nothing to grow, so the
                // list gets the event.
                if (scrollAtTop&&topItem.getHeight() == topMaxDimens&&moveY>0) {
                    return false;
                } else if (scrollAtTop && (topItem.getHeight() > topMinDimens || (topItem.getHeight() == topMinDimens&&moveY>0))) {
                    // expand
                    final int lastHeight = topItem.getLayoutParams().height;
                    // Adds the drag to the layout height and clamps it; with min 96, max 500,
                    // height 100 and moveY 30 the result is 130.
                    int newHeight = (int) (lastHeight + moveY);
                    newHeight = Math.min(topMaxDimens,Math.max(newHeight,topMinDimens));
                    if (newHeight != lastHeight) {
                        topItem.getLayoutParams().height = newHeight;
                        topItem.requestLayout();
                    }

                    // Crossing the threshold away from the current state starts a snap to the
                    // other state.
                    if (isExpand && newHeight<topMaxDimens - thresholdGap) {
                        startAnimation(false);
                    }
                    else if (!isExpand && newHeight>topMinDimens+thresholdGap) {
                        startAnimation(true);
                    }

                    // Consumed, so the list does not scroll while the header is resizing.
                    return true;
                } else if (!scrollAtTop && topItem.getHeight() == topMaxDimens&&totalMoveY>thresholdGap && moveY<0) {
                    startAnimation(false);
                }
            }
        }

        return false;
    }

    @Override
    public void onPreHandleEventEnd(MotionEvent event) {
        // A running spring already decides the final state.
        if (spring != null) {
            return;
        }

        final View topItem = findViewById(R.id.topItem);
        if (topItem != null) {
            final int lastHeight = topItem.getHeight();
            // Snaps by distance from the current state; expanded with max 500 and gap 100, a
            // height of 420 re-expands (80 < 100), while 380 collapses.
            if (isExpand) {
                if(topMaxDimens-lastHeight<thresholdGap){
                    startAnimation(true);
                }else{
                    startAnimation(false);
                }
            }
            else {
                if(lastHeight-topMinDimens>thresholdGap){
                    startAnimation(true);
                }else{
                    startAnimation(false);
                }
            }
        }
    }

    /**
     * Layout is allowed only while the header rests at or beyond the min or max; a missing header
     * counts as height 0, which allows it.
     */
    @Override
    public boolean onPreHandleEventShouldLayout() {
        if (spring != null) {
            return false;
        }
        final View topItem = findViewById(R.id.topItem);
        int lastHeight;
        if (topItem!=null) {
            lastHeight = topItem.getLayoutParams().height;
        } else {
            lastHeight = 0;
        }
        return lastHeight <= topMinDimens || lastHeight >= topMaxDimens;
    }

    /**
     * Delegates so the fake layout container and the touch handler follow the same rule.
     */
    @Override
    public boolean canLayout() {
        return onPreHandleEventShouldLayout();
    }
    // endregion

}
