/*
 * Shows two pages in a pager and keeps them in step with a pair of radio-button tabs in both
 * directions: choosing a page checks its tab and logs an event, and checking a tab scrolls the
 * pager to that page. On the second page, back presses go first to the videos fragment.
 */
package com.valnovio.talrizo.module.train.all;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.train.library.VideosAllFragment;

public class ProgramAndVideosAllActivity extends BaseActivityPh {
    ProgramsAllFragment programPage;
    /**
     * Read by onBackPressed when the pager is on page 1.
     */
    VideosAllFragment videosPage;

    @Override
    protected void reloadUi(com.talrizo.core.app.ModelNotifier player) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.program_and_videos_all);

        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);

        // A button's array index is the page position it stands for, so tab0 maps to page 0 and
        // tab1 to page 1.
        final RadioButton[] btns = new RadioButton[]{(RadioButton) findViewById(R.id.tab0), (RadioButton) findViewById(R.id.tab1)};

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(!btns[position].isChecked()) {
                    btns[position].setChecked(true);
                }
                trackTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        for(int i = 0; i < btns.length; i++) {
            // Copy of the loop counter so each anonymous listener keeps its own page index.
            final int index = i;
            btns[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uncheck events are ignored, so only the button being checked moves the
                    // pager.
                    if(isChecked) {
                        pager.setCurrentItem(index, true);
                    }
                }
            });
        }

        ProgramAndVideosPagerAdapter adapter = new ProgramAndVideosPagerAdapter(this, getSupportFragmentManager());

        pager.setAdapter(adapter);

        // With the flag true the pager opens on page 1; otherwise it stays on page 0.
        if(savedInstanceState.getBoolean("KEY_B_SHOW_VIDEOS", false)) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;
        // Any exception here leaves consumed false, so the default back handling still runs.
        try {
            // the videos page may handle the back press itself
            ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            if(pager.getCurrentItem() == 1) {
                if(videosPage.handleBackClicked()){
                    consumed = true;
                }
            }
        } catch (Exception e) {
        }
        if(!consumed) {
            super.onBackPressed();
        }
    }

    final void trackTabSelected(int i) {
        // Positions other than 0 and 1 log nothing.
        switch (i) {
            case 0:
                EventLogger.logEvent("0__251_111");
                break;
            case 1:
                EventLogger.logEvent("0__251_112");
                break;

        }
    }

}
