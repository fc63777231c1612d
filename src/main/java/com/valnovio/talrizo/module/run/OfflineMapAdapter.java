/*
 * Binds a pinned-header list of provinces and their offline map cities, and drives each row's
 * buttons from the city's download state. allItems holds every section with its cities and is the
 * source for name lookups, while sections holds what is displayed. Collapsing a header nulls its
 * visible items, and expanding points them back at the matching allItems list. The status methods
 * find a city by name, change it in place, and refresh on the main thread only when the city is
 * shown. Row buttons get DownloadClickListener and PauseClickListener, which read the
 * offlineMapManager set through setOfflineMapManager.
 */
package com.valnovio.talrizo.module.run;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.ItemViewHolder;
import com.talrizo.core.ui.listview.pinnedheader.SectionItem;
import com.talrizo.core.ui.listview.pinnedheader.ViewHolderSectionAdapter;
import com.valnovio.talrizo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pinned-header city list. allItems holds the full data, used for lookups and for restoring
 * collapsed sections. sections holds what is shown.
 */
public class OfflineMapAdapter extends ViewHolderSectionAdapter<ItemViewHolder, ItemViewHolder> {
	protected List<SectionItem> allItems = new ArrayList<SectionItem>();
	protected OfflineMapManager offlineMapManager;

