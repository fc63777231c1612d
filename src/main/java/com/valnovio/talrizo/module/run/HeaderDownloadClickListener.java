/*
 * Starts the offline map download of one city when the download button in its row is clicked.
 * Without any network it only shows a toast. On Wi-Fi it swaps the clicked button for the pause
 * button, shows the progress bar at the city's completeCode and asks the shared
 * OfflineMapDataManager's AMap manager to download the city by name. On any other network a dialog
 * asks first, and its confirm button hands this listener and the clicked view to
 * DownloadConfirmListener.
 */
package com.valnovio.talrizo.module.run;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.DeviceNetworkUtils;

class HeaderDownloadClickListener implements View.OnClickListener{
    final View pauseButton;
    final ProgressBar bar;
    final OfflineMapCity city;

    HeaderDownloadClickListener(OfflineMapAllFragment offlineMapAllFragment, View pauseButton, ProgressBar bar, OfflineMapCity city) {
        this.pauseButton = pauseButton;
        this.bar = bar;
        this.city = city;
    }

    @Override
    public void onClick(final View view) {
        if (!DeviceNetworkUtils.isNetworkAvailable(view.getContext())) {
            ViewUtil.showToast(view.getContext(), "请检查网络连接");
            return;
        }

        if (DeviceNetworkUtils.isWiFiConnected(view.getContext())) {
            view.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            bar.setVisibility(View.VISIBLE);
            // The bar starts at the progress AMap reports for the city, not at zero.
            bar.setProgress(city.getcompleteCode());
            OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
            // getManager is null before OfflineMapDataManager.init or after release; then only the
            // views change and no download starts.
            if (amapManager != null) {
                try {
                    amapManager.downloadByCityName(city.getCity());
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("网络流量");
            builder.setMessage("地图数据会消耗较多网络流量，确定用无线网络下载？");
            builder.setPositiveButton("确定", new DownloadConfirmListener(this, view));
            // Cancel only closes the dialog; the buttons and the bar stay as they were.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.create().show();
        }
    }
}
