/*
 * Feeds a list of hot group topics mixed with advertisements. Callers push topic ids through
 * setHots or addHots, which keep them unique and in order, and push ads through addAdvs.
 * rebuildItems then merges both into the items list that getRowCount, getItem and onBindViewHolder
 * read, so rows change only after it runs. For the ids it is given, checkTopicAndUser looks in the
 * GroupManager and UserManager caches on a background queue, requests what is missing, and posts
 * notifyDataSetChanged to the main thread after each successful reply. Binding reads only cached
 * data: a topic row stays hidden until its topic is cached, and each row shows either a multi-user
 * strip or a common topic or ad card inside one shared item layout.
 */
package com.valnovio.talrizo.module.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.GroupTopicArticleBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows are HotItem entries and there is a single holder type, so topic, multi-user and ad rows all
 * share one layout and differ only in which child views are visible.
 */
public class HotTopicAdapter extends ItemAdapter<HotTopicAdapter.HotTopicViewHolder> {
    /**
     * Topic ids in first-seen order with no repeats; rebuildItems turns each into one row.
     */
    private List<Long> hotTopicIds = new ArrayList<>();
    /**
     * Mirrors hotTopicIds so setHots and addHots can test membership without scanning the list;
     * the two are always cleared and filled together.
     */
    private Set<Long> hotTopicIdSet = new HashSet<>();
    /**
     * Ads waiting to be placed by rebuildItems; addAdvs appends to it without checking for
     * repeats.
     */
    private List<Advertisement> advs = new ArrayList<>();
    /**
     * The rows actually displayed. Only rebuildItems regenerates it from hotTopicIds and advs.
     */
    private List<HotItem> items = new ArrayList<>();

    /**
     * One row. A plain topic row has only topicId. An ad row has advertisement and, when the ad
     * names a topic, that topicId too, in which case onBindViewHolder draws it as that topic with
     * the ad mark shown.
     */
    public static final class HotItem {
        Long topicId;
        Advertisement advertisement;

    }

    /**
     * Placement settings passed to AdvertisementManager.insertAdvList in rebuildItems; they keep
     * these defaults until setAdvConfig receives positive values.
     */
    private int advStartPosition = 1;
    private int advInterval = 10;


    /**
     * Only positive values replace the current ones, so zero or a negative value leaves that
     * setting unchanged. For example, setAdvConfig(0, 5) keeps the start at 1 and sets the
     * interval to 5. The change takes effect at the next rebuildItems.
     */
    public void setAdvConfig(int advStartPosition, int advInterval) {
        if(advStartPosition>0) {
            this.advStartPosition = advStartPosition;
        }
        if(advInterval>0) {
            this.advInterval = advInterval;
        }
    }

    /**
     * Counts the entries in items, so it reflects the state after the most recent rebuildItems.
     */
    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public HotItem getItem(int position) {
        return items.get(position);
    }


    /**
     * Page counter kept for the caller: setHots resets it to 0 and addHots(ids, page) overwrites
     * it. Inside the adapter it is read only by getPageIndex.
     */
    private int pageIndex;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Replaces the whole topic list. The set is cleared along with the list, so ids from earlier
     * pages can be added again. For example, [5, 7, 5] gives hotTopicIds [5, 7]. Rows don't change
     * until rebuildItems runs.
     */
    public void setHots(List<Long> topicIds) {
        pageIndex = 0;
        hotTopicIdSet.clear();
        hotTopicIds.clear();
        if(topicIds!=null) {
            for(Long id : topicIds) {
                if(!hotTopicIdSet.contains(id)) {
                    hotTopicIdSet.add(id);
                    hotTopicIds.add(id);
                }
            }
        }
        // The raw input, repeats included, is checked against the caches; a null or empty list
        // makes checkTopicAndUser return at once.
        checkTopicAndUser(topicIds);
    }

    /**
     * Appends only ids not already present, so a repeat keeps its earlier position: after [5, 7],
     * adding [7, 9] gives [5, 7, 9]. Ids already in the list still go through checkTopicAndUser,
     * which queries only what is uncached.
     */
    public void addHots(List<Long> topicIds) {
        if(topicIds!=null) {
            for(Long id : topicIds) {
                if(!hotTopicIdSet.contains(id)) {
                    hotTopicIdSet.add(id);
                    hotTopicIds.add(id);
                }
            }
        }
        checkTopicAndUser(topicIds);
    }

