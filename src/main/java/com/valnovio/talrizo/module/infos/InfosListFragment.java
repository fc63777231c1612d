/*
 * Shows one category's info list with ads, using InfoManager's cache as the data source. Refresh
 * and load-more both call queryAdv first, which requests more ads only when fewer than 5 usable
 * ones remain and otherwise continues at once; the continuation asks InfoManager to refresh or
 * load more infos, and on success reloadUiIfReady leads reloadUi to copy the cached infos into the
 * adapter. Item clicks report ad clicks and open either the ad handler or the info detail. The
 * category is read from arguments in onCreate, before init uses it.
 */
package com.valnovio.talrizo.module.infos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;

public class InfosListFragment extends BaseFragmentPh {

    /**
     * A fragment field, so the adapter and its ads outlive view re-creation while InfosFragment
     * reuses this instance.
     */
    InfosAdapter adapter = new InfosAdapter();
    public static final String KEY_I_CAT = "KEY_I_CAT";
    private int category;
    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Assigned in init before pull-to-refresh is enabled; refresh() depends on it.
     */
    private LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Ads are queried with refresh true, pruning invalid ads, before infos are refreshed. Loading
     * state and has-more are updated on every outcome; the list reloads only on success.
     */
    private void refresh(){
        queryAdv(true, new Callback2<Void>() {
            @Override
            public void callback(Void v) {
                InfoManager.getInstance().refreshInfos(getActivity(), category, new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
                        loadMoreHelper.setHasMore(InfoManager.getInstance().hasMore(category));
                        listView.setLoading(false);
                        if (response.isSuccess()) {
                            reloadUiIfReady();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds rows so they re-read stats and fav or praise flags from InfoManager's cache.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The loading indicator stays until reloadUi finds rows.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // Category ids: 1 food, 2 qa, 3 inspirational, 4 skill
        switch (category) {
            case 1 :
                EventLogger.logEvent("show_find_food");
                break;
            case 4 :
                EventLogger.logEvent("show_find_skill");
                break;
            case 3 :
                EventLogger.logEvent("show_find_insp");
                break;
            case 2 :
                EventLogger.logEvent("show_find_qa");
                break;
        }

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View view) {
                InfosAdapter.Item item = (InfosAdapter.Item)data;
                if (data instanceof InfosAdapter.Item) {
                    if(item.adv != null) {
                        AdvertisementManager.getInstance().uploadClick(item.adv);
                    }
                    // An ad without a non-blank landing URL acts like an info row: it opens its
                    // linked info's detail, or does nothing if none is linked. E.g. a landing URL
                    // of "  " trims to empty and goes this way.
                    if (item.adv == null || item.adv.getLandingUrl() == null || item.adv.getLandingUrl().trim().length() <= 0) {
                        if (item.info != null) {
                            FlowUtil.startInfoDetail(asHost(), item.info);
                        }
                    }
                    else {
                        AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), item.adv, null);
                    }
                    switch (category) {
                        case 1 :
                            EventLogger.logEvent("click_info_food_item");
                            break;
                        case 4 :
                            EventLogger.logEvent("click_info_skill_item");
                            break;
                        case 3 :
                            EventLogger.logEvent("click_info_insp_item");
                            break;
                        case 2 :
                            EventLogger.logEvent("click_info_qa_item");
                            break;
                    }
                }
            }
        });
        // Fills the adapter from whatever is already cached before the list is attached.
        this.reloadUiIfReady();

        // Load-more chains the ad query and then loadMoreInfos with the last loaded info id as
        // cursor; the callback is told the success flag and whether more remain on every outcome.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                queryAdv(false, new Callback2<Void>() {
                    @Override
                    public void callback(Void aVoid) {
                        InfoManager.getInstance().loadMoreInfos(getActivity(), category, adapter.getLastInfoId(), new ActionTask.ResultCallback<InfosResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean baseBean) {
                                if (ResponseBean.isSuccess(baseBean)) {
                                    reloadUiIfReady();
                                }
                                callback.setLoadMoreFinished(response.isSuccess(), InfoManager.getInstance().hasMore(category));
                            }
                        });
                    }
                });
            }
        });
        loadMoreHelper.setHasMore(InfoManager.getInstance().hasMore(category));

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        listView.setAdapter(adapter);
        // Auto-refreshes only when nothing is cached; a reused fragment that already has rows
        // skips the request.
        if (adapter.getRowCount() == 0) {
            listView.refreshNow();
        }
    }

    /**
     * With 5 or more available ads no request is made and the callback runs at once; otherwise
     * AdvCallback runs it after the request ends. The numbers are passed to AdvertisementManager
     * as given.
     */
    private void queryAdv(boolean refresh, Callback2<Void> callback) {
        if (AdvertisementManager.getAvailableAdvCount(adapter.getAdvs()) < 5) {
            AdvertisementManager.getInstance().queryInfoList(getContext(), category, 5, 2, new AdvCallback(this, refresh, callback));

        }
        else if(callback != null){
            callback.callback(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation, as InfosFragment does for each tab; without them
        // this throws a NullPointerException.
        this.category = getArguments().getInt(KEY_I_CAT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_list, container, false);
        view.setBackgroundColor(0xffffffff);
        return view;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Replaces the adapter's infos with the whole cached list each time, resetting its page to
        // 0; ads already held are kept and re-spliced.
        adapter.setInfos(InfoManager.getInstance().getCachedInfos(category));
        adapter.notifyDataSetChanged();
        // An empty result keeps the loading indicator visible.
        if (adapter.getRowCount() > 0) {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }
}
