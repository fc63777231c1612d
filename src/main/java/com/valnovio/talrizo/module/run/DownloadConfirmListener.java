package com.valnovio.talrizo.module.run;

import android.content.DialogInterface;
import android.view.View;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapManager;

/**
 * Positive button of the data-usage dialog. It does the same button swap and download start that
 * HeaderDownloadClickListener does directly on Wi-Fi; view is the button that was clicked.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
    
    final View view;
    final HeaderDownloadClickListener outer;
    DownloadConfirmListener(HeaderDownloadClickListener downloadClickListener, View view) {
        this.outer = downloadClickListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        view.setVisibility(View.GONE);
        outer.pauseButton.setVisibility(View.VISIBLE);
        outer.bar.setVisibility(View.VISIBLE);
        outer.bar.setProgress(outer.city.getcompleteCode());
        OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
        if (amapManager != null) {
            try {
                amapManager.downloadByCityName(outer.city.getCity());
            } catch (AMapException e) {
                // A failed start is only logged; the buttons stay switched to the downloading
                // look.
                e.printStackTrace();
            }
        }
    }
}
