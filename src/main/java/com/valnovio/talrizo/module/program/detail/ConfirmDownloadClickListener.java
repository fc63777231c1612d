/*
 * Positive button of WifiCheckRunnable's no-Wi-Fi warning. Confirming runs the given download
 * step, which that caller builds as a QueryHdUrlRunnable.
 */
package com.valnovio.talrizo.module.program.detail;

import android.content.DialogInterface;

class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {
            final WifiCheckRunnable wifiRunnable;
            final Runnable download;
            ConfirmDownloadClickListener(WifiCheckRunnable wifiRunnable, Runnable download) {
                this.wifiRunnable = wifiRunnable;
                this.download = download;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                download.run();
            }
        }
