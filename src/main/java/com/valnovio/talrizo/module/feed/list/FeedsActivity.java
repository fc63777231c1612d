/*
 * Shows one user's feeds in the content container and toggles between a list fragment and a grid
 * fragment from the header menu button. mode holds the current DisplayMode. switchFragment swaps
 * in the matching fragment, creating each one once and then reusing it, and calls updateHeader to
 * set the title and menu icon. init must call setContentView before switchFragment, because both
 * methods look up views from R.layout.feeds.
 */
package com.valnovio.talrizo.module.feed.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class FeedsActivity extends BaseActivityPh {

    enum DisplayMode{
        List, Grid
    }

    long userId;
    Fragment listFragment;
    Fragment gridFragment;

    /**
     * Grid is the starting mode unless init finds a mode flag in the bundle.
     */
    DisplayMode mode = DisplayMode.Grid;


    /**
     * In list mode the title depends on whether userId is the signed-in user; in grid mode the
     * title is fixed.
     */
    private void updateHeader() {
        switch (mode) {
            case List:
                {
                    TextView titleView = findViewById(R.id.title);
                    titleView.setText(userId==ContextManager.getInstance().getCurrentUser().getId()?"我的动态":"Ta的动态");
                    ImageView menuView = findViewById(R.id.menu);
                    menuView.setImageResource(R.drawable.menu_photo);
                }
                break;
            case Grid:
                {
                    TextView titleView = findViewById(R.id.title);
                    titleView.setText("动态照片墙");
                    ImageView menuView = findViewById(R.id.menu);
                    menuView.setImageResource(R.drawable.menu_more);
                }
                break;
        }
    }


    void switchFragment() {
        switch (mode) {
            case List: {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
                // Returns early when the list fragment is already shown, which also skips
                // updateHeader.
                if(currentFragment==listFragment && listFragment!=null) return;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The slide animation is applied only when replacing an existing fragment, so the
                // first fragment appears without one.
                if(currentFragment!=null) ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
                if(listFragment==null) {
                    listFragment = FeedListFragment.build(userId, 0);
                }
                ft.replace(R.id.content, listFragment);
                // commitAllowingStateLoss lets the switch go ahead even after the activity's state
                // has been saved.
                ft.commitAllowingStateLoss();
            }
            break;
            case Grid:
                {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    if(currentFragment==gridFragment && gridFragment!=null) return;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if(getSupportFragmentManager().findFragmentById(R.id.content)!=null) ft.setCustomAnimations(R.anim.slide_in_rtl, R.anim.slide_out_rtl);
                    if(gridFragment==null) {
                        gridFragment = FeedGridFragment.build(userId, 0);
                    }
                    ft.replace(R.id.content, gridFragment);
                    ft.commitAllowingStateLoss();
                }
            break;
        }
        updateHeader();
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // -1 marks a missing user id, and the activity finishes at once without building its UI.
        userId = savedInstanceState.getLong("KEY_L_USER_ID", -1l);
        if(userId==-1) {
            finish();
            return;
        }

        // If both flags are set, grid wins; if neither is set, the Grid default stays.
        if(savedInstanceState.getBoolean("KEY_B_MODE_GRID")) {
            mode = DisplayMode.Grid;
        } else if(savedInstanceState.getBoolean("KEY_B_MODE_LIST")) {
            mode = DisplayMode.List;
        }

        setContentView(R.layout.feeds);
        switchFragment();

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled for 500 ms after a tap, so quick repeated taps cannot
                // queue several fragment switches.
                v.setEnabled(false);

                if(mode==DisplayMode.Grid){
                    mode = DisplayMode.List;
                } else if(mode==DisplayMode.List) {
                    mode = DisplayMode.Grid;
                }

                switchFragment();

                v.postDelayed(new Runnable() {
                    public void run(){
                        v.setEnabled(true);
                    }
                }, 500);
            }
        });

        // Starts a refresh only when the container already holds the list fragment.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if(f instanceof FeedListFragment) {
            ((FeedListFragment)f).reloadFeeds();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

}
