/*
 * Shows the current user's partaken topics under two header views, with pull-to-refresh of the
 * first 80 items and load-more in pages of 80. Header buttons open the user's published topics or
 * praised topics, and send a logged-out user to login first. init adds the headers, wires
 * load-more, the adapter and the click handlers, then shows cached pages and always starts a
 * network refresh.
 */
package com.valnovio.talrizo.module.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

@BindLayout(R.layout.common_listview_no_divider)
public class TopicMyFragment extends BaseFragmentPh {
    PartakeTopicAdapter partakeAdapter = new PartakeTopicAdapter();
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Created in init and used by refreshMyTopics, so a refresh must not finish before init has
     * assigned it.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Requests page 0 with 80 items and replaces the adapter contents through setAll with page
     * index 0.
     */
    private void refreshMyTopics() {
        GroupManager.getInstance().loadPartakeTopics(getContext(), ContextManager.getInstance().getCurrentUser().getId(),
                0, 80, new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final PartakeTopicsResponseBean bean) {

                        // The loading state is cleared whatever the result.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setLoading(false);
                            }
                        });
                        boolean isSuccess = ResponseBean.isSuccess(bean);
                        if (isSuccess) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    partakeAdapter.setAll(bean.getPartakeTopics(), 0);
                                    partakeAdapter.notifyDataSetChanged();

                                    // The empty-state view is updated only after a successful
                                    // refresh.
                                    showNoResult();
                                }
                            });
                        }

                        // The && stops the bean from being read when the request failed. A null
                        // bean gives isSuccess false, so bean.isLast() is never evaluated.
                        loadMoreHelper.setHasMore(isSuccess && ResponseBean.hasMore(bean.isLast(), bean.getPartakeTopics(), 80));
                    }
                });
    }

    private void showNoResult() {
        ((TextView) findViewById(R.id.noResultText)).setText("暂未评论过任何帖子，赶快参与讨论吧！");
        // The empty-state prompt is visible exactly when the adapter has no rows.
        findViewById(R.id.noResult).setVisibility(partakeAdapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        partakeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both headers are inflated with attachToRoot false, so the parent only supplies layout
        // params and the add calls do the attaching.
        listView.addAboveHeaderView(LayoutInflater.from(listView.getContext()).inflate(R.layout.topics_my_header_static, listView.getAboveHeader(),false));
        listView.addBelowHeaderView(LayoutInflater.from(listView.getContext()).inflate(R.layout.topics_my_header_flow_up, listView.getBelowFooter(),false));
        partakeAdapter.setHideFirstGap(true);
        partakeAdapter.setShowCreateTime(true);
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 80, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The next page is the adapter's page index plus 1, captured as final so the
                // response adds its items under the page that was requested.
                final int pageIndex = partakeAdapter.getPageIndex2() + 1;
                final int pageNum = 80;
                GroupManager.getInstance().loadPartakeTopics(getContext(), ContextManager.getInstance().getCurrentUser().getId(),
                        pageIndex, pageNum, new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final PartakeTopicsResponseBean bean) {
                                boolean isSuccess = ResponseBean.isSuccess(bean);
                                if (isSuccess) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            partakeAdapter.addItems(bean.getPartakeTopics(), pageIndex);
                                            partakeAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                // Reported on the response thread, which can happen before
                                // addItems has run on the UI thread.
                                callback.setLoadMoreFinished(isSuccess, isSuccess && ResponseBean.hasMore(bean.isLast(), bean.getPartakeTopics(), 80));
                            }
                        });

            }
        });


        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMyTopics();
            }
        });
        listView.setAdapter(partakeAdapter);

        partakeAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                // A full topic bean opens directly. A partake bean or a bare Long id is looked up
                // in GroupManager's cache and ignored if it is not cached.
                if (item instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(asHost(), (GroupTopicBean) item, null);
                } else if (item instanceof PartakeTopicBean) {
                    GroupTopicBean b = GroupManager.getInstance().getCachedGroupTopic(((PartakeTopicBean) item).getTopicId());
                    if (b != null) {
                        FlowUtil.startTopicDetail(asHost(), b, null);
                    }
                } else if (item instanceof Long) {
                    GroupTopicBean b = GroupManager.getInstance().getCachedGroupTopic((Long) item);
                    if (b != null) {
                        FlowUtil.startTopicDetail(asHost(), b, null);
                    }
                }
            }
        });

        findViewById(R.id.topicSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both header buttons send a logged-out user to login with null and 0 instead of
                // opening the list.
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(asHost(), null, 0);
                } else {
                    FlowUtil.startTopicMyPublished(asHost());
                }
            }
        });

        findViewById(R.id.topicPraised).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(asHost(), null, 0);
                } else {
                    FlowUtil.startUserPraiseTopics(asHost(), ContextManager.getInstance().getCurrentUser().getId());
                }
            }
        });

        // Unlike the hot list, the network refresh runs every time, after the cached pages are
        // shown.
        reloadUiIfReady();
        refreshMyTopics();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Replaces the adapter contents with the cached pages for the current user's id, using the
        // one-argument setAll.
        List<PageResult<PartakeTopicBean>> topics = GroupManager.getInstance().getCachedPartakeTopic(ContextManager.getInstance().getCurrentUser().getId());
        partakeAdapter.setAll(topics);
        partakeAdapter.notifyDataSetChanged();
    }

}
