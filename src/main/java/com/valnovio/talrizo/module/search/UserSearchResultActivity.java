/*
 * Shows users passed in the creation bundle and opens a user's profile on click. init decodes the
 * initial users from JSON and closes the activity if there are none. When the bundle also holds a
 * keyword, init adds paging that fetches further users from UserManager and appends them.
 */
package com.valnovio.talrizo.module.search;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.adduser.UserAddAdapter;

import java.util.List;

public class UserSearchResultActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Holds the initial users plus any appended pages; its page counter drives the next load-more
     * request.
     */
    UserAddAdapter adapter = new UserAddAdapter();
    private int pageSize = 20;
    private String keyword;

    @Override
    protected void reloadUi(final ModelNotifier model) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_search_result);
        // savedInstanceState must be non-null here and must carry the user list as a JSON string
        // under this key.
        List<UserBean> users = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_O_USER_LIST"), UserBean.class);
        adapter.setUsers(users);
        // With no rows, the activity finishes and returns before any adapter or click listener is
        // set.
        if (adapter.getRowCount() == 0) {
            finish();
            return;
        }
        // Without a keyword, no load-more is set up, so the list shows only the users passed in.
        keyword = savedInstanceState.getString("KEY_S_KEYWORD");
        if (keyword!=null) {
            LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
                @Override
                public void onStartLoadMore(com.talrizo.core.ui.recyclerview.RecyclerView listView,final LoadMoreUtil.LoadMoreCallback callback) {
                    // Requests the page after the adapter's current one: page 1 leads to a request
                    // for page 2, and that number is also passed to addUsers.
                    final int page = adapter.getPage() + 1;
                    UserManager.getInstance().queryUserLoadMore(getContext(), keyword, page, pageSize, new ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final UsersResponseBean resp) {
                            final boolean success = ResponseBean.isSuccess(resp);
                            // Computed before posting. The success && guard means resp is not read
                            // when the request failed.
                            boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getUsers(), pageSize);
                            if (success) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.addUsers(resp.getUsers(), page);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            callback.setLoadMoreFinished(success, hasMore);
                        }
                    });
                }
            });
        }

        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // Only UserBean items open a profile, looked up by the user's id.
                if (item instanceof UserBean) {
                    UserBean user = (UserBean) item;
                    FlowUtil.startUserProfile(getHostInterface(), user.getId());
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds the rows when the activity comes back after being stopped.
        adapter.notifyDataSetChanged();
    }
}
