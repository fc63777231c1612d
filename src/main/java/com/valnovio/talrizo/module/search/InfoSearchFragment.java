/*
 * Shows keyword search results for infos in a paged list, where each item may carry either an ad
 * or an info. startSearch loads page 0 for a nonblank keyword, replaces the adapter's rows, resets
 * the load-more state and then passes the raw result to the caller's callback on the UI thread.
 * Reaching the end of the list triggers the load-more listener set up in init. That listener
 * requests the next page for the keyword stored by the last nonblank search and appends it. Clicks
 * go to the ad handler or to the info detail screen.
 */
package com.valnovio.talrizo.module.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreController;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.infos.InfosAdapter;

public class InfoSearchFragment extends InfoAndTopicSearchBaseFragment  {
    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Shared by startSearch, the load-more listener and the click handler; its page counter
     * decides which page load-more asks for.
     */
    InfosAdapter adapter = new InfosAdapter();
    /**
     * Unset until init runs, which is why startSearch checks it for null.
     */
    LoadMoreController loadMoreHelper;
    /**
     * Sent with every request and passed to ResponseBean.hasMore to decide whether a further page
     * exists.
     */
    int pageSize = 20;
    /**
     * Set only by a nonblank startSearch, so load-more keeps using it even after the input is
     * cleared.
     */
    String keyword;

    @Override
    protected void reloadUi(final ModelNotifier model) {

    }

    @Override
    public void handleInputTextChang(Context context, String inputText) {
        // Blank input empties the list at once without a request, and leaves the keyword field as
        // it was. inputText must not be null, since trim is called on it.
        if (inputText.trim().length() == 0) {
            adapter.setInfos(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The returned controller is kept so that startSearch can reset its has-more flag after
        // each new search.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(com.talrizo.core.ui.recyclerview.RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Requests the page after the adapter's current one: if the adapter reports page
                // 2, page 3 is requested and then passed to addInfos with its rows.
                final int page = adapter.getPage() + 1;
                InfoManager.getInstance().searchInfos(getContext(), keyword, null,  page, pageSize,
                        null, new ResultCallback<InfosResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, final InfosResponseBean resp) {
                                final boolean success = ResponseBean.isSuccess(resp);
                                if (success) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.addInfos(resp.getInfos(), page);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                // Called from the result callback itself, not inside the posted
                                // Runnable. The success && guard means resp's fields are read only
                                // after isSuccess, and a failure reports no further pages.
                                callback.setLoadMoreFinished(success, success && ResponseBean.hasMore(resp.isLast(), resp.getInfos(), pageSize));
                            }
                        });
            }
        });

        listView.setAdapter(adapter);

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                if (item instanceof InfosAdapter.Item) {
                    InfosAdapter.Item ii = (InfosAdapter.Item) item;
                    // An ad takes precedence: its click is uploaded and handled, and the info
                    // field is not checked. getActivity() must be a BaseActivity, or the cast
                    // throws.
                    if (ii.adv != null) {
                        AdvertisementManager.getInstance().uploadClick(ii.adv);
                        AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), ii.adv, null);
                    } else if (ii.info != null) {
                        FlowUtil.startInfoDetail(asHost(), ii.info);
                    }
                    // Logged for any InfosAdapter.Item click, including one with neither ad nor
                    // info.
                    EventLogger.logEvent("click_find_search_result_item");
                }
            }
        });
    }

    public boolean hasItems() {
        return adapter.getRowCount() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_no_divider, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startSearch(Context context, String keyword, final ResultCallback<ResponseBean> callback) {
        // A null or blank keyword clears the list instead of searching. In that case callback is
        // called with no request, response or result.
        if (keyword != null && keyword.trim().length() != 0) {
            this.keyword = keyword;
            // A new search always starts at page 0, while load-more asks for the adapter's page
            // plus one.
            InfoManager.getInstance().searchInfos(context, keyword, null, 0, pageSize, null, new ResultCallback<InfosResponseBean>() {
                @Override
                public void actionFinished(final ActionRequest request, final ActionResponse actionResponse, final InfosResponseBean resp) {
                    final boolean success = ResponseBean.isSuccess(resp);
                    if (success) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the rows rather than appending to them, and scrolls
                                // back to the first row.
                                adapter.setInfos(resp.getInfos());
                                adapter.notifyDataSetChanged();
                                listView.setSelection(0);

                                if (loadMoreHelper != null) {
                                    // Resets paging from this first page, so load-more stops or
                                    // resumes according to the new keyword's results.
                                    boolean hasMore = ResponseBean.hasMore(resp.isLast(), resp.getInfos(), pageSize);
                                    loadMoreHelper.setHasMore(hasMore);
                                }
                            }
                        });
                    }

                    // Posted whether or not the search succeeded, after the list-update Runnable,
                    // and hands the caller the raw request, response and result.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, actionResponse, resp);
                            }
                        }
                    });
                }
            });
        } else {
            // Also runs on the UI thread, so callers receive the callback on that thread in both
            // the blank and the search case.
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setInfos(null);
                    adapter.notifyDataSetChanged();
                    if (callback != null) {
                        callback.actionFinished(null, null, null);
                    }
                }
            });
        }
    }
}
