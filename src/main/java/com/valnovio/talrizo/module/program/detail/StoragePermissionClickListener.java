/*
 * Positive button of the VIP download confirmation. It asks PermissionUtil for storage permission,
 * continuing with WifiCheckRunnable when granted and PermissionDeniedRunnable otherwise. Both
 * receive this listener so they can reach the activity and video through it.
 */
package com.valnovio.talrizo.module.program.detail;

import android.content.DialogInterface;

import com.talrizo.core.util.PermissionUtil;

class StoragePermissionClickListener implements  DialogInterface.OnClickListener {
        final DownloadClickRunnable downloadRunnable;
        StoragePermissionClickListener(DownloadClickRunnable downloadRunnable){
            this.downloadRunnable = downloadRunnable;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
           PermissionUtil.checkPermissionStoreage(downloadRunnable.detailActivity.getHostInterface(), new WifiCheckRunnable(StoragePermissionClickListener.this), new PermissionDeniedRunnable(StoragePermissionClickListener.this));
        }
    }
