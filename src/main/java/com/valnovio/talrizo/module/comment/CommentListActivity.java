/*
 * Shows the comments of one program, info item or feed, picked from the intent extras, as a list
 * with a hot-comments section followed by an all-comments section. init builds the model-driven
 * list: it wires pull-to-refresh, paged loading, item taps and long presses, the comment bar and
 * three comment notifications. Every model callback redraws through reloadUiNow from the base
 * activity, and reloadUi rebuilds both sections from the model's current lists. The shared
 * adapter, sections and load-more controller are created once and refilled on each redraw.
 * Notification listeners registered in init are removed in onDestroy.
 */
package com.valnovio.talrizo.module.comment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier.BooleanCallback;
import com.talrizo.core.app.ModelNotifier.ResponseCallback;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.RecyclerView.OnRefreshListener;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreListener;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.comment.CommentListAdapter.ItemEventListener;
import com.valnovio.talrizo.module.comment.CommentListAdapter.MoreClickListener;
import com.valnovio.talrizo.module.comment.CommentListAdapter.SectionListener;
import com.valnovio.talrizo.module.comment.hot.HotCommentListActivity;
import com.valnovio.talrizo.module.message.MessageActivity;
import com.valnovio.talrizo.ui.CommentBar;
import com.valnovio.talrizo.ui.CommentBar.AbstractCommentImpl.EmptyCommentActionListener;

import java.util.List;

public class CommentListActivity extends BaseActivityPh<CommentList> implements NotificationCenter.NotificationListener {
    /**
     * Filled through the BindView annotation rather than assigned anywhere in this class.
     */
    @BindView(R.id.listView)
    private RecyclerView listView;
    /**
     * The adapter and both sections live for the whole activity; reloadUi clears and refills the
     * sections instead of replacing them.
     */
    private CommentListAdapter adapter = new CommentListAdapter();
    private Section<CommentBean> hotSection = new Section();
    private Section<CommentBean> commentSection = new Section();
    /**
     * Assigned in init and then read by every refresh callback to pass on the model's hasMore
     * flag, so those callbacks rely on init having run first.
     */
    private LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Reads only the in-memory caches and makes no request, so an uncached owner or a feed model
     * leaves the title from the layout unchanged.
     */
    private void updateActionBarTitle() {
        if (this.model == null) {
            return;
        }
        if (this.model instanceof InfoCommentListModel) {
            // The long owner id is narrowed to int because the info cache is looked up by int id.
            InfoBean info = InfoManager.getInstance().getCachedInfo((int) ((InfoCommentListModel) this.model).ownerId);
            if (info != null) {
                ((TextView) findViewById(R.id.actionBarTitle)).setText(info.getTitle());
            }
        } else if (this.model instanceof ProgramCommentList) {
            ProgramBean program = ProgramManager.getInstance().getCachedProgram((int) ((ProgramCommentList) this.model).ownerId);
            if (program != null) {
                ((TextView) findViewById(R.id.actionBarTitle)).setText(program.getTitle());
            }
        }
    }

