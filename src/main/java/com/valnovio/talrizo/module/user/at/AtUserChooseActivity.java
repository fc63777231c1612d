/*
 * Lets the user pick one of the current user's follows and returns the choice as a "userId" extra
 * with RESULT_OK. The list first shows cached follows through reloadUi. It fetches a first page of
 * 20 when that cache is empty or on pull-to-refresh, and loads later pages using the adapter's
 * last item id as the cursor. The search button opens the search screen with request code 178, and
 * an OK result from it is forwarded unchanged to this screen's caller.
 */
package com.valnovio.talrizo.module.user.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.FollowsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.RecyclerViewImpl;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

public class AtUserChooseActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    LoadMoreUtil.LoadMoreController loadMoreHelper ;

    FollowListAdapter adapter = new FollowListAdapter();

    /**
     * Fetches the first page and replaces the adapter's contents instead of appending.
     */
    private void loadFollows() {
        UserManager.getInstance().refreshFollows(getContext(), ContextManager.getInstance().getCurrentUser().getId(), 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse actionResponse, final FollowsResponseBean response) {
                // The refresh spinner is cleared on every outcome, before success is checked.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerViewImpl rv = listView;
                        // The view is null-checked before it is used.
                        if (rv != null) {
                            rv.setLoading(false);
                        }
                    }
                });

                final boolean success = ResponseBean.isSuccess(response);

                // hasMore is false on failure. Otherwise it comes from ResponseBean.hasMore given
                // isLast, the returned follows and the page size of 20.
                boolean hasMore = success && ResponseBean.hasMore(response.isLast(), response.getFollows(), 20);

                if (success) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setUsers(response.getFollows());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // This is called directly in the callback, outside the UI-thread posts.
                // loadMoreHelper is already set, because init assigns it before any loadFollows
                // call.
                loadMoreHelper.setHasMore(hasMore);
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.at_user_search_step1);

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 178 is the request code that onActivityResult matches.
                FlowUtil.startAtUserSearch(getHostInterface(), 178);
            }
        });

        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The last item id in the adapter serves as the cursor for the next page of 20.
                UserManager.getInstance().loadMoreFollows(getContext(), ContextManager.getInstance().getCurrentUser().getId(), adapter.getLastItemId(), 20, new ActionTask.ResultCallback<FollowsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse actionResponse, final FollowsResponseBean response) {
                        final boolean success = ResponseBean.isSuccess(response);
                        boolean hasMore = success && ResponseBean.hasMore(response.isLast(), response.getFollows(), 20);

                        if (success) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addUsers(response.getFollows());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // The callback is always reported, even on failure, so the load-more state
                        // is released.
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFollows();
            }
        });

        // The follow button is hidden on this picking screen.
        adapter.setShowFollowButton(false);
        listView.setAdapter(adapter);

        // The adapter is filled from cache first, so the check below fetches only when nothing is
        // cached.
        reloadUiNow();

        if (adapter.getRowCount()==0) {
            loadFollows();
        }

        // Follows may arrive as UserBean or FollowBean. For a FollowBean the returned id is
        // getToUserId, the followed user, not the follow record's id.
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int row, Object data, View view) {
                if (data instanceof UserBean) {
                    Intent i = new Intent();
                    i.putExtra("userId", ((UserBean)data).getId());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else if (data instanceof FollowBean) {
                    Intent i = new Intent();
                    i.putExtra("userId", ((FollowBean)data).getToUserId());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the search screen finishes this screen. A cancel leaves the user
        // on the list.
        if (requestCode == 178) {
            // Pass the user picked in the search screen back to the caller
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent();
                // The search screen's extras, including its "userId", are copied over wholesale.
                i.putExtras(data.getExtras());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Reads the cached follows of the current user, which is also the list init checks before
        // deciding whether to fetch.
        List<FollowBean> follows = UserManager.getInstance().getCachedFollows(ContextManager.getInstance().getCurrentUser().getId());
        adapter.setUsers(follows);
        adapter.notifyDataSetChanged();
    }
}
