/*
 * Forwards a tap on a row of the context-menu dialog to the task's listener, ignoring indices
 * outside the task's item array and doing nothing when no listener was given.
 */
package com.talrizo.core.util;

import android.content.DialogInterface;

class ContextMenuClickListener implements DialogInterface.OnClickListener {
    final ContextMenuTask task;

    ContextMenuClickListener(ContextMenuTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 0 || which >= task.items.length) return;
        if (this.task.listener != null) this.task.listener.onClick(dialog, which);
    }
}
