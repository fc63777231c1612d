/*
 * Shows user search results for the current keyword with pull-to-refresh and paged loading, 20
 * users per page, backed by the shared CombineSearchCache. A refresh requests page 0, while
 * load-more requests the page after the index the cache holds for the keyword. Both callbacks take
 * success from the response and work out whether more pages follow. On success they ask for a UI
 * reload, and reloadUi then copies the cached users into the adapter. Refresh also stops the
 * loading indicator, shows either the empty state or a network error, and passes hasMore on to the
 * load-more controller. Tapping a user opens that user's profile.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.adduser.UserAdapter;

import java.util.List;

@BindLayout(R.layout.search_page)
public class UserFragment extends BaseSearchFragment {
    @BindView(R.id.listView)
    RecyclerView listView;

    UserAdapter userAdapter = new UserAdapter();

    LoadMoreUtil.LoadMoreController loadMoreHelper;

    @Override
    protected void init(Bundle savedInstanceState) {
        userAdapter.setShowFollowButton(true);

        // The page size of 20 given here matches the 20 passed to hasMore. Each load-more asks for
        // getUserPageIndex(keyword) + 1, so the cache's index decides which page comes next.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                ((CombineSearchCache)model).searchUser(getContext(), keyword, ((CombineSearchCache)model).getUserPageIndex(keyword) + 1, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {

                boolean success = ResponseBean.isSuccess(responseBean);
                boolean hasMore = false;
                if (success) {
                    Boolean isLast = responseBean.isLast();
                    List<UserBean> list = responseBean.getUsers();
                    // hasMore is computed from the server's isLast flag and the page size checked
                    // against 20. It stays false on failure.
                    hasMore = ResponseBean.hasMore(isLast, list, 20);
                }
                if (success) {
                    reloadUiIfReady();
                }
                // Reported on both success and failure, so the controller always learns that the
                // load ended. A failed request always passes hasMore false.
                callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scroll to the top before searching, since page 0 replaces the list.
                listView.setSelection(0);
                ((CombineSearchCache)model).searchUser(AppManager.getInstance().getAppContext(), keyword,  0, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {

                // The loading state is cleared before the result is checked, so it ends even when
                // the request fails.
                listView.setLoading(false);

                boolean success = ResponseBean.isSuccess(responseBean);
                boolean hasMore = false;
                if (success) {
                    Boolean isLast = responseBean.isLast();
                    List<UserBean> list = responseBean.getUsers();
                    hasMore = ResponseBean.hasMore(isLast, list, 20);
                }
                if (success) {
                    reloadUiIfReady();
                    setNoResultVisibility(userAdapter.getRowCount() == 0);
                } else {
                    // On failure reloadUi is not reached from here, so the previous rows stay
                    // shown beside the error.
                    showNetworkError(responseBean);
                }

                // A refresh resets whether more pages follow, based only on page 0's result.
                if (loadMoreHelper != null) {
                    loadMoreHelper.setHasMore(hasMore);
                }
                    }
                });
            }
        });

        listView.setAdapter(userAdapter);
        userAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View view) {
                // Only UserBean items open a profile; clicks carrying any other data are ignored.
                if (data instanceof UserBean) {
                    FlowUtil.startUserProfile(asHost(), ((UserBean) data).getId());
                }
            }
        });
        reloadUiIfReady();
        // A search starts only if the cache holds no users for this keyword yet.
        if (userAdapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }


    @Override
    protected void reloadUi(CombineSearchCache model) {
        userAdapter.setUsers(model.getUsers(keyword));
        userAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRefresh(String keyword) {
        listView.refresh(true);
    }
}
