/*
 * Shows one user's feed photos in a swipeable pager, with a page counter and the post time for the
 * current page. When the last page is selected, it loads the next batch of twenty feeds. init
 * reads the user id from the bundle, fills the adapter with that user's stored feeds and jumps to
 * a requested feed. loadMoreFeeds asks for the feeds after the adapter's last feed id and appends
 * them on the UI thread. The hasMore and loading flags allow only one request at a time and stop
 * loading once a response fails or reports the end. A menu button saves the current photo to DCIM.
 */
package com.valnovio.talrizo.module.feed.list;

import android.content.DialogInterface;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.util.DialogUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedPhotosActivity extends BaseActivityPh {
    FeedPhotosAdapter adapter;
    /**
     * Starts true so the first loadMoreFeeds call can run; every response then overwrites it.
     */
    boolean hasMore = true;
    boolean loading;
    long userId;

    /**
     * Drops the year when the timestamp is in the current year. Date.getYear is offset from 1900
     * for both dates, so equal values still mean the same calendar year.
     */
    private CharSequence formatTime(long time) {
        Date date = new Date(time);
        Date dateNow = new Date();
        if (date.getYear() == dateNow.getYear()) {
            return DateFormat.format("MM月dd日 kk:mm", time);
        }
        return DateFormat.format("yyyy年MM月dd日 kk:mm", time);
    }

    private void loadVideos(List<FeedBean> feeds) {
        if (feeds != null) {
            List<Integer> videoIds = new ArrayList<>();
            for (FeedBean feed : feeds) {
                // A video id of zero means the feed has no video. Such feeds are skipped, and no
                // fetch is made if none remain.
                if (feed.getVideoId() != 0) {
                    videoIds.add(Integer.valueOf(feed.getVideoId()));
                }
            }
            if (videoIds.size() > 0) {
                VideoManager.getInstance().fetchVideos(getContext(), videoIds, new ActionTask.DualResultCallback<VideosResponseBean, Boolean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean videos, Boolean rsp) {
                        // The result may arrive off the UI thread, so the pager refresh is posted
                        // with runOnUiThread. It only happens when the second result is true.
                        if (rsp != null && rsp.booleanValue()) {
                            FeedPhotosActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FeedPhotosActivity.this.adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * position is zero-based, so position 0 of 5 pages shows "1/5". A null feed clears the time
     * text.
     */
    final void updatePageInfo(int position) {
        ((TextView) findViewById(R.id.pageIndicator)).setText((position + 1) + "/" + this.adapter.getCount());
        FeedBean feed = this.adapter.getFeed(position);
        ((TextView) findViewById(R.id.time)).setText(feed == null ? null : formatTime(feed.getCreateTime()));
    }

    final void loadMoreFeeds() {
        if (this.hasMore && !this.loading) {
            this.loading = true;
            FeedManager.getInstance().loadMoreFeeds(getApplicationContext(), this.userId, this.adapter.getLastFeedId(), 20, true, new ActionTask.ResultCallback<FeedsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse result, final FeedsResponseBean rsp) {
                    // On failure, loading is cleared here. On success, it is cleared only after
                    // the new feeds are appended, so a second request cannot start with an
                    // outdated last feed id.
                    if (!result.isSuccess() || rsp == null || !rsp.isSuccess()) {
                        ViewUtil.showNetworkError(FeedPhotosActivity.this.getContext(), rsp);
                        FeedPhotosActivity.this.loading = false;
                    } else {
                        FeedPhotosActivity.this.loadVideos(rsp.getFeeds());
                        FeedPhotosActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FeedPhotosActivity.this.adapter.addFeeds(rsp.getFeeds());
                                FeedPhotosActivity.this.loading = false;
                                FeedPhotosActivity.this.adapter.notifyDataSetChanged();
                                try {
                                    // The page count has grown, so the counter is refreshed for
                                    // the current item. Any exception is swallowed.
                                    FeedPhotosActivity.this.updatePageInfo(((ViewPager) FeedPhotosActivity.this.findViewById(R.id.viewPager)).getCurrentItem());
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    // Runs for both success and failure. A failed or null response sets hasMore to
                    // false, so loadMoreFeeds does nothing afterwards. The page size of 20 matches
                    // the request.
                    FeedPhotosActivity.this.hasMore = rsp != null && rsp.isSuccess() && ResponseBean.hasMore(rsp.isLast(), rsp.getFeeds(), 20);
                }
            });
        }
    }

    @Override
    protected void reloadUi(ModelNotifier event) {
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.feed_photos);
        // -1 is the marker for a missing user id; the activity finishes before an adapter is
        // created.
        this.userId = bundle.getLong("KEY_L_USER_ID", -1L);
        if (this.userId == -1) {
            finish();
            return;
        }
        this.adapter = new FeedPhotosAdapter(this, getSupportFragmentManager());
        this.adapter.setFeeds(FeedManager.getInstance().getUserFeeds(this.userId, false));
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        // The first page is not reported through onPageSelected, so the counter is only set by the
        // explicit updatePageInfo calls or a later page change.
        pager.setAdapter(this.adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                FeedPhotosActivity.this.updatePageInfo(i);
                // Reaching the last page triggers loading of the next batch
                if (i == FeedPhotosActivity.this.adapter.getCount() - 1) {
                    FeedPhotosActivity.this.loadMoreFeeds();
                }
            }
        });
        try {
            // Only a positive index moves the pager. Zero or a negative value leaves it on the
            // first page without calling updatePageInfo.
            int index = this.adapter.indexOf(bundle.getLong("KEY_L_FEED_ID_DEFAULT"));
            if (index > 0) {
                pager.setCurrentItem(index);
                updatePageInfo(index);
            }
        } catch (Exception e) {
        }
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu has a single entry, so the selected index is not checked.
                DialogUtil.showMenu(FeedPhotosActivity.this.getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the pager's position at the moment the item is chosen, not when
                        // the menu was opened.
                        FeedBean feed = FeedPhotosActivity.this.adapter.getFeed(pager.getCurrentItem());
                        if (feed != null) {
                            PhotoUtil.downloadPhotoToDCIM(FeedPhotosActivity.this, PhotoUtil.getUrl(feed.getImage(), ""));
                        }
                    }
                });
            }
        });
    }
}
