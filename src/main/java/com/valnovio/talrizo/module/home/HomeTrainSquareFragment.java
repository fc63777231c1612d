/*
 * Builds the training-square home screen from three data sets: a horizontal tag strip, at most
 * three elite and three hot feed rows, and a child fragment that floats the newest feeds. init
 * attaches the child fragment and tag adapter, draws whatever is already loaded, then starts
 * network queries. Their callbacks fill eliteFeeds, hotFeeds, squareTags or the static newStFeeds
 * and then trigger reloadUiIfReady or refreshNewFeeds. reloadUi reuses row views already in each
 * container and hides the extra ones, so repeated reloads do not grow the containers. newStFeeds
 * is static, so every instance shares it and it survives fragment recreation.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.StSquareTagBean;
import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.bean.response.RecommendStSquareResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareTagsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.movement.square.SquareItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.home_square)
public class HomeTrainSquareFragment extends BaseFragmentPh {
    @BindView(R.id.squareNewItems)
    FrameLayout squareNewItems;
    @BindView(R.id.eliteItemContainer)
    ViewGroup eliteItemContainer;
    @BindView(R.id.hotItemContainer)
    ViewGroup hotItemContainer;
    @BindView(R.id.elite)
    View elites;
    @BindView(R.id.hot)
    View hots;

    @BindView(R.id.tagRecyclerView)
    RecyclerView tagView;

    /**
     * Only the three lists below are read by reloadUi. The callbacks in init replace their
     * contents on the UI thread.
     */
    List<FeedBean> eliteFeeds = new ArrayList<FeedBean>();
    List<FeedBean> hotFeeds = new ArrayList<FeedBean>();
    List<StSquareTagBean> squareTags = new ArrayList<StSquareTagBean>();

    /**
     * Static and only ever appended to in this class. Once filled, init skips its fetch for the
     * rest of the process.
     */
    static List<FeedBean> newStFeeds = new ArrayList<FeedBean>();

    /**
     * Caps on visible rows, applied after shuffling. Each reply therefore shows a random subset of
     * at most three.
     */
    final int eliteLimit = 3;
    final int hotLimit = 3;
    TagAdapter tagAdapter = new TagAdapter();
    /**
     * Created together with this fragment and put into squareNewItems by init. refreshNewFeeds
     * pushes the shared list into it.
     */
    SquareNewFloatFragment newFloatFragment = new SquareNewFloatFragment();

    /**
     * Gathers the training and user ids of the shown feeds that are not yet cached, deduplicated
     * by UniqueList, and queries only those. The training query passes no callback, so only a
     * successful user query triggers a reload from here.
     */
    private void prefetchMissingData() {
        UniqueList<Long> stIds = new UniqueList<Long>();
        UniqueList<Long> userIds = new UniqueList<Long>();
        List<FeedBean> feeds = new ArrayList<FeedBean>();
        feeds.addAll(eliteFeeds);
        feeds.addAll(hotFeeds);
        for (FeedBean feed : feeds) {
            if (MovementManager.getInstance().getSt(feed.getStId()) == null) {
                stIds.add(feed.getStId());
            }
            if (UserManager.getInstance().getCachedUser(feed.getUserId()) == null) {
                userIds.add(feed.getUserId());
            }
        }
        // 0L is a long literal, so it boxes to Long and removes the value zero rather than an
        // element at an index. A zero id is therefore never sent in a query.
        stIds.remove(0L);
        if (stIds.size() > 0) {
            MovementManager.getInstance().queryStructedTrainings(getContext(), stIds, null);
        }
        userIds.remove(0L);
        if (userIds.size() > 0) {
            UserManager.getInstance().queryUsers(getContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean data) {
                    if (ResponseBean.isSuccess(data)) {
                        reloadUiIfReady();
                    }
                }
            });
        }
    }

    @Override
    protected void init(Bundle extra) {
        // The strip uses the horizontal adapter. Its tag list is filled later by reloadUi through
        // setTags.
        tagView.setHorizontalAdapter(tagAdapter);
        // commitAllowingStateLoss lets the replace go through even if the host has already saved
        // its state. Without it, the commit would throw in that case.
        getChildFragmentManager().beginTransaction().replace(R.id.squareNewItems, newFloatFragment).commitAllowingStateLoss();

        // Draws cached content before any reply arrives, so the sections appear at once when the
        // lists are already filled.
        reloadUiIfReady();

        // Refetches when either list is empty. A successful reply replaces both lists.
        if (eliteFeeds.size() == 0 || hotFeeds.size() == 0) {
            FeedManager.getInstance().queryRecommendStsInSquare(getContext(), new ActionTask.ResultCallback<RecommendStSquareResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final RecommendStSquareResponseBean data) {
                    if (ResponseBean.isSuccess(data)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is cleared even when the reply has no elite feeds, so
                                // the section then hides on the next reload.
                                eliteFeeds.clear();
                                if (data.getEliteFeeds() != null) {
                                    eliteFeeds.addAll(data.getEliteFeeds());
                                    Collections.shuffle(eliteFeeds);
                                    // Trims from the front after the shuffle. For example, 8 feeds
                                    // are shuffled, the first is removed five times, and 3 random
                                    // feeds remain.
                                    while (eliteFeeds.size() > eliteLimit) {
                                        eliteFeeds.remove(0);
                                    }
                                }

                                hotFeeds.clear();
                                if (data.getHotFeeds() != null) {
                                    hotFeeds.addAll(data.getHotFeeds());
                                    Collections.shuffle(hotFeeds);
                                    while (hotFeeds.size() > hotLimit) {
                                        hotFeeds.remove(0);
                                    }
                                }

                                // Must run after both lists are rebuilt, because it reads them to
                                // find the missing trainings and users.
                                prefetchMissingData();
                            }
                        });
                        reloadUiIfReady();
                    }
                }
            });
        }
        // Tags are fetched on every init. The list is replaced, not merged, and redrawn on the UI
        // thread.
        FeedManager.getInstance().querySquareTags(getContext(), new ActionTask.ResultCallback<StSquareTagsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final StSquareTagsResponseBean data) {
                if (ResponseBean.isSuccess(data)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            squareTags.clear();
                            if (data.getTags()!=null) squareTags.addAll(data.getTags());
                            reloadUiIfReady();
                        }
                    });
                }
            }
        });
        // Fetched only while the shared list is empty. The reply is appended, so a second fetch in
        // flight would add its feeds as well.
        if (newStFeeds.size() == 0) {
            FeedManager.getInstance().searchStFeed(getContext(), 0, 100, null, null, null, 4, new ActionTask.ResultCallback<FeedPageResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final FeedPageResponseBean data) {
                    if (ResponseBean.isSuccess(data)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                newStFeeds.addAll(data.getData());
                                refreshNewFeeds();
                            }
                        });
                    }
                }
            });
        }
    }

    @BindClick(R.id.stPublish)
    public void onStPublishClicked(View v) {
        FlowUtil.startSquarePublish(asHost());
        EventLogger.logEvent("train_home_square_click_publish");
    }

    @BindClick(R.id.stFind)
    public void onStFindClicked(View v) {
        FlowUtil.startSquareFind(asHost());
        EventLogger.logEvent("train_home_square_click_search");
    }

    @BindClick(R.id.eliteViewAll)
    public void onEliteViewAllClicked(View v) {
        // Opens the full elite list held by FeedManager, not the trimmed three shown here.
        FlowUtil.startStructedSquareItems(asHost(), FeedManager.getInstance().getEliteStsInSquare(), "周精选", true, true, false, true);
        EventLogger.logEvent("square_weekly_recommend_click_all");
    }


    @BindClick(R.id.hotViewAll)
    public void onHotViewAllClicked(View v) {
        // Same as the elite handler, but for the manager's hot list.
        FlowUtil.startStructedSquareItems(asHost(), FeedManager.getInstance().getHotStsInSquare(), "周热门", true, true, false, true);
        EventLogger.logEvent("square_weekly_Hot_click_all");
    }

    @BindClick(R.id.squareNewItem)
    public void onSquareNewItemClicked(View v) {
        FlowUtil.startSquareNew(this);
        EventLogger.logEvent("click_st_square_new_bar");
    }

    /**
     * Draws the sections in this order: new feeds, tag strip visibility, elite rows, tags, then
     * hot rows. Each section is hidden when its list is empty.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        refreshNewFeeds();

        // The tag strip's visibility follows the elite and hot lists, not squareTags. Tags alone
        // therefore do not show the strip.
        tagView.setVisibility(eliteFeeds.size() > 0 || hotFeeds.size() > 0 ? View.VISIBLE : View.GONE);

        // Reuses the child at the same index when there is one, otherwise inflates a fresh row.
        // Inflating with attachToRoot false takes the container's layout params without attaching
        // the row.
        for (int index = 0; index < eliteFeeds.size(); ++index) {
            View v;
            if (index < eliteItemContainer.getChildCount()) {
                v = eliteItemContainer.getChildAt(index);
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.square_item, eliteItemContainer, false);
            }
            // Only a freshly inflated row has no parent. This check keeps reused rows from being
            // added twice.
            if (v.getParent() == null) eliteItemContainer.addView(v);
            v.setVisibility(View.VISIBLE);

            SquareItemAdapter.updateStItem(v, eliteFeeds.get(index), true, true, false, false, false);

            // The last visible row drops its bottom border. With 3 feeds, only index 2 hides it.
            v.findViewById(R.id.borderBottom).setVisibility(index == eliteFeeds.size()-1 ? View.GONE : View.VISIBLE);
        }
        // Hides rows left over from an earlier, longer list. For example, 3 children with 2 feeds
        // leaves child 2 set to GONE.
        for (int index=eliteFeeds.size(); index<eliteItemContainer.getChildCount(); ++index) {
            eliteItemContainer.getChildAt(index).setVisibility(View.GONE);
        }
        elites.setVisibility(eliteFeeds.size() > 0 ? View.VISIBLE : View.GONE);


        // The adapter copies the tags into its own list, so later changes to squareTags show only
        // after the next reload.
        tagAdapter.setTags(squareTags);
        tagAdapter.notifyDataSetChanged();


        for (int index = 0; index < hotFeeds.size(); ++index) {
            View v;
            if (index < hotItemContainer.getChildCount()) {
                v = hotItemContainer.getChildAt(index);
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.square_item, hotItemContainer, false);
            }
            if (v.getParent() == null) hotItemContainer.addView(v);
            v.setVisibility(View.VISIBLE);

            // Same as the elite rows except that the third flag is true.
            SquareItemAdapter.updateStItem(v, hotFeeds.get(index), true, true, true, false, false);

            v.findViewById(R.id.borderBottom).setVisibility(index == hotFeeds.size()-1 ? View.GONE : View.VISIBLE);
        }
        for (int index=hotFeeds.size(); index<hotItemContainer.getChildCount(); ++index) {
            hotItemContainer.getChildAt(index).setVisibility(View.GONE);
        }
        hots.setVisibility(hotFeeds.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by reloadUi and the new-feed callback. It hands over the static list and shows the
     * container only when that list is non-empty.
     */
    private void refreshNewFeeds() {
        newFloatFragment.setNewStFeeds(newStFeeds);
        squareNewItems.setVisibility(newStFeeds.size() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Keeps its own copy of the tags. setTags must be followed by a notify call for the strip to
     * redraw.
     */
    class TagAdapter extends ItemAdapter<TagViewHolder> {
        List<StSquareTagBean> tags = new ArrayList<StSquareTagBean>();

        @Override
        public int getRowCount() {
            return tags != null ? tags.size() : 0;
        }

        public void setTags(List<StSquareTagBean> newTags) {
            tags.clear();
            if (newTags != null) tags.addAll(newTags);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            // The left border shows only on the first tag, and the right border only on the last.
            // The gap shows on every tag except the last. With 3 tags: position 0 has the left
            // border and a gap, position 1 a gap, position 2 the right border.
            holder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.borderRight.setVisibility(position == getRowCount() - 1 ? View.VISIBLE : View.GONE);
            holder.gap.setVisibility(holder.borderRight.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            final StSquareTagBean tag = tags.get(position);
            holder.image.setImageIdMedium(tag.getImage());
            holder.title.setText(tag.getTag());
            // The listener is set again on each bind and captures that position's tag, so a
            // recycled holder opens the right tag.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSquareTag(HomeTrainSquareFragment.this.asHost(), tag);
                    EventLogger.logEvent("square_click_tag");
                }
            });
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(parent);
        }
    }

    static class TagViewHolder extends BaseViewHolder {
        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.borderRight)
        View borderRight;
        @BindView(R.id.gap)
        View gap;
        @BindView(R.id.itemImage)
        LazyLoadingImageView image;
        @BindView(R.id.itemTitle)
        TextView title;

        public TagViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.home_square_tag_item);
        }
    }

}
