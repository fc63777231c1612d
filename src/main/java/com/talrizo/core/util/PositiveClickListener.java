/*
 * Confirm-button listener for PermissionSettingDialog that opens the app's system settings for the
 * dialog's host, passing along its tag.
 */
package com.talrizo.core.util;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final PermissionSettingDialog owner;

    PositiveClickListener(PermissionSettingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PermissionUtil.startPermissionSetting(owner.host, owner.tag);
    }
}