	/**
	 * Checks only displayed sections; a collapsed section has null items, so its cities count as
	 * hidden and no refresh is posted.
	 */
	private boolean containsCity(OfflineMapCity city) {
		int length = sections.size();
		for (int i = 0; i < length; i++) {
			SectionItem item = sections.get(i);
			if (item.getItems() != null && item.getItems().size() > 0 && item.getItems().contains(city)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search over allItems that returns the first city whose name equals the given one, or
	 * null; every section in allItems must have a non-null item list.
	 */
	private OfflineMapCity findCity(final String name) {
		int allSize = allItems.size();
		for (int h = 0; h < allSize; h++) {
			SectionItem tempItem = allItems.get(h);
			int tempSize = tempItem.getItems().size();
			for (int j = 0; j < tempSize; j++) {
				OfflineMapCity tempCity = (OfflineMapCity) tempItem.getItems().get(j);
				if (tempCity.getCity().equals(name))
					return tempCity;
			}
		}
		return null;
	}

	public List getAllItems() {
		return this.allItems;
	}

	@Override
	public void onHeaderBindViewHolder(ItemViewHolder holder, final int sectionItemPosition, boolean isPressed) {
		TextView provinceView = (TextView) holder.findViewById(R.id.province);
		ImageView downOrUpImg = (ImageView) holder.findViewById(R.id.indicator_img);
		final SectionItem section = sections.get(sectionItemPosition);
		provinceView.setText(section.getTitle());
		// 类型8表示已收起
		if (section.getType() == 8)
			downOrUpImg.setImageResource(R.drawable.common_indicator_dark_down);
		else
			downOrUpImg.setImageResource(R.drawable.common_indicator_dark_up);
		holder.findViewById(R.id.provinceContainer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggling flips the type and either nulls or restores the items, then redraws;
				// the arrow icon is picked from the new type on the next bind.
				if (section.getType() == 8) {
					section.setType(0);
					restoreItemsByTitle(section);
				} else {
					section.setType(8);
					section.setItems(null);
				}
				notifyDataSetChanged();
			}
		});
	}

	// 根据TITTLE将全部城市放入
	private void restoreItemsByTitle(SectionItem section) {
		int allSize = allItems.size();
		for (int h = 0; h < allSize; h++) {
			SectionItem tempItem = allItems.get(h);
			if (section.getTitle().equals(tempItem.getTitle())) {
				// If no allItems section has the same title, the items stay null and the section
				// shows no rows even though it is expanded.
				section.setItems(tempItem.getItems());
				break;
			}
		}
	}

	@Override
	public ItemViewHolder onHeaderCreateViewHolder(ViewGroup parent, int itemViewType) {
		return new ItemViewHolder(parent, R.layout.offline_map_section);
	}

	@Override
	public void onItemBindViewHolder(ItemViewHolder holder, int sectionItemPosition, int childItemPosition) {
		final SectionItem sectionItem = sections.get(sectionItemPosition);
		// Rows of a collapsed section are hidden instead of bound, since their items are null.
		if (sectionItem.getType() == 8) {
			holder.itemView.setVisibility(View.GONE);
			return;
		}

		holder.itemView.setVisibility(View.VISIBLE);
		final OfflineMapCity cityItem = (OfflineMapCity) sectionItem.getItems().get(childItemPosition);
		TextView cityTextView = (TextView) holder.findViewById(R.id.city);
		TextView mapSizeTextView = (TextView) holder.findViewById(R.id.mapSize);
		final View downloadViewthis = holder.findViewById(R.id.downloadBtn);
		final View resumeViewthis = holder.findViewById(R.id.resumeBtn);
		final View pauseViewthis = holder.findViewById(R.id.pauseBtn);
		final View unzipViewthis = holder.findViewById(R.id.unzipBtn);
		final View doneViewthis = holder.findViewById(R.id.doneBtn);
		final View updateViewthis = holder.findViewById(R.id.updateBtn);
		final ProgressBar progressBarthis = (ProgressBar) holder.findViewById(R.id.downloadProgress);

		cityTextView.setText(cityItem.getCity());
		// Divides the byte size by 1048576 to get megabytes: 5242880 gives 5.00, shown as
		// "5.00MB".
		float kbOfMap = cityItem.getSize() / 1048576.0F;
		DecimalFormat fnum = new DecimalFormat("0.00");
		String showText = fnum.format(kbOfMap);
		mapSizeTextView.setText(showText + "MB");
		// Every button and the bar are hidden first, so a recycled row keeps nothing from its
		// previous city; the switch then shows only the views for the current state.
		progressBarthis.setVisibility(View.GONE);
		downloadViewthis.setVisibility(View.GONE);
		resumeViewthis.setVisibility(View.GONE);
		pauseViewthis.setVisibility(View.GONE);
		unzipViewthis.setVisibility(View.GONE);
		doneViewthis.setVisibility(View.GONE);
		updateViewthis.setVisibility(View.GONE);
		switch (cityItem.getState()) {
		case 4:
			doneViewthis.setVisibility(View.VISIBLE);
			break;
		case 0:
			pauseViewthis.setVisibility(View.VISIBLE);
			progressBarthis.setVisibility(View.VISIBLE);
			progressBarthis.setProgress(cityItem.getcompleteCode());
			// Downloaded size is the total scaled by the percent: 5.00MB at 40 gives
			// "2.00/5.00MB".
			mapSizeTextView
					.setText(fnum.format(kbOfMap * cityItem.getcompleteCode() / 100.0F) + "/" + showText + "MB");
			break;
		case 3:
			resumeViewthis.setVisibility(View.VISIBLE);
			progressBarthis.setVisibility(View.VISIBLE);
			progressBarthis.setProgress(cityItem.getcompleteCode());
			float kbShouldShow = kbOfMap * cityItem.getcompleteCode() / 100.0F;
			mapSizeTextView.setText(new DecimalFormat("0.00").format(kbShouldShow) + "/" + showText + "MB");
			break;
		case 2:
			pauseViewthis.setVisibility(View.VISIBLE);
			break;
		case 1:
			unzipViewthis.setVisibility(View.VISIBLE);
			progressBarthis.setVisibility(View.VISIBLE);
			progressBarthis.setProgress(cityItem.getcompleteCode());
			break;
		case 5:
			downloadViewthis.setVisibility(View.VISIBLE);
			break;
		case 7:
			updateViewthis.setVisibility(View.VISIBLE);
			break;
		// Any state without its own case, such as 6 set by markCityFailed, shows the download
		// button, so the row can be started again.
		default:
			downloadViewthis.setVisibility(View.VISIBLE);
			break;
		}
		// One download listener serves the download, resume and update buttons; a new pair of
		// listeners is made on every bind, so they always hold this row's current views and city.
		View.OnClickListener downLoadListener = new DownloadClickListener(this, pauseViewthis, progressBarthis, cityItem);
		downloadViewthis.setOnClickListener(downLoadListener);
		resumeViewthis.setOnClickListener(downLoadListener);
		updateViewthis.setOnClickListener(downLoadListener);

		View.OnClickListener pauseClickListener = new PauseClickListener(this, resumeViewthis, progressBarthis, cityItem);

		pauseViewthis.setOnClickListener(pauseClickListener);
	}

	@Override
	public ItemViewHolder onItemCreateViewHolder(ViewGroup parent, int sectionItemType, int childItemType) {
		return new ItemViewHolder(parent, R.layout.offline_map_item);
	}

	public void setCityUpdated(boolean flag, String cityName) {
		if (flag) {
			OfflineMapCity city = findCity(cityName);
			if (city != null) {
				// State 7 makes the row show its update button on the next bind.
				city.setState(7);
				if (containsCity(city))
					refreshOnUiThread();
			}
		}
	}

	public void updateCityProgress(int status, int percent, String cityName) {
		OfflineMapCity city = findCity(cityName);

		if (city != null) {
			// Updates the city object in place; nothing changes when the name is not in allItems.
			city.setState(status);
			city.setCompleteCode(percent);
			if (containsCity(city))
				refreshOnUiThread();
		}

	}

	public void setAllItems(List allItems, List items) {
		this.allItems = allItems;
		this.sections = items;
	}

	public void removeCity(boolean flag, String cityName) {
		if (flag) {
			int allSize = allItems.size();
			SectionItem section = null;
			OfflineMapCity cityToRemove = null;
			// Stops at the first section holding the city; if the removal empties that section, it
			// is dropped from allItems too.
			for (int h = 0; h < allSize; h++) {
				SectionItem tempItem = allItems.get(h);
				int tempSize = tempItem.getItems().size();
				for (int j = 0; j < tempSize; j++) {
					OfflineMapCity tempCity = (OfflineMapCity) tempItem.getItems().get(j);
					if (tempCity.getCity().equals(cityName)) {
						cityToRemove = tempCity;
						break;
					}
				}
				if (cityToRemove == null)
					continue;
				tempItem.getItems().remove(cityToRemove);
				if (tempItem.getItems().size() <= 0)
					section = tempItem;
				break;
			}
			if (section != null)
				allItems.remove(section);
			section = null;
			int length = sections.size();
			// Removes the city from each displayed list that still holds it; if that list is the
			// same one already edited in allItems, contains is already false. Only the last
			// emptied section found here is removed.
			for (int i = 0; i < length; i++) {
				SectionItem item = sections.get(i);
				if (item.getItems() != null && item.getItems().contains(cityToRemove)) {
					item.getItems().remove(cityToRemove);
					if (item.getItems().size() <= 0)
						section = item;
				}
			}
			if (section != null) {
				sections.remove(section);
				section = null;
			}

			// Refreshes only when the city was found.
			if (cityToRemove != null)
				refreshOnUiThread();
		}
	}

	private void refreshOnUiThread() {
		// Posting lets the status methods be called from any thread while the redraw itself runs
		// on the UI thread.
		MainThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void markCityFailed(boolean error, String cityCode, String cityName) {
		if (error) {
			OfflineMapCity city = findCity(cityName);

			if (city != null) {
				city.setState(6);
				if (containsCity(city))
					refreshOnUiThread();
			}
		}
	}

	public void setOfflineMapManager(OfflineMapManager manager) {
		this.offlineMapManager = manager;
	}

}
