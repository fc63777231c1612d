/*
 * Shows a friends or union ranking split into week and month pages, with radio tabs and a
 * ViewPager kept in step. A drop-down filter picks the union, which sets the title, the header
 * image and both fragments, and the choice is saved as the default. The header's height follows
 * drags reported by the RecyclerView pre-handle hook and snaps open or shut with a rebound spring.
 * While that spring runs, touch events are consumed and the container's layout is held back.
 * springAnimation, expanded and the three cached sizes are shared by these paths.
 */
package com.valnovio.talrizo.module.train.rank;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.response.StartUpResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.SpringBuilder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerViewImpl;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.ui.FakeLayoutContainer;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.lang.ref.WeakReference;
import java.util.List;

@BindLayout(R.layout.train_rank)
public class TrainRankActivity extends BaseActivityPh implements FilterViewController.FilterListener, RecyclerViewImpl.PreHandleListener, FakeLayoutContainer.LayoutListener {
    /**
     * Created eagerly because onFilterSelect runs during init and calls updateUnion on both
     * fragments before the pager has attached any page.
     */
    TrainRankWeekFragment weekFragment = new TrainRankWeekFragment();
    TrainRankMonthFragment monthFragment = new TrainRankMonthFragment();

    FilterViewController filterController;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The controller field and listener must be set before update, because update ends by
        // calling onFilterSelect, which in turn calls hide on this controller.
        filterController = new FilterViewController(findViewById(R.id.filterContainer));
        filterController.listener = this;

        StartUpResponseBean startUp = ContextManager.getInstance().getStartUpResponse();
        UnionBean defaultUnion = ContextManager.getInstance().getDefaultUnion();
        filterController.update(startUp!=null ? startUp.getUnions() : null, defaultUnion);

        // The title arrow shows only when there are unions to filter by, the same check
        // onTitleClicked makes.
        findViewById(R.id.titleIndicator).setVisibility(filterController.unions!=null && filterController.unions.size()>0 ? View.VISIBLE : View.GONE);

        final RadioButton weekTabButton  = (RadioButton) findViewById(R.id.tabWeek);
        RadioButton monthTabButton  = (RadioButton) findViewById(R.id.tabMonth);
        final RadioButton[] buttons = new RadioButton[]{weekTabButton, monthTabButton};

