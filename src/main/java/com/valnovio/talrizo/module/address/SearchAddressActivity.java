/*
 * Searches points of interest by typed keyword within the city of the current fix, and returns the
 * tapped one as JSON under the "poi" extra with RESULT_OK. A search first makes sure a fix exists,
 * requesting one if needed, then runs SearchTask, which replaces the list with the first 20
 * results and records the keyword. Scrolling loads further pages with that recorded keyword and
 * the current city. Whitespace-only input clears the list instead of searching.
 */
package com.valnovio.talrizo.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PagingHelper;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.location.LocationManager;
import com.talrizo.location.bean.PoiBean;
import com.talrizo.location.search.PoiSearch;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.lang.ref.WeakReference;
import java.util.List;

@BindLayout(R.layout.search_address)
public class SearchAddressActivity extends BaseActivityPh {


    /**
     * Kept in a field because LocationManager holds callbacks only weakly; otherwise a search
     * waiting for a fix could be lost.
     */
    LocationManager.LocationCallback locationCallback;
    /**
     * One search for a fixed keyword. run reads the current fix itself and calls getCity() on it,
     * so it must run only once a fix exists, which search arranges.
     */
    class SearchTask implements Runnable {
        final String keyword;
        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            LocationManager.LocationExt location = LocationManager.getInstance().getCurrentLocation();

            class PoiSearchCallback implements PoiSearch.PoiSearchListener {
                @Override
                public void onPoiSearchResult(final boolean success, int startIndex, int totalCount, final List<PoiBean> results) {
                    // Runs on whatever thread delivers the result, and hides loading for success
                    // and failure alike.
                    hideLoading();
                    if (success) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The keyword is recorded only after a successful search.
                                // Load-more therefore keeps paging the last query that succeeded,
                                // even if the input has changed since.
                                SearchAddressActivity.this.keyword = SearchTask.this.keyword;

                                // Start index 0 replaces earlier results, and the empty message is
                                // shown when the new list has no entries.
                                adapter.setPois(0, results);
                                adapter.notifyDataSetChanged();
                                showNoResult(adapter.getCount() == 0, "没有搜索到与" + SearchTask.this.keyword + "相关的地址");
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(SearchAddressActivity.this.getContext(), null);
                    }

                    // Paging continues only on success with results.size() equal to totalCount: 20
                    // and 20 keeps paging, while 7 and 20 stops it.
                    pager.setHasMore(success && results != null && results.size() == totalCount);
                }
            }
            PoiSearch.searchByKeyword(SearchAddressActivity.this.getContext(), keyword, location.getCity(), 0, 20, new PoiSearchCallback());
        }
    }

    PagingHelper.Pager pager;
    @BindView(R.id.listView)
    RecyclerView listView;
    AddressAdapter adapter = new AddressAdapter();

    /**
     * Keyword of the last successful search. It stays null until a search succeeds, and until then
     * load-more falls back to the current input text.
     */
    String keyword;

    private String getInputText() {
        return ((EditText)findViewById(R.id.editText)).getText().toString();
    }

    /**
     * Expects a non-null keyword. Blank input clears the list and hides the empty message without
     * calling the search service. Otherwise loading is shown and the task runs at once if a fix is
     * cached, or after a one-shot fix arrives. A null fix hides loading and shows a network error.
     */
    private void search(String keyword) {
        if (keyword.trim().length() == 0) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setPois(0, null);
                    adapter.notifyDataSetChanged();
                    showNoResult(false, null);
                }
            });
            return;
        }

        Runnable task = new SearchTask(keyword);
        showLoading();
        if (LocationManager.getInstance().getCurrentLocation() == null) {
            locationCallback = new LocationManager.LocationCallback() {
                @Override
                public void onLocationReceived(LocationManager.LocationExt location) {
                    if (location != null) {
                        task.run();
                    } else {
                        hideLoading();
                        ViewUtil.showNetworkError(SearchAddressActivity.this.getContext(), null);
                    }
                }
            };
            LocationManager.getInstance().requestLocationOnce(new WeakReference<LocationManager.LocationCallback>(locationCallback));
        } else {
            task.run();
        }
    }

    /**
     * When show is true, reveals the no-result panel with the given text. When false, hides the
     * panel with GONE and leaves its text unchanged.
     */
    final void showNoResult(boolean show, String noResultReason) {
        if (show) {
            View noResult = this.findViewById(R.id.noResult);
            TextView noResultText = (TextView) noResult.findViewById(R.id.noResultText);
            noResult.setVisibility(View.VISIBLE);
            noResultText.setText(noResultReason);
        } else {
            this.findViewById(R.id.noResult).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier retryEvent) {

    }

    /**
     * Plays the exit fade after finishing, on every path that closes this screen.
     */
    @Override
    public void finish() {
        super.finish();
        exitFadeTransition();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        pager = PagingHelper.bind(listView, 20, new PagingHelper.LoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView, final PagingHelper.LoadMoreCallback pageCallback) {
                // The fix is read again for each page; without one, the city is passed as null.
                LocationManager.LocationExt location = LocationManager.getInstance().getCurrentLocation();
                PoiSearch.searchByKeyword(SearchAddressActivity.this.getContext(), keyword != null ? keyword : getInputText(), location != null ? location.getCity() : null, adapter.getNextIndex(), 20, new PoiSearch.PoiSearchListener() {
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
                        } else {
                            ViewUtil.showNetworkError(SearchAddressActivity.this.getContext(), null);
                        }
                        // Reports whether the page loaded and whether more pages remain, using the
                        // same size-equals-total rule as the first page.
                        if (pageCallback != null) {
                            pageCallback.onLoadFinished(success, success && results != null && results.size() == totalCount);
                        }

                    }
                });
            }
        });
        listView.setAdapter(adapter);

        final EditText editText = (EditText) this.findViewById(R.id.editText);
        final View clearInput = this.findViewById(R.id.clearInput);
        final View menuSearch = this.findViewById(R.id.menuSearch);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the search button only while the trimmed input is non-empty.
                menuSearch.setEnabled(editText.getText().toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on Enter or D-pad center only on key-up and consumes that event; key-down
                // passes through. Any non-empty text, even spaces only, reaches search, where
                // blank input clears the list.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    String t = getInputText();
                    if (t.length() > 0) {
                        search(t);
                    }
                    return true;
                }
                return false;
            }
        });
        clearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text disables the search button through the watcher, but the
                // current results stay shown.
                editText.setText("");
            }
        });
        menuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(getInputText());
            }
        });

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                // Uses the clicked item directly; anything that is not a PoiBean, including null,
                // is ignored.
                if (item instanceof PoiBean) {
                    Intent intent = new Intent();
                    intent.putExtra("poi", JsonUtil.toJson(item));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
