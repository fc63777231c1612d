/*
 * Drives the list's contextual action mode. It adds one menu item; tapping it logs an event and
 * shows a confirmation alert whose ActionConfirmListener performs the bulk delete. Checked
 * positions are not tracked here, because DeleteSelectedRunnable reads them from the list itself.
 */
package com.valnovio.talrizo.module.download;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.util.ViewUtil;

class DownloadMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final DownloadActivity activity;
    /**
     * Kept so the deletion runnable can read checked positions and items from the list.
     */
    final ListView listView;

    DownloadMultiChoiceListener(DownloadActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add("删除");
        // Returning true lets the action mode start; returning false would cancel it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing depends on the current selection, so the menu stays as created.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The item is matched by its title text, which must equal the string added in
        // onCreateActionMode.
        if ("删除".equals(item.getTitle().toString())) {
            EventLogger.logEvent("0__251_101");
            ViewUtil.showAlert(this.activity.getBaseActivity(), "确定删除?", "删除", "取消", new ActionConfirmListener(this, mode), null);
        }
        // Any clicked item is reported as handled, even one whose title does not match.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }
}
