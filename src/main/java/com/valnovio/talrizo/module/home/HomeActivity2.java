/*
 * Hosts the four home tabs in a ViewPager. onCreate fills matching slots of the tab views and the
 * page fragments, sets the pager adapter and the page-change listener, and posts HomeTabRunnable
 * to move to the tab named in the intent. A tab click only moves the pager, and the page-change
 * listener then calls selectTab, so the tab bar follows the pager. The two message notifications
 * reach the unread badge through runOnUiThread, and onStart redraws the badge each time the screen
 * starts.
 */
package com.valnovio.talrizo.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.feed.FeedFragment;

/**
 * The home screen: the train, feed, find and my tabs in a pager. The tab to show comes in as
 * "KEY_I_TAB_INDEX" (FlowUtil.startHome).
 */
public class HomeActivity2 extends BaseActivityPh implements NotificationCenter.NotificationListener {

    private ViewPager viewPager;

    /**
     * Slot i matches pages[i] and pager position i; onCreate fills both arrays.
     */
    private View[] tabViews = new View[4];

    /**
     * Package-visible because HomePagerAdapter and HomeTabRunnable read it; its length is the page
     * count.
     */
    Fragment[] pages = new Fragment[4];

    final void selectPage(int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Clears every tab before marking one, so at most one is selected; an index outside 0..3
     * leaves none selected. The slots must already be filled by onCreate.
     */
    final void selectTab(int index) {
        for (View v : tabViews) {
            v.setSelected(false);
        }
        if (index >= 0 && index < tabViews.length) {
            tabViews[index].setSelected(true);
        }
    }

    /**
     * The badge is visible only while the unread count is above zero.
     */
    final void refreshBadge() {
        findViewById(R.id.badgeMy).setVisibility(com.talrizo.core.business.message.MessageManager.getInstance().getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void init(Bundle bundle) {

    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    public void onNotification(String noticeName, Object param) {
        // Only these two names cause a redraw, and both are registered in onCreate.
        if ("NOTIFICATION_MESSAGE_NEW".equals(noticeName) ||
                "NOTIFICATION_MESSAGE_UPDATE".equals(noticeName)) {
            runOnUiThread(new HomeRefreshRunnable(this));
        }
    }

    public void refreshUi() {

    }

    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has been done.
        FlowUtil.exit(this.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_home);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tabViews[0] = findViewById(R.id.tab0);
        tabViews[1] = findViewById(R.id.tab1);
        tabViews[2] = findViewById(R.id.tab2);
        tabViews[3] = findViewById(R.id.tab3);

        pages[0] = new HomeTrainFragment();
        pages[1] = new FeedFragment();
        pages[2] = new FindFragment();
        pages[3] = new HomeMyFragment();

        // Marks the first tab before any page change can fire, which matches the pager's starting
        // page 0.
        selectTab(0);

        viewPager.setAdapter(new HomePagerAdapter(this, getSupportFragmentManager()));
        // The listener is in place before the posted tab jump runs, so that jump also updates the
        // tab bar.
        viewPager.setOnPageChangeListener(new HomePageChangeListener(this));

        viewPager.post(new HomeTabRunnable(this));

        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_NEW");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_UPDATE");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start covers unread changes made while the screen was not visible.
        refreshBadge();
    }

    public void onTab0Clicked(View view) {
        selectPage(0);
    }

    public void onTab1Clicked(View view) {
        selectPage(1);
    }

    public void onTab2Clicked(View view) {
        selectPage(2);
    }

    public void onTab3Clicked(View view) {
        selectPage(3);
    }

    /**
     * startHome with a tab while the home is open (single task) brings the new tab index here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so the posted HomeTabRunnable reads the new intent's tab index
        // and not the launch one.
        setIntent(intent);
        viewPager.post(new HomeTabRunnable(this));
    }
}
