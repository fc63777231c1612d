/*
 * Renders sectioned comment lists in a RecyclerView-style adapter, binding each row either as a
 * rated comment or as a plain comment, with an optional quoted block for the comment it replies
 * to. The static binders read users, user states and referenced comments only from the managers'
 * caches, so a row shows whatever is cached at bind time. When sections are set or added, a
 * background task fetches missing replied-to comments, then the users they involve, and posts
 * notifyDataSetChanged to the main thread after each result. Which replies are expanded is kept in
 * expandedCommentIds, and the praise button sends praise or unpraise requests and rebinds itself
 * after a successful response.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.AppConstants;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.DataCallback;
import com.talrizo.core.business.common.AccountManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.MomentManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderSectionAdapter;
import com.talrizo.core.ui.textview.ExpandTextView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter whose items are CommentBean rows grouped into sections with a header each. The static
 * bind helpers can also be used without an adapter through bindCommentView, which is why expansion
 * state and the change callback are passed in as arguments rather than read from fields.
 */
public class CommentViewAdapter extends ViewHolderSectionAdapter {

    /**
     * Receives row taps; the long-click result is returned straight to the view system, so
     * returning true consumes the long press.
     */
    public interface ItemClickListener {
        public void onItemClick(CommentBean commentBean);
        public boolean onItemLongClick(CommentBean commentBean);
    }

    /**
     * Called with the section index when the "more" row shown under the last item of an expanded
     * section is tapped.
     */
    public interface MoreClickListener {
        public void onMoreClick(int sectionIndex);
    }

    public interface CommentChangeListener {

    }

    /**
     * Holds one row's views for both layouts: the default comment block and the rate block in
     * rateHolder. Only one of them is visible at a time, chosen in updateCommentItem.
     */
    public static class ItemViewHolder extends ViewHolder {
        View avatarContainer;
        LazyLoadingImageView avatar;
        ImageView userIdentifier;
        TextView title;
        TextView time;
        TextView praiseButton;
        TextView desc;
        ViewGroup photoContainer;

        View toContainer;
        View expandContainer;
        View shrinkContainer;
        ExpandTextView toShrinkText;
        View toExpandButton;
        ViewGroup shrinkToPhotoContainer;
        TextView toText;
        ViewGroup expandToPhotoContainer;

        View borderTop;
        View borderBottom;

        @BindView(R.id.commentDefaultContainer)
        View defaultContainer;

        View moreContainer;
        View moreButton;


        @BindView(R.id.commentRateContainer)
        View rateContainer;

        /**
         * Created eagerly so the constructor can fill its fields; it groups the rate layout's
         * views apart from the default layout's views, which have parallel names.
         */
        RateViewHolder rateHolder = new RateViewHolder();

        public ItemViewHolder(View itemView) {
            super(itemView);

            avatarContainer = itemView.findViewById(R.id.avatarContainer);
            avatar = (LazyLoadingImageView) avatarContainer.findViewById(R.id.avatar);
            userIdentifier = (ImageView) avatarContainer.findViewById(R.id.userIdentifier);
            title =  (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            praiseButton = (TextView) itemView.findViewById(R.id.itemPraiseButton);
            desc = (TextView) itemView.findViewById(R.id.desc);
            photoContainer = (ViewGroup) itemView.findViewById(R.id.photoContainer);

            toContainer = itemView.findViewById(R.id.toContainer);
            expandContainer = itemView.findViewById(R.id.expandContainer);
            shrinkContainer = itemView.findViewById(R.id.shrinkContainer);
            // The shrink and expand views are looked up inside their own containers, so equal ids
            // elsewhere in the row cannot be picked up by mistake.
            toShrinkText = (ExpandTextView) shrinkContainer.findViewById(R.id.toShrinkText);
            toExpandButton = shrinkContainer.findViewById(R.id.toExpandButton);
            shrinkToPhotoContainer = (ViewGroup) shrinkContainer.findViewById(R.id.shrinkToPhotoContainer);
            toText = (TextView) expandContainer.findViewById(R.id.toText);
            expandToPhotoContainer = (ViewGroup) expandContainer.findViewById(R.id.expandToPhotoContainer);

            borderTop = itemView.findViewById(R.id.borderTop);
            borderBottom = itemView.findViewById(R.id.borderBottom);

            moreContainer = itemView.findViewById(R.id.moreContainer);
            moreButton = moreContainer.findViewById(R.id.moreButton);


            // Each rate-layout view has its own id prefixed with rate, so the same row inflates
            // both blocks and keeps them apart.
            rateHolder.avatar = (LazyLoadingImageView) rateContainer.findViewById(R.id.rateAvatar);
            rateHolder.title = (TextView) rateContainer.findViewById(R.id.rateTitle);
            rateHolder.subTitle = (TextView) rateContainer.findViewById(R.id.rateSubTitle);
            rateHolder.praise = (TextView) rateContainer.findViewById(R.id.ratePraise);
            rateHolder.labels = (ViewGroup) rateContainer.findViewById(R.id.rateLabels);
            rateHolder.rateBar = (RatingBar) rateContainer.findViewById(R.id.rateRateBar);
            rateHolder.commentText = (TextView) rateContainer.findViewById(R.id.rateCommentText);
            rateHolder.photoContainer = (ViewGroup) rateContainer.findViewById(R.id.ratePhotoContainer);
            rateHolder.toContainer = rateContainer.findViewById(R.id.rateToContainer);
            rateHolder.expandContainer = rateContainer.findViewById(R.id.rateExpandContainer);
            rateHolder.shrinkContainer = rateContainer.findViewById(R.id.rateShrinkContainer);
            rateHolder.toShrinkText = (ExpandTextView) rateHolder.shrinkContainer.findViewById(R.id.rateToShrinkText);
            rateHolder.toExpandButton = rateHolder.shrinkContainer.findViewById(R.id.rateToExpandButton);
            rateHolder.shrinkToPhotoContainer = (ViewGroup) rateHolder.shrinkContainer.findViewById(R.id.rateShrinkToPhotoContainer);
            rateHolder.toText = (TextView) rateHolder.expandContainer.findViewById(R.id.rateToText);
            rateHolder.expandToPhotoContainer = (ViewGroup) rateHolder.expandContainer.findViewById(R.id.rateExpandToPhotoContainer);

        }

        /**
         * Mirrors the default block's fields for the rated layout, including its own reply-quote
         * shrink and expand containers.
         */
        static class RateViewHolder {
            LazyLoadingImageView avatar;
            TextView title;
            TextView subTitle;
            TextView praise;
            ViewGroup labels;
            RatingBar rateBar;
            TextView commentText;
            ViewGroup photoContainer;


            View toContainer;
            View shrinkContainer;
            ExpandTextView toShrinkText;
            View toExpandButton;
            ViewGroup shrinkToPhotoContainer;
            View expandContainer;
            TextView toText;
            ViewGroup expandToPhotoContainer;
        }
    }

