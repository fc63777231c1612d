/*
 * Runs when the storage permission check started by StoragePermissionClickListener is denied. It
 * sends the user to the permission settings prompt with a message that the feature cannot work
 * without storage access.
 */
package com.valnovio.talrizo.module.program.detail;

import android.Manifest;

import com.talrizo.core.util.PermissionUtil;

class PermissionDeniedRunnable implements Runnable {
            final StoragePermissionClickListener storageListener;
            PermissionDeniedRunnable(StoragePermissionClickListener storageListener) {
                this.storageListener = storageListener;
            }
            @Override
            public void run() {
                PermissionUtil.showPermissionSetting(storageListener.downloadRunnable.detailActivity.getHostInterface(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
            }
        }
