package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.NotificationObserver;
import com.talrizo.core.app.PageModel;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.main.MainTabFragment;
import com.valnovio.talrizo.module.setting.SettingFragment;

public class HomeActivity1 extends BaseActivityPh implements NotificationObserver {

    private ViewPager viewPager;

    private View[] tabViews = new View[3];

    Fragment[] pages = new Fragment[3];

    private void selectPage(int index) {
        viewPager.setCurrentItem(index, true);
    }

    final void selectTab(int index) {
        for (View v : tabViews) {
            v.setSelected(false);
        }
        if (index >= 0 && index < tabViews.length) {
            tabViews[index].setSelected(true);
        }
    }

    final void refreshBadge() {
        findViewById(R.id.badgeMy).setVisibility(com.talrizo.core.manager.message.MessageManager.getInstance().hasUnread() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initWithBundle(Bundle bundle) {

    }

    @Override
    protected void updateWithModel(PageModel model) {

    }

    @Override
    public void onNotify(String noticeName, Object param) {
        if ("NOTIFICATION_MESSAGE_NEW".equals(noticeName) ||
                "NOTIFICATION_MESSAGE_UPDATE".equals(noticeName)) {
            runOnUiThread(new HomeRefreshRunnable(this));
        }
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected PageModel createModel() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        com.valnovio.talrizo.util.AppHelper.onAppExit(this.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_home);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tabViews[0] = findViewById(R.id.tab0);
        tabViews[1] = findViewById(R.id.tab1);
        tabViews[2] = findViewById(R.id.tab2);

        pages[0] = new MainTabFragment();
        pages[1] = new com.valnovio.talrizo.module.train.TrainFragment();
        pages[2] = new SettingFragment();

        selectTab(0);

        viewPager.setAdapter(new HomePagerAdapter(this, getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new HomePageChangeListener(this));

        postRunnable(new HomeTabRunnable(this));

        NotificationCenter.getInstance().addObserver(this, "NOTIFICATION_MESSAGE_NEW");
        NotificationCenter.getInstance().addObserver(this, "NOTIFICATION_MESSAGE_UPDATE");
    }

    @Override
    protected void onStart() {
        super.onStart();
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
}
