/*
 * Download step reached once the storage permission and Wi-Fi checks pass. It asks VideoManager
 * for the video's HD URL by video id and lets HdUrlCallback start the download.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.business.video.VideoManager;

class QueryHdUrlRunnable implements Runnable {
            final WifiCheckRunnable wifiRunnable;
            QueryHdUrlRunnable(WifiCheckRunnable wifiRunnable) {
                this.wifiRunnable = wifiRunnable;
            }
            @Override
            public void run() {
                VideoManager.getInstance().queryVideoHdUrl(wifiRunnable.storageListener.downloadRunnable.detailActivity.getContext(), wifiRunnable.storageListener.downloadRunnable.video.getId(), new HdUrlCallback(QueryHdUrlRunnable.this));
            }
        }
