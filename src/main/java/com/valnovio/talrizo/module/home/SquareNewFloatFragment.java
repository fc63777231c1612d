/*
 * Shows a small floating card that cycles through recommended feeds, one every five seconds, with
 * each new card sliding up over the old one. build stores the feed list as JSON under
 * KEY_LIST_FEED, and init parses the list from that key and asks for any feed authors not yet
 * cached. onStart starts a repeating task and onStop cancels it; each tick runs showNextItem on
 * the main thread, which moves the shared feedIndex on by one. setNewStFeeds swaps in a new list
 * that the running task picks up on its next tick.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimationListenerAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.square_new_float)
public class SquareNewFloatFragment extends BaseFragmentPh {

    public static final SquareNewFloatFragment build(List<FeedBean> recommendedFeeds) {
        SquareNewFloatFragment f = new SquareNewFloatFragment();
        f.setArguments(BundleBuilder.create().putString("KEY_LIST_FEED", JsonUtil.toJsonString(recommendedFeeds)).getBundle());
        return f;
    }

    List<FeedBean> feeds = new ArrayList<FeedBean>();
    @BindView(R.id.newItems)
    ViewGroup newItems;

    private View createNewView(FeedBean feed) {
        // The avatar is null when the author is not cached yet, and the title comes from the feed
        // rather than from the user.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.square_new_float_item, newItems, false);

        UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());

        final LazyLoadingImageView userAvatar = (LazyLoadingImageView) v.findViewById(R.id.userAvatar);
        final TextView userName = (TextView) v.findViewById(R.id.userName);

        userAvatar.setImageIdSmallRound(user != null ? user.getAvatar() : null);
        userName.setText(feed.getStTitle());
        return v;
    }

    int feedIndex = 0;

    private void showNextItem() {
        try {
            if (feeds.size() > 0) {
                // More than one child means the previous slide-out animation has not finished;
                // clearing all children leaves no card to animate, so that tick shows its card
                // without animation.
                if (newItems.getChildCount() > 1) {
                    newItems.removeAllViews();
                }

                final View previousView = newItems.getChildCount() > 0 ? newItems.getChildAt(0) : null;

                // Wraps the index when the list has shrunk or the end is reached: with 3 feeds and
                // feedIndex 3, it resets to 0, feed 0 is shown and feedIndex becomes 1.
                if (feedIndex >= feeds.size() || feedIndex < 0) {
                    feedIndex = 0;
                }
                int curIndex = feedIndex++;
                View v = createNewView(feeds.get(curIndex));
                newItems.addView(v);
                // The first card appears without animation; after that the old card slides out and
                // is removed when its animation ends, so at most two cards sit in the container.
                if (previousView != null) {
                    v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in));
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
                    animation.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            newItems.removeView(previousView);
                        }
                    });
                    previousView.startAnimation(animation);
                }

                if (curIndex >= feeds.size() || curIndex < 0) {
                    curIndex = 0;
                }
                FeedBean feed = feeds.get(curIndex);
                UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
                if (user != null) {
                    // Fetches the avatar image of the feed just shown so it is ready when that
                    // card appears again.
                    PhotoUtil.downloadPhoto(getContext(), PhotoUtil.getUrl(user.getAvatar(), "small2"));
                }
            }
        } catch (Exception e) {
            // Any error resets the cycle to the first feed instead of stopping the timer.
            feedIndex = 0;
        }
    }

    private void queryMissingUsers() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A set holds each missing author id once, however many feeds share that author.
                Set<Long> missing = new HashSet<Long>();
                for (FeedBean feed : feeds) {
                    if (UserManager.getInstance().getCachedUser(feed.getUserId()) == null) {
                        missing.add(feed.getUserId());
                    }
                }
                if (missing.size() > 0) {
                    UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), missing, null);
                }
            }
        });
    }

    ScheduledTask timerTask;

    private void startAutoScroll() {
        // Cancelling first keeps at most one task running when this is called again.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new ScheduledTask() {
            @Override
            public void run() {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task cancels itself once the fragment is not visible, so a hidden
                        // fragment stops cycling until the next start.
                        if (!isVisible()) {
                            cancel();
                        } else {
                            showNextItem();
                        }
                    }
                });
            }
        };
        // First tick runs at once, then every 5000 ms.
        TaskScheduler.schedule(timerTask, 0, 5 * 1000);
    }

    private void stopAutoScroll() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Reads the JSON list stored under the key build uses; a null parse result leaves the list
        // empty.
        List<FeedBean> l = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_LIST_FEED"), FeedBean.class);
        if (l != null) {
            feeds.addAll(l);
        }
        queryMissingUsers();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    @Override
    public void onStart() {
        super.onStart();
        startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    public void setNewStFeeds(List<FeedBean> feeds) {
        // Replaces the list reference instead of copying the feeds; a running task shows the new
        // list from its next tick on, with the index wrapping if it is past the new size.
        this.feeds = feeds;
        // Scrolling is restarted only when the fragment is visible and no card is shown yet, as
        // happens after starting with an empty list.
        if (isVisible() && newItems.getChildCount() == 0) {
            startAutoScroll();
        }
        queryMissingUsers();
    }
}
