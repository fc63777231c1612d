/*
 * Applies the outcome of one load-more step to its LoadMoreController on the UI thread, updating
 * the shared flags and the footer view together.
 */
package com.talrizo.core.util;

import android.view.View;

class FinishLoadMoreTask implements Runnable {

    final LoadMoreFinisher finisher;
    final boolean success;
    final boolean hasMore;

    FinishLoadMoreTask(LoadMoreFinisher finisher, boolean success, boolean hasMore) {
        this.finisher = finisher;
        this.success = success;
        this.hasMore = hasMore;
    }

    @Override
    public void run() {
        // Saves the item count after this load; onScrolled later treats a smaller count as a
        // shrunk list and loads again.
        if (finisher.recyclerView.getAdapter() != null) {
            finisher.controller.lastItemCount = finisher.recyclerView.getAdapter().getItemCount();
        }
        // Both flags are cleared before the branch, so a success also lifts an earlier failure.
        finisher.controller.isLoading = false;
        finisher.controller.loadFailed = false;
        if (success) {
            finisher.controller.hasMore = hasMore;
            if (!finisher.controller.hasMore) {
                if (finisher.footerView.getVisibility() != View.GONE) {
                    finisher.footerView.setVisibility(View.GONE);
                }
            }
        } else {
            // Stop loading on scroll; tapping the footer retries
            finisher.footerView.findViewById(com.talrizo.core.R.id.more_progress).setVisibility(View.GONE);
            finisher.controller.loadFailed = true;
        }
    }
}
