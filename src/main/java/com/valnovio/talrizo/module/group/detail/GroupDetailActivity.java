/*
 * Shows one group's detail screen: a header with the group's image, title, counts and a join/leave
 * button, above a two-tab pager whose tabs are kept in sync with a radio group. The group comes
 * from the GroupManager cache and the header is redrawn from cached state, first right away, then
 * after a network state request, and again on join-update notifications. The header also collapses
 * and expands with the list's overscroll. Touch handlers resize it, and a Rebound spring animates
 * it to the nearest edge; the spring field doubles as an "animating" flag that the handlers and
 * the layout gate check.
 */
package com.valnovio.talrizo.module.group.detail;

import android.app.Activity;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupStateBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.response.GroupStatResponseBean;
import com.talrizo.core.bean.response.JoinGroupResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.video.ICommonCallback;
import com.talrizo.core.ui.SpringBuilder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.FakeLayoutContainer;

/**
 * Receives notification-center events, overscroll events that the pull-to-refresh list reports
 * before it handles them itself, and layout permission queries from FakeLayoutContainer.
 */
public class GroupDetailActivity extends BaseActivityPh implements NotificationCenter.NotificationListener, PullToRefreshImpl.IPullToRefreshPreHandleEventListener, FakeLayoutContainer.LayoutListener {

    /**
     * Looked up from the manager's cache in init; when the lookup fails the activity finishes and
     * nothing else is set up.
     */
    GroupBean group;
    GroupDetailPagerAdapter pagerAdapter;

    /**
     * Non-null only between setExpanded and onSpringAtRest, so a null check tells every touch
     * handler whether an animation is running.
     */
    Spring spring;
    /**
     * Collapsed and expanded header heights in pixels, 48dp and 200dp, filled lazily by
     * initDimensions; 0 means not computed yet.
     */
    int minHeight;
    int maxHeight;
    /**
     * Distance in pixels (50dp) the header must travel from an edge before a drag or a release
     * flips the expanded state.
     */
    private int snapThreshold;
    /**
     * Last target passed to setExpanded, not the header's current height.
     */
    private boolean expanded;


    @Override
    protected void reloadUi(ModelNotifier dataManager) {
        // The cast relies on createModel returning GroupManager.
        onGroupChanged((GroupManager) dataManager);
    }

    protected void onGroupChanged(GroupManager dataManager) {
        updateHeader();
    }

