/*
 * Carries the controller, list and footer of one load step to the loader and, when the loader
 * reports back from any thread, moves the result onto the UI thread as a FinishLoadMoreTask.
 */
package com.talrizo.core.util;

import android.view.View;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;

class LoadMoreFinisher implements LoadMoreUtil.LoadMoreCallback {

    final LoadMoreUtil.LoadMoreController controller;

    final RecyclerView recyclerView;

    final View footerView;

    LoadMoreFinisher(LoadMoreUtil.LoadMoreController controller, RecyclerView recyclerView, View footerView) {
        this.controller = controller;
        this.recyclerView = recyclerView;
        this.footerView = footerView;
    }

    @Override
    public void setLoadMoreFinished(boolean success, boolean hasMore) {
        MainThreadUtil.runOnUiThread(new FinishLoadMoreTask(this, success, hasMore));
    }
}
