package com.valnovio.talrizo.module.run;

import android.content.DialogInterface;
import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapManager;

/**
 * Positive button of the dialog that HeaderPauseClickListener shows off Wi-Fi. It hides the clicked
 * button, shows resume and the bar at the current percent, then pauses the manager.
 */
class PauseConfirmListener implements DialogInterface.OnClickListener {
    final View view;
    final HeaderPauseClickListener outer;

    PauseConfirmListener(HeaderPauseClickListener pauseClickListener, View view) {
        this.outer = pauseClickListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        view.setVisibility(View.GONE);
        outer.resumeButton.setVisibility(View.VISIBLE);
        outer.bar.setVisibility(View.VISIBLE);
        outer.bar.setProgress(outer.city.getcompleteCode());
        OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
        if (amapManager != null) {
            amapManager.pause();
        }
    }
}
