/*
 * Shows topic search results in a paged list and opens a topic's detail screen on click.
 * startSearch sends no request here: it stores the keyword, empties the list and reports
 * completion at once. Rows arrive only through the load-more listener set up in init. That
 * listener asks GroupManager for the next batch for the stored keyword and appends it.
 */
package com.valnovio.talrizo.module.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.group.TopicAdapter;

public class TopicSearchFragment extends InfoAndTopicSearchBaseFragment {
    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Its start index drives paging; the list is cleared by blank input and by each startSearch.
     */
    private TopicAdapter adapter = new TopicAdapter();
    private int pageSize = 20;
    /**
     * Stored by startSearch with no null or blank check, and passed unchanged to every load-more
     * request.
     */
    private String keyword;


    @Override
    protected void reloadUi(final ModelNotifier model) {
    }

    @Override
    public void handleInputTextChang(Context context, String inputText) {
        if (inputText.trim().length() == 0) {
            adapter.setTopics(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Turns on the update time shown in each topic row.
        adapter.setShowUpdateTime(true);

        // The returned controller is not kept, so a new search does not reset the has-more state
        // left by earlier load-more calls.
        LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(com.talrizo.core.ui.recyclerview.RecyclerView listView,final LoadMoreUtil.LoadMoreCallback callback) {
                // One past the adapter's start index; the same value goes to the request and to
                // addTopics, so both see the same index.
                final int nextIndex = adapter.getStartIndex() + 1;

                GroupManager.getInstance().searchTopics(getContext(), keyword, nextIndex, pageSize, new ResultCallback<GroupTopicsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final GroupTopicsResponseBean resp) {
                            final boolean success = ResponseBean.isSuccess(resp);
                            if (success) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.addTopics(resp.getGroupTopics(), nextIndex);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // Signalled outside the posted Runnable. The success && guard leaves
                            // resp unread on failure, and a failure reports no more pages.
                            callback.setLoadMoreFinished(success, success && ResponseBean.hasMore(resp.isLast(), resp.getGroupTopics(), pageSize));
                        }
                    });
            }
        });

        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // Only GroupTopicBean items open the detail screen; any other item is ignored.
                if (item instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(asHost(), (GroupTopicBean) item, null);
                }
            }
        });
    }

    public boolean hasMore() {
        // Always returns false.
        return false;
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
        this.keyword = keyword;
        // Earlier results are dropped before the callback fires, so the caller sees an empty list.
        adapter.setTopics(null);
        adapter.notifyDataSetChanged();
        if (callback != null) {
            // The callback gets a null request, a CachedAction as the response and an anonymous
            // ResponseBean whose getStatus returns the string "1". It is invoked directly on the
            // calling thread, not posted.
            ResponseBean rb = new ResponseBean() {
                @Override
                public String getStatus() {
                    return "1";
                }
            };
            callback.actionFinished(null, new CachedAction(), rb);
        }
    }
}
