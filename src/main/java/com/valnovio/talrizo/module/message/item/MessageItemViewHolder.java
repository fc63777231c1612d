/*
 * One recycler row holder that carries twelve sub-layouts, one per message kind. The superclass
 * builds the row from the parent and layout id; then each part holder is handed its own sub-view
 * by id and looks up its child views inside that sub-view only. Every part keeps its root view and
 * the badge view found inside it, and its subclass fills typed fields for the widgets it needs.
 * recycleImages lets a caller clear a part's lazy-loading image bitmaps before the row shows
 * another message. The holders array lists all twelve parts in a fixed order so callers can reach
 * them by position or loop over them.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;
import com.valnovio.talrizo.R;

/**
 * Holds the row-level badge plus one pre-built part holder per message layout, all wired up in the
 * constructor.
 */
public class MessageItemViewHolder extends ViewHolder {

    /**
     * Looked up through the row holder's own findViewById with the same id that every part uses
     * for its badgeView, so it is a separate reference from the twelve per-part badges.
     */
    public View itemBadge;

    /**
     * Inner, non-static class, so each part instance belongs to one enclosing row holder. A part's
     * fields are null until init has run, and findViews is only meant to be called from init.
     */
    public abstract class ItemPartHolder {
        public View itemView;
        public View badgeView;

        /**
         * Expects a non-null view. A null view would make the badge lookup below throw
         * NullPointerException, so each sub-view id the constructor passes in must exist in the
         * row layout.
         */
        public void init(View view) {
            itemView = view;
            // If the part layout has no view with this id, badgeView is left null rather than
            // failing.
            badgeView = itemView.findViewById(R.id.messageItemBadge);
            // Called last because subclasses search itemView, which must already be set. Moving
            // the itemView assignment below this call would make every subclass lookup fail.
            findViews();
        }

        /**
         * Implementations search itemView instead of the whole row. This lets ids such as avatar
         * or userName repeat across the twelve sub-layouts while each part still gets its own
         * copy.
         */
        public abstract void findViews();

        /**
         * Implementations clear images by setting a null bitmap. None of them null-check first, so
         * the views they touch must have been found by findViews.
         */
        public abstract void recycleImages();
    }

    // 讨论艾特我的
    public class AtMessageHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public LazyLoadingImageView image;
        public SpannableTextView feedContent;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;

