/*
 * Runs once storage permission is granted and decides whether the download may start at once. On
 * Wi-Fi the HD URL query runs directly. Otherwise a warning alert asks first, and only its
 * positive button starts the query, through ConfirmDownloadClickListener.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.util.DeviceNetworkUtils;
import com.valnovio.talrizo.util.ViewUtil;

class WifiCheckRunnable implements Runnable {
            final StoragePermissionClickListener storageListener;
            WifiCheckRunnable(StoragePermissionClickListener storageListener) {
                this.storageListener = storageListener;
            }

            @Override
            public void run() {
                // Built before the check so both branches run the same step.
                final Runnable download = new QueryHdUrlRunnable(WifiCheckRunnable.this);
                if (!DeviceNetworkUtils.isWiFiConnected(storageListener.downloadRunnable.detailActivity.getHostInterface().getContext())) {
                    ViewUtil.showAlert(storageListener.downloadRunnable.detailActivity.getHostInterface(), "当前wifi不可用，确定要下载吗？", "确定下载", "取消下载", new ConfirmDownloadClickListener(this, download), null);
                } else {
                    download.run();
                }
            }
        }
