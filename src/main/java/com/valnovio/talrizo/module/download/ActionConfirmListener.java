/*
 * Runs the bulk delete once the user confirms the action-mode alert. A storage permission check
 * runs first, and DeleteSelectedRunnable does the removal if it passes.
 */
package com.valnovio.talrizo.module.download;

import android.content.DialogInterface;
import android.view.ActionMode;

import com.talrizo.core.util.PermissionUtil;

class ActionConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Both fields are read later by DeleteSelectedRunnable: outer supplies the list and activity,
     * and mode is finished after deletion.
     */
    final DownloadMultiChoiceListener outer;
    final ActionMode mode;

    ActionConfirmListener(DownloadMultiChoiceListener outer, ActionMode actionMode) {
        this.outer = outer;
        this.mode = actionMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtil.checkPermissionStoreage(this.outer.activity.getBaseActivity(), new DeleteSelectedRunnable(this), null);
    }
}
