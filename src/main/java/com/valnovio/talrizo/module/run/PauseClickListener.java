/*
 * Pauses offline map downloading when a row's pause button is tapped: it swaps the pause button
 * for the resume button, keeps the progress bar at the city's stored percent and calls pause on
 * the adapter's OfflineMapManager. It applies the same network checks as DownloadClickListener.
 * With no network it shows a toast and stops, on WiFi it acts at once, and on any other connection
 * it first shows the confirmation dialog, whose positive button, PauseConfirmListener, does the
 * same steps.
 */
package com.valnovio.talrizo.module.run;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.ViewUtil;

class PauseClickListener implements View.OnClickListener {
	final OfflineMapAdapter adapter;
	final View resumeView;
	final ProgressBar progressBar;
	final OfflineMapCity city;

	PauseClickListener(OfflineMapAdapter offlineMapListAdapter, View resumeClick, ProgressBar progressBar, OfflineMapCity item) {
		this.adapter = offlineMapListAdapter;
		this.resumeView = resumeClick;
		this.progressBar = progressBar;
		this.city = item;
	}

	@Override
	public void onClick(View v) {
		if (!DeviceNetworkUtils.isNetworkAvailable(v.getContext())) {
			ViewUtil.showToast(v.getContext(), "请检查网络连接");
			return;
		}
		if (DeviceNetworkUtils.isWiFiConnected(v.getContext())) {
			final View clickedView = v;
			clickedView.setVisibility(View.GONE);
			resumeView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(city.getcompleteCode());
			// pause() takes no city, so it acts on the manager as a whole; a null manager skips
			// the call, but the views still change.
			if (adapter.offlineMapManager != null) {
				adapter.offlineMapManager.pause();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle("网络流量");
			builder.setMessage("地图数据会消耗较多网络流量，确定用无线网络下载？");
			builder.setPositiveButton("确定", new PauseConfirmListener(this, v));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	class PauseConfirmListener implements DialogInterface.OnClickListener {
		final PauseClickListener listener;
		final View clickedView;

		PauseConfirmListener(PauseClickListener l, View view) {
			this.listener = l;
			this.clickedView = view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// clickedView is the pause button captured when the dialog was built, so that is the
			// button hidden on confirmation.
			clickedView.setVisibility(View.GONE);
			resumeView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(city.getcompleteCode());
			if (adapter.offlineMapManager != null) {
				adapter.offlineMapManager.pause();
			}
		}
	}
}
