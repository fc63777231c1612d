/*
 * Shows a list of feed items as rows with an image, title, summary and difficulty label; tapping a
 * row opens it through FeedNavigator.PaymentLauncher. replaceFeeds or appendFeeds fills the shared
 * feeds list, which drives getCount, getItem and binding. Each fill then runs loadMissingData,
 * which requests users and structured trainings that the managers do not yet hold. RecyclerView's
 * onCreateViewHolder and onBindViewHolder hand off to newViewHolder and bindViewHolder.
 */
package com.valnovio.talrizo.module.movement.square;

import androidx.recyclerview.widget.RecyclerView;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.ContextUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;

import java.util.ArrayList;
import java.util.List;

public class SquareFreeItemAdapter extends ViewHolderAdapter {

    private List<FeedBean> feeds = new ArrayList<FeedBean>();
    private int offset;

    /**
     * Accepts a null feed: the views are set from null values, difficulty is described from 0, and
     * taps do nothing.
     */
    public static final void bindFeed(final XViewHolder holder, final FeedBean feed) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(feed!=null) {
                    FeedNavigator.PaymentLauncher(ContextUtil.getActivity(v.getContext()), feed, null);
                }
            }
        });
        holder.image.setImageMedium(feed!=null?feed.getImage():null);
        holder.title.setText(feed!=null?feed.getStTitle():null);
        holder.subtitle.setText(feed!=null?feed.getStSummary():null);
        holder.difficulty.setText(FeedBean.getDiffDesc(feed!=null?feed.getStDifficulty():0));
    }

    private void loadMissingData() {
        // Gathers ids whose data the managers return null for, so that only those are requested.
        com.talrizo.core.data.UniqueList<Long> userIdsToLoad = new com.talrizo.core.data.UniqueList<Long>();
        com.talrizo.core.data.UniqueList<Long> stIdsToLoad = new com.talrizo.core.data.UniqueList<Long>();
        for (FeedBean s : feeds) {
            UserBean user = UserManager.getInstance().getUser(s.getUserId());
            if (user == null) {
                userIdsToLoad.add(s.getUserId());
            }
            // A structured training id of 0 marks a feed with no training, so no lookup is made
            // for it.
            if(s.getStId()!=0) {
                StructuredTrainingBean st = com.talrizo.core.business.movement.MovementManager.getInstance().getStructuredTraining(s.getStId());
                if (st == null) {
                    stIdsToLoad.add(s.getStId());
                }
            }
        }
        // Id 0 is dropped before any request. The cast to long makes these calls remove the value
        // 0 as a Long, not an element at index 0.
        userIdsToLoad.remove((long)0);
        stIdsToLoad.remove((long)(0));
        if (userIdsToLoad.size() > 0) {
            UserManager.getInstance().loadUsers(App.currentApp().getApplicationContext(), userIdsToLoad, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean usersResponseBean) {
                    if (ResponseBean.isSuccess(usersResponseBean)) {
                        // The list is redrawn on the main thread so rows can show the newly loaded
                        // user data; nothing is redrawn when the response is not a success.
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
        if (stIdsToLoad.size() > 0) {
            // The result is not handled here; rows pick up loaded trainings only when the list is
            // next rebound.
            com.talrizo.core.business.movement.MovementManager.getInstance().loadStructuredTrainings(App.currentApp().getApplicationContext(), stIdsToLoad, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean s) {
                }
            });
        }
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    /**
     * Every row uses the same holder type, so the view type is ignored.
     */
    public XViewHolder newViewHolder(ViewGroup parent, int type) {
        return new XViewHolder(parent);
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    public void bindViewHolder(XViewHolder holder, int position) {
        FeedBean feed = feeds.get(position);
        bindFeed(holder, feed);
        // Hides the divider on the last row only: with 3 feeds, position 2 gets GONE and positions
        // 0 and 1 get VISIBLE.
        holder.borderBottom.setVisibility(position != getCount() - 1?View.VISIBLE:View.GONE);
    }

    /**
     * Clears the list and resets offset, then reuses appendFeeds, so missing data is checked
     * against the new items only.
     */
    public void replaceFeeds(List<FeedBean> feeds) {
        this.feeds.clear();
        this.offset = 0;
        appendFeeds(feeds);
    }

    /**
     * A null list adds nothing but still runs loadMissingData over the current items. This method
     * does not notify the adapter of added rows.
     */
    public void appendFeeds(List<FeedBean> feeds) {
        if(feeds !=null) {
            this.feeds.addAll(feeds);
        }
        loadMissingData();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns an XViewHolder.
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class XViewHolder extends ViewHolder {

        @BindView(R.id.itemImage)
        LazyLoadingImageView image;

        @BindView(R.id.itemTitle)
        TextView title;

        @BindView(R.id.itemSubTitle)
        TextView subtitle;

        @BindView(R.id.itemDiff)
        TextView difficulty;

        @BindView(R.id.borderBottom)
        View borderBottom;

        public XViewHolder(ViewGroup parent) {
            super(parent, R.layout.square_free_item);
        }
    }
}
