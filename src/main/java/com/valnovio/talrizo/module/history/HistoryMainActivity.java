/*
 * Hosts the history screen, where a drop-down menu at the top and four radio tabs (all, day, week,
 * month) decide which fragment fills the historyContent area. Checking a tab and changing the menu
 * selection both end in showSelectedTab, which shows the fragment for the checked tab, creating it
 * on first use and reusing it after that. Fragments are shown only while the menu's first entry is
 * selected. The nav-bar menu button is forwarded to the shown fragment as a share action, and each
 * of two local run data notifications hides the train_data_local button.
 */
package com.valnovio.talrizo.module.history;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.history.all.HistoryAllAllFragment;
import com.valnovio.talrizo.module.history.all.HistoryAllDayFragment;
import com.valnovio.talrizo.module.history.all.HistoryAllMonthFragment;
import com.valnovio.talrizo.module.history.all.HistoryAllWeekFragment;
import com.valnovio.talrizo.ui.menu.DropDownOnTopMenu;

public class HistoryMainActivity extends BaseActivityPh implements DropDownOnTopMenu.OnMenuListener, NotificationCenter.NotificationListener {

    DropDownOnTopMenu dropDownMenu;
    /**
     * Fragments are created lazily and kept, so switching back to a tab reuses the same instance.
     */
    Fragment allFragment;
    Fragment weekFragment;
    Fragment dayFragment;
    Fragment monthFragment;
    /**
     * Only index 0 leads to a fragment being shown; each show method checks it.
     */
    final int firstIndex = 0;
    final int secondIndex = 1;

    /**
     * Each show method does nothing unless the drop-down's first entry is selected.
     */
    private void showAllFragment() {
        if (dropDownMenu.getSelectIndex() == firstIndex) {
            if (allFragment == null) {
                allFragment = new HistoryAllAllFragment();
            }
            showFragment(allFragment);
        }
    }

    private void showDayFragment() {
        if (dropDownMenu.getSelectIndex() == firstIndex) {
            if (dayFragment == null) {
                dayFragment = new HistoryAllDayFragment();
            }
            showFragment(dayFragment);
        }
    }

    private void showMonthFragment() {
        if (dropDownMenu.getSelectIndex() == firstIndex) {
            if (monthFragment == null) {
                monthFragment = new HistoryAllMonthFragment();
            }
            showFragment(monthFragment);
        }
    }

    private void showWeekFragment() {
        if (dropDownMenu.getSelectIndex() == firstIndex) {
            if (weekFragment == null) {
                weekFragment = new HistoryAllWeekFragment();
            }
            showFragment(weekFragment);
        }
    }

    /**
     * Deferred with post so the checked states are read after the current check change has been
     * handled; the first checked tab in the order day, week, month, all wins.
     */
    private void showSelectedTab() {
        final View tabContainer = findViewById(R.id.tabContainer);
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                if (((RadioButton) tabContainer.findViewById(R.id.tabDay)).isChecked()) {
                    showDayFragment();
                } else if (((RadioButton) tabContainer.findViewById(R.id.tabWeek)).isChecked()) {
                    showWeekFragment();
                } else if (((RadioButton) tabContainer.findViewById(R.id.tabMonth)).isChecked()) {
                    showMonthFragment();
                } else if (((RadioButton) tabContainer.findViewById(R.id.tabAll)).isChecked()) {
                    showAllFragment();
                }
            }
        });
    }

    /**
     * Replaces whatever fragment is in historyContent; commitAllowingStateLoss does not throw
     * after the activity's state is saved, but the change may then be lost on restore.
     */
    private void showFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.historyContent, f).commitAllowingStateLoss();
    }

    /**
     * Used by the share button to find the fragment actually shown in the container.
     */
    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.historyContent);
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.history_main);
        // Both listeners are removed together in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_HAS_LOCAL_RUN_DATA");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_NO_LOCAL_RUN_DATA");

        dropDownMenu = (DropDownOnTopMenu) findViewById(R.id.dropDownOnTopMenu);
        dropDownMenu.setListener(this);

        final View tabContainer = findViewById(R.id.tabContainer);
        RadioButton tabs[] = new RadioButton[]{
                (RadioButton) tabContainer.findViewById(R.id.tabAll),
                (RadioButton) tabContainer.findViewById(R.id.tabDay),
                (RadioButton) tabContainer.findViewById(R.id.tabWeek),
                (RadioButton) tabContainer.findViewById(R.id.tabMonth)
        };
        for (int i = 0; i < tabs.length; i++) {
            RadioButton radioButton = tabs[i];
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        showSelectedTab();
                    }
                }
            });
        }
        // Checking the first tab fires its listener and shows the all fragment. This must come
        // after the listeners and dropDownMenu are set, since the show methods read dropDownMenu.
        tabs[0].setChecked(true);
        // The nav-bar menu button acts as share for the shown fragment; a fragment that does not
        // extend HistoryBaseFragment ignores it.
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                Fragment f = getCurrentFragment();
                if (f instanceof HistoryBaseFragment) {
                    ((HistoryBaseFragment)f).onShareClicked(button);
                }
            }
        });
    }

    /**
     * The arrow points up while the menu is open, and onMenuHide turns it back down.
     */
    @Override
    public void onMenuShow() {
        ImageView titleIndicatorView = (ImageView) findViewById(R.id.fixedTitleIndicator);
        titleIndicatorView.setImageResource(R.drawable.common_indicator_dark_up);
    }

    /**
     * Back closes an open drop-down menu first, and leaves the screen only when the menu is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        if (dropDownMenu.isMenuShowing()) {
            dropDownMenu.hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
        dropDownMenu = null;
    }



    /**
     * Puts the chosen entry's title in the fixed title and re-evaluates the tab; selecting the
     * first entry shows the tab's fragment, while other entries leave the content as it was.
     */
    @Override
    public void onDropDownOnTopMenuOnSelectChange(String title) {
        TextView titleView = (TextView) findViewById(R.id.fixedTitle);
        titleView.setText(title);

        showSelectedTab();
    }

    @Override
    public void onNotification(final String name, final Object param) {
        if ("NOTIFICATION_HAS_LOCAL_RUN_DATA".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View butotn = findViewById(R.id.train_data_local);
                    butotn.setVisibility(View.GONE);
                    butotn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                        }
                    });
                }
            });
        } else if ("NOTIFICATION_NO_LOCAL_RUN_DATA".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View butotn = findViewById(R.id.train_data_local);
                    butotn.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleClicked(View indicatorView) {
        dropDownMenu.hideMenu();
    }

    @Override
    public void onMenuHide() {
        ImageView titleIndicatorView = (ImageView) findViewById(R.id.fixedTitleIndicator);
        titleIndicatorView.setImageResource(R.drawable.common_indicator_dark_down);
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {
    }
}
