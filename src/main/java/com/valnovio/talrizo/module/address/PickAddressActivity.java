/*
 * Lets the user pick a nearby place. It obtains the current fix, lists points of interest around
 * it 20 at a time, and ends with RESULT_OK. A tapped entry is returned as JSON under the "poi"
 * extra, "nothing" returns an intent without that extra, and a choice made in the search screen
 * (request code 177) is passed straight back. The first page comes from locateAndSearch at the end
 * of init and later pages from the pager's load-more listener; both depend on the location field
 * being set first.
 */
package com.valnovio.talrizo.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PagingHelper;
import com.talrizo.location.LocationManager;
import com.talrizo.location.bean.PoiBean;
import com.talrizo.location.search.PoiSearch;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;
import java.util.List;

@BindLayout(R.layout.pick_address)
public class PickAddressActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    PagingHelper.Pager pager;
    /**
     * Held in a field because LocationManager keeps only a weak reference; without it the callback
     * could be collected before the fix arrives.
     */
    LocationManager.LocationCallback locationCallback;
    private LocationManager.LocationExt location;
    AddressAdapter adapter = new AddressAdapter();

    /**
     * Uses the cached fix when there is one. Otherwise it waits for a one-shot fix, and shows a
     * network error if that fix arrives as null.
     */
    private void locateAndSearch() {
         location = LocationManager.getInstance().getCurrentLocation();
        if (location == null) {
            locationCallback = new LocationManager.LocationCallback() {
                @Override
                public void onLocationReceived(LocationManager.LocationExt location) {
                    if (location != null) {
                        PickAddressActivity.this.location = location;
                        searchNearby();
                    } else {
                        showNetworkError(null);
                    }
                }
            };
            LocationManager.getInstance().requestLocationOnce(new WeakReference<LocationManager.LocationCallback>(locationCallback));
        } else {
            searchNearby();
        }
    }

    /**
     * Loads the first page, start index 0 and size 20, around location, which must already be
     * non-null. Results go to the adapter on the UI thread. More pages are allowed only when the
     * result count equals totalCount: 20 results with a total of 20 keeps paging, while 12 with a
     * total of 20 stops it.
     */
    private void searchNearby() {
        PoiSearch.searchAround(getContext(), location.getLocation().getLatitude(), location.getLocation().getLongitude(), 0, 20, new PoiSearch.PoiSearchListener() {
            @Override
            public void onPoiSearchResult(final boolean success, final int startIndex, final int totalCount, final List<PoiBean> results) {
                if (success) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setPois(startIndex, results);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    pager.setHasMore(success && results != null && results.size() == totalCount);
                } else {
                    showNetworkError(null);
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier retryEvent) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        pager = PagingHelper.bind(listView, 20, new PagingHelper.LoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView, final PagingHelper.LoadMoreCallback pageCallback) {
                // With no fix yet, the page load reports failure and no further pages.
                if (location != null) {
                    // Continues from the adapter's next index, and the results are appended rather
                    // than replacing the list.
                    PoiSearch.searchAround(PickAddressActivity.this.getContext(), location.getLocation().getLatitude(), location.getLocation().getLongitude(), adapter.getNextIndex(), 20, new PoiSearch.PoiSearchListener() {
                        @Override
                        public void onPoiSearchResult(final boolean success, final int startIndex, int totalCount, final List<PoiBean> results) {
                            if (success) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.appendPois(startIndex, results);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            pageCallback.onLoadFinished(success, success && results != null && results.size() == totalCount);
                        }
                    });
                } else {
                    pageCallback.onLoadFinished(false, false);
                }
            }
        });

        listView.setAdapter(adapter);

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                // Looks up the adapter's own entry for the position instead of using the item
                // argument; a null entry fails the instanceof check and is ignored.
                PoiBean poiBean = adapter.getPoi(position);
                if (poiBean instanceof PoiBean) {
                    Intent intent = new Intent();
                    intent.putExtra("poi", JsonUtil.toJson(poiBean));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        locateAndSearch();
    }

    /**
     * An empty result intent with RESULT_OK tells the caller that no place was chosen.
     */
    public void onNothingSelectCliced(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSearchClicked(View view) {
        this.enterFadeTransition();
        FlowUtil.startSearchAddress(this, 177);
    }

    /**
     * Only an OK result from the search screen closes this one, passing on the same data; a cancel
     * there leaves this list open. Other request codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 177) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