        /**
         * Each cast throws ClassCastException if the layout's view under that id has a different
         * type. A missing id leaves its field null, and nothing fails until that field is used.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            image= (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContent= (SpannableTextView) itemView.findViewById(R.id.feedContent);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
        }

        @Override
        public void recycleImages() {
            // Clears both the avatar and the content image, so both ids must exist in the
            // messageAt sub-layout or this throws NullPointerException.
            avatar.setImageBitmap(null);
            image.setImageBitmap(null);
        }
    }

    // 资讯和话题给我的赞
    public class PraiseCommonHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public TextView category;
        public TextView categoryTitle;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;
        public TextView comment;

        /**
         * Uses the same id set as the comment variant below except toComment, so the praise
         * layouts for common content can share most id names.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            category= (TextView) itemView.findViewById(R.id.category);
            categoryTitle= (TextView) itemView.findViewById(R.id.categoryTitle);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
            comment= (TextView) itemView.findViewById(R.id.comment);
        }

        @Override
        public void recycleImages() {
            // Only the avatar is an image view in this part, so only that bitmap is cleared.
            avatar.setImageBitmap(null);
        }
    }

    public class PraiseCommonCommentHolder extends ItemPartHolder{
        public LazyLoadingImageView avatar;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;
        public TextView comment;
        public SpannableTextView toComment;
        public TextView category;
        public TextView categoryTitle;

        /**
         * The lookup order does not matter here: every search starts from itemView and no field
         * depends on another.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
            comment= (TextView) itemView.findViewById(R.id.comment);
            toComment= (SpannableTextView) itemView.findViewById(R.id.toComment);
            category= (TextView) itemView.findViewById(R.id.category);
            categoryTitle= (TextView) itemView.findViewById(R.id.categoryTitle);
        }

        @Override
        public void recycleImages() {
            // Clears the avatar bitmap only; toComment and the category text views are left as
            // they are.
            avatar.setImageBitmap(null);
        }

    }

    // 动态点赞
    public class PraiseFeedHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public LazyLoadingImageView image;
        public SpannableTextView feedContent;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;
        public TextView comment;

        /**
         * Same lookups as AtMessageHolder plus comment. Each view must match the type in its cast.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            image= (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContent= (SpannableTextView) itemView.findViewById(R.id.feedContent);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
            comment= (TextView) itemView.findViewById(R.id.comment);
        }

        @Override
        public void recycleImages() {
            // Both lazy-loading views, avatar and image, are cleared, matching the two image
            // fields this part holds.
            avatar.setImageBitmap(null);
            image.setImageBitmap(null);
        }
    }

    // 动态评论获赞
    public class PraiseFeedCommentHolder extends ItemPartHolder{
        public LazyLoadingImageView avatar;
        public LazyLoadingImageView image;
        public SpannableTextView feedContent;
        public TextView comment;
        public SpannableTextView toComment;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;

        /**
         * Finds the feed preview, the comment and the quoted toComment. All are searched within
         * this part's itemView.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            image= (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContent= (SpannableTextView) itemView.findViewById(R.id.feedContent);
            comment= (TextView) itemView.findViewById(R.id.comment);
            toComment= (SpannableTextView) itemView.findViewById(R.id.toComment);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
        }

        @Override
        public void recycleImages() {
            // Clears the two bitmaps. The text views keep their content until the caller rebinds
            // them.
            avatar.setImageBitmap(null);
            image.setImageBitmap(null);
        }
    }

    // 资讯和话题给我的评论
    public class ReplyCommonHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public SpannableTextView comment;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;
        public TextView category;
        public TextView categoryTitle;

        /**
         * comment is a SpannableTextView here, while the praise parts use a plain TextView for the
         * same id. The layout type under that id must match per sub-layout.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            comment= (SpannableTextView) itemView.findViewById(R.id.comment);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
            category= (TextView) itemView.findViewById(R.id.category);
            categoryTitle= (TextView) itemView.findViewById(R.id.categoryTitle);
        }

        @Override
        public void recycleImages() {
            // The avatar is the only image in this part, so it is the only bitmap cleared.
            avatar.setImageBitmap(null);
        }
    }

    //资讯和话题给我的评论的回复
    public class ReplyCommonCommentHolder extends ItemPartHolder{
        public LazyLoadingImageView avatar;
        public SpannableTextView comment;
        public SpannableTextView toComment;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;

        public View categoryContainer;
        public TextView category;
        public TextView categoryTitle;

        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            comment= (SpannableTextView) itemView.findViewById(R.id.comment);
            toComment= (SpannableTextView) itemView.findViewById(R.id.toComment);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
            categoryContainer =  itemView.findViewById(R.id.categoryContainer);
            // category and categoryTitle are searched inside categoryContainer, not itemView,
            // which narrows the lookup to that container. If categoryContainer is missing, this
            // line throws NullPointerException.
            category= (TextView)categoryContainer.findViewById(R.id.category);
            categoryTitle= (TextView)categoryContainer.findViewById(R.id.categoryTitle);
        }

        @Override
        public void recycleImages() {
            avatar.setImageBitmap(null);
            // Besides clearing the avatar, this drops any click listener set on the category
            // container. A listener bound for an earlier message therefore does not stay attached
            // when the row is reused; this is the only part that resets a listener here.
            categoryContainer.setOnClickListener(null);
        }
    }

    // 动态获得评论和回复
    public class ReplyFeedHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public LazyLoadingImageView image;
        public SpannableTextView feedContent;
        public SpannableTextView comment;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;

        /**
         * Feed reply layout: the avatar and feed image are lazy-loading views, and the feed text
         * and the comment are spannable views.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            image= (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContent= (SpannableTextView) itemView.findViewById(R.id.feedContent);
            comment= (SpannableTextView) itemView.findViewById(R.id.comment);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
        }

        @Override
        public void recycleImages() {
            // Both lazy-loading views are cleared in the same order as in the other feed parts.
            avatar.setImageBitmap(null);
            image.setImageBitmap(null);
        }
    }

    // 动态评论获得回复
    public class ReplyFeedCommentHolder extends ItemPartHolder{
        public LazyLoadingImageView avatar;
        public LazyLoadingImageView image;
        public SpannableTextView feedContent;
        public SpannableTextView comment;
        public SpannableTextView toComment;
        public ImageView identifier;
        public TextView userName;
        public TextView time;
        public TextView replyButton;
        public TextView followButton;

        /**
         * Like ReplyFeedHolder, plus toComment for the comment being replied to.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            image= (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContent= (SpannableTextView) itemView.findViewById(R.id.feedContent);
            comment= (SpannableTextView) itemView.findViewById(R.id.comment);
            toComment= (SpannableTextView) itemView.findViewById(R.id.toComment);
            identifier= (ImageView) itemView.findViewById(R.id.identifier);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            replyButton= (TextView) itemView.findViewById(R.id.replyButton);
            followButton= (TextView) itemView.findViewById(R.id.followButton);
        }

        @Override
        public void recycleImages() {
            // Clears avatar and image. The spannable text fields are not reset here.
            avatar.setImageBitmap(null);
            image.setImageBitmap(null);
        }
    }

    // 系统消息
    public class SystemMessageHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public SpannableTextView comment;
        public TextView userName;
        public TextView time;
        public View contentImageContainer;
        public LazyLoadingImageView contentImage;
        public View indicator;

        /**
         * There are no identifier, reply or follow views in this part. contentImage is searched
         * inside contentImageContainer, so the container must be found first or the next line
         * throws NullPointerException.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            comment= (SpannableTextView) itemView.findViewById(R.id.comment);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            contentImageContainer = itemView.findViewById(R.id.contentImageContainer);
            contentImage= (LazyLoadingImageView) contentImageContainer.findViewById(R.id.contentImage);
            indicator = itemView.findViewById(R.id.indicator);
        }

        @Override
        public void recycleImages() {
            // Only the avatar bitmap is set to null in this method.
            avatar.setImageBitmap(null);
        }
    }

    // 动态精选
    public class FeedEliteHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public LazyLoadingImageView image;
        public SpannableTextView feedContent;
        public TextView userName;
        public TextView time;
        public SpannableTextView comment;

        /**
         * The lookup order differs from the other parts but has no effect, since each search is
         * independent and starts at itemView.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            comment= (SpannableTextView) itemView.findViewById(R.id.comment);
            image= (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContent= (SpannableTextView) itemView.findViewById(R.id.feedContent);
        }

        @Override
        public void recycleImages() {
            // Clears the avatar and the content image.
            avatar.setImageBitmap(null);
            image.setImageBitmap(null);
        }
    }

    // 话题精选
    public class TopicEliteHolder extends ItemPartHolder {
        public LazyLoadingImageView avatar;
        public TextView userName;
        public TextView time;
        public TextView comment;
        public TextView category;
        public TextView categoryTitle;

        /**
         * Text-only part apart from the avatar; comment is a plain TextView here.
         */
        public void findViews() {
            avatar= (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            userName= (TextView) itemView.findViewById(R.id.userName);
            time= (TextView) itemView.findViewById(R.id.time);
            comment= (TextView) itemView.findViewById(R.id.comment);
            category= (TextView) itemView.findViewById(R.id.category);
            categoryTitle= (TextView) itemView.findViewById(R.id.categoryTitle);
        }

        @Override
        public void recycleImages() {
            avatar.setImageBitmap(null);
        }
    }

