/*
 * Shows a paged list of infos for one user, whose id is passed through the arguments bundle that
 * build creates. init reads that id, then wires pull-to-refresh and load-more. Both call
 * InfoManager.searchInfos with a page size of 20 and the user id, and feed the results into the
 * shared InfosAdapter. Refresh replaces the rows starting from page 0, while load-more appends
 * page adapter.getPage()+1. Both update the shared loadMoreHelper so paging stops after the last
 * page. Tapping a row either records and handles an advertisement click or opens the info's detail
 * screen.
 */
package com.valnovio.talrizo.module.infos.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.infos.InfosAdapter;

public class PublishedInfosFragment extends BaseFragmentPh  {

    /**
     * Stores userId under "KEY_L_USER_ID", the same key init reads back, so instances should be
     * created through this method.
     */
    public static Fragment build(long userId) {
        Fragment f = new PublishedInfosFragment();
        f.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", userId).getBundle());
        return f;
    }

    @BindView(R.id.listView)
    RecyclerView listView;

    InfosAdapter adapter = new InfosAdapter();

    /**
     * Assigned in init before the refresh listener is registered, so refresh callbacks can always
     * call setHasMore on it.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }
    long userId;

    @Override
    protected void init(Bundle bundle) {
        userId = bundle.getLong("KEY_L_USER_ID");

        ((TextView)findViewById(R.id.noResultText)).setText("Ta什么也没有评论啊～  T_T");


        listView.setPullToRefreshEnable(true);

        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // Asks for the page after the last one the adapter holds; if the adapter reports
                // page 2, page 3 is requested.
                final int page = adapter.getPage()+1;
                InfoManager.getInstance().searchInfos(getContext(), null, null, page, 20, userId, new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final InfosResponseBean bean) {
                        listView.setLoading(false);

                        boolean successed = ResponseBean.isSuccess(bean);

                        // The && checks success first, so bean is read only when isSuccess is
                        // true. A failed request therefore stops further loading, and a success
                        // keeps loading only while ResponseBean.hasMore judges from isLast and the
                        // item count against 20.
                        loadMoreHelper.setHasMore( successed && ResponseBean.hasMore(bean.isLast(), bean.getInfos(), 20));

                        if (successed) {
                            // Adapter changes are posted to the UI thread; on failure the list is
                            // left as it was.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addInfos(bean.getInfos(), page);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Only the load-more path reports back through the callback, passing
                        // whether this attempt succeeded and whether more pages remain.
                        loadMoreCallback.setLoadMoreFinished(successed, successed && ResponseBean.hasMore(bean.isLast(), bean.getInfos(), 20));
                    }
                });
            }
        });

        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 0 with the same page size and user filter as
                // load-more.
                InfoManager.getInstance().searchInfos(getContext(), null, null, 0, 20, userId, new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final InfosResponseBean bean) {
                        listView.setLoading(false);

                        boolean successed = ResponseBean.isSuccess(bean);

                        loadMoreHelper.setHasMore( successed && ResponseBean.hasMore(bean.isLast(), bean.getInfos(), 20));

                        if (successed) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setInfos replaces the rows rather than appending, so the
                                    // empty-state view is judged on the fresh result only; a
                                    // failed refresh leaves both the list and the empty view
                                    // unchanged.
                                    adapter.setInfos(bean.getInfos());
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.noResult).setVisibility(adapter.getRowCount()==0?View.VISIBLE:View.GONE);

                                }
                            });
                        }
                    }
                });
            }
        });
        listView.setAdapter(adapter);

        // Shows the loading indicator only on a first display with no rows; the request callbacks
        // clear it with setLoading(false).
        if (adapter.getRowCount()==0) {
            listView.setLoading(true);
        }

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                // Clicks on anything other than an InfosAdapter.Item are ignored. An item carrying
                // an adv is reported to AdvertisementManager before being routed, and any other
                // item opens the detail screen for its info.
                if (!(item instanceof InfosAdapter.Item)) {
                    return;
                }
                InfosAdapter.Item item1 = (InfosAdapter.Item) item;
                if (item1.adv != null) {
                    AdvertisementManager.getInstance().uploadClick(item1.adv);
                    AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), item1.adv, null);
                }
                else {
                    FlowUtil.startInfoDetail(asHost(), item1.info);
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier notification) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout has to contain the listView, noResult and noResultText ids that init
        // looks up.
        View view =  inflater.inflate(R.layout.common_listview_no_divider, container, false);
        return view;
    }

}
