/*
 * Lists the offline map cities that are in state 4, grouped into province sections for a
 * pinned-header list. When exactly one such city exists, it also shows that city in a header card
 * whose buttons follow its state. OfflineMapDataManager callbacks for removal, download progress
 * and update checks are passed on to the shared adapter. A refresh notification carrying a located
 * city name rebuilds the list. Long-pressing a list row or the header card asks for confirmation
 * and then calls the manager's remove; the result comes back through onRemove.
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

import com.amap.api.maps.AMapException;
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

public class OfflineMapDownloadFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener, OfflineMapDataManager.OfflineMapCallback {

    /**
     * Shared by the list view, refreshCityList, onRemove and the manager callbacks; it holds both
     * the section list and the parallel header-item list.
     */
    OfflineMapAdapter adapter = new OfflineMapAdapter();

    /**
     * Fills the single-city header card; a null city shows the no-location layout instead and
     * wires no buttons.
     */
    private void updateHeader(final OfflineMapCity city) {
        final View header = findViewById(R.id.offline_map_header);
        if (header == null) return;
        if (city == null) {
            header.findViewById(R.id.cityContainer).setVisibility(View.GONE);
            header.findViewById(R.id.no_location_layout).setVisibility(View.VISIBLE);
            return;
        }

        header.findViewById(R.id.cityContainer).setVisibility(View.VISIBLE);
        header.findViewById(R.id.no_location_layout).setVisibility(View.GONE);

        final TextView cityTv = header.findViewById(R.id.city);
        final TextView mapSizeTv = header.findViewById(R.id.mapSize);
        final View downlodaBtn = header.findViewById(R.id.downloadBtn);
        final View resumeBtn = header.findViewById(R.id.resumeBtn);
        final View pauseBtn = header.findViewById(R.id.pauseBtn);
        final View unzipBtn = header.findViewById(R.id.unzipBtn);
        final View doneBtn = header.findViewById(R.id.doneBtn);
        final View updateBtn = header.findViewById(R.id.updateBtn);
        final ProgressBar progressBar = header.findViewById(R.id.downloadProgress);

        cityTv.setText(city.getCity());
        // Bytes to megabytes with two decimals, e.g. 52428800 bytes gives "50.00MB".
        float mapSizeMB = city.getSize() / 1024.0f / 1024.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        final String mapSizeMBStr = decimalFormat.format(mapSizeMB);
        mapSizeTv.setText(mapSizeMBStr + "MB");

        // Every control is hidden first so each state case below only turns on its own; without
        // this, buttons from an earlier call would stay visible.
        progressBar.setVisibility(View.GONE);
        downlodaBtn.setVisibility(View.GONE);
        resumeBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.GONE);
        unzipBtn.setVisibility(View.GONE);
        doneBtn.setVisibility(View.GONE);
        updateBtn.setVisibility(View.GONE);

        // States 0 and 3 show progress and downloaded/total text, 1 shows unzip with progress, 2
        // only pause, 4 done, 7 update; 5, 6 and any other value show the download button.
        switch (city.getState()) {
            case 0:
                pauseBtn.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(city.getcompleteCode());
                // Downloaded amount is the total scaled by the percent, e.g. 50.00MB at
                // completeCode 40 gives "20.00/50.00MB".
                mapSizeTv.setText(new DecimalFormat("0.00").format(mapSizeMB * city.getcompleteCode() / 100f) + "/"+mapSizeMBStr+"MB");

                break;
            case 1:
                unzipBtn.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(city.getcompleteCode());
                break;
            case 2:
                pauseBtn.setVisibility(View.VISIBLE);
                break;
            case 3:
                resumeBtn.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(city.getcompleteCode());
                mapSizeTv.setText(new DecimalFormat("0.00").format(mapSizeMB * city.getcompleteCode() / 100f) + "/"+mapSizeMBStr+"MB");
                break;
            case 4:
                doneBtn.setVisibility(View.VISIBLE);
                break;
            case 5:
                downlodaBtn.setVisibility(View.VISIBLE);
                break;
            case 7:
                updateBtn.setVisibility(View.VISIBLE);
                break;
            default:
                downlodaBtn.setVisibility(View.VISIBLE);
                break;
        }

        // Shared by download, resume and update: the card switches to its paused-able look before
        // downloadByCityName runs, and an AMapException is only printed, so the card can show
        // pause while nothing downloads.
        View.OnClickListener clickBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(city.getcompleteCode());
                OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
                if (amapManager != null) {
                    try {
                        amapManager.downloadByCityName(city.getCity());
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        downlodaBtn.setOnClickListener(clickBtn);
        resumeBtn.setOnClickListener(clickBtn);
        updateBtn.setOnClickListener(clickBtn);
        // Pause swaps to the resume button and calls the manager's pause, which takes no city
        // name.
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                resumeBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(city.getcompleteCode());

                OfflineMapManager amapManager = OfflineMapDataManager.getInstance().getManager();
                if (amapManager != null) {
                    amapManager.pause();
                }
            }
        });
    }

    /**
     * Keeps only cities in state 4; a province with none gets no section and no header item, so
     * section order follows the manager's province order.
     */
    public void refreshCityList(String locationedCityName) {
        // 获取下载的城市列表
        ArrayList<OfflineMapProvince> provinces=OfflineMapDataManager.getInstance().getAllProvinces();
        List<SectionItem<OfflineMapCity>> items=new ArrayList<>();
        List<SectionItem<OfflineMapCity>> headerItems=new ArrayList<>();
        int cityCount=0;
        for (OfflineMapProvince p : provinces) {
            ArrayList<OfflineMapCity> downloadedCityList=new ArrayList<>();
            for (OfflineMapCity c : p.getCityList()) {
                if (c.getState() == 4) {
                    downloadedCityList.add(c);
                    cityCount++;
                }
            }
            if (downloadedCityList.size() > 0) {
                SectionItem<OfflineMapCity> item = new SectionItem<>();
                item.setTitle(p.getProvinceName());
                item.setItems(downloadedCityList);
                items.add(item);

                // Each kept province also gets a header item of type 8; only one of them is
                // switched to type 0 and given the city list, as chosen below.
                SectionItem<OfflineMapCity> headerItem = new SectionItem<>();
                headerItem.setTitle(p.getProvinceName());
                headerItem.setType(8);
                headerItems.add(headerItem);

                // With a located name, the province holding an exactly equal city name gets type
                // 0; if that city has no download, every header item stays type 8.
                if (!TextUtils.isEmpty(locationedCityName)) {
                    for (OfflineMapCity c : downloadedCityList) {
                        if (c.getCity().equals(locationedCityName)) {
                            headerItem.setType(0);
                            headerItem.setItems(downloadedCityList);
                            break;
                        }
                    }
                }else if (headerItems.size() == 1) {
                    headerItem.setType(0);
                    headerItem.setItems(downloadedCityList);
                }
            }
        }

        final View header = findViewById(R.id.offline_map_header);
        final View empty=findViewById(R.id.empty_layout);
        // The count picks the layout: 0 shows the empty view, 1 shows the header card, 2 or more
        // show only the list.
        if (cityCount == 0) {
            // 没有下载过地图
            header.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else if (cityCount == 1) {
            // 只下载过一个地图
            header.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            if (items.size() > 0 && items.get(0) != null) {
                // With a count of 1 the sole section holds exactly that city, so its first item is
                // the one to show.
                updateHeader(items.get(0).getItems().get(0));
            }
            // Clearing headerItems here means the list gets no header entries while the card is
            // showing.
            headerItems=new ArrayList<>();
        }else {
            // 有多条地图
            header.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }

        // 更新列表
        adapter.setAllItems(items, headerItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadUi(ModelNotifier event) {

    }

    /**
     * The adapter drops the city first, then the remaining cities are recounted from its sections.
     */
    @Override
    public void onRemove(boolean success, String city, String error) {
        adapter.removeCity(success, city);
        List<SectionItem<OfflineMapCity>> items=adapter.getAllItems();

        int cityCount=0;
        for (SectionItem<OfflineMapCity> i : items) {
            if (i.getItems() != null) {
                cityCount+=i.getItems().size();
                // Stops as soon as more than one city remains, leaving the layout untouched; e.g.
                // sections of 1 and 2 cities give 1, then 3, and return.
                if (cityCount > 1) return;
            }
        }
        // Mirrors refreshCityList: no city left shows the empty view; one left moves it into the
        // header card and resets the list with no header items.
        if (cityCount==0) {
            // 没有下载过地图
            View header = findViewById(R.id.offline_map_header);
            View empty=findViewById(R.id.empty_layout);
            header.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else if (cityCount == 1) {
            // 只下载过一个地图
            View header = findViewById(R.id.offline_map_header);
            View empty=findViewById(R.id.empty_layout);
            header.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            if (items.size() > 0 && items.get(0) != null) {
                updateHeader(items.get(0).getItems().get(0));
            }

            // 更新列表
            adapter.setAllItems(items, new ArrayList<SectionItem<OfflineMapCity>>());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the adapter's rows get progress; the header card is not redrawn here.
     */
    @Override
    public void onDownload(int amapState, int completeCode, String city) {
        adapter.updateCityProgress(amapState, completeCode, city);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offline_map_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init, so notifications stop reaching a destroyed
        // fragment.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public void onCheckUpdate(boolean success, String city) {
        adapter.setCityUpdated(success, city);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registration must come before the first refresh below so later refresh notifications are
        // received.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_REFRESH_OFFLINE_MAP");

        PinnedHeaderListView listView = (PinnedHeaderListView)findViewById(R.id.cityListView);
        listView.setPinAdapter(adapter);

        // Only OfflineMapCity rows open the delete dialog; other rows, such as section titles, do
        // nothing, and the event is consumed either way.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj=parent.getItemAtPosition(position);
                if (obj instanceof OfflineMapCity) {
                    final OfflineMapCity city=(OfflineMapCity) obj;
                    final String cityName = city.getCity();
                    OfflineMapDownloadFragment.this.getHostInterface();
                    ViewUtil.showAlert(OfflineMapDownloadFragment.this, "是否确定删除" + cityName + "?", "确定",
                            "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion is by city name; the list changes only when
                                    // onRemove reports back.
                                    OfflineMapDataManager.getInstance().getManager().remove(cityName);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                return true;
            }
        });

        View header = findViewById(R.id.offline_map_header);
        View locationIcon = header.findViewById(R.id.locationIcon);
        locationIcon.setVisibility(View.GONE);
        // The header card deletes the first city of the first section, which is its only city in
        // the one-city case, and only when that city is in state 4.
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<SectionItem<OfflineMapCity>> items=adapter.getAllItems();
                if (items != null && items.size() > 0 && items.get(0) != null) {
                    final OfflineMapCity city = items.get(0).getItems().get(0);
                    if (city == null) return true;
                    if (city.getState() != 4) return true;
                    final String cityName = city.getCity();
                    OfflineMapDownloadFragment.this.getHostInterface();
                    ViewUtil.showAlert(OfflineMapDownloadFragment.this, "是否确定删除" + cityName + "?", "确定",
                            "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OfflineMapDataManager.getInstance().getManager().remove(cityName);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                return true;
            }
        });

        // The first build passes no located name, so the first province with downloads gets the
        // type 0 header item.
        refreshCityList(null);
    }

    @Override
    public void onNotification(String type, Object value) {
        if ("NOTIFICATION_REFRESH_OFFLINE_MAP".equals(type)) {
            // The notification value must be the located city name as a String; any other type
            // throws ClassCastException here.
            String city=(String)value;
            refreshCityList(city);
        }
    }
}
