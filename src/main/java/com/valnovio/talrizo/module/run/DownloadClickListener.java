/*
 * Starts an offline map download for one city when a row's download, resume or update button is
 * tapped, through the adapter's OfflineMapManager. With no network it only shows a toast. On WiFi
 * it acts at once: it hides the tapped button, shows the pause button and progress bar, and calls
 * downloadByCityName. On any other connection it first shows a confirmation dialog, and only its
 * positive button, DownloadConfirmListener, repeats those steps. The manager is read from the
 * adapter at click time, so a tap before setOfflineMapManager changes the views but starts
 * nothing.
 */
package com.valnovio.talrizo.module.run;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.ViewUtil;

class DownloadClickListener implements View.OnClickListener {
	final OfflineMapAdapter adapter;
	final View pauseView;
	final ProgressBar progressBar;
	final OfflineMapCity city;

	DownloadClickListener(OfflineMapAdapter offlineMapListAdapter, View pauseClick, ProgressBar progressBar, OfflineMapCity cityItem) {
		this.adapter = offlineMapListAdapter;
		this.pauseView = pauseClick;
		this.progressBar = progressBar;
		this.city = cityItem;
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
			pauseView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			// Seeds the bar from the city's stored completion percent, so a resumed download shows
			// where it stopped instead of zero.
			progressBar.setProgress(city.getcompleteCode());
			try {
				if (adapter.offlineMapManager != null) {
					adapter.offlineMapManager.downloadByCityName(city.getCity());
				}
			} catch (AMapException e) {
				e.printStackTrace();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle("网络流量");
			builder.setMessage("地图数据会消耗较多网络流量，确定用无线网络下载？");
			builder.setPositiveButton("确定", new DownloadConfirmListener(this, v));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}

	/**
	 * Runs only when the user confirms; the negative button's listener is empty, so cancelling
	 * leaves the row unchanged.
	 */
	class DownloadConfirmListener implements DialogInterface.OnClickListener {
		final DownloadClickListener listener;
		final View clickedView;

		DownloadConfirmListener(DownloadClickListener l, View view) {
			this.listener = l;
			this.clickedView = view;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// clickedView is the button captured when the dialog was built, so the button that was
			// tapped is the one hidden.
			clickedView.setVisibility(View.GONE);
			pauseView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(city.getcompleteCode());
			try {
				if (adapter.offlineMapManager != null) {
					adapter.offlineMapManager.downloadByCityName(city.getCity());
				}
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
	}
}
