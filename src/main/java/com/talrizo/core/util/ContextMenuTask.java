/*
 * Builds and shows a list dialog of the given strings when run, sending row taps through
 * ContextMenuClickListener to the supplied listener. ViewUtil.showContextMenu hands it to
 * MainThreadUtil.runOnUiThread. It stores the shown dialog in ViewUtil.dialogRef and silently
 * drops any exception from building or showing it.
 */
package com.talrizo.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

class ContextMenuTask implements Runnable  {
    final Context context;
    final String[] items;

    final DialogInterface.OnClickListener listener;

    ContextMenuTask(Context context, String[] items, DialogInterface.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void run() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new ContextMenuClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            ViewUtil.dialogRef = new WeakReference(dialog);

        } catch (Exception e) {

        }
    }
}
