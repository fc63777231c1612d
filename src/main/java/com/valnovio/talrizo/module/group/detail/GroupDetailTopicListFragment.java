/*
 * Shows the topics of one cached group as a pull-to-refresh list with paging, either the group's
 * elite topics or all of its topics, depending on a boolean argument. GroupManager holds the topic
 * data as cached pages of topic ids. Refresh and load-more requests update those caches, and
 * reloadUi then reads the pages back into the adapter, which flattens them into one id list. User
 * profiles missing from UserManager's cache are fetched in the background, and the list redraws
 * when they arrive. Topic notifications either start a refresh or only redraw.
 */
package com.valnovio.talrizo.module.group.detail;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshListView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupDetailTopicListFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Argument key for the id of the group, which must already be in GroupManager's cache or the
     * activity is finished.
     */
    public final static String KEY_L_GROUP_ID = "KEY_L_GROUP_ID";
    /**
     * Argument key that selects the elite topics (true) or all topics (false or absent).
     */
    public final static String KEY_B_IS_ELITE = "KEY_B_IS_ELITE";

    /**
     * Number of topics requested per page; a reply holding exactly this many topics counts as a
     * sign that more pages may follow.
     */
    private static final int pageSize = 20;

    GroupBean groupBean;
    boolean isElite;
    ViewAdapter adapter = new ViewAdapter();

    /**
     * Weak references let notification callbacks reach the list and its load-more checker without
     * holding them; both stay null until init has run.
     */
    WeakReference<PullToRefreshListView> listViewRef;
    WeakReference<LoadMoreUtil.LoadMoreChecker> loadMoreCheckerRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to three topic notifications; onNotification tells them apart by name, and
        // only the plain update triggers a network refresh.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_listview_no_divider_pull_to_refresh, container, false);
        return view;
    }

    @Override
    protected ModelNotifier createModel() {
        // No model is used; the list is driven by GroupManager caches, and reloadUi ignores its
        // model argument.
        return null;
    }

    @Override
    protected void init(Bundle args) {
        // The group must already be cached; a missing group closes the host activity before any
        // list setup, leaving the weak references null.
        groupBean = GroupManager.getInstance().getCachedGroup(args.getLong(KEY_L_GROUP_ID));
        if (groupBean == null) {
            getActivity().finish();
            return;
        }
        final boolean isElite = args.getBoolean(KEY_B_IS_ELITE);
        this.isElite = isElite;

        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Load-more pages are fetched by loadMore, which reports back through the given finish
        // callback; hasMore starts as true so the first load-more can fire.
        final LoadMoreUtil.LoadMoreChecker loadMoreChecker = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.ILoadMoreListener() {
            @Override
            public void onStartLoadMore(ListView view, LoadMoreUtil.ILoadMoreFinishCallback iLoadMoreFinishCallback) {
                loadMore(listView, iLoadMoreFinishCallback);
            }
        });
        loadMoreChecker.setHasMore(true);
        this.listViewRef = new WeakReference<PullToRefreshListView>(listView);
        this.loadMoreCheckerRef = new WeakReference<LoadMoreUtil.LoadMoreChecker>(loadMoreChecker);

        listView.setPullToRefreshSimpleListener(new PullToRefreshListView.IPullToRefreshSimpleListener() {
            @Override
            public void onRefresh() {
                refresh(listView, loadMoreChecker);
            }
        });

        // The adapter's items are boxed topic ids (Long), not topic beans.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Since the adapter yields Long ids, the second branch normally applies and
                // resolves the id through GroupManager's cache; an id with no cached topic is
                // ignored, and the first branch covers any other item type at that position.
                Object o = parent.getItemAtPosition(position);
                if (o instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(getIContext(), (GroupTopicBean) o, null);
                } else if (o instanceof Long) {
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic((Long) o);
                    if (topic != null) {
                        FlowUtil.startTopicDetail(getIContext(), topic, null);
                    }
                }
            }
        });

        // Fills the list from whatever pages are already cached; if none are, the list is put into
        // its loading state, and a refresh callback clears it.
        reloadUiNow();
        if (adapter.getCount() == 0) {
            listView.setLoading(true);
        }

        // The host activity gets a first look at touch events only if it implements the pre-handle
        // interface.
        if (getActivity() instanceof PullToRefreshImpl.IPullToRefreshPreHandleEventListener) {
            listView.setPreHandleEventListener((PullToRefreshImpl.IPullToRefreshPreHandleEventListener) getActivity());
        }
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        if (isElite) {
            // The adapter shares the cached page list itself; its notifyDataSetChanged override
            // then rebuilds the flat id list from these pages.
            adapter.topicCaches = GroupManager.getInstance().getCachedGroupEliteTopics(groupBean.getId());
            adapter.notifyDataSetChanged();
        } else {
            adapter.topicCaches = GroupManager.getInstance().getCachedGroupTopics(groupBean.getId());
            adapter.notifyDataSetChanged();
        }
        // Runs after every reload so that authors of newly cached topics get their profiles
        // fetched.
        checkUsers(getContext(), adapter.topicCaches);
    }

    /**
     * Collects the author id of each cached topic on a background thread, keeps those with no
     * cached user, and fetches them in one batch; on success the adapter is refreshed on the UI
     * thread so rows show names and avatars. Empty or null page lists do nothing.
     */
    private void checkUsers(final Context context, final List<GroupManager.TopicPageCache> topics) {
        if (topics != null && !topics.isEmpty()) {
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    List<Long> userIds = new ArrayList<>();
                    // An exception while scanning the pages ends collection early, and the ids
                    // gathered so far are still checked.
                    try {
                        for (GroupManager.TopicPageCache cache : topics) {
                            if (cache.getTopics() != null) {

                                for (Long id : cache.getTopics()) {
                                    GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(id);
                                    if (topicBean != null) {
                                        userIds.add(topicBean.getUserId());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Ids are not de-duplicated, so an author of several topics appears once per
                    // topic in this list.
                    List<Long> unexist = new ArrayList<>();
                    for (Long userId : userIds) {
                        UserBean user = UserManager.getInstance().getCachedUser(userId);
                        if (user == null) {
                            unexist.add(userId);
                        }
                    }

                    if (!unexist.isEmpty()) {
                        UserManager.getInstance().fetchUsers(context, unexist, new ActionTask.ResultCallback<List<UserBean>>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> data) {
                                if (response.isSuccess()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reloads page 0 of the chosen topic list. hasMore becomes true when the server says the page
     * is not the last, or when the page is full; for example, isLast null with 20 topics gives
     * true, and isLast null with 15 gives false.
     */
    void refresh(final PullToRefreshListView listView, final LoadMoreUtil.LoadMoreChecker loadMoreChecker) {
        if (isElite) {
            // Refresh always asks for the first page, starting from index 0.
            int pageIndex = 0;
            GroupManager.getInstance().loadEliteTopics(listView.getContext(), groupBean.getId(), pageIndex, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean data) {
                    listView.setLoading(false);
                    if (data != null && data.isSuccess()) {
                        loadMoreChecker.setHasMore((data.isLast() != null && !data.isLast()) || (data.getGroupTopics() != null && data.getGroupTopics().size() == pageSize));
                        reloadUiNow();
                    }
                }
            });
        } else {
            // Non-elite topics use a separate call with a null second argument and page 0; unlike
            // the elite branch, a failure here shows a network error.
            GroupManager.getInstance().loadMoreGroupTopic(listView.getContext(), null, groupBean.getId(), 0, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean data) {
                    listView.setLoading(false);
                    boolean success = data != null && data.isSuccess();
                    if (success) {
                        loadMoreChecker.setHasMore((data.isLast() != null && !data.isLast()) || (data.getGroupTopics() != null && data.getGroupTopics().size() == pageSize));
                        reloadUiNow();
                    } else {
                        ViewUtil.showNetworkError(listView.getContext(), data);
                    }
                }
            });
        }
    }

    /**
     * Fetches the page after the last cached one and reports success and hasMore to the load-more
     * callback, which ends the load-more state. A failed request reports hasMore as false.
     */
    void loadMore(final PullToRefreshListView listView, final LoadMoreUtil.ILoadMoreFinishCallback callback) {
        if (isElite) {
            // For example, cached pages with indexes 0, 1 and 2 give 3; with no pages cached this
            // is 0, the same page a refresh loads.
            int pageIndex = adapter.getNextPageIndex();
            GroupManager.getInstance().loadEliteTopics(listView.getContext(), groupBean.getId(), pageIndex, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean data) {
                    listView.setLoading(false);

                    boolean success = data != null && data.isSuccess();

                    // Evaluated only when success is true, so data is non-null by the time its
                    // fields are read.
                    boolean hasMore = success && ((data.isLast() != null && !data.isLast()) || (data.getGroupTopics() != null && data.getGroupTopics().size() == pageSize));

                    if (success) {
                        reloadUiNow();
                    }
                    callback.setLoadMoreFinished(success, hasMore);
                }
            });
        } else {
            int pageIndex = adapter.getNextPageIndex();
            GroupManager.getInstance().loadMoreGroupTopic(listView.getContext(), null, groupBean.getId(), pageIndex, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean data) {
                    boolean success = data != null && data.isSuccess();

                    boolean hasMore = success && ((data.isLast() != null && !data.isLast()) || (data.getGroupTopics() != null && data.getGroupTopics().size() == pageSize));

                    if (success) {
                        reloadUiNow();
                    }
                    callback.setLoadMoreFinished(success, hasMore);
                }
            });
        }
    }

    @Override
    public void onNotification(String name, Object param) {
        if ("NOTIFICATION_GROUP_TOPIC_UPDATE".equals(name)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Either reference may be null (init not run) or cleared; the refresh is
                    // skipped unless both objects are still reachable.
                    PullToRefreshListView listView = listViewRef == null ? null : listViewRef.get();
                    LoadMoreUtil.LoadMoreChecker loadMoreChecker = loadMoreCheckerRef == null ? null : loadMoreCheckerRef.get();
                    if (listView != null && loadMoreChecker != null) {
                        refresh(listView, loadMoreChecker);
                    }
                }
            });
        } else if ("NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE".equals(name) || "NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE".equals(name)) {
            // Comment and praise changes only alter counts in cached topics, so a redraw from
            // cache is enough and no request is made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadUiNow();
                }
            });
        }
    }

    interface IItemClickedListener {
        /**
         * Receives the raw photo string of a tapped thumbnail.
         */
        void onPhotoClicked(String photoUrl);
    }

    /**
     * Adapts GroupManager's cached topic pages to list rows; row data is looked up by id in the
     * topic and user caches each time a row is drawn.
     */
    class ViewAdapter extends BaseAdapter {
        /**
         * Pages in load order, as returned by GroupManager; null until the first reloadUi.
         */
        List<GroupManager.TopicPageCache> topicCaches;
        /**
         * Flat list of topic ids in page order, rebuilt by notifyDataSetChanged; getCount, getItem
         * and getItemId read only this list.
         */
        List<Long> topicIds = new ArrayList<>();

        /**
         * Photo tap target; taps do nothing while it is null.
         */
        IItemClickedListener listener;

        /**
         * Rebuilds topicIds before calling the base method, so the ListView sees a count and items
         * that match the current pages. Pages with null topic lists add nothing.
         */
        public void notifyDataSetChanged() {
            topicIds.clear();
            if (topicCaches != null) {
                for (GroupManager.TopicPageCache item : topicCaches) {
                    if (item.getTopics() != null) {
                        for (Long id : item.getTopics()) {
                            topicIds.add(id);
                        }
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        public int getNextPageIndex() {
            // Next page index is one past the pageIndex of the last page in the list, not a count
            // of pages.
            return topicCaches == null || topicCaches.size() == 0 ? 0 : topicCaches.get(topicCaches.size() - 1).getPageIndex() + 1;
        }

        @Override
        public int getCount() {
            return topicIds == null ? 0 : topicIds.size();
        }

        @Override
        public Long getItem(int position) {
            return topicIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The topic id serves as the stable row id.
            return getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are recycled, so every view below is set in both the found and the
            // missing-topic cases, to avoid showing stale data from an earlier row.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.group_detail_topic_item, parent, false);
            final TextView titleTextView = view.findViewById(R.id.title);
            View topicIndicatorContainer = view.findViewById(R.id.topicIndicator);
            ImageView topicIndicatorImage = topicIndicatorContainer.findViewById(R.id.topicIndicatorImage);
            ImageView topicIndicatorTop = topicIndicatorContainer.findViewById(R.id.topicIndicatorTop);
            ImageView topicIndicatorHot = topicIndicatorContainer.findViewById(R.id.topicIndicatorHot);

            LazyLoadingImageView avatarImageView = view.findViewById(R.id.avatar);
            TextView userNameTextView = view.findViewById(R.id.userName);
            TextView updateTime = view.findViewById(R.id.updateTime);

            TextView commentCountTextView = view.findViewById(R.id.commentCount);
            TextView praiseCountTextView = view.findViewById(R.id.praiseCount);
            final ViewGroup photoContainer = view.findViewById(R.id.photoContainer);

            // Topic and author may each be missing from cache; a missing topic also means no
            // author lookup.
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(getItem(position));
            UserBean userBean = topicBean != null ? UserManager.getInstance().getCachedUser(topicBean.getUserId()) : null;

            ViewUtil.updateUserIdentifier((ImageView) view.findViewById(R.id.userIdentifier), userBean);

            // Topics without an article show no title.
            titleTextView.setText(topicBean != null && topicBean.getContentArticele() != null ? topicBean.getContentArticele().getTitle().trim() : null);
            titleTextView.requestLayout();

            if (topicBean != null) {
                commentCountTextView.setText("" + topicBean.getCommentCount());
                praiseCountTextView.setText("" + topicBean.getPraiseCount());
                praiseCountTextView.setSelected(topicBean.isPraised());
                topicIndicatorTop.setVisibility(topicBean.getRecommend() > 0 ? View.VISIBLE : View.GONE);
                topicIndicatorHot.setVisibility(topicBean.getElite() > 0 ? View.VISIBLE : View.GONE);
                topicIndicatorImage.setVisibility(!TextUtils.isEmpty(topicBean.getImage()) ? View.VISIBLE : View.GONE);
                // The indicator strip is shown when any of its three icons is shown; for example,
                // recommend 1, elite 0 and an empty image string show only the top icon, and the
                // strip stays visible.
                topicIndicatorContainer.setVisibility(topicIndicatorImage.getVisibility() != View.GONE || topicIndicatorTop.getVisibility() != View.GONE || topicIndicatorHot.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
            } else {
                commentCountTextView.setText(null);
                praiseCountTextView.setText(null);
                praiseCountTextView.setSelected(false);
                topicIndicatorTop.setVisibility(View.GONE);
                topicIndicatorHot.setVisibility(View.GONE);
                topicIndicatorImage.setVisibility(View.GONE);
                topicIndicatorContainer.setVisibility(View.GONE);
            }


            if (userBean != null) {
                avatarImageView.setImageId(userBean.getAvatar(), "small2");
                userNameTextView.setText(userBean.getUsername());
            } else {
                avatarImageView.setImageBitmap(null);
                userNameTextView.setText(null);
            }
            // The update time is always hidden in this list.
            updateTime.setVisibility(View.GONE);

            // The image field holds photo strings separated by commas; blank entries are dropped,
            // so "a,,b" yields two photos.
            String[] photosArray = topicBean == null || topicBean.getImage() == null ? null : topicBean.getImage().split(",");
            List<String> photos = new ArrayList<>();
            if (photosArray != null) {
                for (String photo : photosArray) {
                    if (photo != null && photo.trim().length() > 0) {
                        photos.add(photo);
                    }
                }
            }
            // Reuse existing photo views where possible, inflate new ones otherwise
            for (int i = 0; i < photos.size(); i++) {
                final LazyLoadingImageView imageView;
                // Photo views left by a recycled row are reused and made visible, because an
                // earlier bind may have hidden them.
                if (i < photoContainer.getChildCount()) {
                    View cacheView = photoContainer.getChildAt(i);
                    imageView = cacheView.findViewById(R.id.imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, photoContainer, false);
                    photoContainer.addView(newView);
                    imageView = newView.findViewById(R.id.imageView);
                }
                final String photo = photos.get(i);
                imageView.setImageId(photo, "");
                // Each tap listener captures its own photo string, so reused views point to the
                // current row's photo.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPhotoClicked(photo);
                        }
                    }
                });
            }
            // Photo views left over from a row that had more photos are hidden, not removed, so
            // they can be reused later.
            for (int i = photos.size(); i < photoContainer.getChildCount(); i++) {
                photoContainer.getChildAt(i).setVisibility(View.GONE);
            }

            // The bottom border is hidden only on the last row of a list with more than one row;
            // for a count of 5, rows 0 to 3 show it and row 4 does not, and a single row at
            // position 0 keeps it.
            view.findViewById(R.id.borderBottom).setVisibility(position == 0 || position != getCount() - 1 ? View.VISIBLE : View.GONE);

            return view;
        }
    }


}
