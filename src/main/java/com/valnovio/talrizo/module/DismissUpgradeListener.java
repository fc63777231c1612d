/*
 * Re-shows a dismissed upgrade dialog after a delay, but only when it was forced, by posting a
 * ShowUpgradeRunnable that reads back this listener's context, title, content and flag.
 */
package com.valnovio.talrizo.module;

import android.content.Context;
import android.content.DialogInterface;

import com.talrizo.core.thread.MainThreadUtil;

class DismissUpgradeListener implements DialogInterface.OnDismissListener {
    /**
     * These fields are package-visible so that ShowUpgradeRunnable can read them when the post
     * fires.
     */
    final boolean force;
    final Context context;
    final String title;
    final String content;

    DismissUpgradeListener(boolean force, Context context, String title, String content) {
        this.force = force;
        this.context = context;
        this.title = title;
        this.content = content;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // A forced upgrade is shown again shortly after being dismissed
        if (this.force) {
            MainThreadUtil.post(new ShowUpgradeRunnable(this), 1000L);
        }
    }
}
