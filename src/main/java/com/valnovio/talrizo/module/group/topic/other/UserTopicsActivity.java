/*
 * Shows another user's topics on two swipeable pages, built by PartakedTopicFragment and
 * PublishedTopicFragment from the user id that init reads. A ViewPager and a pair of radio buttons
 * are kept in step: selecting a page checks its radio button, and checking a radio button scrolls
 * the pager to the matching page. The activity closes itself when no user id is supplied or the id
 * is the current user's.
 */
package com.valnovio.talrizo.module.group.topic.other;

import android.os.Bundle;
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

public class UserTopicsActivity extends BaseActivity {


    /**
     * Page 0 is built by PartakedTopicFragment and every other index by PublishedTopicFragment;
     * getCount fixes the pages at two, so only indexes 0 and 1 are requested.
     */
    class TopicsPagerAdapter extends FragmentPagerAdapter {

        public TopicsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // userId is read from the enclosing activity when the page is built, so init must set
            // it before the adapter is attached to the pager.
            return position == 0 ? PartakedTopicFragment.build(userId) : PublishedTopicFragment.build(userId);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    TopicsPagerAdapter adapter;
    /**
     * Holds -1 when no id was supplied, and init finishes the activity in that case.
     */
    long userId;

    @Override
    protected void init(Bundle savedInstanceState) {
        userId = savedInstanceState.getLong("KEY_L_USER_ID", -1L);
        // Only other users' topics are shown here
        if (userId == -1 || userId == ContextManager.getInstance().getCurrentUser().getId()) {
            finish();
            return;
        }
        setContentView(R.layout.user_topics);
        adapter = new TopicsPagerAdapter(getSupportFragmentManager());

        // The array order matches the page indexes: tab0 is page 0 and tab1 is page 1.
        final RadioButton tabs[] = {(RadioButton) findViewById(R.id.tab0), (RadioButton) findViewById(R.id.tab1)};
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // Checking the tab fires its own listener, which asks for the page that is
                    // already showing, so the two listeners do not keep triggering each other.
                    tabs[i].setChecked(true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        for (int i=0; i<tabs.length; i++) {
            // The loop variable is copied into a final local so that each anonymous listener
            // captures its own page index.
            final int tab = i;

            tabs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only the newly checked button moves the pager; the button being unchecked
                    // arrives with b false and is ignored.
                    if (b) {
                        pager.setCurrentItem(tab, true);
                    }
                }
            });
        }


    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

}
