/*
 * Hosts two tabbed pages of offline map data, an all-cities fragment and a downloaded fragment,
 * both registered as listeners on the OfflineMapDataManager singleton, which the activity
 * refreshes and clears in onDestroy. A ViewPager shows the pages, and two radio buttons mirror its
 * position in both directions. On resume, if LocationBusinessManager has no location, the activity
 * shows a loading indicator, goes through the location permission check and asks for a single fix.
 * The callback stores and saves that fix and then refreshes the data manager.
 */
package com.valnovio.talrizo.module.run;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.location.LocationManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OfflineMapActivity extends BaseActivityPh {

	List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_run_offline_map_data);

		// Refreshes only when no current city name is known yet; otherwise the data already held
		// by the singleton is reused.
		if (TextUtils.isEmpty(OfflineMapDataManager.getInstance().getCurrentCityName())) {
			OfflineMapDataManager.getInstance().refresh();
		}

		// 配置fragment
		final OfflineMapAllFragment offlineMapAllFragment = new OfflineMapAllFragment();
		final OfflineMapDownloadFragment offlineMapDownloadFragment = new OfflineMapDownloadFragment();
		// List order fixes page order: index 0 is all cities and index 1 is downloaded, matching
		// the radioButtons array below.
		fragments.add(offlineMapAllFragment);
		fragments.add(offlineMapDownloadFragment);

		// 设置到管理器
		OfflineMapDataManager.getInstance().addListener(offlineMapAllFragment);
		OfflineMapDataManager.getInstance().addListener(offlineMapDownloadFragment);

		// 配置有两个tab的viewpager
		OfflinePagerAdapter offlinePagerAdapter = new OfflinePagerAdapter(getSupportFragmentManager(), fragments);
		final ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(offlinePagerAdapter);

		final View tabContainer = findViewById(R.id.tabContainer);
		final RadioButton[] radioButtons = new RadioButton[] { (RadioButton)tabContainer.findViewById(R.id.tabAll),
				(RadioButton)tabContainer.findViewById(R.id.tabDownloaded) };

		// Each listener captures its own copy of the index; checking a button moves the pager to
		// that page, while unchecking does nothing.
		for (int i = 0; i < 2; i++) {
			final int index = i;
			radioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						viewPager.setCurrentItem(index);
					}
				}
			});
		}
		// Checking the first tab here selects page 0 through the listener just attached.
		radioButtons[0].setChecked(true);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The isChecked guard skips buttons already checked, so a page change and a tab
				// change don't keep triggering each other.
				if (!radioButtons[position].isChecked())
					radioButtons[position].setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void reloadUi(ModelNotifier e) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared data manager when the activity ends, because the singleton outlives
		// it.
		OfflineMapDataManager.getInstance().clear();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (LocationBusinessManager.getInstance().getLocation() == null) {
			showLoading();
			PermissionUtil.checkPermissionLocation(this, new Runnable() {
				@Override
				public void run() {
					// The WeakReference lets the location manager drop the callback; the
					// locationListener field keeps it reachable for as long as this activity
					// lives.
					LocationManager.getInstance().requestLocationOnce(new WeakReference<LocationManager.LocationCallback>(locationListener), true);
				}
			}, new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});

		}
	}

	// 定位监听
	private LocationManager.LocationCallback locationListener = new LocationManager.LocationCallback() {
		@Override
		public void onLocationReceived(LocationManager.LocationExt location) {
			// Any result ends the loading. A null result is then ignored. A new fix is stored,
			// saved, and then triggers a reload of the offline data.
			hideLoading();
			if (location != null) {
				Location x = location.getLocation();
				LocationBusinessManager.getInstance().setLocation(x);
				LocationBusinessManager.getInstance().saveLocation(x);
				OfflineMapDataManager.getInstance().refresh();
			}
		}
	};

	class OfflinePagerAdapter extends FragmentPagerAdapter {
		List<? extends Fragment> fragments;

		public OfflinePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
	}

}
