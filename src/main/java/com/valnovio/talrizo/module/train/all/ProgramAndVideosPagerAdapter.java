package com.valnovio.talrizo.module.train.all;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valnovio.talrizo.module.train.library.VideosAllFragment;

/**
 * The two pages of ProgramAndVideosAllActivity, in tab order: all programs, then all videos. Each
 * page it makes is handed to the activity, which asks the videos page about the back key.
 */
class ProgramAndVideosPagerAdapter extends FragmentPagerAdapter {

    final ProgramAndVideosAllActivity activity;

    ProgramAndVideosPagerAdapter(ProgramAndVideosAllActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return activity.programPage = new ProgramsAllFragment();
        }
        return activity.videosPage = new VideosAllFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