    /**
     * Section header row; only its text is bound, from the section title.
     */
    public static class HeaderViewHolder extends ViewHolder {
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Holds section indexes, not item positions, despite the name: bindItem checks it with
     * sectionIndex to decide whether the "more" row shows.
     */
    private Set<Integer> expandedPositions = new HashSet<Integer>();
    /**
     * Ids of comments whose quoted reply the user has expanded. It is shared with every bind call
     * so the expanded state survives view recycling: once an id is added, later binds of that
     * comment take the expanded branch.
     */
    Set<Long> expandedCommentIds = new HashSet<Long>();


    /**
     * Binds a comment into any view inflated from the comment item layout, for callers outside
     * this adapter. The holder is created once per view and cached under R.id.tag_view_holder, so
     * later binds of a recycled view skip the findViewById work.
     */
    static final public void bindCommentView(View convertView, CommentBean comment, boolean first, boolean last, Set<Long> expandedCommentIds, DataCallback commentChangeListener) {
        Object tag = convertView.getTag(R.id.tag_view_holder);
        ItemViewHolder holder;
        if (tag instanceof ItemViewHolder) {
            holder = (ItemViewHolder) tag;
        } else {
            holder = new ItemViewHolder(convertView);
            convertView.setTag(R.id.tag_view_holder, holder);
        }

        updateCommentItem(holder, comment, first, last, expandedCommentIds, commentChangeListener);
    }

    /**
     * Binds a comment that has a star rating. It hides and clears the default block, then fills
     * avatar, name, date, praise, rating, colored labels, text or deleted placeholder, and the
     * quoted reply block from the caches; missing cache entries just leave those fields blank.
     */
    private static void bindRateItem(ItemViewHolder holder, final CommentBean comment, boolean first, boolean last, final Set<Long> expandedCommentIds, final DataCallback commentChangeListener) {
        holder.rateContainer.setVisibility(View.VISIBLE);
        holder.defaultContainer.setVisibility(View.GONE);

        // The default block is cleared because a recycled view may still show a plain comment's
        // photos from its last bind.
        ViewUtil.clearViewMemory(holder.defaultContainer);

        UserBean user = UserManager.getInstance().getCachedUser(comment.getUserId());
        UserStatBean userStat = UserManager.getInstance().getCachedUserState(comment.getUserId());
        // The replied-to user is looked up only when there is a target id; null here means the
        // quoted text later shows without a name prefix.
        UserBean toUser = comment.getToUserId() != null ? UserManager.getInstance().getCachedUser(comment.getToUserId()) : null;

        holder.rateHolder.avatar.setImageIdSmallRound(user != null ? user.getAvatar() : null);
        holder.rateHolder.title.setText(user != null ? user.getUsername() : null);
        // The fully qualified name is needed because the simple name ViewUtil in this file refers
        // to the app-level class imported above, not this core one.
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.rateHolder.title, userStat, -12960693);
        // The date string from FormatUtil gets a fixed suffix appended; with a null date result
        // Java string concatenation would still produce text, not throw.
        holder.rateHolder.subTitle.setText(FormatUtil.formatDay(holder.itemView.getContext(), comment.getCreateTime()) + "训练");

        bindPraiseButton(holder.rateHolder.praise, comment);

        // The rating bar takes the raw rating as its step; updateCommentItem only routes here when
        // the rating is above zero.
        holder.rateHolder.rateBar.setStep(comment.getStRating());

