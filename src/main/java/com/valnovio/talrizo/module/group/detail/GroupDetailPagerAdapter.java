package com.valnovio.talrizo.module.group.detail;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrizo.core.ui.adapter.RefreshFragmentPagerAdapter;
import com.talrizo.core.util.BundleBuilder;

/**
 * The two pages of a group: page 0 lists all its topics, page 1 the elite ones, in the order of the
 * tabs of GroupDetailActivity.
 */
class GroupDetailPagerAdapter extends RefreshFragmentPagerAdapter {
    final GroupDetailActivity activity;

    GroupDetailPagerAdapter(Context context, GroupDetailActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new GroupDetailTopicListFragment();
        fragment.setArguments(BundleBuilder.create().putLong(GroupDetailTopicListFragment.KEY_L_GROUP_ID, activity.group.getId())
                .putBoolean(GroupDetailTopicListFragment.KEY_B_IS_ELITE, position == 1).build());
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
