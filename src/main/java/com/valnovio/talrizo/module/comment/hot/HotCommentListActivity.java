/*
 * Shows one target's hot comments in a single adapter section, with pull-to-refresh, load-more
 * paging and long-press delete. onCreateModel picks the model from whichever id the launching
 * bundle holds, and init finishes the screen when there is none. Each gesture calls the model's
 * refreshHot, loadMoreHot or deleteComment. Their callbacks redraw through reloadUiNow, which
 * rebuilds the section from the model in reloadUi. A comment-update notification also triggers a
 * full rebuild, while praise updates and model update types 1001 and 1002 only redraw the
 * adapter's rows. Tapping a comment opens the comment editor with the reply target added to this
 * screen's extras.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.comment.CommentListAdapter;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;

public class HotCommentListActivity extends BaseActivityPh<HotCommentList> implements NotificationCenter.NotificationListener {
    /**
     * Created in init. The refresh callback uses it to reset whether more pages can load.
     */
    private LoadMoreUtil.LoadMoreController paginationHelper;
    @BindView(R.id.listView)
    private RecyclerView listView;
    private CommentListAdapter commentAdapter = new CommentListAdapter();
    /**
     * The only section shown. It is reused across reloads and added to the adapter only when it
     * has items.
     */
    private Section<CommentBean> hotSection = new Section();

    /**
     * Looks up the cached target for whichever model type is active and writes its title into the
     * action bar. Nothing changes when the target is not cached or, for a topic, when it has no
     * article content.
     */
    private void updateActionBarTitle() {
        ModelNotifier m = model;
        if (m == null) {
            return;
        }

        if (m instanceof InfoCommentHotModel) {
            InfoBean info = InfoManager.getInstance().getCachedInfo((int) ((HotCommentList) model).targetId);
            if (info != null) {
                TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
                actionBarTitle.setText(info.getTitle());
            }
        } else if (m instanceof ProgramCommentHotModel) {
            ProgramBean programBean = ProgramManager.getInstance().getCachedProgram((int) ((HotCommentList) model).targetId);
            if (programBean != null) {
                TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
                actionBarTitle.setText(programBean.getTitle());
            }
        } else if (m instanceof GroupTopicCommentHotModel) {
            GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(((HotCommentList) model).targetId);
            if (topic != null && topic.getContentArticele() != null) {
                TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
                actionBarTitle.setText(topic.getContentArticele().getTitle());
            }
        }
    }

    @Override
    protected HotCommentList onCreateModel(Bundle bundle) {
        final int programId = bundle.getInt("KEY_I_PROGRAM_ID", -1);
        if (programId != -1) {
            return new ProgramCommentHotModel(programId);
        } else {
            final int infoId = bundle.getInt("KEY_I_INFO_ID", -1);
            if (infoId != -1) {
                return new InfoCommentHotModel(infoId);
            } else {
                final long feedId = bundle.getLong("KEY_L_FEED_ID", -1);
                if (feedId != -1) {
                    return new FeedCommentHotModel(feedId);
                } else {
                    final long topicId = bundle.getLong("KEY_L_TOPIC_ID", -1);
                    if (topicId != -1) {
                        return new GroupTopicCommentHotModel(topicId);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void reloadUi(HotCommentList int_model) {
        commentAdapter.clearSections();
        if (int_model.allHotItemsCount > 0) {
            hotSection.setTitle("热门评论\u3000(" + int_model.allHotItemsCount + ")");
        } else {
            hotSection.setTitle("热门评论");
        }
        hotSection.setItems(int_model.getAllItems());
        // A null or empty item list leaves the adapter with no sections, so no bare header is
        // drawn.
        if ((hotSection.getItems() != null) && (hotSection.getItems().size() > 0)) {
            commentAdapter.addSection(hotSection);
        }

        commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A null model means the bundle named no target, so there is nothing to show.
        if (model == null) {
            finish();
            return;
        }
        // Registered before any load so that comment changes announced elsewhere redraw this list.
        // The listener is removed in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
        setContentView(R.layout.activity_comments);

        updateActionBarTitle();

        ((TextView) findViewById(R.id.actionBarTitle)).setText("热门评论");

        // The layout may not contain a comment bar. In that case findViewById returns null, and
        // the exception is swallowed so setup continues.
        try {
            findViewById(R.id.commentBar).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        // With the comment bar hidden, the list frame's margins are set to zero and a new layout
        // pass is requested.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.listFrame).getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        findViewById(R.id.listFrame).requestLayout();

        // Placeholder header above the list
        listView.addAboveHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));
        // The helper's page size of 20 matches the size every model requests.
        paginationHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                HotCommentList m = (HotCommentList) model;
                m.loadMoreHot(getContext(), new ModelNotifier.BooleanCallback() {
                    @Override
                    public void onActionFinish(boolean ok) {
                        // Passing the model's hasMoreHot lets the helper stop asking once the last
                        // page has arrived. The list is redrawn even when the load failed.
                        callback.setLoadMoreFinished(ok, ((HotCommentList) model).hasMoreHot());
                        reloadUiNow();
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HotCommentList m = (HotCommentList) model;
                m.refreshHot(getContext(), new ModelNotifier.BooleanCallback() {
                    @Override
                    public void onActionFinish(boolean ok) {
                        // The response can arrive after onDestroy has cleared listView, so the
                        // callback stops here without touching views.
                        if (listView == null) {
                            return;
                        }
                        // The spinner stops whether or not the refresh worked. Only a successful
                        // refresh updates paging and redraws.
                        listView.setLoading(false);
                        if (ok) {
                            paginationHelper.setHasMore(((HotCommentList) model).hasMoreHot());
                            reloadUiNow();
                        }
                    }
                });
            }
        });

        listView.setAdapter(commentAdapter);
        commentAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // The clicked comment's author id and comment id are passed to the editor as the
                // reply target.
                if (item instanceof CommentBean) {
                    HotCommentListActivity.this.startCommentEditActivity(BundleBuilder.create()
                            .putLong("KEY_L_TO_USER_ID", ((CommentBean) item).getUserId())
                            .putLong("KEY_L_TO_COMMENT_ID", ((CommentBean) item).getId()).getBundle());
                }
            }
        });
        commentAdapter.setOnItemLongClickedListener(new OnItemLongClickedListener() {
            @Override
            public boolean onItemLongClicked(int position, final Object item, View view) {
                if (item instanceof CommentBean) {
                    // Delete is offered for the user's own comment, or for any comment when
                    // isHotEmpty returns TRUE. A null result counts as no.
                    if (((CommentBean) item).getUserId() == ContextManager.getInstance().getCurrentUser().getId()
                            || Boolean.TRUE.equals(((HotCommentList) model).isHotEmpty())) {
                        ViewUtil.showContextMenu(getActivity(), new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    showDefaultLoading();
                                    ((HotCommentList) model).deleteComment(HotCommentListActivity.this.getContext(), ((CommentBean) item).getId(), new ModelNotifier.ResponseCallback() {
                                        @Override
                                        public void onActionFinish(ResponseBean response) {
                                            HotCommentListActivity.this.dismissLoading();
                                            // On success the list is redrawn. On failure the
                                            // response goes to the network error display.
                                            if (ResponseBean.isSuccess(response)) {
                                                HotCommentListActivity.this.reloadUiNow();
                                            } else {
                                                ViewUtil.showNetworkError(HotCommentListActivity.this.getContext(), response);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                // The long press is always consumed, even when no menu was shown.
                return true;
            }
        });

        // The first draw uses whatever the model took from the cache. If that is empty, the list
        // is put into its loading state.
        reloadUiNow();
        if (hotSection.getItems() == null || hotSection.getItems().size() == 0) {
            listView.setLoading(true);
        }

        // Both listeners are registered with empty bodies, so section and more-button events do
        // nothing on this screen.
        commentAdapter.setListener(new CommentListAdapter.SectionListener() {

        });

        commentAdapter.setMoreListener(new CommentListAdapter.MoreClickListener() {
            @Override
            public void onMoreClicked(int section) {

            }
        });
    }

    /**
     * The launching intent's extras are added after the reply bundle, so the editor also receives
     * this screen's target id. When a key appears in both, the launching value replaces the
     * bundle's.
     */
    private void startCommentEditActivity(Bundle bundle) {
        Intent intent = new Intent(getContext(), CommentEditActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
        // Cleared so that a refresh callback arriving late can see the screen is gone.
        this.listView = null;
    }

    @Override
    public void onModelUpdate(int updateType) {
        // Update types 1001 and 1002 only redraw the existing adapter, posted to the UI thread.
        // Every other type goes to the base class handling.
        if (updateType != 1001 && updateType != 1002) {
            super.onModelUpdate(updateType);
        } else {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HotCommentListActivity.this.commentAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws from the current model. The new intent's extras are not read, so the shown
        // target does not change.
        reloadUi((HotCommentList) model);
    }

    @Override
    public void onNotification(String name, Object data) {
        // Both branches post their work to the UI thread before touching views. A comment update
        // rebuilds the whole list, while a praise update only redraws the rows.
        if ("NOTIFICATION_COMMENT_UPDATE".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HotCommentListActivity.this.reloadUiNow();
                }
            });
        } else if ("NOTIFICATION_COMMENT_PRAISE_UPDATE".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HotCommentListActivity.this.commentAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