        final ViewPager viewPager = ((ViewPager) findViewById(R.id.viewPager));
        // Tabs and pager drive each other. The current-item guard stops the loop in which
        // setCurrentItem fires onPageSelected, which checks the button again.
        weekTabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && viewPager.getCurrentItem()!=0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        monthTabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && viewPager.getCurrentItem()!=1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The buttons array index must equal the page position, so page 1 checks the month
                // button.
                buttons[position].setChecked(true);
                if (position==0) {
                    EventLogger.logEvent("show_rank_week");
                } else if (position == 1) {
                    EventLogger.logEvent("show_rank_month");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        // The share action goes to whichever fragment is on screen, with any page other than 0
        // treated as month.
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem()==0) {
                    weekFragment.onShareButtonClicked(v);
                } else {
                    monthFragment.onShareButtonClicked(v);
                }
            }
        });

        setupFakeLayout();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back closes an open filter first and leaves the screen only when the filter is
            // closed. Exceptions from either branch are dropped.
            if (filterController.isVisible()) {
                filterController.hide();
            } else {
                super.onBackPressed();
            }
        }catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        filterController = null;
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

    /**
     * Null means the friends ranking. The header shows only when the union has a non-blank image
     * URL, and a tap opens the union's ref only when that ref is non-blank.
     */
    @Override
    public void onFilterSelect(UnionBean union) {
        ((TextView)findViewById(R.id.fixedTitle)).setText(union==null?"好友排名":union.getName());

        final View headerView = findViewById(R.id.headerView);
        headerView.setVisibility(union!=null && union.getImgUrl()!=null && union.getImgUrl().trim().length()!=0 ?View.VISIBLE : View.GONE);
        LazyLoadingImageView headerImage = (LazyLoadingImageView) headerView.findViewById(R.id.headerImage);
        headerImage.setImageIdLarge(union!=null ? union.getImgUrl() : null);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (union!=null && union.getRef()!=null && union.getRef().trim().length()>0) {
                    ProtocolUrlHandler.parseUrl(getActivity(), union.getRef());
                }
            }
        });

        weekFragment.updateUnion(union);
        monthFragment.updateUnion(union);
        filterController.hide();

        // The friends ranking is saved as id 0.
        ContextManager.getInstance().setDefaultUnion(union!=null?union.getId():0);
        if (union==null) {
            EventLogger.logEvent("show_rank_type_friends");
        } else {
            EventLogger.logEvent("show_rank_type_other");
        }
    }

    /**
     * Target state of the last spring started, set before the spring runs, so it says where the
     * header is heading, not where it is.
     */
    private boolean expanded;

    @Override
    public void onShown() {
        ((ImageView) findViewById(R.id.titleIndicator)).setImageResource(R.drawable.common_indicator_dark_up);
    }

    @Override
    public void onHidden() {
        ((ImageView)findViewById(R.id.titleIndicator)).setImageResource(R.drawable.common_indicator_dark_down);
    }



    /**
     * Non-null only while a snap is running. It is cleared at rest and blocks event handling and
     * layout until then.
     */
    Spring springAnimation;
    WeakReference<View> headerViewRef = null;

    private int collapsedHeight;
    private int expandedHeight;
    private int snapThreshold;

    /**
     * Each size is computed once, on first use while it is still zero or less. With a 1080 px wide
     * screen, the expanded height is 1080/2.764, cut to 390, and with a collapsed height of 0 the
     * snap threshold is 195.
     */
    private void initSizes() {
        if(collapsedHeight<=0){
            collapsedHeight = ViewUtil.dipToPx(getContext(), 0);
        }
        if(expandedHeight<=0){
            double heightPixels = getContext().getResources().getDisplayMetrics().widthPixels;
            expandedHeight = (int) (heightPixels / 2.764);
        }
        if(snapThreshold<=0){
            snapThreshold = (expandedHeight - collapsedHeight) / 2;
        }
    }

    /**
     * Returns true to consume the event. A running spring consumes everything, and a missing or
     * hidden header lets everything through.
     */
    @Override
    public boolean onPreHandleEvent(MotionEvent ev, float downY, float speed, float deltaY, float pixelsScrolledY, boolean hasFocus, boolean canScrollY) {
        if (springAnimation != null) {
            return true;
        }

        initSizes();
        View cachedHeaderView = headerViewRef!=null?headerViewRef.get():null;
        View headerView = cachedHeaderView;
        // When the weak reference yields no view, the header is looked up by id instead.
        if (headerView==null) {
            headerView = findViewById(R.id.headerView);
        }
        if (cachedHeaderView ==null) {
            headerViewRef = new WeakReference<View>(cachedHeaderView);
        }
        if(headerView==null || headerView.getVisibility()!=View.VISIBLE){
            return false;
        }

        // A fully expanded header cannot grow further, so a downward drag (speed above 0) passes
        // through to the list.
        if (hasFocus && headerView.getHeight() == expandedHeight && speed>0) {
            return false;
        } else if (hasFocus && (headerView.getHeight() > collapsedHeight || (headerView.getHeight() == collapsedHeight && speed>0))) {
            // resize the header with the drag, clamped between collapsed and expanded height
            int height = headerView.getHeight();
            // The header grows by the drag speed. With expanded set, height 390 and speed -30, it
            // becomes 360, and a collapse spring starts only once the height drops below
            // 390-195=195.
            height = (int) (height + speed);
            height = Math.max(height, collapsedHeight);
            height = Math.min(height, expandedHeight);
            if (height != headerView.getHeight()) {
                headerView.getLayoutParams().height = height;
                headerView.requestLayout();
            }
            if (expanded && height < expandedHeight - snapThreshold) {
                startAnimation(false);
            } else if (!expanded && height > collapsedHeight + snapThreshold) {
                startAnimation(true);
            }
            return true;
        } else if (!hasFocus && headerView.getHeight() == expandedHeight && pixelsScrolledY > snapThreshold && speed < 0) {
            startAnimation(false);
        }
        return false;
    }

    /**
     * On release, the header snaps to the nearer end. If expanded, a height of 250 is 140 from
     * 390, which is under 195, so it expands again. If collapsed, a height of 150 is not more than
     * 195 above 0, so it collapses.
     */
    @Override
    public void onPreHandleEventEnd(MotionEvent ev) {
        if(springAnimation!=null)
            return;

        View headerView = findViewById(R.id.headerView);
        if(headerView!=null){
            double animatedValue = headerView.getHeight();
            if (expanded) {
                if (expandedHeight - animatedValue < snapThreshold) {

                    startAnimation(true);
                } else {
                    startAnimation(false);
                }
            }else {
                if (animatedValue - collapsedHeight > snapThreshold) {
                    startAnimation(true);
                }else {
                    startAnimation(false);
                }
            }
        }

    }

    /**
     * Any running spring is destroyed first, so only one drives the header. The start height is
     * captured once, so the spring value from 0 to 1 interpolates from it.
     */
    private void startAnimation(final boolean expanding) {
        if(springAnimation!=null)
            springAnimation.destroy();
        initSizes();
        final View headerView = findViewById(R.id.headerView);
        if(headerView!=null){
            expanded = expanding;
            final int startHeight = headerView.getHeight();

            springAnimation = SpringBuilder.createSpring();
            springAnimation.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0, 30.0));
            springAnimation.setCurrentValue(0.0);
            springAnimation.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                    double toBe;
                    // Expanding from 100 px at spring value 0.5 gives 100+(390-100)*0.5=245.
                    // Collapsing from 300 px gives 300-(300-0)*0.5=150.
                    if(expanding){
                        toBe = expandedHeight - startHeight;
                        toBe *= spring.getCurrentValue();
                        toBe += startHeight;
                    }else {
                        toBe = startHeight - collapsedHeight;
                        toBe *= spring.getCurrentValue();
                        toBe = startHeight - toBe;
                    }
                    layoutParams.height = (int) toBe;
                    headerView.requestLayout();
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    try{
                        // Clearing the field re-enables event handling and lets isLayoutAllowed
                        // return true again.
                        springAnimation = null;
                        // Relayout after the snap ends, so the container re-checks canLayout
                        // now that no spring is running.
                        findViewById(R.id.fakeLayoutContainer).requestLayout();
                    }catch (Exception e){

                    }
                }
            });
            springAnimation.setEndValue(1.0);
        }
    }

    /**
     * Layout is allowed only when no spring runs and the header's layout height sits at or beyond
     * either limit. It reads the layout-params height, not the measured one, and a missing header
     * counts as 0.
     */
    @Override
    public boolean isLayoutAllowed() {
        if(springAnimation!=null)return false;

        View headerView = findViewById(R.id.headerView);
        int headerHeight = headerView != null?headerView.getLayoutParams().height:0;
        return headerHeight <= collapsedHeight || headerHeight >= expandedHeight;
    }

    @Override
    public boolean canLayout() {
        return isLayoutAllowed();
    }

    /**
     * Registers this activity as the container's layout listener. After a one-second delay, once
     * the content view has a height, the container gets a fixed height of that height minus 44 dp
     * and 48 dp, and its weight is dropped so the fixed height takes effect.
     */
    private void setupFakeLayout() {
        initSizes();
        ((FakeLayoutContainer) findViewById(R.id.fakeLayoutContainer)).setListener(this);
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                final View contentView=findViewById(android.R.id.content);
                int groupHeight = contentView!=null?contentView.getHeight():0;
                // If the content view has not been measured yet, the height stays as the layout
                // set it.
                if (groupHeight >0) {
                    View pagerV = contentView.findViewById(R.id.fakeLayoutContainer);
                    pagerV.getLayoutParams().height = groupHeight - ViewUtil.dipToPx(getContext(), 44) - ViewUtil.dipToPx(getContext(), 48);
                    ((LinearLayout.LayoutParams) pagerV.getLayoutParams()).weight=0;
                    pagerV.requestLayout();
                }
            }
        }, 1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Dismisses the loading indicator one second after the user returns.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 1000);
    }

    @Override
    public void onTitleClicked(View view) {
        // With no unions there is nothing to pick, so title taps are ignored, matching the hidden
        // arrow.
        if (filterController.unions == null || filterController.unions.size()<=0) {
            return;
        }

        if (filterController.isVisible()) {
            filterController.hide();
        } else {
            filterController.show();
        }
    }

    /**
     * Two fixed pages: position 0 is week and position 1 is month.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (weekFragment ==null) {
                    weekFragment = new TrainRankWeekFragment();
                }
                return weekFragment;
            } else if (position == 1) {
                if (monthFragment==null) {
                    monthFragment = new TrainRankMonthFragment();
                }
                return monthFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages are returned here without getItem, so the fields follow the shown pages.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                // When the pager hands back a different instance, the union already picked is
                // copied onto it before the field is switched, so a filter chosen during init is
                // not lost.
                if (item != weekFragment && weekFragment.union != null) ((TrainRankWeekFragment) item).updateUnion(weekFragment.union);
                weekFragment = (TrainRankWeekFragment) item;
            } else if (position == 1) {
                if (item != monthFragment && monthFragment.union != null) ((TrainRankMonthFragment) item).updateUnion(monthFragment.union);
                monthFragment = (TrainRankMonthFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Must stay equal to the buttons array length, since onPageSelected indexes it by
            // position.
            return 2;
        }
    }
}
