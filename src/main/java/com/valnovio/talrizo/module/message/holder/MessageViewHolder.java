/*
 * Holds the views of one message list row whose layout contains a separate sub-layout for each
 * message kind: mentions, praise or thanks, replies, system notices, and elite feeds or topics.
 * The constructor hands each sub-layout to its own inner holder. Each holder's init records the
 * sub-view, finds its badge and calls bindViews to cache the child views as typed public fields.
 * The holders array gathers all twelve sub-holders so they can be walked in one loop, while
 * binders read and fill the individual fields directly.
 */
package com.valnovio.talrizo.module.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;
import com.valnovio.talrizo.R;

public class MessageViewHolder extends BaseViewHolder {

    /**
     * Badge looked up on the whole row; it is separate from the badgeView each sub-holder finds
     * inside its own sub-layout.
     */
    public View badgeView;

    /**
     * Sub-holders are created here without views; they get their views only when the constructor
     * calls init on each one.
     */
    public AtHolder atHolder = new AtHolder();
    public PraiseOrThankHolder praiseOrThankHolder = new PraiseOrThankHolder();
    public PraiseOrThankCommentHolder praiseOrThankCommentHolder = new PraiseOrThankCommentHolder();
    public PraiseOrThankFeedHolder praiseOrThankFeedHolder = new PraiseOrThankFeedHolder();
    public PraiseOrThankFeedCommentHolder praiseOrThankFeedCommentHolder = new PraiseOrThankFeedCommentHolder();
    public ReplyCommonHolder replyCommonHolder = new ReplyCommonHolder();
    public ReplyCommonCommentHolder replyCommonCommentHolder = new ReplyCommonCommentHolder();
    public ReplyFeedHolder replyFeedHolder = new ReplyFeedHolder();
    public ReplyFeedCommentHolder replyFeedCommentHolder = new ReplyFeedCommentHolder();
    public SystemHolder systemHolder = new SystemHolder();
    public FeedEliteHolder feedEliteHolder = new FeedEliteHolder();
    public TopicEliteHolder topicEliteHolder = new TopicEliteHolder();


    /**
     * Built from the field values at construction, and the holder fields are declared above, so
     * every entry is a live holder rather than null. A new sub-holder needs three things: a field
     * above this array, an entry in it, and an init call in the constructor.
     */
    public BaseMessageHolder [] holders = new BaseMessageHolder[] {
            atHolder, praiseOrThankHolder, praiseOrThankCommentHolder, praiseOrThankFeedHolder, praiseOrThankFeedCommentHolder,
            replyCommonHolder, replyCommonCommentHolder, replyFeedHolder, replyFeedCommentHolder,
            systemHolder,
            feedEliteHolder, topicEliteHolder
    };

    /**
     * Each init below calls findViewById on the view it is given, so every sub-layout id must
     * resolve to a view, or init throws a NullPointerException.
     */
    public MessageViewHolder(ViewGroup parent, int layout) {
        super(parent, layout);

        atHolder.init(findViewById(R.id.messageAt));
        praiseOrThankHolder.init(findViewById(R.id.messagePraiseOrThankCommon));
        praiseOrThankCommentHolder.init(findViewById(R.id.messagePraiseOrThankCommonComment));
        praiseOrThankFeedHolder.init(findViewById(R.id.messagePraiseOrThankFeed));
        praiseOrThankFeedCommentHolder.init(findViewById(R.id.messagePraiseOrThankFeedComment));

        replyCommonHolder.init(findViewById(R.id.messageReplyCommon));
        replyCommonCommentHolder.init(findViewById(R.id.messageReplyCommonComment));
        replyFeedHolder.init(findViewById(R.id.messageReplyFeed));
        replyFeedCommentHolder.init(findViewById(R.id.messageReplyFeedComment));

        systemHolder.init(findViewById(R.id.messageSystem));

        feedEliteHolder.init(findViewById(R.id.messageFeedElite));
        topicEliteHolder.init(findViewById(R.id.messageTopicElite));

        badgeView = findViewById(R.id.messageItemBadge);
    }

