/*
 * Feeds a RecyclerView with a list of group topics mixed with advertisements, where each row is
 * drawn from cached topic and user data rather than from data stored in the adapter. Callers
 * supply topic ids through resetTopics, appendTopics or setPageAndAppend, and advertisements
 * through addAdvertisements. They must then call buildItems, because getCount and binding read
 * only the built items list. bindItem looks up each topic and user in the GroupManager and
 * UserManager caches and hides rows whose topic is not cached yet. loadTopicUsers fetches whatever
 * is missing on a background queue, and each successful response posts notifyDataSetChanged on the
 * main thread so the affected rows rebind with the new cached data.
 */
package com.valnovio.talrizo.module.group;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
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
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicHotAdapter extends ViewHolderAdapter {

    /**
     * Holds a page number for the caller. resetTopics sets it to 0, setPageAndAppend and setPage
     * overwrite it, and getPage returns it; nothing in the adapter pages by it.
     */
    private int page;

    /**
     * topicIds keeps the topics in the order they were first added, and topicIdSet holds the same
     * ids for quick duplicate checks. Both are cleared together in resetTopics, so an id added
     * again later is dropped.
     */
    private List<Long> topicIds = new ArrayList();
    private Set<Long> topicIdSet = new HashSet();
    /**
     * Grows through addAdvertisements and is passed whole to AdvertisementManager.clearInvaidAdvs
     * in prepareAdvertisements. buildItems turns every entry into a row.
     */
    private List<Advertisement> advertisements = new ArrayList();

    /**
     * The rows actually shown, with topics and advertisements already merged. Only buildItems
     * fills this list, so changes to topicIds or advertisements stay invisible until it runs.
     */
    private List<HotItem> items = new ArrayList();

    /**
     * Defaults passed to AdvertisementManager.insertAdvList in buildItems. They change only
     * through setAdvConfig.
     */
    private int advFirstPosition = 1;
    private int advInterval = 10;

    @Override
    public int getCount() {
        return items.size();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.topic_hot_item);
    }


    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * A topic row when topicId is non-null and non-zero, otherwise an advertisement row when
     * advertisement is set. An advertisement that has a topic id fills both fields and is drawn as
     * that topic.
     */
    public static final class HotItem {
        Long topicId;
        Advertisement advertisement;
    }


    /**
     * Non-positive arguments are ignored and leave the previous value in place. For example,
     * setAdvConfig(0, 5) keeps the first position at 1 and sets the interval to 5. The new values
     * take effect only at the next buildItems.
     */
    public void setAdvConfig(int firstPosition, int interval) {
        if (firstPosition > 0) {
            this.advFirstPosition = firstPosition;
        }
        if (interval > 0) {
            this.advInterval = interval;
        }
    }

    /**
     * Chooses one of three layouts for the row: a strip of hot users for type 3 topics, the common
     * title, text and photo layout for other topics, or the common layout filled from an
     * advertisement. It then shows the advertisement mark or the action buttons.
     */
    public void bindItem(ViewHolder viewHolder, int position) {
        final HotItem hotItem = getItemAt(position);
        // A topic id of 0 is treated like null, so such a row falls through to the advertisement
        // branch.
        if (hotItem.topicId != null && hotItem.topicId != 0) {
            final GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(hotItem.topicId);
            // The row is hidden with GONE rather than removed from items. A fetch started by
            // loadTopicUsers later calls notifyDataSetChanged, and this bind then finds the topic
            // in the cache.
            if (topic == null || topic.getContentArticele() == null) {
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                viewHolder.itemView.setVisibility(View.VISIBLE);
                // Type 3 topics use the hot-user strip. Each branch shows its own section and
                // passes the other one to ViewUtil.clearViewMemory, because a recycled holder may
                // last have shown the other layout.
                if (topic.getType() == 3) {
                    viewHolder.hotSection.hotItem.setVisibility(View.VISIBLE);
                    viewHolder.contentSection.commonItem.setVisibility(View.GONE);
                    ViewUtil.clearViewMemory(viewHolder.contentSection.commonItem);

                    List<GroupTopicArticleBean.ArticleUserItem> hotUsers = null;
                    // The users are read from the first section of the article, cast to
                    // ArticleContent. If there is no article section, hotUsers stays null and the
                    // row is hidden below.
                    if (topic.getContentArticele() != null && topic.getContentArticele().getSections() != null && topic.getContentArticele().getSections().size() > 0) {
                        hotUsers = ((GroupTopicArticleBean.ArticleContent) topic.getContentArticele().getSections().get(0)).getUsers();
                    }
                    if (hotUsers == null || hotUsers.size() == 0) {
                        viewHolder.itemView.setVisibility(View.GONE);
                    } else {
                        // Child views left in userContainer by a previous bind are reused by
                        // index. A new view is inflated only when there are more users than
                        // children, and it is inflated unattached (attachToRoot false), so its
                        // null parent is what triggers addView.
                        for (int i = 0; i < hotUsers.size(); i++) {
                            View v;
                            if (i < viewHolder.hotSection.userContainer.getChildCount()) {
                                v = viewHolder.hotSection.userContainer.getChildAt(i);
                            } else {
                                v = LayoutInflater.from(viewHolder.itemView.getContext()).inflate(R.layout.topic_hot_user_item, viewHolder.hotSection.userContainer, false);
                            }
                            if (v.getParent() == null) {
                                viewHolder.hotSection.userContainer.addView(v);
                            }

                            final GroupTopicArticleBean.ArticleUserItem hotUser = hotUsers.get(i);

                            String avatarUrl = hotUser.getAvatar();
                            final UserBean user = UserManager.getInstance().getCachedUser(hotUser.getUserId());
                            // A blank avatar on the article entry falls back to the cached user's
                            // avatar. If that user is not cached either, the avatar is null.
                            if (avatarUrl == null || avatarUrl.trim().length() <= 0) {
                                avatarUrl = user != null ? user.getAvatar() : null;
                            }

                            LazyLoadingImageView photoView = (LazyLoadingImageView) v.findViewById(R.id.photo);
                            photoView.setImageIdMedium(avatarUrl);

                            TextView userNameView = (TextView) v.findViewById(R.id.userName);
                            userNameView.setText(user == null ? null : user.getUsername());

                            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(userNameView, UserManager.getInstance().getCachedUserState(hotUser.getUserId()), 0x9A3A3C4B);

                            // The left border is hidden only for the first user, so borders appear
                            // only between neighbouring entries.
                            v.findViewById(R.id.hotItemBorderLeft).setVisibility(i == 0 ? View.GONE : View.VISIBLE);

                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener captures this entry's user id and opens that
                                    // profile from whatever activity is current, cast to
                                    // BaseActivity.
                                    FlowUtil.startUserProfile((BaseActivity) App.currentApp().getCurrentActivity(), hotUser.getUserId());
                                }
                            });
                        }
                        // Removes children left over from a longer earlier list. For example, 5
                        // existing children and 3 users gives extra = 2, so children at indexes 3
                        // and 4 are removed.
                        int extra = viewHolder.hotSection.userContainer.getChildCount() - hotUsers.size();
                        if (extra > 0) viewHolder.hotSection.userContainer.removeViews(hotUsers.size(), extra);
                    }

                    viewHolder.hotSection.hotItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    viewHolder.hotSection.hotItem.setVisibility(View.GONE);
                    viewHolder.contentSection.commonItem.setVisibility(View.VISIBLE);
                    ViewUtil.clearViewMemory(viewHolder.hotSection.hotItem);

                    viewHolder.contentSection.title.setText(topic.getContentArticele().getTitle());
                    String contentText = GroupTopicBean.getFirstContentText(topic);
                    viewHolder.contentSection.content.setText(contentText);
                    // The text view is shown only when the first content text has a non-blank
                    // character.
                    viewHolder.contentSection.content.setVisibility(contentText != null && contentText.trim().length() > 0 ? View.VISIBLE : View.GONE);

                    List<String> images = GroupTopicBean.getAllContentImage(topic);
                    // The layout depends on the image count. With 0 images there is no photo and
                    // the text gets 2 lines. With 1 to 3 images a single photo shows the first
                    // image and the text gets 3 lines. With 4 or more, a 2×2 grid shows images 0
                    // to 3 and the text gets 2 lines, so with 6 images the last two are not shown.
                    if (images.size() == 0) {
                        viewHolder.contentSection.photoSingle.setVisibility(View.GONE);
                        viewHolder.contentSection.photoGrid.container.setVisibility(View.GONE);
                        viewHolder.contentSection.content.setMaxLines(2);
                        ViewUtil.clearViewMemory(viewHolder.contentSection.photoGrid.container);
                        ViewUtil.clearViewMemory(viewHolder.contentSection.photoSingle);
                    } else if (images.size() < 4) {
                        viewHolder.contentSection.photoSingle.setVisibility(View.VISIBLE);
                        viewHolder.contentSection.photoGrid.container.setVisibility(View.GONE);
                        viewHolder.contentSection.content.setMaxLines(3);
                        ViewUtil.clearViewMemory(viewHolder.contentSection.photoGrid.container);
                        viewHolder.contentSection.photoSingle.setImageIdMedium(images.get(0));
                    } else {
                        viewHolder.contentSection.photoSingle.setVisibility(View.GONE);
                        viewHolder.contentSection.photoGrid.container.setVisibility(View.VISIBLE);
                        viewHolder.contentSection.content.setMaxLines(2);
                        ViewUtil.clearViewMemory(viewHolder.contentSection.photoSingle);
                        viewHolder.contentSection.photoGrid.photoTopLeft.setImageIdMedium(images.get(0));
                        viewHolder.contentSection.photoGrid.photoTopRight.setImageIdMedium(images.get(1));
                        viewHolder.contentSection.photoGrid.photoBottomLeft.setImageIdMedium(images.get(2));
                        viewHolder.contentSection.photoGrid.photoBottomRight.setImageIdMedium(images.get(3));
                    }

                    // Counts above 999 are capped as text: 1000 shows "999+", while 999 shows
                    // "999".
                    viewHolder.contentSection.commentCount.setText(topic.getCommentCount() > 999 ? "999+" : String.valueOf(topic.getCommentCount()));
                    viewHolder.contentSection.praiseCount.setText(topic.getPraiseCount() > 999 ? "999+" : String.valueOf(topic.getPraiseCount()));
                    viewHolder.contentSection.praiseCount.setSelected(topic.isPraised());

                    viewHolder.contentSection.indicator.top.setVisibility(topic.getRecommend() > 0 ? View.VISIBLE : View.GONE);
                    viewHolder.contentSection.indicator.hot.setVisibility(topic.getElite() > 0 ? View.VISIBLE : View.GONE);
                    viewHolder.contentSection.indicator.vote.setVisibility(topic.getType() == 2 ? View.VISIBLE : View.GONE);
                    // The image indicator is always hidden in this adapter. The indicator root is
                    // therefore visible only for recommended topics, elite topics or type 2
                    // topics.
                    viewHolder.contentSection.indicator.image.setVisibility(View.GONE);

                    // The indicator root is hidden when all four indicators are GONE, so an empty
                    // indicator bar takes no space.
                    viewHolder.contentSection.indicator.root.setVisibility(viewHolder.contentSection.indicator.top.getVisibility() == View.GONE && viewHolder.contentSection.indicator.hot.getVisibility() == View.GONE && viewHolder.contentSection.indicator.vote.getVisibility() == View.GONE && viewHolder.contentSection.indicator.image.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

                    // The author comes from the user cache. Until loadTopicUsers or
                    // loadUsersForTopics fills it, the avatar and name are set from null.
                    UserBean user = UserManager.getInstance().getCachedUser(topic.getUserId());
                    viewHolder.contentSection.avatar.setImageId(user == null ? null : user.getAvatar(), "small2");
                    viewHolder.contentSection.userName.setText(user == null ? null : user.getUsername());
                    ViewUtil.updateUserIdentifier(viewHolder.contentSection.userIdentifier, user);
                    com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(viewHolder.contentSection.userName, UserManager.getInstance().getCachedUserState(topic.getUserId()), 0x803A3C4B);
                    // The bottom border of the last row is made INVISIBLE rather than GONE, so the
                    // row keeps the same height as the others.
                    viewHolder.contentSection.borderBottom.setVisibility(position == this.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

                    // Asks for a fresh measure pass, since visibility, max lines and text have all
                    // just changed on a recycled holder.
                    viewHolder.contentSection.title.requestLayout();
                    viewHolder.contentSection.content.setEllipsize(TextUtils.TruncateAt.END);
                    viewHolder.contentSection.content.requestLayout();
                    viewHolder.contentSection.photoSingle.requestLayout();
                    viewHolder.contentSection.photoGrid.container.requestLayout();
                }
            }
        } else if (hotItem.advertisement != null) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.hotSection.hotItem.setVisibility(View.GONE);
            viewHolder.contentSection.commonItem.setVisibility(View.VISIBLE);
            ViewUtil.clearViewMemory(viewHolder.hotSection.hotItem);

            viewHolder.contentSection.title.setText(hotItem.advertisement.getTitle());
            viewHolder.contentSection.content.setText(hotItem.advertisement.getContent());
            viewHolder.contentSection.content.setVisibility(hotItem.advertisement.getContent() != null && hotItem.advertisement.getContent().trim().length() > 0 ? View.VISIBLE : View.GONE);
            viewHolder.contentSection.indicator.root.setVisibility(View.GONE);

            // A null or blank image URL hides both photo views and gives the text 2 lines.
            // Otherwise the single photo shows the advertisement image and the text gets 3 lines,
            // and the grid is never used here.
            if (hotItem.advertisement.getImageUrl() == null || hotItem.advertisement.getImageUrl().trim().length() == 0) {
                viewHolder.contentSection.photoSingle.setVisibility(View.GONE);
                viewHolder.contentSection.photoGrid.container.setVisibility(View.GONE);
                viewHolder.contentSection.content.setMaxLines(2);
                ViewUtil.clearViewMemory(viewHolder.contentSection.photoGrid.container);
                ViewUtil.clearViewMemory(viewHolder.contentSection.photoSingle);
            } else {
                viewHolder.contentSection.photoSingle.setVisibility(View.VISIBLE);
                viewHolder.contentSection.photoGrid.container.setVisibility(View.GONE);
                viewHolder.contentSection.content.setMaxLines(3);
                ViewUtil.clearViewMemory(viewHolder.contentSection.photoGrid.container);
                viewHolder.contentSection.photoSingle.setImageId(hotItem.advertisement.getImageUrl(), "");
            }
        }

        // uploadShow runs on every bind, including rebinds triggered by notifyDataSetChanged. For
        // an advertisement that carries a topic id, the row is drawn as that topic but still gets
        // the advertisement mark in place of the action buttons.
        if (hotItem.advertisement != null) {
            AdvertisementManager.getInstance().uploadShow(hotItem.advertisement);
            viewHolder.contentSection.advMark.setVisibility(View.VISIBLE);
            viewHolder.contentSection.actionContainer.setVisibility(View.GONE);
        } else {
            viewHolder.contentSection.advMark.setVisibility(View.GONE);
            viewHolder.contentSection.actionContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up every view once at construction. A single layout holds both the common section and
     * the hot-user section, and bindItem toggles between them per row.
     */
    static class ViewHolder extends com.talrizo.core.ui.recyclerview.ViewHolder {

        ContentSection contentSection = new ContentSection();
        HotUserSection hotSection = new HotUserSection();

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
            contentSection.commonItem = findViewById(R.id.commonItem);
            contentSection.title = (TextView) findViewById(R.id.title);
            contentSection.content = (TextView) findViewById(R.id.content);
            contentSection.avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
            contentSection.userIdentifier = (ImageView) findViewById(R.id.userIdentifier);
            contentSection.userName = (TextView) findViewById(R.id.userName);
            contentSection.commentCount = (TextView) findViewById(R.id.commentCount);
            contentSection.praiseCount = (TextView) findViewById(R.id.praiseCount);

            contentSection.indicator.root = findViewById(R.id.topicIndicator);
            // The indicator children are searched inside the indicator root, not across the whole
            // item.
            contentSection.indicator.image = contentSection.indicator.root.findViewById(R.id.topicIndicatorImage);
            contentSection.indicator.top = contentSection.indicator.root.findViewById(R.id.topicIndicatorTop);
            contentSection.indicator.hot = contentSection.indicator.root.findViewById(R.id.topicIndicatorHot);
            contentSection.indicator.vote = contentSection.indicator.root.findViewById(R.id.topicIndicatorVote);

            contentSection.photoSingle = (LazyLoadingImageView) findViewById(R.id.photoSingle);

            // The four grid photos are searched inside the grid container, in the order that
            // bindItem fills from the image list.
            contentSection.photoGrid.container = findViewById(R.id.photo4Container);
            contentSection.photoGrid.photoTopLeft = (LazyLoadingImageView) contentSection.photoGrid.container.findViewById(R.id.photo0);
            contentSection.photoGrid.photoTopRight = (LazyLoadingImageView) contentSection.photoGrid.container.findViewById(R.id.photo1);
            contentSection.photoGrid.photoBottomLeft = (LazyLoadingImageView) contentSection.photoGrid.container.findViewById(R.id.photo2);
            contentSection.photoGrid.photoBottomRight = (LazyLoadingImageView) contentSection.photoGrid.container.findViewById(R.id.photo3);

            contentSection.borderBottom = findViewById(R.id.borderBottom);
            contentSection.advMark = findViewById(R.id.advMark);
            contentSection.actionContainer = findViewById(R.id.actionContainer);

            hotSection.hotItem = findViewById(R.id.hotItem);
            // userContainer starts as whatever the layout holds. Its children are then added,
            // reused and trimmed by bindItem on each bind.
            hotSection.userContainer = (ViewGroup) hotSection.hotItem.findViewById(R.id.userContainer);
        }

        // Views of a regular topic or advertisement item
        class ContentSection {
            View commonItem;

            TextView title;
            TextView content;
            LazyLoadingImageView avatar;
            ImageView userIdentifier;
            TextView userName;
            TextView commentCount;
            TextView praiseCount;

            class IndicatorSection {
                View root;

                View image;
                View top;
                View hot;
                View vote;
            }

            IndicatorSection indicator = new IndicatorSection();

            LazyLoadingImageView photoSingle;

            class PhotoGridSection {
                View container;
                LazyLoadingImageView photoTopLeft;
                LazyLoadingImageView photoTopRight;
                LazyLoadingImageView photoBottomLeft;
                LazyLoadingImageView photoBottomRight;
            }

            PhotoGridSection photoGrid = new PhotoGridSection();

            View borderBottom;
            View advMark;
            View actionContainer;
        }

        class HotUserSection {
            View hotItem;

            ViewGroup userContainer;
        }
    }


    /**
     * Replaces the topic list and resets page to 0, but leaves advertisements and items untouched,
     * so buildItems is still needed. A null list just clears the topics.
     */
    public void resetTopics(List<Long> topicIds) {
        page = 0;

        topicIdSet.clear();
        this.topicIds.clear();
        if (topicIds != null) {
            for (Long topicId : topicIds) {
                // Only the first occurrence of an id is kept. For example, [5, 7, 5] becomes [5,
                // 7].
                if (!topicIdSet.contains(topicId)) {
                    topicIdSet.add(topicId);
                    this.topicIds.add(topicId);
                }
            }
        }

        // The fetch receives the argument list, duplicates included. loadTopicUsers returns at
        // once for null or empty input and skips ids that are already cached.
        loadTopicUsers(topicIds);
    }

    /**
     * Stores the page and then appends, so the page is set even when topicIds is null.
     */
    public void setPageAndAppend(List<Long> topicIds, int page) {
        this.page = page;
        appendTopics(topicIds);
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Ids already present are skipped. For example, an existing [5, 7] appended with [7, 9]
     * becomes [5, 7, 9]. Items are not rebuilt here.
     */
    public void appendTopics(List<Long> topicIds) {
        if (topicIds != null) {
            for (Long topicId : topicIds) {
                if (!topicIdSet.contains(topicId)) {
                    topicIdSet.add(topicId);
                    this.topicIds.add(topicId);
                }
            }
        }
        loadTopicUsers(topicIds);
    }

    /**
     * Reads from the built items, so positions match getCount. An out-of-range position makes
     * List.get throw IndexOutOfBoundsException.
     */
    public HotItem getItemAt(int position) {
        return this.items.get(position);
    }


    /**
     * Returns the adapter's own list, so changes made by the caller show up at the next
     * buildItems.
     */
    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }

    public void addAdvertisements(List<Advertisement> advertisements) {
        if (advertisements != null) this.advertisements.addAll(advertisements);
    }

    /**
     * The filtering is done entirely by AdvertisementManager on the live list. This is meant to
     * run before buildItems so that dropped advertisements get no row.
     */
    public void prepareAdvertisements() {
        AdvertisementManager.clearInvaidAdvs(advertisements);
    }

    /**
     * Rebuilds items from scratch: one topic row per id in topicIds order, then advertisement rows
     * merged in by AdvertisementManager.insertAdvList using advFirstPosition and advInterval. It
     * does not notify the RecyclerView, so the caller must.
     */
    public void buildItems() {
        items.clear();

        for (Long topicId : topicIds) {
            HotItem item = new HotItem();
            item.topicId = topicId;
            items.add(item);
        }
        if (advertisements.size() > 0) {
            List<HotItem> advItems = new ArrayList();
            List<Long> advTopicIds = new ArrayList();
            for (Advertisement advertisement : advertisements) {
                HotItem item = new HotItem();
                item.advertisement = advertisement;
                item.topicId = advertisement.getTopicId();
                // Uses the same null or zero test as bindItem, so only advertisements that will be
                // drawn as topics have their topics fetched.
                if (item.topicId != null && item.topicId != 0) advTopicIds.add(item.topicId);
                advItems.add(item);
            }
            AdvertisementManager.insertAdvList(items, advItems, advFirstPosition, advInterval, true);
            loadTopicUsers(advTopicIds);
        }
    }


    /**
     * On a background queue, sorts the ids into three lists: topics not cached, authors not
     * cached, and author states not cached. It then sends up to three independent requests. Each
     * success posts notifyDataSetChanged to the main thread, which RecyclerView requires for
     * adapter notifications. Failures are ignored, and hidden rows stay hidden until a later fetch
     * succeeds.
     */
    private void loadTopicUsers(final List<Long> orgTopicIds) {
        if (orgTopicIds == null || orgTopicIds.size() == 0) return;
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                List<Long> topicIdsLocal = new ArrayList();
                List<Long> userId1sLocal = new ArrayList();
                List<Long> userId2sLocal = new ArrayList();
                for (Long topicId : orgTopicIds) {
                    final GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                    if (topic == null) {
                        topicIdsLocal.add(topicId);
                    } else {
                        // For a topic that is already cached, only its author is checked here,
                        // whatever its type. The users of type 3 topics are requested only through
                        // loadUsersForTopics after a topic fetch.
                        if (UserManager.getInstance().getCachedUser(topic.getUserId()) == null) {
                            userId1sLocal.add(topic.getUserId());
                        }
                        if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                            userId2sLocal.add(topic.getUserId());
                        }
                    }
                }

                Context context = App.currentApp().getApplicationContext();
                if (topicIdsLocal.size() > 0) {
                    GroupManager.getInstance().queryTopics(context, topicIdsLocal, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GroupTopicsResponseBean responseBean) {
                            if (ResponseBean.isSuccess(responseBean)) {
                                // The fetched topics may need users that are not cached yet. That
                                // request is started from this callback, and the notify just below
                                // lets the topic rows appear before those users arrive.
                                loadUsersForTopics(responseBean.getGroupTopics());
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
                if (userId1sLocal.size() > 0) {
                    UserManager.getInstance().queryUsers(context, userId1sLocal, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean responseBean) {
                            if (ResponseBean.isSuccess(responseBean)) {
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
                if (userId2sLocal.size() > 0) {
                    UserManager.getInstance().queryUserStates(context, userId2sLocal, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean responseBean) {
                            if (ResponseBean.isSuccess(responseBean)) {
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
     * Collects the uncached users and user states for freshly fetched topics: every listed hot
     * user for type 3 topics, and the author for all others. It then requests each list separately
     * and refreshes the list on the main thread after each success.
     */
    private void loadUsersForTopics(List<GroupTopicBean> topics) {
        if (topics == null || topics.size() <= 0) return;

        List<Long> userIds = new ArrayList();
        List<Long> userIds2 = new ArrayList();
        for (GroupTopicBean topic : topics) {
            if (topic.getType() == 3) {
                List<GroupTopicArticleBean.ArticleUserItem> hotUsers = null;
                if (topic.getContentArticele() != null && topic.getContentArticele().getSections() != null && topic.getContentArticele().getSections().size() > 0) {
                    hotUsers = ((GroupTopicArticleBean.ArticleContent) topic.getContentArticele().getSections().get(0)).getUsers();
                }
                if (hotUsers != null && hotUsers.size() > 0) {
                    for (GroupTopicArticleBean.ArticleUserItem articleUserItem : hotUsers) {
                        // Hot-user entries with a null user id are skipped, and the same id may be
                        // queued more than once if it appears in several topics.
                        if (articleUserItem.getUserId() != null) {
                            if (UserManager.getInstance().getCachedUser(articleUserItem.getUserId()) == null) {
                                userIds.add(articleUserItem.getUserId());
                            }
                            if (UserManager.getInstance().getCachedUserState(articleUserItem.getUserId()) == null) {
                                userIds2.add(articleUserItem.getUserId());
                            }
                        }
                    }
                }
            } else {
                if (UserManager.getInstance().getCachedUser(topic.getUserId()) == null) userIds.add(topic.getUserId());
                if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                    userIds2.add(topic.getUserId());
                }
            }
        }

        if (userIds.size() > 0) {
            UserManager.getInstance().queryUsers(App.currentApp().getApplicationContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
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

        if (userIds2.size() > 0) {
            UserManager.getInstance().queryUserStates(App.currentApp().getApplicationContext(), userIds2, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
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
     * Bridges the RecyclerView callbacks to the newViewHolder and bindItem pair of
     * ViewHolderAdapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        this.bindItem((ViewHolder) holder, position);
    }
}
