/*
 * Pauses offline map downloading when the pause button in a city's row is clicked, with the same
 * network checks as HeaderDownloadClickListener. Without any network it only shows a toast. On
 * Wi-Fi it swaps the clicked button for the resume button, keeps the progress bar visible at the
 * city's completeCode and calls pause on the shared AMap manager. On any other network a dialog
 * waits for confirmation, and its confirm button hands this listener and the clicked view to
 * PauseConfirmListener.
 */
package com.valnovio.talrizo.module.run;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.DeviceNetworkUtils;

class HeaderPauseClickListener implements View.OnClickListener {
    final View resumeButton;
    final ProgressBar bar;
    final OfflineMapCity city;
    HeaderPauseClickListener(OfflineMapAllFragment offlineMapAllFragment, View resumeButton, ProgressBar bar, OfflineMapCity city) {
        this.resumeButton = resumeButton;
        this.bar = bar;
        this.city = city;
    }

    @Override
    public void onClick(final View view) {
        if(!DeviceNetworkUtils.isNetworkAvailable(view.getContext())) {
            ViewUtil.showToast(view.getContext(), "请检查网络连接");
            return;
        }

        if (DeviceNetworkUtils.isWiFiConnected(view.getContext())) {
            view.setVisibility(View.GONE);
            resumeButton.setVisibility(View.VISIBLE);
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(city.getcompleteCode());

            OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
            // The manager is null before OfflineMapDataManager.init or after release; then only
            // the views change.
            if (amapManager != null) {
                amapManager.pause();
            }
        } else  {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("网络流量");
            builder.setMessage("地图数据会消耗较多网络流量，确定用无线网络下载？");
            builder.setPositiveButton("确定", new PauseConfirmListener(this, view));
            // Cancel only closes the dialog; nothing else changes.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.create().show();
        }

    }
}