    @Override
    public void onNotification(final String str, final Object param) {
        // Four notification names are registered in init, but only join updates redraw the header
        // here.
        if ("NOTIFICATION_GROUP_JOIN_UPDATE".equals(str)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHeader();
                }
            });
        }
    }

    /**
     * Any running spring is destroyed first so two animations never drive the same view;
     * initDimensions runs because onPreHandleEventEnd can reach here without it.
     */
    private void setExpanded(boolean targetExpanded) {
        if (spring != null) {
            spring.destroy();
        }
        initDimensions();
        final View view = findViewById(R.id.groupItem);
        if (view != null) {
            final View actionBar = getActivity().findViewById(R.id.actionBarBlack);
            // Visibility switches at once, while the alpha below fades during the animation.
            actionBar.setVisibility(targetExpanded ? View.GONE : View.VISIBLE);

            expanded = targetExpanded;

            // The animation starts from the header's current pixel height, not from an edge, so an
            // interrupted drag continues smoothly.
            final int startHeight = view.getHeight();
            spring = SpringBuilder.createSpring();
            spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 30));
            spring.setRestDisplacementThreshold(0.05);
            spring.setRestSpeedThreshold(0.5);
            // The spring runs from 0 to 1, and onSpringUpdate maps that fraction to a height;
            // setEndValue below starts it.
            spring.setCurrentValue(0.0);


            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // The height moves from startHeight toward maxHeight (or down toward
                    // minHeight) in proportion to spring.getCurrentValue(). For example, with startHeight 300,
                    // maxHeight 600 and spring.getCurrentValue() at 0.5, the height is 450.
                    view.getLayoutParams().height = (int) (targetExpanded ? startHeight + (maxHeight - startHeight) * spring.getCurrentValue() : startHeight - (startHeight - minHeight) * spring.getCurrentValue());
                    view.requestLayout();

                    // When expanding, the alpha can only fall (min of 1 - value and the current
                    // alpha); when collapsing, it can only rise. Example: collapsing with alpha
                    // 0.3 and value 0.6 gives 0.6, then later 0.4 leaves it at 0.6.
                    float originAlpha = actionBar.getAlpha();
                    actionBar.setAlpha(Math.max(0f, Math.min(1f, (float) (targetExpanded ? Math.min(1 - spring.getCurrentValue(), originAlpha) : Math.max(originAlpha, spring.getCurrentValue())))));
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    try {
                        // Clearing the field ends the animating state, so canLayout can return
                        // true again; the container is then asked to re-layout, since it may have
                        // skipped layouts during the animation.
                        GroupDetailActivity.this.spring = null;
                        findViewById(R.id.fakeLayoutContainer).requestLayout();
                    } catch (Exception e) {
                    }
                }
            });
            spring.setEndValue(1.0);
        }
    }

    /**
     * On success the header is redrawn from getCachedGroupState rather than from the response
     * object; a null or failed response leaves the header unchanged.
     */
    private void loadGroupDetail() {
        GroupManager.getInstance().requestGroupState(this, group.getId(), new ActionTask.ResultCallback<GroupStatResponseBean>() {
            @Override
            public void actionFinished(ActionRequest jsonNetTaskCall, ActionResponse jsonNetTaskDesc, GroupStatResponseBean response) {
                if (response != null && response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateHeader();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts its work to the UI thread, so it may be called from network or notification callbacks.
     */
    final void updateHeader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View groupMenu = findViewById(R.id.header);

                View newLine = groupMenu.findViewById(R.id.indicator);
                LazyLoadingImageView groupImage = (LazyLoadingImageView) groupMenu.findViewById(R.id.image);

                TextView groupName = (TextView) groupMenu.findViewById(R.id.title);
                View countContainer = groupMenu.findViewById(R.id.countContainer);
                TextView peopleCount = (TextView) groupMenu.findViewById(R.id.peopleCount);
                TextView topicCount = (TextView) countContainer.findViewById(R.id.topicCount);
                TextView topicCountNew = (TextView) countContainer.findViewById(R.id.newCount);

                groupImage.setImageIdLarge(group.getImage());
                groupName.setText(group.getTitle());

                // Without cached state, the new-topic indicator, the counters and the member count
                // are all hidden rather than shown as zero.
                GroupStateBean st = ((GroupManager) model).getCachedGroupState(group.getId());
                if (st != null) {
                    newLine.setVisibility(st.isFlagNew() ? View.VISIBLE : View.GONE);

                    countContainer.setVisibility(View.VISIBLE);
                    peopleCount.setVisibility(View.VISIBLE);

                    // Each label is the count followed by fixed text; the third puts a prefix
                    // before today's new-topic count.
                    peopleCount.setText(st.getMemberCount() + "人参与");
                    topicCount.setText(st.getTopicCount() + "个帖子");
                    topicCountNew.setText("今日" + st.getTopicCountNew() + "个新帖子");
                } else {
                    newLine.setVisibility(View.GONE);
                    countContainer.setVisibility(View.GONE);
                    peopleCount.setVisibility(View.GONE);
                }

                // isCurrentUserJoinedGroup returns a Boolean that may be null; null is labelled
                // the same as not joined.
                Boolean joined =  ((GroupManager) model).isCurrentUserJoinedGroup(getContext(), group.getId());
                TextView partakeButton = (TextView) groupMenu.findViewById(R.id.partakeButton);
                if (joined!=null && joined) {
                    partakeButton.setText("已加入");
                } else {
                    partakeButton.setText("+加入小组");
                }
            }

        });
    }

    @Override
    public boolean onPreHandleEventShouldLayout() {
        // spring is non-null from setExpanded until its onSpringAtRest callback clears it. During that time the
        // header is never reported as being at an edge.
        if (spring != null) {
            return false;
        }
        View view = findViewById(R.id.groupItem);
        // Uses the layout-params height, the value the drag code writes. A missing view gives 0,
        // and a layout constant such as WRAP_CONTENT is negative; both fall at or below minHeight
        // and so count as an edge.
        int height = view != null ? view.getLayoutParams().height : 0;
        if (height <= minHeight || height >= maxHeight) {
            return true;
        }
        return false;
    }

    /**
     * Each dimension is computed at most once, on first use, because a value above zero is never
     * recalculated.
     */
    private void initDimensions() {
        if (minHeight <= 0) {
            minHeight = ViewUtil.dipToPx(getContext(), 48);
        }
        if (maxHeight <= 0) {
            maxHeight = ViewUtil.dipToPx(getContext(), 200);
        }
        if (snapThreshold <= 0) {
            snapThreshold = ViewUtil.dipToPx(getContext(), 50);
        }
    }

    @Override
    public void onPreHandleEventEnd(MotionEvent ev) {
        // A release during an animation is ignored; the spring already decides the final state.
        if (spring != null) {
            return;
        }
        View view = findViewById(R.id.groupItem);
        if (view != null) {
            int height = view.getHeight();
            // Snaps to the nearer edge, and ties go to collapsed. Example at 3x density (max 600,
            // min 144, threshold 150): expanded at 480 gives 120 < 150, so it stays expanded;
            // collapsed at 250 gives 106, not > 150, so it collapses.
            if (expanded) {
                if (maxHeight - height < snapThreshold) {
                    setExpanded(true);
                } else {
                    setExpanded(false);
                }
            } else {
                if (height - minHeight > snapThreshold) {
                    setExpanded(true);
                } else {
                    setExpanded(false);
                }
            }
        }
    }

    // Resizes the header while the list is over-scrolled; returns true when the scroll is consumed.
    @Override
    public boolean onPreHandleEvent(MotionEvent ev, float overscrollX, float overscrollY, float x,
                                float y, boolean start, boolean topOrLeft) {
        // Consuming every event while the spring runs keeps the list from scrolling under an
        // animating header.
        if (spring != null) {
            return true;
        }

        initDimensions();

        View view = findViewById(R.id.groupItem);
        if (view != null) {

            // When a gesture starts with the header fully expanded and the list pulled down, the
            // header cannot grow, so the event goes to the list.
            if (!start || view.getHeight() != maxHeight || overscrollY <= 0) {
                // A starting gesture resizes the header only when there is room to shrink (above
                // min) or when the pull grows it from exactly min.
                if (start && (view.getHeight() > minHeight || (view.getHeight() == minHeight && overscrollY > 0))) {
                    int originHeight = view.getLayoutParams().height;
                    // The new height is clamped to the min..max range. Example: origin 200,
                    // overscrollY -80 and min 144 give max(120, 144) = 144.
                    int height = Math.min(maxHeight, Math.max((int) (originHeight + overscrollY), minHeight));
                    if (height != originHeight) {
                        view.getLayoutParams().height = height;
                        view.requestLayout();
                    }

                    // Crossing the threshold mid-drag hands over to the spring, which finishes the
                    // move to the other edge on its own.
                    if (expanded && height < maxHeight - snapThreshold) {
                        setExpanded(false);
                    } else if (!expanded && height > minHeight + snapThreshold) {
                        setExpanded(true);
                    }
                    return true;
                } else if (!start && view.getHeight() == maxHeight && y > snapThreshold && overscrollY < 0) {
                    setExpanded(false);
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * FakeLayoutContainer lays out only while the header rests at an edge and no spring is
     * running.
     */
    @Override
    public boolean canLayout() {
        return onPreHandleEventShouldLayout();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code onSendClicked uses for login, so a successful login resumes the
        // send action; other codes, including 0 from the join button's login, go to the
        // superclass.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (ContextManager.getInstance().isLoggedIn()) {
                    onSendClicked(null);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in init for all four notification names.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected ModelNotifier createModel(Bundle bundle) {
        return getDataManager(bundle);
    }

    @Override
    protected void init(Bundle bundle) {
        // The group must already be cached under this id; nothing here fetches it.
        long groupId = bundle.getLong("KEY_L_GROUP_ID");
        this.group = ((GroupManager) model).getCachedGroup(groupId);
        if (this.group == null) {
            finish();
        } else {
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_JOIN_UPDATE");
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_UPDATE");
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE");
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE");

            // The content view is set after the listeners are registered and before any
            // findViewById lookups.
            setContentView(R.layout.group_detail);

            pagerAdapter = new GroupDetailPagerAdapter(this, this, getSupportFragmentManager());
            final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setAdapter(pagerAdapter);

            View tabLayout = findViewById(R.id.tabLayout);

            final View[] tabs = new View[]{tabLayout.findViewById(R.id.tabAll), tabLayout.findViewById(R.id.tabElite)};

            final View indicator = tabLayout.findViewById(R.id.tabIndicator);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Picks the neighbouring tab the page is moving toward, clamped to the tab
                    // array. On the last page with a positive pixel offset, targetPos is clamped
                    // back to position, so offsetX is 0 and the indicator stays put.
                    int targetPos = 0;
                    if (positionOffsetPixels > 0) {
                        targetPos = position + 1;
                    } else {
                        targetPos = position - 1;
                    }
                    if (targetPos < 0) {
                        targetPos = 0;
                    } else if (targetPos >= tabs.length) {
                        targetPos = tabs.length - 1;
                    }

                    // Offsets are relative to the first tab. Example: tabs at x 0 and 360,
                    // position 0 with offset 0.25 gives 0 + 360 * 0.25 = 90.
                    final float startX = tabs[position].getX() - tabs[0].getX();
                    final float offsetX = Math.abs(tabs[position].getX() - tabs[targetPos].getX());

                    indicator.setTranslationX(startX + offsetX * positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    indicator.setTranslationX(tabs[position].getX() - tabs[0].getX());
                    // The isChecked guard stops a loop: setChecked fires the radio group listener,
                    // which calls setCurrentItem on the page already shown.
                    if (!((RadioButton) tabs[position]).isChecked()) {
                        for (int i = 0; i < tabs.length; i++) {
                            ((RadioButton) tabs[i]).setChecked(i == position);
                        }
                    }
                }
            });

            ((RadioGroup) findViewById(R.id.tabRaidoGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps a checked radio button to its page; any other id leaves the pager
                    // unchanged.
                    switch (checkedId) {
                        case R.id.tabAll:
                            pager.setCurrentItem(0);
                            break;
                        case R.id.tabElite:
                            pager.setCurrentItem(1);
                            break;
                    }
                }
            });

            View header = findViewById(R.id.header);
            header.findViewById(R.id.headerDetailBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startGroupInfo(GroupDetailActivity.this.getBaseActivity(), group.getId());
                }
            });

            header.findViewById(R.id.partakeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A login started from here uses request code 0, so returning from it does not
                    // trigger a join.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(getBaseActivity(), (String) null, 0);
                    } else {
                        final Boolean joined =  ((GroupManager) model).isCurrentUserJoinedGroup(getContext(), group.getId());
                        // With an unknown (null) join state the click does nothing.
                        if (joined != null) {
                            if (joined) {
                                // Leaving needs confirmation through an alert; passing null as the
                                // second listener adds no action for the other choice.
                                com.valnovio.talrizo.util.ViewUtil.showAlert(GroupDetailActivity.this.getBaseActivity(), "你确定要退出该小组吗？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoading();

                                        ((GroupManager) model).leaveGroup(getContext(),
                                                group.getId(),
                                                new ActionTask.ResultCallback<JoinGroupResponseBean>() {
                                                    @Override
                                                    public void actionFinished(ActionRequest jsonNetTaskCall, ActionResponse jsonNetTaskDesc, JoinGroupResponseBean response) {
                                                        // The loading indicator is hidden on every outcome;
                                                        // the button label isn't changed here but by
                                                        // updateHeader when a join-update notification
                                                        // arrives.
                                                        hideLoading();
                                                        if (response==null || !response.isSuccess()) {
                                                            ViewUtil.showNetworkError(getContext(), response);
                                                        }
                                                    }
                                                });
                                    }
                                }, null);
                            } else {
                                showLoading();

                                ((GroupManager) model).joinGroup(getContext(),
                                        group.getId(),
                                        new ActionTask.ResultCallback<JoinGroupResponseBean>() {
                                            @Override
                                            public void actionFinished(ActionRequest jsonNetTaskCall, ActionResponse jsonNetTaskDesc, JoinGroupResponseBean response) {
                                                hideLoading();
                                                if (response==null || !response.isSuccess()) {
                                                    ViewUtil.showNetworkError(getContext(), response);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            });

            final View menuShare = findViewById(R.id.menuShare);
            // The share menu appears only when the group's share JSON is non-null and not blank.
            menuShare.setVisibility(group.getShareObject()!=null && group.getShareObject().trim().length()>0 ? View.VISIBLE : View.GONE);
            menuShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The JSON is parsed on each click; if parsing yields null, nothing is shown.
                    ShareObjectBean shareObject = JsonUtil.fromJson(group.getShareObject(), ShareObjectBean.class);
                    if (shareObject!=null) {
                        ShareManager.getInstance().showShare(getActivity(), "分享到", shareObject, new ICommonCallback<Void>() {
                                    @Override
                                    public void callback(Void t) {
                                        // The first callback shows loading and hides it after 4000
                                        // ms through a post on the clicked view; the second
                                        // callback hides it right away.
                                        showLoading();
                                        view.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                            }
                                        }, 4000);
                                    }
                                },
                                new ICommonCallback<Void>() {
                                    @Override
                                    public void callback(Void t) {
                                    hideLoading();
                                }
                        });
                    }
                }
            });

            // Draws the header from cached data right away, then requests fresh state, which
            // redraws it again on success.
            reloadUiNow();
            loadGroupDetail();

            ((TextView) findViewById(R.id.actionBarTitle)).setText(group.getTitle());

            FakeLayoutContainer fakeLayoutContainer = (FakeLayoutContainer) findViewById(R.id.fakeLayoutContainer);
            // Registered last, once every view it may lay out exists.
            fakeLayoutContainer.setListener(this);
        }
    }

    /**
     * Protected so a subclass can supply the manager; createModel returns its result as the
     * activity's model.
     */
    protected GroupManager getDataManager(Bundle bundle) {
        return GroupManager.getInstance();
    }

    /**
     * Logged-out users are sent to login with code 1001, which onActivityResult uses to call back
     * here. Logged-in users open the topic editor for this group.
     */
    public void onSendClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getBaseActivity(), (String) null, 1001);
        } else {
            Boolean joined =  ((GroupManager) model).isCurrentUserJoinedGroup(getContext(), group.getId());
            if (joined != null && joined) {
                FlowUtil.startGroupTopicEdit(getBaseActivity(), Long.valueOf(group.getId()));
            } else {
                FlowUtil.startGroupTopicEdit(getBaseActivity(), Long.valueOf(group.getId()));
            }
        }
    }
}