    /**
     * Filled in the constructor in the same order as the field declarations below. That order
     * fixes each part's index, so callers that index into it depend on this order.
     */
    public ItemPartHolder[] holders;

    /**
     * Java runs these initializers after the superclass constructor returns and before the
     * constructor body, so every part exists, with its views still unset, when the holders array
     * is built.
     */
    public AtMessageHolder atHolder = new AtMessageHolder();;
    public PraiseCommonHolder praiseCommonHolder = new PraiseCommonHolder();;
    public PraiseCommonCommentHolder praiseCommonCommentHolder = new PraiseCommonCommentHolder();;
    public PraiseFeedHolder praiseFeedHolder = new PraiseFeedHolder();
    public PraiseFeedCommentHolder praiseFeedCommentHolder = new PraiseFeedCommentHolder();;
    public ReplyCommonHolder replyCommonHolder = new ReplyCommonHolder();;
    public ReplyCommonCommentHolder replyCommonCommentHolder = new ReplyCommonCommentHolder();;
    public ReplyFeedHolder replyFeedHolder = new ReplyFeedHolder();;
    public ReplyFeedCommentHolder replyFeedCommentHolder = new ReplyFeedCommentHolder();;
    public SystemMessageHolder systemMessageHolder = new SystemMessageHolder();;
    public FeedEliteHolder feedEliteHolder = new FeedEliteHolder();
    public TopicEliteHolder topicEliteHolder = new TopicEliteHolder();

    /**
     * view is the parent container and resId the row layout, both passed straight to the
     * superclass. The part lookups below rely on the superclass having set up the row first.
     */
    public MessageItemViewHolder(ViewGroup view, int resId) {
        super(view, resId);
        // Built from the already-initialized fields, so no entry is null, although none of the
        // parts has been given a view yet.
        holders = new ItemPartHolder[]{atHolder, praiseCommonHolder, praiseCommonCommentHolder, praiseFeedHolder, praiseFeedCommentHolder, replyCommonHolder, replyCommonCommentHolder, replyFeedHolder, replyFeedCommentHolder, systemMessageHolder, feedEliteHolder, topicEliteHolder};

        // Each part gets the sub-view with its own id. Because init immediately runs findViews,
        // all twelve sub-layouts must exist in the row layout, or init throws on the null view.
        atHolder.init(findViewById(R.id.messageAt));
        praiseCommonHolder.init(findViewById(R.id.messagePraiseOrThankCommon));
        praiseCommonCommentHolder.init(findViewById(R.id.messagePraiseOrThankCommonComment));
        praiseFeedHolder.init(findViewById(R.id.messagePraiseOrThankFeed));
        praiseFeedCommentHolder.init(findViewById(R.id.messagePraiseOrThankFeedComment));
        replyCommonHolder.init(findViewById(R.id.messageReplyCommon));
        replyCommonCommentHolder.init(findViewById(R.id.messageReplyCommonComment));
        replyFeedHolder.init(findViewById(R.id.messageReplyFeed));
        replyFeedCommentHolder.init(findViewById(R.id.messageReplyFeedComment));
        systemMessageHolder.init(findViewById(R.id.messageSystem));
        feedEliteHolder.init(findViewById(R.id.messageFeedElite));
        topicEliteHolder.init(findViewById(R.id.messageTopicElite));

        // Found only after all parts are set up, using the same id as each part's badgeView but
        // searching from the row holder.
        itemBadge = findViewById(R.id.messageItemBadge);
    }
}