    /**
     * Stores the page number before adding, so it is set even when topicIds is null.
     */
    public void addHots(List<Long> topicIds, final int pageIndex) {
        this.pageIndex = pageIndex;
        addHots(topicIds);
    }

    // Loads topics, users and user states that are not cached yet, then refreshes the list.
    private void checkTopicAndUser(List<Long> topicIds) {
        // Nothing to look up, so no background task is queued.
        if(topicIds==null || topicIds.size()==0) return;

        // Cache lookups and request setup run off the main thread. Every refresh is sent back
        // through MainThreadUtil.post, so notifyDataSetChanged always runs on the main thread.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // Topics, users and user states are cached and requested separately, so each gets
                // its own list; the same user id can appear in both user lists.
                List<Long> topicListToBeQuery = new ArrayList<Long>();
                List<Long> toBeCheckUserIds = new ArrayList<Long>();
                List<Long> toBeCheckUserStateIds = new ArrayList<Long>();
                for(Long topicId : topicIds) {
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                    // An uncached topic can't reveal its users yet; checkUsers handles them once
                    // the topic query returns.
                    if(topic==null) {
                        topicListToBeQuery.add(topicId);
                    }
                    else {
                        // Cached topics are checked by their author id alone; the users listed in
                        // a type 3 topic's section are read only in checkUsers, after a topic
                        // query.
                        if(UserManager.getInstance().getCachedUser(topic.getUserId())==null) {
                            toBeCheckUserIds.add(topic.getUserId());
                        }
                        if(UserManager.getInstance().getCachedUserState(topic.getUserId())==null) {
                            toBeCheckUserStateIds.add(topic.getUserId());
                        }
                    }
                }

                Context context = AppManager.getInstance().getAppContext();
                // The three queries start independently and each successful one triggers its own
                // refresh, so one call can redraw the list several times.
                if(topicListToBeQuery.size()>0) {
                    GroupManager.getInstance().queryTopics(context, topicListToBeQuery, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean responseBean) {
                            // An unsuccessful reply does nothing more, and onBindViewHolder keeps
                            // hiding rows whose topic is still not cached.
                            if(ResponseBean.isSuccess(responseBean)) {
                                // Users are taken from the returned topics, so type 3 topics also
                                // get their listed users loaded; checkUsers sends its own queries
                                // and refreshes.
                                checkUsers(responseBean.getGroupTopics());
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

                // These are the missing authors of cached topics; the refresh fills in names and
                // avatars on rows that are already bound.
                if(toBeCheckUserIds.size()>0) {
                    UserManager.getInstance().queryUsers(context, toBeCheckUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {
                            if(ResponseBean.isSuccess(responseBean)) {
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

                // User states are read by ViewUtil.updateUserNameTextViewColor in
                // onBindViewHolder, so the refresh rebinds the names with them.
                if(toBeCheckUserStateIds.size()>0) {
                    UserManager.getInstance().queryUserStates(context, toBeCheckUserStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
                            if(ResponseBean.isSuccess(responseBean)) {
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
            }
        });
    }

    /**
     * Collects uncached users and user states for freshly loaded topics and queries them. It runs
     * inside the topic query callback, so its refreshes also go through MainThreadUtil.post.
     */
    private void checkUsers(List<GroupTopicBean> topics) {
        if(topics==null || topics.size()<=0) return;

        List<Long> toBeCheckUserIds = new ArrayList<Long>();
        List<Long> toBeCheckUserStateIds = new ArrayList<Long>();

        for(GroupTopicBean topic : topics) {
            // Type 3 topics list several users in their first article section
            if(topic.getType()==3) {
                // Users come only from the first section, cast to ArticleContent. If the article,
                // its sections or that list is missing or empty, the topic contributes no user
                // ids.
                List<GroupTopicArticleBean.ArticleUserItem> userItems = (topic.getContentArticele()!=null && topic.getContentArticele().getSections()!=null && topic.getContentArticele().getSections().size()>0)  ? ((GroupTopicArticleBean.ArticleContent) topic.getContentArticele().getSections().get(0)).getUsers() : null;
                if(userItems!=null && userItems.size()>0) {
                    for(GroupTopicArticleBean.ArticleUserItem userItem : userItems) {
                        // Entries without a user id are skipped, so no null reaches the query
                        // lists.
                        if(userItem.getUserId()!=null) {
                            if(UserManager.getInstance().getCachedUser(userItem.getUserId())==null) {
                                toBeCheckUserIds.add(userItem.getUserId());
                            }
                            if(UserManager.getInstance().getCachedUserState(userItem.getUserId())==null) {
                                toBeCheckUserStateIds.add(userItem.getUserId());
                            }
                        }
                    }
                }
            }
            else {
                // Topics of any other type contribute only their single author id.
                if(UserManager.getInstance().getCachedUser(topic.getUserId())==null) {
                    toBeCheckUserIds.add(topic.getUserId());
                }
                if(UserManager.getInstance().getCachedUserState(topic.getUserId())==null) {
                    toBeCheckUserStateIds.add(topic.getUserId());
                }
            }
        }

        // Each query runs only when something is missing, so a fully cached batch sends no
        // request.
        if(toBeCheckUserIds.size()>0) {
            UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), toBeCheckUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {
                    if(ResponseBean.isSuccess(responseBean)) {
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

        if(toBeCheckUserStateIds.size()>0) {
            UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), toBeCheckUserStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
                    if(ResponseBean.isSuccess(responseBean)) {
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
    }


    /**
     * Appends to the pending ads and ignores null; nothing is placed until rebuildItems runs.
     */
    public void addAdvs(List<Advertisement> advs) {
        if(advs!=null) {
            this.advs.addAll(advs);
        }
    }

    /**
     * Returns the live list rather than a copy, so the caller's changes affect the next
     * rebuildItems.
     */
    public List<Advertisement> getAdvs() {
        return advs;
    }

    /**
     * Passes the live list to AdvertisementManager.clearInvaidAdvs; any removal shows up in rows
     * only after rebuildItems.
     */
    public void clearInvalidAdvs() {
        AdvertisementManager.clearInvaidAdvs(advs);
    }

    /**
     * Rows change only after this runs, so it belongs after setHots, addHots, addAdvs or
     * clearInvalidAdvs. It doesn't call notifyDataSetChanged itself; only the later replies
     * started through checkTopicAndUser do. Topic rows are laid out first in list order, then the
     * ad rows are spliced in.
     */
    public void rebuildItems() {
        items.clear();
        for(Long id : hotTopicIds) {
            HotItem hi = new HotItem();
            hi.topicId = id;
            items.add(hi);
        }

        // With no ads, the rows are just the topics in order.
        if(advs.size()>0) {
            List<HotItem> advItems = new ArrayList<HotItem>();
            List<Long> advTopicIds = new ArrayList<Long>();
            for(Advertisement adv : advs) {
                HotItem hi = new HotItem();
                hi.advertisement = adv;
                hi.topicId = adv.getTopicId();
                // A null or zero topic id marks a plain ad; only ads that name a real topic are
                // queued for loading.
                if(hi.topicId!=null && hi.topicId!=0) advTopicIds.add(hi.topicId);
                advItems.add(hi);
            }
            // Where the ad rows land among the topic rows is decided by AdvertisementManager from
            // advStartPosition and advInterval.
            AdvertisementManager.insertAdvList(items, advItems, advStartPosition, advInterval, true);
            // Loads the topics that ads point to, because onBindViewHolder draws such rows from
            // the topic cache and hides them until that cache is filled.
            checkTopicAndUser(advTopicIds);
        }
    }

    /**
     * Every row inflates the same layout; the bind step chooses which half of it to show.
     */
    @Override
    public HotTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotTopicViewHolder(parent, R.layout.topic_hot_item);
    }

    /**
     * Chooses the look from the row's data: a nonzero topic id takes priority and is drawn from
     * the topic cache, and otherwise the advertisement is drawn from its own fields. Each branch
     * sets the visibility of both halves of the layout, because holders are recycled between row
     * kinds.
     */
    @Override
    public void onBindViewHolder(HotTopicViewHolder holder, final int position) {
        HotItem hotItem = getItem(position);

        // This is checked before the ad, so an ad that names a topic shows that topic's content,
        // and the ad mark is added further down.
        if(hotItem.topicId!=null && hotItem.topicId!=0 ) {
            final GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(hotItem.topicId);
            // A topic that is not cached yet, or has no article content, collapses the row in the
            // else branch below; the refresh from checkTopicAndUser redraws it once it loads.
            if(topic!=null && topic.getContentArticele()!=null) {
                holder.itemView.setVisibility(View.VISIBLE);

                // Type 3 topics are shown as a row of users
                if(topic.getType()==3) {
                    holder.userViews.hotItemView.setVisibility(View.VISIBLE);
                    holder.commonViews.rootView.setVisibility(View.GONE);
                    // Each branch applies ViewUtil.clearViewMemory to whichever half it hides.
                    ViewUtil.clearViewMemory(holder.commonViews.rootView);

                    final List<GroupTopicArticleBean.ArticleUserItem> userItems = (topic.getContentArticele()!=null && topic.getContentArticele().getSections()!=null && topic.getContentArticele().getSections().size()>0) ? ((GroupTopicArticleBean.ArticleContent) topic.getContentArticele().getSections().get(0)).getUsers() : null;

                    // A type 3 topic with no listed users is hidden rather than shown as an empty
                    // strip.
                    if(userItems==null || userItems.size()==0) {
                        holder.itemView.setVisibility(View.GONE);
                    }
                    else {
                        for (int i = 0; i < userItems.size(); i++) {
                            // Reuse existing child views, inflate the missing ones
                            View itemView;
                            // Child views are reused by index and new ones are inflated only past
                            // the current count. Children beyond the user count are removed after
                            // the loop.
                            if (i < holder.userViews.userContainerView.getChildCount()) {
                                itemView = holder.userViews.userContainerView.getChildAt(i);
                            } else {
                                itemView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.topic_hot_user_item, holder.userViews.userContainerView, false);
                            }
                            if(itemView.getParent()==null) {
                                holder.userViews.userContainerView.addView(itemView);
                            }

                            final GroupTopicArticleBean.ArticleUserItem userItem = userItems.get(i);
                            final UserBean user = UserManager.getInstance().getCachedUser(userItem.getUserId());


                            // An avatar set on the list entry is used if it isn't blank. Otherwise
                            // the cached user's avatar is used, or null if that user isn't cached
                            // yet.
                            String avatar = userItem.getAvatar()!=null && userItem.getAvatar().trim().length()>0 ? userItem.getAvatar() : (  user!=null ? user.getAvatar() : null );
                            LazyLoadingImageView photoView = (LazyLoadingImageView) itemView.findViewById(R.id.photo);
                            photoView.setImageIdMedium(avatar);


                            TextView userNameTextView = (TextView) itemView.findViewById(R.id.userName);
                            userNameTextView.setText(user!=null ? user.getUsername() : null);
                            // The user state is null until it is cached; the refresh after
                            // queryUserStates rebinds the name with it.
                            ViewUtil.updateUserNameTextViewColor(userNameTextView, UserManager.getInstance().getCachedUserState(userItem.getUserId()), 0x9a3a3c4b);

                            // The left border separates entries, so the first entry has none.
                            itemView.findViewById(R.id.hotItemBorderLeft).setVisibility(i==0 ? View.GONE : View.VISIBLE);

                            // The listener is set on every bind, so a reused child opens the
                            // profile of the user it shows now.
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ControllerHost c = (ControllerHost) AppManager.getInstance().getTopActivity();
                                    FlowUtil.startUserProfile(c, userItem.getUserId());
                                }
                            });
                        }
                        // Trims children left over from a longer list on a recycled holder. For
                        // example, 5 children and 3 users removes 2 children starting at index 3.
                        if (holder.userViews.userContainerView.getChildCount() > userItems.size()) {
                            holder.userViews.userContainerView.removeViews(userItems.size(), holder.userViews.userContainerView.getChildCount() - userItems.size());
                        }
                    }

                    // Consume clicks on the row itself
                    holder.userViews.hotItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                else {
                    // Common card branch for topics of any type other than 3.
                    holder.userViews.hotItemView.setVisibility(View.GONE);
                    holder.commonViews.rootView.setVisibility(View.VISIBLE);
                    ViewUtil.clearViewMemory(holder.userViews.hotItemView);


                    holder.commonViews.titleView.setText(topic.getContentArticele().getTitle());
                    // Body text is hidden when it is null or blank, so it takes no space.
                    final String content = GroupTopicBean.getFirstContentText(topic);
                    holder.commonViews.contentView.setText(content);
                    holder.commonViews.contentView.setVisibility(content!=null && content.trim().length()>0 ? View.VISIBLE : View.GONE);

                    // No image, one large image, or a grid of four
                    final List<String> imgs = GroupTopicBean.getAllContentImage(topic);
                    // Max lines follow the image layout: 2 with no image, 3 beside a single image,
                    // 2 above the grid. For example, 2 images show only the first as a single
                    // photo, and 6 images show the first four in the grid.
                    if(imgs.size()==0) {
                        holder.commonViews.singlePhotoView.setVisibility(View.GONE);
                        holder.commonViews.photo4.containerView.setVisibility(View.GONE);
                        holder.commonViews.contentView.setMaxLines(2);
                        ViewUtil.clearViewMemory(holder.commonViews.photo4.containerView);
                        ViewUtil.clearViewMemory(holder.commonViews.singlePhotoView);
                    }
                    else if(imgs.size()<4) {
                        holder.commonViews.singlePhotoView.setVisibility(View.VISIBLE);
                        holder.commonViews.photo4.containerView.setVisibility(View.GONE);
                        holder.commonViews.contentView.setMaxLines(3);
                        ViewUtil.clearViewMemory(holder.commonViews.photo4.containerView);
                        holder.commonViews.singlePhotoView.setImageIdMedium(imgs.get(0));
                    }
                    else {
                        holder.commonViews.singlePhotoView.setVisibility(View.GONE);
                        holder.commonViews.photo4.containerView.setVisibility(View.VISIBLE);
                        holder.commonViews.contentView.setMaxLines(2);
                        ViewUtil.clearViewMemory(holder.commonViews.singlePhotoView);

                        holder.commonViews.photo4.photo0View.setImageIdMedium(imgs.get(0));
                        holder.commonViews.photo4.photo1View.setImageIdMedium(imgs.get(1));
                        holder.commonViews.photo4.photo2View.setImageIdMedium(imgs.get(2));
                        holder.commonViews.photo4.photo3View.setImageIdMedium(imgs.get(3));
                    }

                    // Counts are capped at 999: 1000 comments show "999+" and 999 show "999". The
                    // praise count reaches the same result with the opposite comparison.
                    holder.commonViews.commentCountView.setText(topic.getCommentCount()>999 ? "999+" : String.valueOf(topic.getCommentCount()));
                    holder.commonViews.praiseCountView.setText(topic.getPraiseCount()<=999 ? String.valueOf(topic.getPraiseCount()) : "999+");
                    holder.commonViews.praiseCountView.setSelected(topic.isPraised());


                    // Tags show when recommend is above 0, elite is above 0, or the topic is type
                    // 2.
                    holder.commonViews.topicIndicator.topTagView.setVisibility(topic.getRecommend()>0 ? View.VISIBLE : View.GONE);
                    holder.commonViews.topicIndicator.hotTagView.setVisibility(topic.getElite()>0 ? View.VISIBLE : View.GONE);
                    holder.commonViews.topicIndicator.voteTagView.setVisibility(topic.getType()==2 ? View.VISIBLE : View.GONE);
                    // The image tag is always hidden here, so whether the indicator row shows
                    // depends on the other three tags alone.
                    holder.commonViews.topicIndicator.imageView.setVisibility(View.GONE);
                    // Reads back the visibilities just set, so it must stay after them; the row
                    // collapses when every tag is gone.
                    holder.commonViews.topicIndicator.rootView.setVisibility(holder.commonViews.topicIndicator.topTagView.getVisibility()==View.GONE && holder.commonViews.topicIndicator.hotTagView.getVisibility()==View.GONE && holder.commonViews.topicIndicator.voteTagView.getVisibility()==View.GONE && holder.commonViews.topicIndicator.imageView.getVisibility()==View.GONE ? View.GONE : View.VISIBLE);


                    // Author details come from the user cache; until the author is loaded, the
                    // avatar and name are given null.
                    final UserBean user = UserManager.getInstance().getCachedUser(topic.getUserId());


                    holder.commonViews.avatarView.setImageId(user!=null ? user.getAvatar() : null, "small2");
                    holder.commonViews.userNameView.setText(user!=null ? user.getUsername() : null);

                    // This is the app's own ViewUtil, not the core one imported above; it is fully
                    // qualified because the two names clash.
                    com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.commonViews.userIdentifierView, user);

                    ViewUtil.updateUserNameTextViewColor(holder.commonViews.userNameView, UserManager.getInstance().getCachedUserState(topic.getUserId()), 0x803a3c4b);


                    // INVISIBLE keeps the border's space, so the last row keeps the same height as
                    // the others.
                    holder.commonViews.borderBottomView.setVisibility( position==getRowCount() - 1 ? View.INVISIBLE : View.VISIBLE);

                    // Requests a fresh layout for views whose text, max lines or visibility
                    // changed, since a recycled holder may have been laid out for a different row.
                    holder.commonViews.titleView.requestLayout();

                    // Text beyond the max lines set above ends with an ellipsis.
                    holder.commonViews.contentView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.commonViews.contentView.requestLayout();
                    holder.commonViews.singlePhotoView.requestLayout();
                    holder.commonViews.photo4.containerView.requestLayout();
                }
            }
            else {
                // The row collapses while its topic or article is not cached.
                holder.itemView.setVisibility(View.GONE);
            }
        }
        else if(hotItem.advertisement!=null) {
            // Plain ads reuse the common card with the ad's title and content; the indicator row
            // is hidden, and the author views are not set here.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.userViews.hotItemView.setVisibility(View.GONE);
            holder.commonViews.rootView.setVisibility(View.VISIBLE);
            ViewUtil.clearViewMemory(holder.userViews.hotItemView);


            holder.commonViews.titleView.setText(hotItem.advertisement.getTitle());
            holder.commonViews.contentView.setText(hotItem.advertisement.getContent());
            holder.commonViews.contentView.setVisibility(hotItem.advertisement!=null && hotItem.advertisement.getContent()!=null && hotItem.advertisement.getContent().trim().length()>0 ? View.VISIBLE : View.GONE);

            holder.commonViews.topicIndicator.rootView.setVisibility(View.GONE);

            // An ad has at most one image: a blank URL gives the two-line text layout, and
            // otherwise the single photo is shown with three lines of text.
            if(hotItem.advertisement.getImageUrl()==null || hotItem.advertisement.getImageUrl().trim().length()==0) {
                holder.commonViews.singlePhotoView.setVisibility(View.GONE);
                holder.commonViews.photo4.containerView.setVisibility(View.GONE);
                holder.commonViews.contentView.setMaxLines(2);
                ViewUtil.clearViewMemory(holder.commonViews.photo4.containerView);
                ViewUtil.clearViewMemory(holder.commonViews.singlePhotoView);
            }
            else {
                holder.commonViews.singlePhotoView.setVisibility(View.VISIBLE);
                holder.commonViews.photo4.containerView.setVisibility(View.GONE);
                holder.commonViews.contentView.setMaxLines(3);
                ViewUtil.clearViewMemory(holder.commonViews.photo4.containerView);
                holder.commonViews.singlePhotoView.setImageId(hotItem.advertisement.getImageUrl(), "");
            }

        }

        // This runs for every row that has an advertisement, including ads drawn as a topic, and
        // on every bind, so an ad scrolled back into view reports its show again.
        if(hotItem.advertisement!=null) {
            AdvertisementManager.getInstance().uploadShow(hotItem.advertisement);

            // The ad mark takes the place of the action container. Topic rows get the reverse,
            // which a recycled holder needs.
            holder.commonViews.advMarkView.setVisibility(View.VISIBLE);
            holder.commonViews.actionContainerView.setVisibility(View.GONE);
        }
        else {
            holder.commonViews.advMarkView.setVisibility(View.GONE);
            holder.commonViews.actionContainerView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Looks up every child view once, in the constructor. The two groups match the two halves of
     * topic_hot_item that onBindViewHolder switches between.
     */
    static class HotTopicViewHolder extends BaseViewHolder {
        CommonItemViews commonViews = new CommonItemViews();
        UserContainerViews userViews = new UserContainerViews();

        /**
         * Views of the card used for ordinary topics and for ads.
         */
        class CommonItemViews {
            View rootView;
            TextView titleView;
            TextView contentView;
            LazyLoadingImageView avatarView;
            ImageView userIdentifierView;
            TextView userNameView;
            TextView commentCountView;
            TextView praiseCountView;

            /**
             * The tag row; onBindViewHolder hides its root when none of its tags is visible.
             */
            class TopicIndicatorViews {
                View rootView;
                View imageView;
                View topTagView;
                View hotTagView;
                View voteTagView;
            }
            TopicIndicatorViews topicIndicator = new TopicIndicatorViews();

            LazyLoadingImageView singlePhotoView;
            /**
             * The grid used when a topic has four or more images.
             */
            class Photo4Views {
                View containerView;

                LazyLoadingImageView photo0View;
                LazyLoadingImageView photo1View;
                LazyLoadingImageView photo2View;
                LazyLoadingImageView photo3View;
            }
            Photo4Views photo4 = new Photo4Views();

            View borderBottomView;

            View advMarkView;
            View actionContainerView;
        }

        /**
         * Views of the type 3 multi-user strip; userContainerView holds one topic_hot_user_item
         * per user, added and removed during binding.
         */
        class UserContainerViews {
            View hotItemView;
            ViewGroup userContainerView;
        }

        /**
         * Nested lookups search inside their own container, so ids such as photo0 or
         * topicIndicatorTop resolve within it rather than across the whole item. Every id must
         * exist in the layout, since the results are used without null checks.
         */
        public HotTopicViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            commonViews.rootView = findViewById(R.id.commonItem);
            commonViews.titleView = (TextView) findViewById(R.id.title);
            commonViews.contentView = (TextView) findViewById(R.id.content);
            commonViews.avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
            commonViews.userIdentifierView = (ImageView) findViewById(R.id.userIdentifier);
            commonViews.userNameView = (TextView) findViewById(R.id.userName);
            commonViews.commentCountView = (TextView) findViewById(R.id.commentCount);
            commonViews.praiseCountView = (TextView) findViewById(R.id.praiseCount);

            commonViews.topicIndicator.rootView = findViewById(R.id.topicIndicator);
            commonViews.topicIndicator.imageView = commonViews.topicIndicator.rootView.findViewById(R.id.topicIndicatorImage);
            commonViews.topicIndicator.topTagView = commonViews.topicIndicator.rootView.findViewById(R.id.topicIndicatorTop);
            commonViews.topicIndicator.hotTagView = commonViews.topicIndicator.rootView.findViewById(R.id.topicIndicatorHot);
            commonViews.topicIndicator.voteTagView = commonViews.topicIndicator.rootView.findViewById(R.id.topicIndicatorVote);

            commonViews.singlePhotoView = (LazyLoadingImageView) findViewById(R.id.photoSingle);

            commonViews.photo4.containerView = findViewById(R.id.photo4Container);
            commonViews.photo4.photo0View = (LazyLoadingImageView)commonViews.photo4.containerView.findViewById(R.id.photo0);
            commonViews.photo4.photo1View = (LazyLoadingImageView)commonViews.photo4.containerView.findViewById(R.id.photo1);
            commonViews.photo4.photo2View = (LazyLoadingImageView)commonViews.photo4.containerView.findViewById(R.id.photo2);
            commonViews.photo4.photo3View = (LazyLoadingImageView)commonViews.photo4.containerView.findViewById(R.id.photo3);

            commonViews.borderBottomView = findViewById(R.id.borderBottom);

            commonViews.advMarkView = findViewById(R.id.advMark);
            commonViews.actionContainerView = findViewById(R.id.actionContainer);

            userViews.hotItemView = findViewById(R.id.hotItem);
            userViews.userContainerView = (ViewGroup) userViews.hotItemView.findViewById(R.id.userContainer);
        }
    }
}
