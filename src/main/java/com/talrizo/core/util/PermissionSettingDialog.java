/*
 * Runnable that showPermissionSetting posts to the UI thread to show an alert with the given
 * message. The confirm button opens the app's settings through PositiveClickListener, which reads
 * host and tag back from this object; the cancel button only closes the dialog.
 */
package com.talrizo.core.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrizo.core.app.ControllerHost;

class PermissionSettingDialog implements Runnable {
    final ControllerHost host;
    final String message;
    final String tag;

    PermissionSettingDialog(ControllerHost host, String message, String tag) {
        this.host = host;
        this.message = message;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
            builder.setMessage(this.message);
            builder.setPositiveButton("确定", new PositiveClickListener(this));
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            // Any exception while building or showing the dialog is swallowed, so the dialog
            // simply does not appear.
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
