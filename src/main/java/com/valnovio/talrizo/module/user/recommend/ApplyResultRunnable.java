/*
 * Merges one page of recommended users into the activity's static lists and sections, then asks
 * the activity to redraw. When both sections are empty, the page replaces all state and is split
 * by type between the two sections. Otherwise the page is appended, and every new user goes to the
 * recommend section.
 */
package com.valnovio.talrizo.module.user.recommend;

import com.talrizo.core.bean.response.RecommendUserBean;

/**
 * Wraps the callback whose userIds and recommendUsers lists carry the page; the activity is
 * reached through feedsCallback.parent.activity.
 */
class ApplyResultRunnable implements Runnable {
    final UserFeedsCallback feedsCallback;

    ApplyResultRunnable(UserFeedsCallback feedsCallback) {
        this.feedsCallback = feedsCallback;
    }

    public void run() {
        // Unhides the list, which init hides while both sections are empty.
        this.feedsCallback.parent.activity.showListView();
        boolean hasUser = this.feedsCallback.parent.activity.mayKnowSection.size() > 0;
        if (!hasUser) {
            hasUser = this.feedsCallback.parent.activity.recommendSection.size() > 0;
        }
        // Neither section has users, so all four collections are cleared first and the page starts
        // fresh instead of stacking on leftovers.
        if (!hasUser) {
            this.feedsCallback.parent.activity.userIds.clear();
            this.feedsCallback.parent.activity.mRecommendUsers.clear();
            this.feedsCallback.parent.activity.mayKnowSection.clear();
            this.feedsCallback.parent.activity.recommendSection.clear();
            this.feedsCallback.parent.activity.userIds.addAll(this.feedsCallback.userIds);
            this.feedsCallback.parent.activity.mRecommendUsers.addAll(this.feedsCallback.recommendUsers);
            // The raw list elements are cast to RecommendUserBean; any other element type throws
            // ClassCastException here.
            for (Object o : this.feedsCallback.recommendUsers) {
                // type 5 users go to the "you may know" section
                if (((RecommendUserBean) o).getType() == 5) {
                    this.feedsCallback.parent.activity.mayKnowSection.add((RecommendUserBean) o);
                } else {
                    this.feedsCallback.parent.activity.recommendSection.add((RecommendUserBean) o);
                }
            }
        } else {
            // A later page is only appended, and type is not checked, so a type 5 user on this
            // page lands in the recommend section.
            this.feedsCallback.parent.activity.userIds.addAll(this.feedsCallback.userIds);
            this.feedsCallback.parent.activity.mRecommendUsers.addAll(this.feedsCallback.recommendUsers);
            for (Object o : this.feedsCallback.recommendUsers) {
                this.feedsCallback.parent.activity.recommendSection.add((RecommendUserBean) o);
            }
        }
        this.feedsCallback.parent.activity.reloadUiNow();
    }
}