    /**
     * Base of every per-kind holder. As a non-static inner class, each instance is tied to its
     * enclosing MessageViewHolder. Subclasses supply bindViews to cache their child views and
     * recycle to drop per-message state.
     */
    public abstract class BaseMessageHolder {
        /**
         * Sub-layout root given to init; every lookup in bindViews is scoped to it.
         */
        public View itemView;
        /**
         * Badge inside this sub-layout, or null if the sub-layout has no view with that id.
         */
        public View badgeView;
        public abstract void recycle();
        /**
         * itemView must be assigned before bindViews runs, because every subclass lookup reads it.
         */
        public void init(View itemView) {
            this.itemView = itemView;
            this.badgeView = itemView.findViewById(R.id.messageItemBadge);
            bindViews();
        }
        /**
         * Called once from init; fields stay null until then.
         */
        public abstract void bindViews();
    }

    /**
     * Views for a mention row: sender avatar, name and identifier, time, a feed's text and image,
     * and reply and follow buttons.
     */
    public class AtHolder extends BaseMessageHolder {
        public LazyLoadingImageView avatarView;
        public LazyLoadingImageView imageView;
        public SpannableTextView feedContentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        /**
         * Clears both image views so a reused row does not keep the previous message's pictures.
         */
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            imageView.setImageBitmap(null);
        }
        /**
         * Each cast must match the view type in the layout or it throws ClassCastException;
         * feedContent here must be a SpannableTextView.
         */
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            imageView = (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContentView = (SpannableTextView) itemView.findViewById(R.id.feedContent);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
        }
    }


    /**
     * Praise or thanks on a common item: category and category title plus a plain-text comment,
     * but no feed image or feed text.
     */
    public class PraiseOrThankHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public TextView categoryView, categoryTitleView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        public TextView commentView;
        /**
         * The avatar is the only image view here, so it is the only one cleared.
         */
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            categoryTitleView = (TextView) itemView.findViewById(R.id.categoryTitle);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
            commentView = (TextView) itemView.findViewById(R.id.comment);
        }
    }


    /**
     * Same views as PraiseOrThankHolder plus a toComment view held as a SpannableTextView.
     */
    public class PraiseOrThankCommentHolder extends BaseMessageHolder {
        public LazyLoadingImageView avatarView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        public TextView commentView;
        public SpannableTextView toCommentView;
        public TextView categoryView, categoryTitleView;

        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
            commentView = (TextView) itemView.findViewById(R.id.comment);
            // toComment must be a SpannableTextView in the layout, while comment only needs to be
            // a TextView.
            toCommentView = (SpannableTextView) itemView.findViewById(R.id.toComment);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            categoryTitleView = (TextView) itemView.findViewById(R.id.categoryTitle);
        }
    }

    /**
     * Feed variant of praise or thanks: adds a feed image and spannable feed text, and has no
     * category views.
     */
    public class PraiseOrThankFeedHolder extends BaseMessageHolder {
        public LazyLoadingImageView avatarView;
        public LazyLoadingImageView imageView;
        public SpannableTextView feedContentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        public TextView commentView;
        /**
         * Both the avatar and the feed image are cleared, since either may hold a bitmap from the
         * last message.
         */
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            imageView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            imageView = (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContentView = (SpannableTextView) itemView.findViewById(R.id.feedContent);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
            commentView = (TextView) itemView.findViewById(R.id.comment);
        }
    }

    /**
     * Feed variant that also carries toComment, combining the feed views of
     * PraiseOrThankFeedHolder with the extra comment text.
     */
    public class PraiseOrThankFeedCommentHolder extends BaseMessageHolder {
        public LazyLoadingImageView avatarView;
        public LazyLoadingImageView imageView;
        public SpannableTextView feedContentView;
        public TextView commentView;
        public SpannableTextView toCommentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            imageView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            imageView = (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContentView = (SpannableTextView) itemView.findViewById(R.id.feedContent);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
            commentView = (TextView) itemView.findViewById(R.id.comment);
            toCommentView = (SpannableTextView) itemView.findViewById(R.id.toComment);
        }
    }


    /**
     * Reply on a common item. Unlike the praise holders, comment is a SpannableTextView here, so
     * the layout's comment view must be one.
     */
    public class ReplyCommonHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public SpannableTextView commentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        public TextView categoryView, categoryTitleView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            commentView = (SpannableTextView) itemView.findViewById(R.id.comment);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            categoryTitleView = (TextView) itemView.findViewById(R.id.categoryTitle);
        }
    }

    /**
     * Reply to a comment on a common item; it is the one holder whose category views sit inside
     * their own container.
     */
    public class ReplyCommonCommentHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public SpannableTextView commentView;
        public SpannableTextView toCommentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        /**
         * Found first so that category and categoryTitle are looked up inside it rather than
         * anywhere in the sub-layout.
         */
        public View categoryContainerView;
        public TextView categoryView, categoryTitleView;
        /**
         * Also removes the container's click listener, so a listener set for an earlier message
         * cannot fire on the reused row.
         */
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            categoryContainerView.setOnClickListener(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            commentView = (SpannableTextView) itemView.findViewById(R.id.comment);
            toCommentView = (SpannableTextView) itemView.findViewById(R.id.toComment);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
            // Must run before the two lookups below, which search inside it; if the container is
            // absent they throw a NullPointerException.
            categoryContainerView = itemView.findViewById(R.id.categoryContainer);
            categoryView = (TextView) categoryContainerView.findViewById(R.id.category);
            categoryTitleView = (TextView) categoryContainerView.findViewById(R.id.categoryTitle);
        }
    }

    /**
     * Reply on a feed: feed image and text plus a spannable comment, with no category views.
     */
    public class ReplyFeedHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public LazyLoadingImageView imageView;
        public SpannableTextView feedContentView;
        public SpannableTextView commentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            imageView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            imageView = (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContentView = (SpannableTextView) itemView.findViewById(R.id.feedContent);
            commentView = (SpannableTextView) itemView.findViewById(R.id.comment);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
        }
    }

    /**
     * Holds the same views as ReplyFeedHolder plus toComment.
     */
    public class ReplyFeedCommentHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public LazyLoadingImageView imageView;
        public SpannableTextView feedContentView;
        public SpannableTextView commentView;
        public SpannableTextView toCommentView;
        public ImageView identifierView;
        public TextView userNameView;
        public TextView timeView;
        public TextView replyButtonView, followButtonView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            imageView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            imageView = (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContentView = (SpannableTextView) itemView.findViewById(R.id.feedContent);
            commentView = (SpannableTextView) itemView.findViewById(R.id.comment);
            toCommentView = (SpannableTextView) itemView.findViewById(R.id.toComment);
            identifierView = (ImageView) itemView.findViewById(R.id.identifier);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            replyButtonView = (TextView) itemView.findViewById(R.id.replyButton);
            followButtonView = (TextView) itemView.findViewById(R.id.followButton);
        }
    }

    /**
     * System notice row. It has no identifier, reply or follow views; instead it has a content
     * image inside its own container and an indicator view.
     */
    public class SystemHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public SpannableTextView commentView;
        public TextView userNameView;
        public TextView timeView;
        public View contentImageContainerView;
        public LazyLoadingImageView contentImageView;
        public View indicatorView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            commentView = (SpannableTextView) itemView.findViewById(R.id.comment);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            // contentImage is searched only within this container, so the container must exist in
            // the system sub-layout.
            contentImageContainerView = itemView.findViewById(R.id.contentImageContainer);
            contentImageView = (LazyLoadingImageView) contentImageContainerView.findViewById(R.id.contentImage);
            indicatorView = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Elite-feed notice: avatar, name, time, spannable comment, feed image and feed text, with no
     * buttons or identifier.
     */
    public class FeedEliteHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public TextView userNameView;
        public LazyLoadingImageView imageView;
        public TextView timeView;
        public SpannableTextView commentView;
        public SpannableTextView feedContentView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
            imageView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            commentView = (SpannableTextView) itemView.findViewById(R.id.comment);
            imageView = (LazyLoadingImageView) itemView.findViewById(R.id.image);
            feedContentView = (SpannableTextView) itemView.findViewById(R.id.feedContent);
        }
    }

    /**
     * Elite-topic notice: plain-text comment and category views. The avatar is its only image,
     * which is why recycle clears just that.
     */
    public class TopicEliteHolder extends BaseMessageHolder{
        public LazyLoadingImageView avatarView;
        public TextView userNameView;
        public TextView commentView;
        public TextView timeView;
        public TextView categoryView, categoryTitleView;
        @Override
        public void recycle() {
            avatarView.setImageBitmap(null);
        }
        @Override
        public void bindViews() {
            avatarView = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            commentView = (TextView) itemView.findViewById(R.id.comment);
            timeView = (TextView) itemView.findViewById(R.id.time);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            categoryTitleView = (TextView) itemView.findViewById(R.id.categoryTitle);
        }
    }


}
