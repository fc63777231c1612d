/*
 * Holds the feed list for the photo pager. setFeeds replaces it, addFeeds appends a further page,
 * getLastFeedId gives the id the next page can follow, and indexOf maps a feed id to its page.
 */
package com.valnovio.talrizo.module.feed.list;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talrizo.core.bean.FeedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of FeedPhotosActivity: one FeedPhotoFragment per feed, in list order.
 */
class FeedPhotosAdapter extends FragmentStatePagerAdapter {
    final List<FeedBean> feeds = new ArrayList<>();

    FeedPhotosAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    void setFeeds(List<FeedBean> list) {
        feeds.clear();
        // A null list leaves the adapter empty.
        addFeeds(list);
    }

    void addFeeds(List<FeedBean> list) {
        if (list != null) {
            feeds.addAll(list);
        }
    }

    FeedBean getFeed(int position) {
        // An out-of-range position gives null instead of throwing, unlike getItem.
        return position >= 0 && position < feeds.size() ? feeds.get(position) : null;
    }

    /**
     * 0 when no feed is held.
     */
    long getLastFeedId() {
        return feeds.size() > 0 ? feeds.get(feeds.size() - 1).getId() : 0;
    }

    /**
     * -1 when no held feed has the id.
     */
    int indexOf(long feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getId() == feedId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the feed id is passed; the page fragment gets everything else from that id.
        return FeedPhotoFragment.build(feeds.get(position).getId());
    }

    @Override
    public int getCount() {
        return feeds.size();
    }
}
