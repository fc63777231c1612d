/*
 * Backs a grid of feed items with a filtered list of feeds and the page number of the last load.
 * setFeeds replaces the list and addFeeds appends to it; both drop items whose deleted flag is 1
 * and then call checkUsersAndState. That method asks UserManager for users and user states missing
 * from its cache and redraws when a reply succeeds. getItemView binds text, image, comment count
 * and praise state from each FeedBean, and its click handlers open detail, comments or login, or
 * toggle a praise through FeedManager. Redraws from callbacks are posted through the activity's
 * runOnUiThread or the App handler before notifyDataSetChanged.
 */
package com.valnovio.talrizo.module.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.GridAdapter;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedEliteAdapter extends GridAdapter {
    /**
     * Package-private list behind the grid; it holds only non-deleted feeds in load order, so its
     * last element is what getLastItemId reports.
     */
    List<FeedBean> feeds = new ArrayList<FeedBean>();
    /**
     * Page from the last two-argument setFeeds or addFeeds call; the one-argument setFeeds resets
     * it to 0, and the one-argument addFeeds leaves it unchanged.
     */
    private int pageIndex;
    public FeedEliteAdapter(int gridColumns) {
        super(gridColumns);
    }

    public void setFeeds(List<FeedBean> feeds) {
        this.pageIndex = 0;
        this.feeds.clear();
        if (feeds!=null) {
            for(FeedBean feed : feeds) {
                if (feed.getDeleted()!=1) {
                    this.feeds.add(feed);
                }
            }
        }
        // The whole kept list is checked, not only the feeds just passed in.
        checkUsersAndState(this.feeds);
    }
    public void setFeeds(List<FeedBean> feeds, int pageIndex) {
        // setFeeds resets pageIndex to 0, so the given page must be stored after it;
        // setFeeds(list, 3) leaves pageIndex at 3.
        setFeeds(feeds);
        this.pageIndex = pageIndex;
    }
    public void addFeeds(List<FeedBean> feeds) {
        if (feeds != null) {
            for(FeedBean feed : feeds) {
                if (feed.getDeleted()!=1) {
                    this.feeds.add(feed);
                }
            }
        }
        // Rechecks every kept feed, including ones from earlier pages, against the user caches.
        checkUsersAndState(this.feeds);
    }
    public void addFeeds(List<FeedBean> feeds, int pageIndex) {
        addFeeds(feeds);
        this.pageIndex = pageIndex;
    }

    public void removeFeed(long feedId) {
        // Walks backward so removing index i does not shift entries still to be visited; every
        // feed with the id is removed, not only the first.
        for(int i=feeds.size()-1;i>=0;i--) {
            if (feeds.get(i).getId()==feedId) feeds.remove(i);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getLastItemId(){
        // An empty list gives 0; with feeds of ids 9, 7, 4 in that order it returns 4.
        return feeds.size()>0?feeds.get(feeds.size()-1).getId():0;
    }
    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public View getItemView(ViewGroup parentView, int position, View convertView) {
        View v;
        // A recycled view is reused, so every text, image, selection state and listener below is
        // set again to replace values from its previous position.
        if (convertView!=null) {
            v = convertView;
        }
        else {
            v = LayoutInflater.from(parentView.getContext()).inflate(R.layout.feed_item_elite, parentView, false);
        }

        TextView contentText = (TextView) v.findViewById(R.id.contentText);
        LazyLoadingImageView contentImage = (LazyLoadingImageView) v.findViewById(R.id.contentImage);
        View commentContainer = v.findViewById(R.id.commentContainer);
        TextView commentCount = (TextView) commentContainer.findViewById(R.id.commentCount);
        View praiseContainer = v.findViewById(R.id.praiseContainer);
        ImageView praiseIcon = (ImageView) praiseContainer.findViewById(R.id.praiseIcon);
        TextView praiseCount = (TextView) praiseContainer.findViewById(R.id.praiseCount);

        // Final so the click listeners below capture this position's bean rather than whatever the
        // view shows later.
        final FeedBean feedBean = feeds.get(position);
        contentText.setText(feedBean.getContent());
        contentImage.setImageIdMedium(AppUtil.getImageDefault(feedBean.getImage()));
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FlowUtil.startFeedDetail(App.currentApp().getCurrentActivity(), feedBean.getId());
                } catch (Exception e) {
                    // Fall back to a plain image preview if the detail page can't be opened
                    FlowUtil.startImagePreview(App.currentApp().getCurrentActivity(), AppUtil.getImageDefault(feedBean.getImage()));
                }
            }
        });
        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedComment(feedBean);
            }
        });
        commentCount.setText("" + feedBean.getCommentCount());
        praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseFeed(feedBean);
            }
        });
        praiseCount.setText(""+feedBean.getPraiseCount());
        // The selected state follows isPraised, so a redraw after a praise request shows whatever
        // the bean holds at that time.
        praiseIcon.setSelected(feedBean.isPraised());
        return v;
    }

    private void startFeedComment(FeedBean feedBean) {
        if(!ContextManager.getInstance().isLoggedIn()){
            // Logged-out users go to login. The current activity must be a ControllerHost or this
            // cast throws.
            FlowUtil.startLogin((ControllerHost) App.currentApp().getCurrentActivity(), null, 0);
        } else {
            // 这里处理一下这里的具体逻辑：
            // 1. 如果没有评论，直接进评论编辑框
            // 2. 如果有评论，进入评论列表
            if (feedBean.getCommentCount()==0) {
                FlowUtil.startFeedCommentEdit(App.currentApp().getCurrentActivity(), feedBean.getId(), null, null);
            }
            else {
                FlowUtil.startFeedCommentList((ControllerHost) App.currentApp().getCurrentActivity(), feedBean.getId(), null);
            }

        }
    }
    private void praiseFeed(FeedBean feedBean) {
        if(!ContextManager.getInstance().isLoggedIn()){
            FlowUtil.startLogin((ControllerHost) App.currentApp().getCurrentActivity(), null, 0);
        } else {
            // The cast throws if the current activity is not a BaseActivity; its runOnUiThread is
            // used by both callbacks below.
            final BaseActivity activity = (BaseActivity) App.currentApp().getCurrentActivity();

            // isPraised chooses the request: a praised feed sends a cancel, otherwise a praise, so
            // each tap toggles the state.
            if (feedBean.isPraised()){
                FeedManager.getInstance().requestCancelPraiseFeed(activity, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        // Only a successful result redraws; a failure shows the network error from
                        // within the callback and leaves the row as it was.
                        if (ResponseBean.isSuccess(result)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(activity, result);
                        }
                    }
                });
            } else {
                FeedManager.getInstance().requestPraiseFeed(activity, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(activity, result);
                        }
                    }
                });
            }
        }
    }

    private void checkUsersAndState(List<FeedBean> feeds) {
        if (feeds!=null && feeds.size()>0) {
            // Ids are collected per feed without de-duplication, so a user with three listed feeds
            // and no cached entry appears three times in the id list.
            List<Long> unExistUsers = new ArrayList<Long>();
            List<Long> unExistUserState = new ArrayList<Long>();

            for (FeedBean feed : feeds) {
                // Users and user states are cached separately, so a feed can need one query, the
                // other, or both.
                UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
                if (user == null) {
                    unExistUsers.add(feed.getUserId());
                }

                UserStatBean userStat = UserManager.getInstance().getCachedUserState(feed.getUserId());
                if (userStat == null) {
                    unExistUserState.add(feed.getUserId());
                }
            }

            // Each query is sent only when some id is missing, and the two run independently; each
            // success triggers its own redraw so rows are rebound after that reply.
            if (unExistUsers.size()>0) {
                UserManager.getInstance().queryUsers(App.currentApp().getApplicationContext(), unExistUsers, new ActionTask.ResultCallback<UsersResponseBean>() {
                     @Override
                     public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {
                         if (ResponseBean.isSuccess(result)) {
                             // A failed reply posts nothing, so rows keep showing what they had.
                             App.currentApp().getHandler().post(new Runnable() {
                                 @Override
                                 public void run() {
                                     notifyDataSetChanged();
                                 }
                             });
                         }
                     }
                 });
            }
            // Same pattern as the user query above, for user states.
            if (unExistUserState.size()>0) {
                UserManager.getInstance().queryUserStates(App.currentApp().getApplicationContext(), unExistUserState, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                     @Override
                     public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                         if (ResponseBean.isSuccess(result)) {
                             App.currentApp().getHandler().post(new Runnable() {
                                 @Override
                                 public void run() {
                                     notifyDataSetChanged();
                                 }
                             });
                         }
                     }
                 });
            }
        }
    }
}
