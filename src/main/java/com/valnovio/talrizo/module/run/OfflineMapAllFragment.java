/*
 * Shows the offline-map catalogue as a pinned-header list of provinces and their cities, with a
 * header row for the current city that shows one action button chosen by that city's download
 * state. init registers for the location notification, gives the adapter the shared
 * OfflineMapManager, wires long-press delete prompts, then draws the header and fills the list.
 * Each OfflineMapCallback method first updates the adapter's copy of a city and then redraws the
 * header only when the event's city name equals the current city name. onDestroy removes the
 * notification listener that init added.
 */
package com.valnovio.talrizo.module.run;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.ui.listview.pinnedheader.PinnedHeaderListView;
import com.talrizo.core.ui.listview.pinnedheader.SectionItem;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OfflineMapAllFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener, OfflineMapDataManager.OfflineMapCallback {
    /**
     * Created with the fragment, so it already exists before init hands it the manager;
     * loadProvinces fills it and the three callbacks update entries in it.
     */
    OfflineMapAdapter adapter = new OfflineMapAdapter();

    @Override
    protected void reloadUi(ModelNotifier reloadEvent) {

    }

    /**
     * Returns without changes when the header view is absent or no current city name is set; if
     * the name has no matching city, the no-location layout replaces the city row. Every call
     * builds new click listeners, which replace the ones from the previous call.
     */
    private void refreshHeaderView() {
        View headerView = findView(R.id.offline_map_header);
        if(headerView == null){
            return;
        }
        String currentCityName = OfflineMapDataManager.getInstance().getCurrentCityName();
        if(TextUtils.isEmpty(currentCityName)){
            return;
        }
        OfflineMapCity city = OfflineMapDataManager.getInstance().getCityByName(currentCityName);
        if(city == null){
            headerView.findViewById(R.id.cityContainer).setVisibility(View.GONE);
            headerView.findViewById(R.id.no_location_layout).setVisibility(View.VISIBLE);
            return;
        }
        headerView.findViewById(R.id.cityContainer).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.no_location_layout).setVisibility(View.GONE);

        TextView cityTextView = ((TextView) headerView.findViewById(R.id.city));
        TextView fileSizeTextView = ((TextView) headerView.findViewById(R.id.mapSize));
        View downloadButton = headerView.findViewById(R.id.downloadBtn);
        View resumeButton = headerView.findViewById(R.id.resumeBtn);
        View pauseButton = headerView.findViewById(R.id.pauseBtn);

        View unzipButton = headerView.findViewById(R.id.unzipBtn);

        View doneButton = headerView.findViewById(R.id.doneBtn);
        View updateButton = headerView.findViewById(R.id.updateBtn);

        ProgressBar bar = ((ProgressBar) headerView.findViewById(R.id.downloadProgress));

        cityTextView.setText(city.getCity());
        // getSize is divided by 1024 twice, so 52428800 gives 50.0 and the label reads "50.00MB".
        float fileSize = city.getSize() / (1024f * 1024f);
        String sizeStr = new DecimalFormat("0.00").format(fileSize);
        fileSizeTextView.setText(sizeStr + "MB");

        // Every button and the bar are hidden first because the same views are reused on each
        // refresh; without this, the previous state's button would stay visible next to the new
        // one.
        bar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        unzipButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        // Show the button matching the city's download state
        switch (city.getState()) {
            // States 0 and 3 also show the downloaded part: with fileSize 50.0 and completeCode 40
            // the label becomes "20.00/50.00MB".
            case 0:
                pauseButton.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(city.getcompleteCode());
                fileSizeTextView.setText(new DecimalFormat("0.00").format((fileSize * city.getcompleteCode() / 100f)) + "/" + (sizeStr) + "MB");
                break;
            case 3:
                resumeButton.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(city.getcompleteCode());
                fileSizeTextView.setText(new DecimalFormat("0.00").format((fileSize * city.getcompleteCode() / 100f)) + "/" + (sizeStr) + "MB");
                break;
            case 1:
                unzipButton.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(city.getcompleteCode());
                break;
            case 2:
                pauseButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case 7:
                updateButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                doneButton.setVisibility(View.VISIBLE);
                break;
            // Any state not listed above falls back to the download button.
            default:
                downloadButton.setVisibility(View.VISIBLE);
                break;

        }
        // One listener serves the download, resume and update buttons; it is given the pause
        // button and bar to reveal, while the pause listener is given the resume button.
        HeaderDownloadClickListener downloadClickListener = new HeaderDownloadClickListener(this, pauseButton, bar, city);
        downloadButton.setOnClickListener(downloadClickListener);
        resumeButton.setOnClickListener(downloadClickListener);
        updateButton.setOnClickListener(downloadClickListener);
        pauseButton.setOnClickListener(new HeaderPauseClickListener(this, resumeButton, bar, city));

    }

    /**
     * Builds two lists in the same province order: items holds a section carrying each province's
     * cities, and groups holds a title-only section of type 0x08 for the same province. An empty
     * province list leaves the adapter with two empty lists.
     */
    public void loadProvinces() {
        ArrayList<OfflineMapProvince> allProvinces = OfflineMapDataManager.getInstance().getAllProvinces();
        List<SectionItem> items = new ArrayList<SectionItem>();
        List<SectionItem> groups = new ArrayList<SectionItem>();
        for (OfflineMapProvince item : allProvinces) {
            SectionItem section = new SectionItem<OfflineMapCity>();
            section.setTitle(item.getProvinceName());
            section.setItems(item.getCityList());
            items.add(section);


            section = new SectionItem<OfflineMapCity>();
            section.setTitle(item.getProvinceName());
            section.setType(0x08);
            groups.add(section);
        }
        adapter.setAllItems(items, groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRemove(boolean isProvince, String cityName, String provinceName) {
        // cityName must be non-null, since equals is called on it before the comparison with the
        // current city name, which may be null.
        adapter.markCityFailed(isProvince, cityName, provinceName);
        String currentCityName = OfflineMapDataManager.getInstance().getCurrentCityName();
        if(cityName.equals(currentCityName)) {
            refreshHeaderView();
        }
    }


    @Override
    public void onDownload(int downloadState, int completeCode, String cityName) {
        // The adapter is updated for every city, but the header is redrawn only when the progress
        // belongs to the current city.
        adapter.updateCityProgress(downloadState, completeCode, cityName);

        String currentCityName = OfflineMapDataManager.getInstance().getCurrentCityName();
        if (cityName.equals(currentCityName)) {
            refreshHeaderView();
        }
    }


    @Override
    public void onCheckUpdate(boolean isProvince, String cityName) {
        // Same pattern as onDownload: adapter first, header only for the current city.
        adapter.setCityUpdated(isProvince, cityName);
        String currentCityName = OfflineMapDataManager.getInstance().getCurrentCityName();
        if (cityName.equals(currentCityName)) {
            refreshHeaderView();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered before the header is drawn; onNotification redraws the header for this key,
        // and onDestroy removes the registration.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_REFRESH_OFFLINE_MAP_LOCATION");
        OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
        adapter.setOfflineMapManager(amapManager);
        PinnedHeaderListView listView = (PinnedHeaderListView) findView(R.id.cityListView);
        listView.setPinAdapter(adapter);
        // Returns true in every case, so the long press is always consumed; only city rows in
        // state 4 open the delete prompt, and section headers or cities in other states do
        // nothing.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                if (item instanceof OfflineMapCity) {
                    final OfflineMapCity city = (OfflineMapCity) item;
                    if(city.getState() != 4){
                        return true;
                    }
                    final String cityName = city.getCity();
                    OfflineMapAllFragment.this.getHostInterface();
                    // The positive button removes the city by name through the manager; the
                    // negative button only closes the dialog.
                    ViewUtil.showAlert(OfflineMapAllFragment.this, "是否确定删除" +cityName + "?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            OfflineMapDataManager.getInstance().getManager().remove(cityName);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
                return true;
            }
        });
        // Repeats the header's own checks (non-empty current name, known city, state 4) before
        // offering the same delete prompt; failing any check consumes the press silently.
        findView(R.id.offline_map_header).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String currentCityName = OfflineMapDataManager.getInstance().getCurrentCityName();
                if(TextUtils.isEmpty(currentCityName)){
                    return true;
                }

                OfflineMapCity city = OfflineMapDataManager.getInstance().getCityByName(currentCityName);
                if(city == null){
                    return true;
                }
                if(city.getState() != 4){
                    return true;
                }
                final String cityName = city.getCity();
                OfflineMapAllFragment.this.getHostInterface();
                ViewUtil.showAlert(OfflineMapAllFragment.this, "是否确定删除" +cityName + "?", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        OfflineMapDataManager.getInstance().getManager().remove(cityName);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                return true;
            }

        });
        // The header is drawn before the list is filled; both read from OfflineMapDataManager.
        this.refreshHeaderView();
        this.loadProvinces();


    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return layoutInflater.inflate(R.layout.offline_map_fragment, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener call in init so that no notification reaches a destroyed
        // fragment.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void onNotification(String key, Object value) {
        // Keys other than the one registered in init are ignored.
        if ("NOTIFICATION_REFRESH_OFFLINE_MAP_LOCATION".equals(key)) {
            this.refreshHeaderView();
        }
    }
}
