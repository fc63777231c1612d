/*
 * Hosts a tabbed pager of another user's info lists: published, favourited and commented. init
 * closes the activity when the user id is missing or belongs to the current user. Otherwise it
 * builds the tabs list, whose order maps each radio button to a pager page. InfosPagerAdapter
 * creates one fragment per TabItem type. Selecting a page checks the matching button, and checking
 * a button moves the pager, so the two stay in step through the shared tabs list.
 */
package com.valnovio.talrizo.module.infos.other;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfosActivity extends BaseActivity {

    enum TabType {
        Publish,
        Comment,
        Fav
    }

    /**
     * Pairs a tab kind with its radio button and sets the button's label when the pair is created.
     */
    static class TabItem {
        TabType type;
        RadioButton button;
        TabItem(TabType type, RadioButton button) {
            this.type = type;
            this.button = button;
            switch (type) {
                case Comment:
                    button.setText("Ta评论的");
                    break;
                case Fav:
                    button.setText("Ta收藏的");
                    break;
                case Publish:
                    button.setText("Ta发表的");
                    break;
            }
            
        }
        static TabItem build(TabType type, RadioButton button) {
            return new TabItem(type, button);
        }
    }
    
    /**
     * A tab's index in this list is both its pager position and its button's place; the adapter
     * and both listeners read it, so it is filled before setAdapter.
     */
    List<TabItem> tabs = new ArrayList<>();
    
    long userId;

    @Override
    protected void reloadUi(ModelNotifier notification) {
    }

    @Override
    protected void init(Bundle bundle) {
        // -1 is the default for a missing extra; showing the signed-in user's own id also closes
        // the screen.
        userId = bundle.getLong("KEY_L_USER_ID", -1);
        if (userId==-1 || userId==ContextManager.getInstance().getCurrentUser().getId()) {
            finish();
            return;
        }

        setContentView(R.layout.user_infos);

        pagerAdapter = new InfosPagerAdapter(getSupportFragmentManager());

        final RadioButton tab0 = (RadioButton) findViewById(R.id.tab0);
        final RadioButton tab1 = (RadioButton) findViewById(R.id.tab1);
        final RadioButton tab2 = (RadioButton) findViewById(R.id.tab2);
        // Without the flag there are only two tabs, Fav on tab0 and Comment on tab2, with tab1
        // hidden, so pager positions 0 and 1 map to tab0 and tab2.
        boolean showPublishInfo = bundle.getBoolean("KEY_L_SHOW_PUBLISH_INFO");
        if (showPublishInfo) {
            tabs.add(TabItem.build(TabType.Publish, tab0));
            tabs.add(TabItem.build(TabType.Fav, tab1));
            tabs.add(TabItem.build(TabType.Comment, tab2));
        }
        else {
            tabs.add(TabItem.build(TabType.Fav, tab0));
            tabs.add(TabItem.build(TabType.Comment, tab2));
            tab1.setVisibility(View.GONE);
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Checking the button fires its listener, which calls setCurrentItem for the
                    // page that is already current. Any exception here is swallowed.
                    tabs.get(position).button.setChecked(true);
                }
                catch (Exception e) {

                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        for (int i=0; i<tabs.size(); i++) {
            // A final copy of i is needed so each anonymous listener keeps its own tab index.
            final int index =i;
            tabs.get(i).button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        viewPager.setCurrentItem(index, true);
                    }
                }
            });
        }
    }


    InfosPagerAdapter pagerAdapter;

    /**
     * As a FragmentPagerAdapter, getItem is called only when the FragmentManager does not already
     * hold the fragment for a position.
     */
    class InfosPagerAdapter extends FragmentPagerAdapter {

        public InfosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabItem tabType = tabs.get(position);
            switch (tabType.type) {
                case Comment:
                    return PartakeInfosFragment.build(userId);
                case Fav:
                    return FavInfosFragment.build(userId);
                case Publish:
                    return PublishedInfosFragment.build(userId);
            }
            // The switch returns for every TabType; Java still requires a return after it.
            return PartakeInfosFragment.build(userId);
        }
    }

}