    /**
     * For feed models this makes sure the comment hint is loaded: when nothing is cached it is
     * queried, and the callback runs once the query ends, whatever its result. Other models run
     * the callback at once.
     */
    private void checkRate(final Callback2<Void> callback) {
        if (this.model instanceof FeedCommentListModel) {
            StSquareCommentHintResponseBean rateResponseBean = FeedManager.getInstance().getStSquareCommentHint(((FeedCommentListModel) this.model).ownerId);
            if (rateResponseBean == null) {
                FeedManager.getInstance().queryStFeedCommentHint(getContext(), ((FeedCommentListModel) this.model).ownerId, new ResultCallback<StSquareCommentHintResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, StSquareCommentHintResponseBean resultObj) {
                        if (callback != null) {
                            callback.callback(null);
                        }
                    }
                });
            }
        } else if (callback != null) {
            callback.callback(null);
        }
    }

    /**
     * A null target opens the editor for a new comment; otherwise the target's user id and comment
     * id are passed as the reply target. For example, tapping comment 55 written by user 7 on feed
     * 900 opens the feed editor with (900, 7L, 55L).
     */
    private void startCommentEditActivity(CommentBean target) {
        if (this.model instanceof FeedCommentListModel) {
            FlowUtil.startFeedCommentEdit(this, ((FeedCommentListModel) this.model).ownerId, target != null ? Long.valueOf(target.getUserId()) : null, target != null ? Long.valueOf(target.getId()) : null);
        } else if (this.model instanceof InfoCommentListModel) {
            FlowUtil.startInfoCommentEdit(this, (int) ((InfoCommentListModel) this.model).ownerId, target != null ? Long.valueOf(target.getUserId()) : null, target != null ? Long.valueOf(target.getId()) : null);
        } else if (this.model instanceof ProgramCommentList) {
            FlowUtil.startProgramCommentEdit(this, (int) ((ProgramCommentList) this.model).ownerId, target != null ? Long.valueOf(target.getUserId()) : null, target != null ? Long.valueOf(target.getId()) : null, null);
        }
    }

    /**
     * Looked up again on each call; nothing is cached in a field.
     */
    private CommentBar getCommentBar() {
        return (CommentBar) findViewById(R.id.commentBar);
    }

    /**
     * The listener has to be set after setImpl, because setupCommentBarListener reaches the new
     * implementation through getImpl().
     */
    private void setupCommentBar() {
        if (this.model instanceof FeedCommentListModel) {
            getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createFeedImpl(((FeedCommentListModel) this.model).ownerId, null));
        } else if (this.model instanceof InfoCommentListModel) {
            getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createInfoImpl((int) ((InfoCommentListModel) this.model).ownerId, null));
        } else if (this.model instanceof ProgramCommentList) {
            getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createProgramImpl((int) ((ProgramCommentList) this.model).ownerId, null));
        } else {
            getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createTopicImpl(((CommentList) this.model).ownerId, null));
        }
        setupCommentBarListener();
    }

    /**
     * Feed models keep the default empty listener, while info, program and any other model supply
     * a subclass whose onEditClicked body is empty.
     */
    private void setupCommentBarListener() {
        if (this.model instanceof FeedCommentListModel) {
            getCommentBar().getImpl().setEventListener(new EmptyCommentActionListener());
        } else if (this.model instanceof InfoCommentListModel) {
            getCommentBar().getImpl().setEventListener(new EmptyCommentActionListener() {
                @Override
                public void onEditClicked(CommentBar bar) {
                }
            });
        } else if (this.model instanceof ProgramCommentList) {
            getCommentBar().getImpl().setEventListener(new EmptyCommentActionListener() {
                @Override
                public void onEditClicked(CommentBar bar) {
                }
            });
        } else {
            getCommentBar().getImpl().setEventListener(new EmptyCommentActionListener() {
                @Override
                public void onEditClicked(CommentBar bar) {
                }
            });
        }
    }

    private void openHotComments() {
        Intent i = new Intent(getContext(), HotCommentListActivity.class);
        // All extras are copied, so the hot list gets the same owner id and from-comment keys that
        // built this screen's model.
        i.putExtras(getIntent().getExtras());
        startActivity(i);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Finishing before any listener is registered means a screen without a usable owner id
        // leaves no notification registration behind.
        if (this.model == null) {
            finish();
            return;
        }
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_PRAISE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_ST_FEED_UPDATE");
        // The layout is set before the title update and header setup, since both look views up by
        // id.
        setContentView(R.layout.activity_comments);
        updateActionBarTitle();
        // The placeholder is inflated against the header container for its layout params but not
        // attached, because addAboveHeaderView adds it itself.
        listView.addAboveHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));
        listView.setPullToRefreshEnable(true);
        this.loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, LoadMoreUtil.LoadMoreCallback callback) {
                ((CommentList) CommentListActivity.this.model).loadMore(CommentListActivity.this.getContext(), new BooleanCallback() {
                    @Override
                    public void onActionFinish(boolean succ) {
                        // Paging reports both success and whether the model has more, so the
                        // controller knows whether to keep offering another page; the list is
                        // redrawn even after a failed page.
                        callback.setLoadMoreFinished(succ, ((CommentList) CommentListActivity.this.model).hasMore());
                        CommentListActivity.this.reloadUiNow();
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((CommentList) CommentListActivity.this.model).refresh(CommentListActivity.this.getContext(), new BooleanCallback() {
                    @Override
                    public void onActionFinish(boolean succ) {
                        listView.setLoading(false);
                        if (succ) {
                            CommentListActivity.this.loadMoreHelper.setHasMore(((CommentList) CommentListActivity.this.model).hasMore());
                            CommentListActivity.this.reloadUiNow();
                        }
                    }
                });
                ((CommentList) CommentListActivity.this.model).refreshHot(CommentListActivity.this.getContext(), new BooleanCallback() {
                    @Override
                    public void onActionFinish(boolean succ) {
                        listView.setLoading(false);
                        if (succ) {
                            CommentListActivity.this.loadMoreHelper.setHasMore(((CommentList) CommentListActivity.this.model).hasMore());
                            CommentListActivity.this.reloadUiNow();
                        }
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        adapter.setEventListener(new ItemEventListener() {
            @Override
            public void onItemClicked(final CommentBean comment) {
                // The instanceof test also rejects a null comment, since instanceof is false for
                // null.
                if (comment instanceof CommentBean) {
                    startCommentEditActivity(comment);
                }
            }

            @Override
            public boolean onItemLongClicked(final CommentBean comment) {
                try {
                    if (!(comment instanceof CommentBean)) {
                        return true;
                    }
                    // Deletion is offered when the comment belongs to the current user or the
                    // model supports hot comments. Any Exception thrown while checking, for
                    // instance by the current-user lookup, is caught, and the long press still
                    // counts as handled.
                    if (comment.getUserId() == ContextManager.getInstance().getCurrentUser().getId() || ((CommentList) model).supportsHot()) {
                        ViewUtil.showContextMenu(getActivity(), new String[]{"删除"}, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The menu has a single entry, so index 0 is the delete choice;
                                // the loading indicator stays up until the server answers.
                                if (which == 0) {
                                    showDefaultLoading();
                                    ((CommentList) CommentListActivity.this.model).deleteComment(getContext(), comment.getId(), new ResponseCallback() {
                                        @Override
                                        public void onActionFinish(ResponseBean resp) {
                                            dismissLoading();
                                            if (ResponseBean.isSuccess(resp)) {
                                                CommentListActivity.this.reloadUiNow();
                                            } else {
                                                ViewUtil.showNetworkError(getContext(), resp);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
                // Returning true consumes every long press, whether or not a menu was shown.
                return true;
            }
        });
        // When the model carries an initial comment id, the first fetch goes through loadMore and
        // no hot comments are requested at this point.
        if (this.model.getInitialId() != null) {
            this.model.loadMore(this, new BooleanCallback() {
                @Override
                public void onActionFinish(boolean succ) {
                    if (succ) {
                        CommentListActivity.this.loadMoreHelper.setHasMore(((CommentList) CommentListActivity.this.model).hasMore());
                        CommentListActivity.this.reloadUiNow();
                    }
                }
            });
        } else {
            // Cached content is drawn first; refresh is called here only when that left comments
            // on screen, while an empty list is just put into its loading state.
            reloadUiNow();
            if (this.commentSection.getItems() == null || this.commentSection.getItems().size() == 0) {
                this.listView.setLoading(true);
            } else {
                this.model.refresh(getContext(), new BooleanCallback() {
                    @Override
                    public void onActionFinish(boolean succ) {
                        listView.setLoading(false);
                        if (succ) {
                            CommentListActivity.this.loadMoreHelper.setHasMore(((CommentList) CommentListActivity.this.model).hasMore());
                            CommentListActivity.this.reloadUiNow();
                        }
                    }
                });
            }
            // In this branch hot comments are always requested, whichever path the normal list
            // took.
            this.model.refreshHot(getContext(), new BooleanCallback() {
                @Override
                public void onActionFinish(boolean succ) {
                    listView.setLoading(false);
                    if (succ) {
                        CommentListActivity.this.loadMoreHelper.setHasMore(((CommentList) CommentListActivity.this.model).hasMore());
                        CommentListActivity.this.reloadUiNow();
                    }
                }
            });
        }
        adapter.setListener(new SectionListener() {});
        adapter.setMoreListener(new MoreClickListener() {
            @Override
            public void onMoreClicked(int sectionIndex) {
                CommentListActivity.this.openHotComments();
            }
        });
        // The comment bar is set up last, and checkRate is given no callback, so here it only
        // loads the hint.
        setupCommentBar();
        checkRate(null);
    }

    @Override
    public void onModelUpdate(int updateType) {
        // These two update types only redraw the existing rows on the UI thread without rebuilding
        // sections; other types go to the base handler.
        if (updateType == 1001 || updateType == 1002) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }
        super.onModelUpdate(updateType);
    }

    @Override
    public void onModelChanged() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the sections from the activity's current model.
        reloadUi((CommentList) this.model);
    }

    @Override
    protected CommentList onCreateModel(Bundle savedInstanceState) {
        // -1 marks a missing extra. Ids are tried in the order program, info, feed, so extras
        // holding both program 12 and feed 900 yield a program list for 12. When none is present
        // null is returned and init finishes the screen.
        long fromCommentId = getIntent().getLongExtra("KEY_L_FROM_COMMENT_ID", -1);
        int programId = getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1);
        if (programId != -1) {
            return new ProgramCommentList(programId, fromCommentId != -1 ? Long.valueOf(fromCommentId) : null);
        }
        int infoId = getIntent().getIntExtra("KEY_I_INFO_ID", -1);
        if (infoId != -1) {
            return new InfoCommentListModel(infoId, fromCommentId != -1 ? Long.valueOf(fromCommentId) : null);
        }
        long feedId = getIntent().getLongExtra("KEY_L_FEED_ID", -1);
        return feedId != -1 ? new FeedCommentListModel(feedId, fromCommentId != -1 ? Long.valueOf(fromCommentId) : null) : null;
    }

    @Override
    protected void reloadUi(CommentList model) {
        getCommentBar().refresh();
        this.adapter.clearSections();
        this.hotSection.clear();
        List<CommentBean> src = model.getHotItems();
        if (src != null) {
            for (CommentBean bean : src) {
                // A newer local copy of a comment from the model, if any, replaces the copy from
                // the list, so local changes show without a refetch.
                CommentBean localBean = model.getNewestItem(bean.getId());
                Section section = this.hotSection;
                if (localBean == null) {
                    localBean = bean;
                }
                section.add(localBean);
            }
        }
        long allHotCount = model.getAllHotItemsCount();
        // The shown count is never below the number of loaded rows: a reported total of 2 with 3
        // hot rows loaded shows 3.
        if (!(this.hotSection.getItems() == null || allHotCount >= ((long) this.hotSection.getItems().size()))) {
            allHotCount = (long) this.hotSection.getItems().size();
        }
        if (allHotCount > 0) {
            this.hotSection.setTitle("热门评论　(" + allHotCount + ")");
        } else {
            this.hotSection.setTitle("热门评论");
        }
        // Only a non-empty hot section is added. Otherwise the more flag at index 0 is cleared,
        // because the all-comments section is then the first one added and sits at index 0.
        boolean sectionHasMore = this.hotSection.getItems() != null && this.hotSection.getItems().size() > 0;
        if (sectionHasMore) {
            adapter.setSectionHasMore(0, model.hasMoreHotItems());
            this.adapter.addSection(this.hotSection);
        } else {
            adapter.setSectionHasMore(0, false);
        }
        this.commentSection.clear();
        long allCommentCount = model.getAllItemsCount();
        src = model.getItems();
        if (src != null) {
            for (CommentBean bean : src) {
                CommentBean localBean = model.getNewestItem(bean.getId());
                Section section = this.commentSection;
                if (localBean == null) {
                    localBean = bean;
                }
                section.add(localBean);
            }
        }
        // As with hot comments, the total is raised to the number of loaded rows when the model
        // reports fewer.
        if (this.commentSection.getItems() != null && allCommentCount < ((long) this.commentSection.getItems().size())) {
            allCommentCount = (long) this.commentSection.getItems().size();
        }
        // The count is left out of the title when opened from the message screen
        boolean fromMessage = false;
        try {
            // A failing lookup is swallowed and treated as not coming from the message screen.
            fromMessage = AppManager.getInstance().getActivityByDeep(1) instanceof MessageActivity;
        } catch (Exception e) {
        }
        if (fromMessage || allCommentCount <= 0) {
            this.commentSection.setTitle("全部评论");
        } else {
            this.commentSection.setTitle("全部评论　(" + allCommentCount + ")");
        }
        // An empty comment section is left out, so with no comments at all the adapter ends with
        // no sections.
        if (this.commentSection.getItems() != null && this.commentSection.getItems().size() > 0) {
            this.adapter.addSection(this.commentSection);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotification(String notificationName, Object data) {
        // Each handler is posted to the UI thread before it touches views. A comment update
        // rebuilds both sections, a praise update only redraws rows, and a feed update asks the
        // list to refresh.
        if ("NOTIFICATION_COMMENT_UPDATE".equals(notificationName)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommentListActivity.this.reloadUiNow();
                }
            });
        } else if ("NOTIFICATION_COMMENT_PRAISE_UPDATE".equals(notificationName)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommentListActivity.this.adapter.notifyDataSetChanged();
                }
            });
        } else if ("NOTIFICATION_COMMENT_ST_FEED_UPDATE".equals(notificationName)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommentListActivity.this.listView.refresh(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the three registrations made in init after the base teardown.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comment bar is refreshed every time the screen comes back to the front, for example
        // after the comment editor closes.
        getCommentBar().refresh();
    }
}