        // Labels come as one comma-separated string; null or blank text gives null so the label
        // row is hidden. Entries are not trimmed, so "a, b" yields "a" and " b".
        String[] oriLabels = comment.getStLabel() != null && comment.getStLabel().trim().length() > 0 ? comment.getStLabel().split(",") : null;
        if (oriLabels != null && oriLabels.length > 0) {
            // The array is rebuilt through UniqueList before the color array is sized, so the
            // colors and the loop below always use the new length.
            oriLabels = new UniqueList<String>(oriLabels).toArray(new String[0]);

            // Colors are picked from a seed of the whole label string's hash, so the same label
            // text gets the same colors on every bind and after recycling.
            int[] colors = ViewUtil.pickColors(comment.getStLabel().hashCode(), oriLabels.length, AppConstants.LABEL_COLORS);

            // Child tag views are reused by index and inflated only when the row has fewer
            // children than labels. For example, with 5 existing children and 2 labels, children 0
            // and 1 are rebound and the loop below hides 2 to 4.
            for (int i=0; i<oriLabels.length; i++) {
                View childView;
                if (i < holder.rateHolder.labels.getChildCount()) {
                    childView = holder.rateHolder.labels.getChildAt(i);
                } else {
                    childView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.square_item_tag, holder.rateHolder.labels, false);
                }
                // Inflating with attachToRoot false leaves the new view without a parent, so only
                // freshly inflated views get added and reused children are not added twice.
                if (childView.getParent() == null) {
                    holder.rateHolder.labels.addView(childView);
                }

                childView.setVisibility(View.VISIBLE);


                TextView tag = (TextView) childView.findViewById(R.id.tagText);
                final String tagText = oriLabels[i];
                tag.setTextColor(colors[i]);

                // The border color is set only when the background is a GradientDrawable; other
                // backgrounds keep their own stroke while the text still changes color.
                Drawable bgDrawable = childView.getBackground();
                if (bgDrawable != null) {
                    if (bgDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) bgDrawable).setStroke(com.talrizo.core.util.ViewUtil.dipToPx(holder.rateHolder.labels.getContext(), 1), colors[i]);
                    }
                }

                tag.setText(tagText);
            }
            // Hides leftover children from an earlier bind that had more labels, without removing
            // them, so they can be reused later.
            for (int i=oriLabels.length; i<holder.rateHolder.labels.getChildCount(); i++) {
                View childView = holder.rateHolder.labels.getChildAt(i);

                childView.setVisibility(View.GONE);
            }

