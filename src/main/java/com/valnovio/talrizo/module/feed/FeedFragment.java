/*
 * Hosts the main feed screen. Two radio tabs swap a content container between a recommended feed
 * and the follow feed, and the screen also has a publish button and an add-friends button. The
 * follow tab requires login: a logged-out user is sent to login and the container is left as it
 * was. A badge on the follow tab mirrors ChangesManager.hasNewChanges and is updated on init, on
 * every start and on badge or context-info notifications. Publishing while logged out goes through
 * login with request code 184, and a successful login then opens the share-life editor.
 */
package com.valnovio.talrizo.module.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.changes.ChangesManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

public class FeedFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Each child fragment is created the first time its tab is chosen and reused after that, so
     * switching back reattaches the same instance.
     */
    FeedRecommendFragment recommendFragment;
    FeedFollowsFragment followsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, parent, false);
    }


    /**
     * The badge view is looked up on each call and skipped when it is not found.
     */
    private void updateFollowBadge () {
        View badgeFeedFollow = findViewById(R.id.badgeFeedFollow);
        if (badgeFeedFollow!=null) {
            badgeFeedFollow.setVisibility(ChangesManager.getInstance().hasNewChanges() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_feed_main_3");

        ((RadioButton)findViewById(R.id.tab0)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeTab(0);
                }
            }
        });
        ((RadioButton)findViewById(R.id.tab1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeTab(1);
                }
            }
        });
        // Attaches the recommended feed at start without waiting for a check-change event.
        changeTab(0);

        findViewById(R.id.feedCommmentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_feed_main_publish");

                // Logged-out users go to login with request code 184; onActivityResult picks that
                // up and continues to the editor.
                if (ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startFeedEditCustomTrainOrShareLife(getActivityContext());
                }
                else {
                    FlowUtil.startLogin(getActivityContext(), null, 184);
                }
            }
        });
        findViewById(R.id.menuAddFollows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_feed_main_add_friends");
                FlowUtil.startRecommendUser(getActivityContext());
            }
        });


        // Both notifications only refresh the badge; onNotification ignores every other name.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_CONTEXT_INFOS_CHANGE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BADGE_UPDATE");

        reloadUiNow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login requested before publishing
        if (requestCode==184) {
            // A successful login opens the share-life editor. Any other result, or any other
            // request code, is ignored, and the superclass is not called.
            if (resultCode == Activity.RESULT_OK) {
                FlowUtil.startFeedEditShareLife(getActivityContext(), 0);
            }
        }
    }

    private void changeTab(int position) {
        if (position == 0) {
            if (recommendFragment == null) {
                recommendFragment = new FeedRecommendFragment();
            }
            // replace runs on every selection, even when the same fragment is already shown.
            // commitAllowingStateLoss lets it run after the state has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.content, recommendFragment).commitAllowingStateLoss();
        } else if (position == 1) {
            // A logged-out user is sent to login with no request code, so no result comes back
            // here and the content is not switched.
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin(getActivityContext(), null);
            }
            else {
                if (followsFragment == null) {
                    followsFragment = new FeedFollowsFragment();
                }
                getChildFragmentManager().beginTransaction().replace(R.id.content, followsFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onNotification(String notificationName, Object object) {
        if ("NOTIFICATION_BADGE_UPDATE".equals(notificationName) || "NOTIFICATION_CONTEXT_INFOS_CHANGE".equals(notificationName)) {
            // Posted to the main thread because updateFollowBadge changes a view's visibility.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFollowBadge();
                }
            });
        }
    }


    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        updateFollowBadge();
    }

    @Override
    public void onStart() {
        // The existing comment covers why this runs; reloadUi only updates the badge.
        super.onStart();
        // Rerunning reloadUiNow on every start keeps the badge current when returning to this screen.
        reloadUiNow();
    }
}
