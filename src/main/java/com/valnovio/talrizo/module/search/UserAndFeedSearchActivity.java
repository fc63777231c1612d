/*
 * Runs a search screen that queries users and feeds for the same text and shows them together:
 * matching users sit in header views above a feed list that supports paging. Typing only shows
 * results already cached for that text. Pressing enter, the search button or a hot key builds a
 * SearchRunnable, stores it in currentSearch and runs it. The callback classes write the caches
 * from network callbacks, then update views on the UI thread. Feed paging continues from
 * feedCursor, the query of the last refresh shown. Going back clears currentSearch, so pending
 * results no longer reach handleSearchFinish.
 */
package com.valnovio.talrizo.module.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.api.PlainAction;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.feed.FeedAdapter;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserAndFeedSearchActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    private enum SearchType {All, Info, Topic}

    /**
     * One tappable suggestion under the search box; its constructor fills the inflated view and
     * wires the click.
     */
    class HotKeyItem {
        SearchType type;
        View view;
        String title;

        HotKeyItem(SearchType type, View view, String title) {
            this.type = type;
            this.view = view;
            this.title = title;

            update(view, title);
        }

        private void update(View view, final String text) {
            TextView hotKeyItemView = (TextView)view.findViewById(R.id.textView);
            hotKeyItemView.setText(text);

            // A tap puts the text into the search box, which fires the text watcher and shows any
            // cached results, then starts a full search for it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText)findViewById(R.id.editText)).setText(text);
                    startSearch(text);
                }
            });
        }

    }



    /**
     * Keyed by the lowercased query, so "Cat" and "cat" share an entry, and a later search for the
     * same key replaces it. The maps are written from network callbacks and read on the UI thread,
     * which the concurrent maps allow.
     */
    Map<String, List<FeedBean>> feedCache = new ConcurrentHashMap<String, List<FeedBean>>();
    Map<String, List<UserBean>> userCache = new ConcurrentHashMap<String, List<UserBean>>();
    /**
     * User total per lowercased query, restored into totalUsers when that text is typed again.
     */
    Map<String, Long> totalCache = new ConcurrentHashMap<String, Long>();

    /**
     * Query of the last feed refresh applied to the adapter. It is null until one succeeds, and
     * then load-more falls back to the current text. It is also passed to the user list screen.
     */
    String feedCursor;
    /**
     * Total for the users shown, from their query or from the cache. It drives the count shown in
     * the "related users" header.
     */
    long totalUsers;


    FeedAdapter feedAdapter = new FeedAdapter();
    private List<HotKeyItem> hotKeyItems = new ArrayList<HotKeyItem>();
    /**
     * Set in init; search results and load-more responses update its has-more state.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    @Override
    public void finish() {
        super.finish();
        exitFadeTransition();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle arguments) {
        setContentView(R.layout.user_feed_search);

        feedAdapter.setFrom(FeedAdapter.FeedSource.Search);
        listView.addBelowHeaderView(this.getLayoutInflater().inflate(R.layout.user_feed_search_header, listView.getBelowHeader(), false));


        // Pages of 20: each load-more appends the next page after the last feed shown and reports
        // success and whether more remain, judged from isLast, the list and the page size.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                searchAndUpdateFeedLoadmore(new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean resp) {
                        loadMoreCallback.setLoadMoreFinished(ResponseBean.isSuccess(resp),
                                ResponseBean.isSuccess(resp)
                                        && ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), 20));
                    }
                });
            }
        });
        listView.setAdapter(feedAdapter);

        initHotKeys();
        setHotKeysVisibility(View.VISIBLE);
        setNoResultVisibility(View.GONE, null);

        final View clearInputV = findViewById(R.id.clearInput);
        final EditText editText = (EditText) findViewById(R.id.editText);
        final View menuSearchV = findViewById(R.id.menuSearch);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The raw text drives the cached-result lookup, while only the trimmed text enables
            // the search button, so a box holding only spaces keeps it disabled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = editText.getText().toString();
                String trimText = text.trim();
                handleInputChange(text);
                menuSearchV.setEnabled(trimText.length() > 0);
                // Emptying the box also hides the no-result message and clears its text.
                if ( trimText.length() == 0){
                    setNoResultVisibility(View.GONE, "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of enter or D-pad center starts a search, and it is consumed
                // even when the box is blank; the key-down returns false.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    String text = getSearchText();
                    if ( text.length() > 0){
                        startSearch(text);
                    }
                    return true;
                }
                return false;
            }
        });

        menuSearchV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getSearchText();
                if ( text.length() > 0){
                    startSearch(text);
                }
            }
        });

        clearInputV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Clearing fires the text watcher, which shows the hot keys again and passes null
            // lists, since no search is ever stored under empty text.
            editText.setText("");
                setNoResultVisibility(View.GONE, null);
            }
        });


        feedAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object, View v) {
                // Opens the feed's detail page if the item has a feed and reports an ad click if
                // it has an advertisement; one item may do both.
                if ( object instanceof FeedAdapter.FeedItem){
                    FeedAdapter.FeedItem feedItem = (FeedAdapter.FeedItem) object;
                    if (feedItem.feed != null){
                        FlowUtil.startFeedDetail(getContext(), feedItem.feed.getId());
                    }
                    if (feedItem.advertisement != null){
                        AdvertisementManager.getInstance().uploadClick(feedItem.advertisement);
                    }
                }
            }
        });

    }

    /**
     * Trimmed text of the box. Searches use it, and result handlers compare it with their query to
     * skip the end-of-search handling for stale results.
     */
    final String getSearchText() {
        EditText editText = (EditText) findViewById(R.id.editText);

        return editText.getText().toString().trim();
    }

    /**
     * Builds hot-key views from the feed manager's keys. The LinkedHashSet drops duplicates while
     * keeping their order. A null set leaves no items, which keeps the prompt hidden.
     */
    private void initHotKeys() {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        LinkedHashSet<String> infoKeys = FeedManager.getInstance().getHotKeys();
        if ( infoKeys != null){
            keys.addAll(infoKeys);
        }

        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.hotKeys);
        for ( String key : keys){
            hotKeyItems.add(new HotKeyItem(SearchType.All,
                    this.getLayoutInflater().inflate(R.layout.search_prompt_hot_item, viewGroup, false), key));
        }

        // Views were inflated with attachToRoot false, so the group holds only the ones added
        // below, after its old children are removed.
        viewGroup.removeAllViews();

        for ( HotKeyItem hotKeyItem : hotKeyItems){
            viewGroup.addView(hotKeyItem.view);
        }
    }


    /**
     * Scrolls back to the top and shows the no-result message, quoting the query, only when
     * neither users nor feeds came back.
     */
    final void handleSearchFinish(String text, boolean hasUsers, boolean hasFeeds ) {
        listView.setSelection(0);
        if ( !hasUsers && !hasFeeds ) {
            setNoResultVisibility(View.VISIBLE, "没有“" + text + "”相关的用户和动态\n请搜点别的吧～");
        } else {
            setNoResultVisibility(View.GONE, "");
        }
    }

    /**
     * Toggles following for a cached user state. Without login it hides the loading indicator the
     * follow button showed and opens login, never calling callback. With no cached state it calls
     * callback with a null response bean. Otherwise it unfollows a followed user or follows one
     * who is not followed.
     */
    private void followUser(UserStatBean user, ActionTask.ResultCallback<ResponseBean> callback) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            dismissLoading();
            FlowUtil.startLogin(AppUtil.getIContext(getContext()), null);
            return;
        }
        if ( user == null ){
            callback.actionFinished(null, new PlainAction(), null);
        } else {
            if (UserStatBean.isFollowed(user)){
                UserManager.getInstance().requestCancelFollow(UserAndFeedSearchActivity.this, user, callback);
            } else {
                UserManager.getInstance().requestFollowUser(UserAndFeedSearchActivity.this, user, callback);
            }
        }
    }


    /**
     * Requests the next 20 feeds after the adapter's last feed id, for the cursor query or, when
     * none is set, the current text. Successful pages are appended on the UI thread. The callback,
     * if any, runs on every result so the load-more control can finish.
     */
    private void searchAndUpdateFeedLoadmore(final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        FeedManager.getInstance().searchFeedLoadMore(getContext(), feedCursor == null?getSearchText():feedCursor, feedAdapter.getLastFeedId(), 20, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final FeedsResponseBean resp) {
                if ( ResponseBean.isSuccess(resp) && resp.getFeeds() != null){
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedAdapter.addFeeds(resp.getFeeds());
                            feedAdapter.notifyDataSetChanged();

                        }
                    });
                }
                if (callback != null){
                    callback.actionFinished(request, response, resp);
                }
            }
        });
    }

    /**
     * Hot keys show only for blank or all-space text, while the clear button shows for any text,
     * spaces included.
     */
    private void handleInputChange(String text) {
        setHotKeysVisibility(text.trim().length()==0?View.VISIBLE:View.GONE);

        findViewById(R.id.clearInput).setVisibility(text.length() > 0?View.VISIBLE:View.GONE);
        updateUiUseCache(text);
    }

    /**
     * Swaps in the cached users, feeds and user total for this exact lowercased text, or null
     * lists and a zero total when none is stored. Each keystroke therefore shows either an earlier
     * search's results or an empty screen.
     */
    private void updateUiUseCache(String text) {
        List<UserBean> users = this.userCache.get(text.toLowerCase());
        List<FeedBean> feeds = this.feedCache.get(text.toLowerCase());
        Long total = this.totalCache.get(text.toLowerCase());
        totalUsers = total == null ? 0 : total;
        updateUsers(users);
        feedAdapter.setFeeds(feeds);
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the views for the text still in the box whenever the activity becomes visible
        // again.
        updateUiUseCache(getSearchText());
    }


    /**
     * Refreshes the first 20 feeds for text; FeedRefreshCallback caches and shows them, then calls
     * callback.
     */
    final void searchAndUpdateFeedRefresh(String text, ActionTask.ResultCallback<FeedsResponseBean> callback) {
        FeedManager.getInstance().searchFeedRefresh(getContext(), text, 20, new FeedRefreshCallback(this, text, callback));
    }

    /**
     * Queries the first 20 users for text. On success it caches the users and total under the
     * lowercased text and sets totalUsers. Then, on the UI thread, it fills the user views and
     * fetches missing follow states. The callback, if any, runs on every result, success or not.
     */
    final void searchAndUpdateUsers(final String text, final ActionTask.ResultCallback<UsersResponseBean> callback) {
        UserManager.getInstance().queryUserRefresh(getContext(), text, 20, new ActionTask.ResultCallback<UsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final UsersResponseBean resp) {
                if ( ResponseBean.isSuccess(resp) && resp.getUsers() != null){
                    userCache.put(text.toLowerCase(), resp.getUsers());
                    totalUsers = resp.getTotal();
                    totalCache.put(text.toLowerCase(), totalUsers);
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUsers(resp.getUsers());
                            checkUserState(resp.getUsers());
                        }
                    });
                }
                if (callback != null){
                    callback.actionFinished(request, response ,resp);
                }
            }
        });
    }

    /**
     * Fills the user header from users, which may be null. The first maxMain users get full rows
     * with follow state, where maxMain is the number of detail rows in the layout. The next users,
     * up to the number of avatar slots, show as avatars only. For example, with 3 rows, 5 slots
     * and 6 users, users 3 to 5 fill slots 0 to 2, and slots 3 and 4 are hidden.
     */
    final void updateUsers(final List<UserBean> users) {
        final ViewGroup userDetailContainer = (ViewGroup) findViewById(R.id.userDetailContainer);
        int size = users == null ? 0 : users.size();

        // 主要内容
        int maxMain = userDetailContainer.getChildCount();
        for(int i = 0 ; i < maxMain && i < size ; i++) {
            View childV = userDetailContainer.getChildAt(i);
            childV.setVisibility(View.VISIBLE);
            final LazyLoadingImageView avatarV = (LazyLoadingImageView) childV.findViewById(R.id.avatar);
            TextView userNameV = (TextView) childV.findViewById(R.id.userName);
            final TextView desc = (TextView) childV.findViewById(R.id.desc);
            final View followButton = childV.findViewById(R.id.followButton);
            ImageView userIdentifier = (ImageView)childV.findViewById(R.id.userIdentifier);

            final UserBean user = users.get(i);
            ViewUtil.updateUserIdentifier(userIdentifier, user);
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(userNameV,
                    UserManager.getInstance().getCachedUserState(user.getId()), 0xFF3A3C4B);

            avatarV.setImageId(user.getAvatar(), "small2");
            userNameV.setText(user.getUsername());

            // Shows follow state from the user manager's cache. No state hides both the
            // description and the button. A followed user hides the button and shows the followed
            // text, or the mutual text for relation 3. Relation 2 without a follow shows the
            // button and the followed-you text. Any other state shows only the button.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    UserStatBean state = UserManager.getInstance().getCachedUserState(user.getId());
                    if ( state == null ){
                        desc.setVisibility(View.GONE);
                        followButton.setVisibility(View.GONE);
                    } else {
                        if ( UserStatBean.isFollowed(state)) {
                            followButton.setVisibility(View.GONE);
                            desc.setVisibility(View.VISIBLE);
                            desc.setText(state.getRelation() == 3 ? "你们互相关注" : "已关注");
                        } else if ( state.getRelation() == 2){
                            followButton.setVisibility(View.VISIBLE);
                            desc.setText("Ta关注了你");
                            desc.setVisibility(View.VISIBLE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                            desc.setVisibility(View.GONE);
                        }
                    }
                }
            };

            childV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startUserProfile(getHostInterface(), user.getId());
                }
            });
            // Runs once now so the row matches the cache before any click.
            runnable.run();

            followButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The state passed in is read at click time; after a successful request the
                    // row rereads the cache.
                    showDefaultLoading();
                    followUser(UserManager.getInstance().getCachedUserState(user.getId()), new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(resp)){
                                runnable.run();
                            }
                        }
                    });
                }

            });
        }

        // hide additional views
        for(int i = size ; i < userDetailContainer.getChildCount() ; i++) {
            // Hides rows past the last user; with null users, it hides every row.
            userDetailContainer.getChildAt(i).setVisibility(View.GONE);
        }

        // more user info.
        ViewGroup usersContainer = (ViewGroup) findViewById(R.id.usersContainer);
        int maxOthers = usersContainer.getChildCount();
        for (int i = maxMain; i < size && i - maxMain < maxOthers; ++i) {
            LazyLoadingImageView avatarV = (LazyLoadingImageView) usersContainer.getChildAt(i-maxMain);
            avatarV.setVisibility(View.VISIBLE);
            avatarV.setImageId(users.get(i).getAvatar(), "small2");
        }
        // Starts at the larger of size and maxMain so only unused avatar slots hide; for example,
        // 1 user with 3 rows and 5 slots hides slots 0 to 4.
        for (int i = Math.max(size, maxMain); i - maxMain < maxOthers ; ++i) {
            usersContainer.getChildAt(i-maxMain).setVisibility(View.GONE);
        }

        final View moreUserContainer = findViewById(R.id.moreUserContainer);

        // Visible only when there are more users than detail rows; a click passes the full list
        // and the feed cursor query.
        moreUserContainer.setVisibility(size>maxMain?View.VISIBLE:View.GONE);
        moreUserContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startUserList(getHostInterface(), users, feedCursor);
            }
        });

        TextView userCountV = (TextView) findViewById(R.id.userCount);
        // Counts users beyond the detail rows from totalUsers, not from the list size. For
        // example, a total of 10 with 3 rows shows 7, and a total of 3 or less shows no number.
        userCountV.setText("相关的用户 " + ((totalUsers > maxMain) ? (totalUsers - maxMain) + "人" : ""));
    }
    /**
     * Collects the ids of detail-row users whose follow state is not cached and, if there are any,
     * queries them; UserStateCallback then redraws the rows. Users shown only as avatars are not
     * queried.
     */
    private void checkUserState(List<UserBean> users) {
        ViewGroup userDetailContainer = (ViewGroup) findViewById(R.id.userDetailContainer);
        int size = users == null ? 0 : users.size();
        int maxMain = userDetailContainer.getChildCount();

        List<Long> queryUserIds = new ArrayList<Long>();
        for(int i = 0 ; i < maxMain && i < size ; i++) {
            UserBean user = users.get(i);
            if ( UserManager.getInstance().getCachedUserState(user.getId())==null){
                queryUserIds.add(user.getId());
            }
        }
        if ( queryUserIds.size() > 0 ){
            UserManager.getInstance().queryUserStates(getContext(), queryUserIds, new UserStateCallback(this, users));
        }
    }

    private void setNoResultVisibility(int visibility, String text) {
        View noResult = findViewById(R.id.noResult);
        TextView noMatchInfo = (TextView) findViewById(R.id.noResultText);
        noResult.setVisibility(visibility);
        noMatchInfo.setText(text);
    }

    private void setHotKeysVisibility(int visibility) {
        // The prompt stays hidden when there are no hot keys, whatever visibility is asked for.
        findViewById(R.id.prompt).setVisibility(this.hotKeyItems.size() > 0?visibility:View.GONE);
    }



    /**
     * Token of the latest search. Result handlers call handleSearchFinish only while their
     * SearchRunnable is still this object, and pressing back clears it.
     */
    Runnable currentSearch;
    /**
     * Each call creates a new token, so an earlier search's results no longer reach
     * handleSearchFinish.
     */
    private void startSearch(String text) {
        currentSearch = new SearchRunnable(this,text);
        currentSearch.run();
    }

    @Override
    public void onBackPressed() {
        // Runs the base handling first, then hides loading and drops the token so in-flight
        // results skip handleSearchFinish; blank text then closes the screen.
        super.onBackPressed();
        dismissLoading();
        currentSearch = null;

        if ( getSearchText().length() == 0){
            finish();
        }
    }
}