            holder.rateHolder.labels.setVisibility(View.VISIBLE);
        } else {
            holder.rateHolder.labels.setVisibility(View.GONE);
        }

        // A deleted comment hides praise and photos and shows a fixed placeholder text instead of
        // its body; photo memory is cleared so images from a prior bind do not linger.
        if (!CommentBean.isDelete(comment)) {
            ViewUtil.showPhotos(holder.rateHolder.photoContainer, comment.getImage(), comment.getImageDesc());
            bindPraiseButton(holder.rateHolder.praise, comment);
            holder.rateHolder.praise.setVisibility(View.VISIBLE);
            // The literal string "null" is treated like a missing comment so it is never shown as
            // text.
            holder.rateHolder.commentText.setText(comment.getComment() != null && !comment.getComment().equals("null") ? ActivityHelper.buildCommentText(comment) : null);
            // The text view is hidden when the built text is blank after trimming, for example a
            // rated entry with only stars and labels.
            holder.rateHolder.commentText.setVisibility(holder.rateHolder.commentText.getText().toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.rateHolder.praise.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.rateHolder.photoContainer);
            holder.rateHolder.photoContainer.setVisibility(View.GONE);
            holder.rateHolder.commentText.setText("该评论已删除");
        }


        // Quoted-reply block: shown only when the replied-to comment is in the cache for the same
        // comment type. Otherwise it is hidden and both quote photo containers are cleared, and
        // the background load will later rebind once the comment arrives.
        if (comment.getToCommentId() != null) {
            // The lookup uses the row's concrete class, so a reply is only searched in the cache
            // of its own comment kind.
            CommentBean refC = findCachedComment(comment.getToCommentId(), comment.getClass());
            if (refC != null) {
                /////////// at ///////////
                if (CommentBean.isDelete(refC)) {
                    // A deleted target always uses the expanded layout with photos hidden and a
                    // fixed placeholder, so no expand button is offered for it.
                    holder.rateHolder.toContainer.setVisibility(View.VISIBLE);
                    ViewUtil.clearViewMemory(holder.rateHolder.expandToPhotoContainer);
                    ViewUtil.clearViewMemory(holder.rateHolder.shrinkToPhotoContainer);
                    holder.rateHolder.shrinkContainer.setVisibility(View.GONE);
                    holder.rateHolder.expandContainer.setVisibility(View.VISIBLE);
                    holder.rateHolder.expandToPhotoContainer.setVisibility(View.GONE);
                    holder.rateHolder.toText.setText("原评论已删除");
                } else {
                    holder.rateHolder.toContainer.setVisibility(View.VISIBLE);
                    // When the target user is cached, the quote becomes "name: text" with the name
                    // colored by the user's V state; without the user only the text is shown.
                    SpannableStringBuilder toText = ActivityHelper.buildCommentText(refC);
                    if (toUser != null) {
                        UserStatBean toUserStat = UserManager.getInstance().getCachedUserState(toUser.getId());
                        boolean isVstat = UserStatBean.isV(toUserStat);
                        SpannableStringBuilder nameSpan = new SpannableStringBuilder();
                        SpannableStringBuilder nameSpan1 = new SpannableStringBuilder(toUser.getUsername());
                        // The span covers exactly the name, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the
                        // color from spreading to the ": " and body appended after it.
                        nameSpan1.setSpan(new ForegroundColorSpan(isVstat ? -43674 : -12960693), 0, nameSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameSpan.append(nameSpan1);
                        nameSpan.append(": ");
                        nameSpan.append(toText);
                        toText = nameSpan;
                    }

                    // Collapsed state: the ExpandTextView shows the quote, and the expand button
                    // stays hidden until the text view reports SHRINK, meaning the text was cut
                    // off.
                    if (!expandedCommentIds.contains(comment.getId())) {
                        holder.rateHolder.shrinkContainer.setVisibility(View.VISIBLE);
                        holder.rateHolder.expandContainer.setVisibility(View.GONE);

                        ViewUtil.showPhotos(holder.rateHolder.shrinkToPhotoContainer, refC.getImage(), refC.getImageDesc());
                        ViewUtil.clearViewMemory(holder.rateHolder.expandToPhotoContainer);

                        // Hidden before the listener and text are set so a recycled row does not
                        // briefly keep the button state of another comment.
                        holder.rateHolder.toExpandButton.setVisibility(View.GONE);
                        // The listener is installed before setText, so a status change caused by
                        // the new text already reaches it.
                        holder.rateHolder.toShrinkText.setListener(new ExpandTextView.OnStatusChangeListener() {
                            @Override
                            public void onStatusChanged(ExpandTextView.Status status) {
                                final boolean show = status == ExpandTextView.Status.SHRINK;
                                holder.rateHolder.toExpandButton.setVisibility(show ? View.VISIBLE : View.GONE);
                                holder.rateHolder.toExpandButton.requestLayout();
                            }
                        });
                        // Expanding records the id first, so when the change callback rebinds the
                        // row the expanded branch is taken and the full quote with photos is
                        // shown.
                        holder.rateHolder.toExpandButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                expandedCommentIds.add(comment.getId());
                                holder.rateHolder.toShrinkText.expand();
                                holder.rateHolder.toExpandButton.setVisibility(View.GONE);
                                if (commentChangeListener != null) {
                                    commentChangeListener.onData(null);
                                }
                            }
                        });
                        holder.rateHolder.toShrinkText.setText(toText);
                    } else {
                        // Expanded state: the full quote goes into the plain TextView, with photos
                        // in the expanded container, and the shrink container's photos are
                        // cleared.
                        holder.rateHolder.shrinkContainer.setVisibility(View.GONE);
                        holder.rateHolder.expandContainer.setVisibility(View.VISIBLE);
                        holder.rateHolder.expandToPhotoContainer.setVisibility(View.VISIBLE);
                        holder.rateHolder.toText.setText(toText);
                        ViewUtil.showPhotos(holder.rateHolder.expandToPhotoContainer, refC.getImage(), refC.getImageDesc());
                        ViewUtil.clearViewMemory(holder.rateHolder.shrinkToPhotoContainer);
                    }
                }
            } else {
                // Target id present but not cached yet: the block stays hidden until a later bind
                // finds the comment.
                holder.rateHolder.toContainer.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(holder.rateHolder.expandToPhotoContainer);
                ViewUtil.clearViewMemory(holder.rateHolder.shrinkToPhotoContainer);
            }
        } else {
            holder.rateHolder.toContainer.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.rateHolder.expandToPhotoContainer);
            ViewUtil.clearViewMemory(holder.rateHolder.shrinkToPhotoContainer);
        }
    }


    /**
     * Chooses the layout: any rating above zero uses the rate layout, zero or less uses the
     * default one. Both binders reset every part of the holder they use, so a holder may switch
     * between layouts across binds.
     */
    @Deprecated
    public static void updateCommentItem(ItemViewHolder holder, final CommentBean comment, boolean first, boolean last, final Set<Long> expandedCommentIds, final DataCallback commentChangeListener) {
        if (comment.getStRating() > 0) {
            bindRateItem(holder, comment, first, last, expandedCommentIds, commentChangeListener);
        } else {
            bindNormalItem(holder, comment, first, last, expandedCommentIds, commentChangeListener);
        }
    }

    /**
     * Binds a plain comment into the default block: time, author identity and avatar, body or
     * deleted placeholder, praise, the quoted reply and the top and bottom borders.
     */
    private static void bindNormalItem(ItemViewHolder holder, final CommentBean item, boolean first, boolean last, final Set<Long> expandedCommentIds, final DataCallback commentChangeListener) {
        holder.rateContainer.setVisibility(View.GONE);
        holder.defaultContainer.setVisibility(View.VISIBLE);

        // Clears the rate block so photos left from a rated comment bound earlier in this holder
        // are released.
        ViewUtil.clearViewMemory(holder.rateContainer);

        String content = item.getComment();

        UserBean user = UserManager.getInstance().getCachedUser(item.getUserId());
        UserBean toUser = item.getToUserId() != null ? UserManager.getInstance().getCachedUser(item.getToUserId()) : null;

        holder.time.setText(FormatUtil.formatTime(holder.itemView.getContext(), item.getCreateTime()));

        ViewUtil.updateUserIdentifier(holder.userIdentifier, user);
        // The name color uses the cached user state only when the author is cached; with no user
        // the core helper gets null.
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.title, user != null ? UserManager.getInstance().getCachedUserState(user.getId()) : null, -12960693);
        String avatarId = null;
        String username = null;
        if (user != null) {
            username = user.getUsername();
            avatarId = user.getAvatar();
        }
        holder.title.setText(username);
        // A blank or missing avatar id sets a null bitmap, so a recycled avatar image is not left
        // showing.
        if (avatarId != null && avatarId.trim().length() > 0) {
            holder.avatar.setImageId(user.getAvatar(), "small2");
        } else {
            holder.avatar.setImageBitmap(null);
        }
        // Opens the author's profile from the current activity; any exception, such as the
        // activity not being a BaseActivity, is swallowed and the tap does nothing.
        holder.avatarContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    FeedNavigator.startUserProfile((BaseActivity) App.currentApp().getCurrentActivity(), item.getUserId());
                } catch (Exception e) {
                }
            }
        });

        // Same live or deleted split as the rate layout, but desc stays visible even when empty.
        if (!CommentBean.isDelete(item)) {
            ViewUtil.showPhotos(holder.photoContainer, item.getImage(), item.getImageDesc());
            bindPraiseButton(holder.praiseButton, item);
            holder.praiseButton.setVisibility(View.VISIBLE);
            // A null or literal "null" comment sets null text; otherwise ActivityHelper builds the
            // styled body.
            holder.desc.setText(content != null && !content.equals("null") ? ActivityHelper.buildCommentText(item) : null);
        } else {
            holder.praiseButton.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.photoContainer);
            holder.photoContainer.setVisibility(View.GONE);
            holder.desc.setText("该评论已删除");
        }


        // Quoted-reply block for the default layout; it follows the same cache, deleted, collapsed
        // and expanded rules as the rate layout, using the default block's views.
        if (item.getToCommentId() != null) {
            CommentBean refC = findCachedComment(item.getToCommentId(), item.getClass());
            if (refC != null) {
                /////////// at ///////////
                if (CommentBean.isDelete(refC)) {
                    holder.toContainer.setVisibility(View.VISIBLE);
                    ViewUtil.clearViewMemory(holder.expandToPhotoContainer);
                    ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
                    holder.shrinkContainer.setVisibility(View.GONE);
                    holder.expandContainer.setVisibility(View.VISIBLE);
                    holder.expandToPhotoContainer.setVisibility(View.GONE);
                    holder.toText.setText("原评论已删除");
                } else {
                    holder.toContainer.setVisibility(View.VISIBLE);
                    SpannableStringBuilder toText = ActivityHelper.buildCommentText(refC);
                    if (toUser != null) {
                        UserStatBean toUserStat = UserManager.getInstance().getCachedUserState(toUser.getId());
                        boolean isVstat = UserStatBean.isV(toUserStat);
                        SpannableStringBuilder nameSpan = new SpannableStringBuilder();
                        SpannableStringBuilder nameSpan1 = new SpannableStringBuilder(toUser.getUsername());
                        nameSpan1.setSpan(new ForegroundColorSpan(isVstat ? -43674 : -12960693), 0, nameSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameSpan.append(nameSpan1);
                        nameSpan.append(": ");
                        nameSpan.append(toText);
                        toText = nameSpan;
                    }

                    // Expansion is keyed by this comment's id, not the target's, so two replies to
                    // the same comment expand separately.
                    if (!expandedCommentIds.contains(item.getId())) {
                        holder.shrinkContainer.setVisibility(View.VISIBLE);
                        holder.expandContainer.setVisibility(View.GONE);

                        ViewUtil.showPhotos(holder.shrinkToPhotoContainer, refC.getImage(), refC.getImageDesc());
                        ViewUtil.clearViewMemory(holder.expandToPhotoContainer);

                        // Starts hidden; only a SHRINK status from the text view shows it, so a
                        // short quote never offers expansion.
                        holder.toExpandButton.setVisibility(View.GONE);
                        holder.toShrinkText.setListener(new ExpandTextView.OnStatusChangeListener() {
                            @Override
                            public void onStatusChanged(ExpandTextView.Status status) {
                                final boolean show = status == ExpandTextView.Status.SHRINK;
                                holder.toExpandButton.setVisibility(show ? View.VISIBLE : View.GONE);
                                holder.toExpandButton.requestLayout();
                            }
                        });
                        // Adds the id before calling the change callback so the rebind it triggers
                        // shows the expanded layout; with a null callback only this view expands
                        // in place.
                        holder.toExpandButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                expandedCommentIds.add(item.getId());
                                holder.toShrinkText.expand();
                                holder.toExpandButton.setVisibility(View.GONE);
                                if (commentChangeListener != null) {
                                    commentChangeListener.onData(null);
                                }
                            }
                        });
                        holder.toShrinkText.setText(toText);
                    } else {
                        holder.shrinkContainer.setVisibility(View.GONE);
                        holder.expandContainer.setVisibility(View.VISIBLE);
                        holder.expandToPhotoContainer.setVisibility(View.VISIBLE);
                        holder.toText.setText(toText);
                        ViewUtil.showPhotos(holder.expandToPhotoContainer, refC.getImage(), refC.getImageDesc());
                        ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
                    }
                }
            } else {
                holder.toContainer.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(holder.expandToPhotoContainer);
                ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
            }
        } else {
            holder.toContainer.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.expandToPhotoContainer);
            ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
        }

        // Borders mark the first and last rows of a section; a section with one item shows both.
        holder.borderTop.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.borderBottom.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a praise request chosen by the comment's concrete type, with the feed, info, program
     * or topic id the manager needs. Other types do nothing; an event is logged for the first
     * three types.
     */
    static void praiseComment(final TextView v, final CommentBean comment) {
        if (comment instanceof FeedCommentBean) {
            EventLogger.logEvent("click_feed_comment_praise");
            // On success the button is rebound through v.post, so the UI update runs on the view's
            // thread; on failure the response is passed to showErrorMessage.
            MomentManager.getInstance().praiseComment(v.getContext(), ((FeedCommentBean) comment).getFeedId(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        } else if (comment instanceof InfoCommentBean) {
            EventLogger.logEvent("click_info_comment_praise");
            InfoManager.getInstance().praiseComment(v.getContext(), ((InfoCommentBean) comment).getInfoId(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        } else if (comment instanceof ProgramCommentBean) {
            EventLogger.logEvent("click_program_comment_praise");
            // The program id is cast to long to match the manager's parameter type.
            ProgramManager.getInstance().praiseComment(v.getContext(), (long) ((ProgramCommentBean) comment).getProgramId(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        } else if (comment instanceof GroupTopicCommentBean) {
            // Topic comments send the topic id; this branch logs no event.
            GroupManager.getInstance().praiseComment(v.getContext(), ((GroupTopicCommentBean) comment).getTopicId(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        }

    }
    /**
     * Mirror of praiseComment for removing a praise; the managers here need only the comment, not
     * the parent id, and no events are logged.
     */
    static void unpraiseComment(final TextView v, final CommentBean comment) {
        if (comment instanceof FeedCommentBean) {
            MomentManager.getInstance().unpraiseComment(v.getContext(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        } else if (comment instanceof InfoCommentBean) {
            InfoManager.getInstance().unpraiseComment(v.getContext(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        } else if (comment instanceof ProgramCommentBean) {
            ProgramManager.getInstance().unpraiseComment(v.getContext(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        } else if (comment instanceof GroupTopicCommentBean) {
            GroupManager.getInstance().unpraiseComment(v.getContext(), comment, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPraiseButton(v, comment);
                            }
                        });
                    } else {
                        ViewUtil.showErrorMessage(v.getContext(), responseBean);
                    }
                }
            });
        }

    }

    /**
     * Binds the praise count, selected state and click handler. It is called again after each
     * successful praise or unpraise, so the text and selection reflect whatever state the bean
     * holds then.
     */
    static void bindPraiseButton(final TextView v, final CommentBean comment) {
        // Count mapping: above 9999 shows "9999+", zero or negative shows no text, anything else
        // the plain number. For example 12345 gives "9999+", 0 gives null and 42 gives "42".
        String countS = comment.getPraiseCount() > 9999 ? "9999+" : (comment.getPraiseCount() <= 0 ? null : "" + (comment.getPraiseCount()));
        v.setText(countS);
        // Selected state follows isPraised, which lets the layout style a praised button
        // differently.
        v.setSelected(comment.isPraised());
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v2) {
                try {
                    // Logged-out users go to login and no request is sent; if the check or the
                    // context cast throws, the error is swallowed and the praise request still
                    // goes ahead.
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        FeedNavigator.startLogin((BaseActivity) v2.getContext(), null, 0);
                        return;
                    }
                } catch (Exception e) { }
                // The action is chosen from the current praised state, so a tap on a praised
                // comment unpraises it.
                if (comment.isPraised()) {
                    unpraiseComment(v, comment);
                } else {
                    praiseComment(v, comment);
                }
                // The button is disabled for 200 ms to absorb rapid repeat taps; the request is
                // already sent, so re-enabling does not wait for the server.
                v2.setEnabled(false);
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        v2.setEnabled(true);
                    }
                }, 200);
            }
        });
    }

    /**
     * Collects the ids of every author and replied-to user in the sections, plus those of each
     * cached referenced comment, then queries users and user states and refreshes the adapter when
     * either result arrives.
     */
    private void loadReferencedUsers(final List<Section<CommentBean>> sections) {
        // Null or empty input returns without any request.
        if (sections == null || sections.size() <=0 ) return;
        List<Long> ids = new ArrayList<Long>();
        // Ids are not deduplicated here; an author with several comments is added once per
        // comment.
        for (Section<CommentBean> section: sections) {
            for (CommentBean c : section.getItems()) {
                ids.add(c.getUserId());
                if (c.getToUserId() != null) {
                    ids.add(c.getToUserId());
                }

                // Users of the replied-to comment are included because the quote block shows that
                // comment's content and the "to" user.
                if (c.getToCommentId() != null) {
                    CommentBean ptc = findComment(c.getToCommentId(), c.getClass());
                    if (ptc != null) {
                        ids.add(ptc.getUserId());
                        if (ptc.getToUserId() != null) {
                            ids.add(ptc.getToUserId());
                        }
                    }
                }
            }
        }

        // The application context is used because these requests run from a background task with
        // no activity at hand.
        final Context applicationContext = App.currentApp().getApplicationContext();
        if (ids.size() > 0) {
            // Two separate queries each trigger their own refresh, so rows may update twice, once
            // per result; a null result triggers none.
            UserManager.getInstance().queryUsers(applicationContext, ids, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> users) {
                    if (users != null) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

            UserManager.getInstance().queryUserStates(applicationContext, ids, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                    if (result != null) {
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
    private CommentViewAdapter.ItemClickListener itemClickListener2;
    private MoreClickListener moreClickListener;
    private CommentChangeListener commentChangeListener;

    /**
     * Delegates to createHeaderViewHolder so callers can also create header holders with the
     * concrete type.
     */
    @Override
    public ViewHolder createHeaderHolder(ViewGroup parent, int type) {
        return createHeaderViewHolder(parent, type);
    }

    /**
     * Marks a section as expanded or not; bindItem reads this set to show the "more" row, so
     * notifyDataSetChanged is needed afterwards for the change to show.
     */
    public void setPositionExpanded(int position, boolean expanded) {
        if (expanded) {
            expandedPositions.add(position);
        } else {
            expandedPositions.remove(position);
        }
    }

    /**
     * Looks up a cached comment by id in the manager for the given class. isAssignableFrom is true
     * when commentClass is that bean type or one of its supertypes, so a class such as CommentBean
     * itself matches the first branch, Feed. Unknown classes give null.
     */
    CommentBean findComment(long id, Class commentClass) {
        if (commentClass.isAssignableFrom(FeedCommentBean.class)) {
            return MomentManager.getInstance().getCachedComment(id);
        }
        if (commentClass.isAssignableFrom(GroupTopicCommentBean.class)) {
            return GroupManager.getInstance().getCachedComment(id);
        }
        if (commentClass.isAssignableFrom(InfoCommentBean.class)) {
            return InfoManager.getInstance().getCachedComment(id);
        }
        if (commentClass.isAssignableFrom(ProgramCommentBean.class)) {
            return ProgramManager.getInstance().getCachedComment(id);
        }
        return null;
    }

    /**
     * Requests comments by id from the manager for commentClass and passes the typed response to
     * the callback as a ResponseBean. An unmatched class sends nothing and never calls the
     * callback.
     */
    public void loadComments(Context context, Class commentClass, List<Long> ids, final ActionTask.ResultCallback<ResponseBean> callback) {
        if (commentClass.isAssignableFrom(FeedCommentBean.class)) {
            MomentManager.getInstance().queryComments(context, ids, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        } else if (commentClass.isAssignableFrom(GroupTopicCommentBean.class)) {
            GroupManager.getInstance().queryComments(context, ids, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        } else if (commentClass.isAssignableFrom(InfoCommentBean.class)) {
            InfoManager.getInstance().queryComments(context, ids, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean infoCommentsResponseBean) {
                    if (callback != null) {
                        callback.actionFinished(request, response, infoCommentsResponseBean);
                    }
                }
            });
        } else if (commentClass.isAssignableFrom(ProgramCommentBean.class)) {
            ProgramManager.getInstance().queryComments(context, ids, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean responseBean) {
                    if (callback != null) {
                        callback.actionFinished(request, response, responseBean);
                    }
                }
            });
        }

    }
    /**
     * Static twin of findComment, used by the static binders; its branch order differs, which
     * matters only for a supertype such as CommentBean, which still matches Feed first.
     */
    static CommentBean findCachedComment(long id, Class<? extends CommentBean> commentClass) {
        if (commentClass.isAssignableFrom(FeedCommentBean.class)) {
            return MomentManager.getInstance().getCachedComment(id);
        } else if (commentClass.isAssignableFrom(InfoCommentBean.class)) {
            return InfoManager.getInstance().getCachedComment(id);
        } else if (commentClass.isAssignableFrom(ProgramCommentBean.class)) {
            return ProgramManager.getInstance().getCachedComment(id);
        } else if (commentClass.isAssignableFrom(GroupTopicCommentBean.class)) {
            return GroupManager.getInstance().getCachedComment(id);
        }
        return null;
    }

    // Fetches replied-to comments missing from the cache, then the users involved.
    private void loadReferencedComments(final List<Section<CommentBean>> sections) {
        // Null or empty sections return at once, so no user loading happens either.
        if (sections == null || sections.size() <= 0) return;
        List<Long> ids = new ArrayList<Long>();
        // The type of the first item is used for every lookup and the fetch, so all items in the
        // given sections are expected to be of one comment class.
        Class commentClass = null;
        for (Section<CommentBean> section: sections) {
            for (CommentBean c: section.getItems()) {
                if (commentClass == null) {
                    commentClass = c.getClass();
                }
                if (c.getToCommentId() != null) {
                    // Only ids missing from the cache are fetched; cached ones are skipped.
                    CommentBean ptc = findComment(c.getToCommentId(), commentClass);
                    if (ptc == null) {
                        ids.add(c.getToCommentId());
                    }
                }
            }
        }
        // If no items exist, commentClass stays null but ids is empty too, so the null class never
        // reaches loadComments.
        Context context = App.currentApp().getApplicationContext();
        if (ids.size() > 0) {
            // The adapter refresh is posted to the main thread, while user loading continues on
            // the callback's thread; a null response stops here and users are not loaded.
            loadComments(context, commentClass, ids, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                    if (responseBean != null) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                        // Users are loaded after the comment fetch so findComment can see the
                        // newly fetched comments and include their authors.
                        loadReferencedUsers(sections);
                    }
                }
            });
        } else {
            // With nothing to fetch, users load at once.
            loadReferencedUsers(sections);
        }
    }

    /**
     * Appends one section, then loads its referenced comments and users off the main thread;
     * exceptions from that background work are swallowed, so a failed load only means quotes and
     * names stay missing.
     */
    public void addSection(final Section<CommentBean> section) {
        super.addSections(new Section[]{section});

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    loadReferencedComments(Arrays.asList(section));
                } catch (Exception e) {
                }
            }
        });

    }
    /**
     * Casts the holder to the type created in createItemHolder.
     */
    @Override
    public void bindItemHolder(ViewHolder holder, int sectionIndex, int position) {
        bindItem((ItemViewHolder) holder, sectionIndex, position);
    }

    @Override
    public void bindHeaderHolder(ViewHolder holder, int sectionIndex, boolean moreItems) {
        bindHeader((HeaderViewHolder) holder, sectionIndex, moreItems);
    }

    @Override
    public ViewHolder createItemHolder(ViewGroup parent, int type) {
        return createItemViewHolder(parent, type);
    }

    /**
     * Inflates the header layout without attaching it, as the RecyclerView attaches it itself.
     */
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment_header, parent, false);
        HeaderViewHolder holder  = new HeaderViewHolder(v);
        return holder;
    }
    /**
     * Shows the section title; moreItems is not used for the header text.
     */
    public void bindHeader(HeaderViewHolder holder, int sectionIndex, boolean moreItems) {
        Section<CommentBean> section = (Section<CommentBean>) getSection(sectionIndex);
        holder.title.setText(section.getTitle());
    }
    /**
     * Inflates the row layout that holds both the default and rate blocks, which ItemViewHolder
     * needs.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
        ItemViewHolder holder  = new ItemViewHolder(v);
        return holder;
    }


    /**
     * Replaces all sections, then runs the referenced-comment and user loading for the new list on
     * a background queue, with exceptions swallowed.
     */
    @Override
    public void setSections(List sections) {
        super.setSections(sections);

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    loadReferencedComments(sections);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Binds one row with the first and last flags worked out from its position in the section,
     * then sets up the "more" row and the tap handlers.
     */
    public void bindItem(ItemViewHolder holder, final int sectionIndex, final int position) {
        final CommentBean item = (CommentBean) getSectionItem(sectionIndex, position);
        // The change callback refreshes the whole adapter so an expanded reply is rebound with its
        // full layout.
        updateCommentItem(holder, item, position == 0, position == getSectionItemCount(sectionIndex) - 1, expandedCommentIds, new DataCallback() {
            @Override
            public void onData(Object data) {
                notifyDataSetChanged();
            }
        });

        // The "more" row shows only on the last item of a section marked by setPositionExpanded.
        // For example, with section 1 marked and 3 items, only position 2 in section 1 shows it.
        holder.moreContainer.setVisibility(this.expandedPositions.contains(Integer.valueOf(sectionIndex)) && getSectionItemCount(sectionIndex) == position + 1 ? View.VISIBLE : View.GONE);
        holder.moreContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(sectionIndex);
                }
            }
        });

        // The listener is read once per bind, so changing it later affects rows only after they
        // are rebound; with no listener both handlers are cleared, so recycled rows keep no old
        // handler.
        final ItemClickListener itemClickListenerR = this.itemClickListener2;
        holder.itemView.setOnClickListener(itemClickListenerR != null ? new View.OnClickListener() {
            public void onClick(View v) {
                itemClickListenerR.onItemClick(item);
            }
        } : null);
        holder.itemView.setOnLongClickListener(itemClickListenerR != null ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return itemClickListenerR.onItemLongClick(item);
            }
        } : null);
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener2 = itemClickListener;
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setCommentChangeListener(CommentChangeListener commentChangeListener) {
        this.commentChangeListener = commentChangeListener;
    }

    /**
     * Returns the id of the last item in the last section, for example for loading the next page,
     * or 0 when the adapter is empty.
     */
    public long getLastCommentId() {
        // getCount is checked first so getSection is never called on an empty adapter; the section
        // is still null-checked before reading its items.
        if (getCount() > 0) {
            Section<CommentBean> section = getSection(getSectionCount() - 1);
            List<CommentBean> items = section != null ? section.getItems() : null;
            if (items != null) {
                return items.get(items.size() - 1).getId();
            }
        }
        return 0;
    }

}
