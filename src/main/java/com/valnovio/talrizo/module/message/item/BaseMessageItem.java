/*
 * Base for entries in a message list: each item wraps one Message and draws it into one of the
 * sub-holders that a shared MessageViewHolder carries. Binding runs through the final
 * updateItem(MessageViewHolder): the subclass picks its sub-holder, every other sub-holder is
 * recycled and hidden, and then the subclass fills the chosen one. The protected helpers build
 * comment and feed text and wire click listeners that open editors or profiles, send thank
 * requests and toggle follow state. Thank and follow handlers first make sure the bean they need
 * is in a manager cache, querying it when it is absent. They touch the views only while the Long
 * stored under R.id.tag_2 still equals the id they were bound with.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.PraiseFeedCommentBean;
import com.talrizo.core.bean.PraiseInfoCommentBean;
import com.talrizo.core.bean.PraiseProgramCommentBean;
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.PraiseTopicCommentBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.ValueBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.PraiseFeedCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseFeedsResponseBean;
import com.talrizo.core.bean.response.PraiseInfoCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseProgramCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseTopicCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ContentTextUtil;

import java.util.Arrays;
import java.util.List;

/**
 * T is the concrete sub-holder type that a subclass draws into. Because T is fixed per subclass,
 * getViewItem, clearMemory, updateItemsVisibility and updateItem(T) all agree on which sub-holder
 * is active without casting.
 */
public abstract class BaseMessageItem<T extends MessageViewHolder.BaseMessageHolder> {


    /**
     * Set once by the constructor and read by subclasses while binding. Nothing here checks it for
     * null, so a null message only fails later, in subclass code that reads it.
     */
    protected Message message;

    public BaseMessageItem(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Recycles every sub-holder in holder.holders except the one this item binds, compared by
     * reference. The bound sub-holder is skipped so its views are not cleared just before
     * updateItem(T) fills them. An empty holders list makes this a no-op.
     */
    public void clearMemory(MessageViewHolder holder, T itemBinded) {
        for (MessageViewHolder.BaseMessageHolder baseMessageHolder : holder.holders) {
            if (itemBinded!=baseMessageHolder) {
                baseMessageHolder.recycle();
            }
        }
    }

    /**
     * Returns the sub-holder of the shared MessageViewHolder that this item type draws into.
     * updateItem(MessageViewHolder) calls this first, and the holder it returns is the only one
     * that clearMemory leaves alone and updateItemsVisibility leaves visible.
     */
    protected abstract T getViewItem(MessageViewHolder holder);

    /**
     * Fills the chosen sub-holder from message. It runs last in the bind sequence, after the other
     * sub-holders are recycled and hidden, so it can assume its own views are the visible ones.
     */
    protected abstract void updateItem(T itemBinded);

    /**
     * Opens the profile of the user id carried by the clicked TextExtra. The top activity is cast
     * to ControllerHost, so the callback needs that activity to implement ControllerHost.
     */
    class UserProfileCallback implements Callback2<TextExtra> {

        @Override
        public void callback(TextExtra obj) {
            FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), obj.getUserId());
        }
    }

    /**
     * Receives the clicked tag text and passes it as the third argument of the tag detail flow,
     * with null as the second.
     */
    class FeedTagCallback implements Callback2<String> {

        @Override
        public void callback(String obj) {
            FlowUtil.startFeedTagDetailActivity(AppManager.getInstance().getTopActivity(), null, obj);
        }
    }

    /**
     * Receives the picture URL that getImageAlt captured in its span and opens the image preview
     * for it on the top activity.
     */
    class ImagePreviewCallback implements Callback2<String> {

        @Override
        public void callback(String obj) {
            FlowUtil.startImagePreview(AppManager.getInstance().getTopActivity(), obj);
        }
    }


    /**
     * Each item instance builds its own three callbacks. As inner classes they keep a reference to
     * this item. imagePreviewCallback is the one that getCommentContentSpannable passes to
     * getImageAlt. The other two are protected so subclasses can hand them to their own text
     * builders.
     */
    protected Callback2<TextExtra> userProfileCallback = new UserProfileCallback();
    protected Callback2<String> feedTagCallback = new FeedTagCallback();
    protected Callback2<String> imagePreviewCallback = new ImagePreviewCallback();

    /**
     * Builds the "[图片]" placeholder with one ClickableSpan over all of its characters, from 0 to
     * length. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span, so
     * only the placeholder itself reacts to taps.
     */
    private SpannableStringBuilder getImageAlt(final String picUrl, final Callback2<String> callback) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("[图片]");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The callback is captured at build time. A null callback gives a placeholder that
                // is styled like a link but does nothing when tapped.
                if (callback != null) {
                    callback.callback(picUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The span is drawn in TextExtra.COLOR_COMMON, and the underline that
                // ClickableSpan draws by default is turned off.
                ds.setColor(TextExtra.COLOR_COMMON);
                ds.setUnderlineText(false);
            }
        }, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    // Walks up the view tree to the nearest ListView and refreshes its adapter
    private void notifyParentListViewDataSetChange(View view) {
        // Any exception during the walk is swallowed, such as a ClassCastException when a parent
        // is not a View or when a wrapped adapter is not a BaseAdapter. In that case no refresh
        // happens and nothing is reported.
        try {
            // The walk stops at a null parent or at the android.R.id.content frame, so it never
            // climbs past the activity's own layout into the window decor.
            if (view != null && view.getId() != android.R.id.content) {
                if (view instanceof ListView) {
                    ListAdapter adapter = ((ListView) view).getAdapter();
                    // A plain BaseAdapter is refreshed directly. ListView wraps its adapter in a
                    // HeaderViewListAdapter when header or footer views are added, so in that case
                    // the inner adapter is unwrapped, cast and refreshed.
                    if (adapter instanceof BaseAdapter) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    } else if (adapter instanceof HeaderViewListAdapter) {
                        ((BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).notifyDataSetChanged();
                    }
                } else {
                    // Recursion goes up one ancestor per call until a ListView, the content root
                    // or a null parent ends it.
                    notifyParentListViewDataSetChange((View) view.getParent());
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Turns comment text and its TextExtra markers into a spannable through
     * AppUtil.getTextSpannable, using ContentTextUtil.textExtraCallback for marker clicks, not
     * this item's callbacks. A picture is shown as a tappable placeholder after the text. For
     * example, content "nice" with pic "a.jpg" gives "nice[图片]", and the tail opens the image
     * preview.
     */
    protected SpannableStringBuilder getCommentContentSpannable(String content, List<TextExtra> textExtras, String pic) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        CharSequence contentSpannable = AppUtil.getTextSpannable(content, textExtras, ContentTextUtil.textExtraCallback);
        ssb.append(contentSpannable);
        // A null, empty or whitespace-only pic adds no placeholder, so a comment without a picture
        // renders as plain text.
        if (pic!=null && pic.trim().length()>0) {
            ssb.append(getImageAlt(pic, imagePreviewCallback));
        }
        return ssb;
    }

    /**
     * Gives the text shown for a feed. A null bean yields "". A bean whose content or image is
     * non-blank yields its raw content. Otherwise a summary is built from the feed type, and
     * unknown types fall back to the raw content.
     */
    protected String getFeedContentFixed(FeedBean feedBean) {
        if (feedBean == null) {
            return "";
        }
        // Either condition is enough. A feed with an image but blank content still returns
        // getContent() as it is, so the result can be blank or null here.
        if ((feedBean.getContent() != null && feedBean.getContent().trim().length() > 0)
                || (feedBean.getImage() != null && feedBean.getImage().trim().length() > 0)) {
            return feedBean.getContent();
        }
        // Type 1 summarises a program session from the ProgramManager cache. getDailyIndex is
        // zero-based, hence the +1. The play-count part is added only when the count is above
        // zero.
        if (feedBean.getType() == 1) {
            ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(feedBean.getProgramId());
            // Example: a cached program titled "Core", getDailyIndex returning 2 and a play count
            // of 4 give "完成了训练 Core · 第3节 · 第4次". With a count of 0 the last part is dropped. With
            // no cached program only "完成了训练 " is returned, trailing space included.
            return "完成了训练 " + ((programBean == null) ? "" : (programBean.getTitle() + " · 第" + (ProgramBean.getDailyIndex(programBean, feedBean.getProgramDailyId()) + 1) + "节" + ((feedBean.getProgramDailyPlayCount() > 0) ? (" · 第" + feedBean.getProgramDailyPlayCount() + "次") : "")));
        }
        if (feedBean.getType() == 2) {
            // Type 2 works like type 1 but for a cached video: the title, then " · 第N次" when the
            // video play count is above zero. An uncached video leaves only the prefix.
            VideoBean videoBean = VideoManager.getInstance().getCachedVideo(feedBean.getVideoId());
            return "完成了训练 " + ((videoBean == null) ? "" : (videoBean.getTitle() + ((feedBean.getVideoPlayCount() > 0) ? (" · 第" + feedBean.getVideoPlayCount() + "次") : "")));
        }
        if (feedBean.getType() == 0) {
            // Type 0 appends the timer title. A null or whitespace-only title leaves just the
            // prefix and its trailing space.
            return "完成了训练 " + ((feedBean.getTimerTitle() == null || feedBean.getTimerTitle().trim().length() <= 0) ? "" : feedBean.getTimerTitle());
        }
        if (feedBean.getType() == 3) {
            // Type 3 joins the training type and the training volume with " · " through string
            // concatenation, so a null value prints as "null".
            return feedBean.getTrainingType() + " · " + feedBean.getTrainingVolume();
        }
        if (feedBean.getType() == 4) {
            // Type 4 always shows the fixed text "分享生活", whatever the feed holds.
            return "分享生活";
        }
        return feedBean.getContent();
    }

    /**
     * Replaces any earlier listener on the avatar, so rebinding a recycled view to a new item is
     * enough to retarget it. A userId of 0 is treated as "no user", and the tap is ignored.
     */
    protected void setAvatarEvent(LazyLoadingImageView avatar, final long userId) {
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId != 0L) {
                    FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), userId);
                }
            }
        });
    }


    /**
     * commentId and replyerId are boxed and may be null. They go unchanged to the feed comment
     * editor, together with the feedId. Each tap logs "click_message_item_feed" first.
     */
    protected void setFeedCommentEvent(View commentView, final long feedId, final Long commentId, final Long replyerId) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_message_item_feed");
                FlowUtil.startFeedCommentEdit(AppManager.getInstance().getTopActivity(), feedId, commentId, replyerId);
            }
        });
    }

    /**
     * Wires the thank button for a praised feed comment and the follow button for its author. On
     * click, the praise bean is read from FeedManager's cache and fetched first when missing. A
     * successful thank request marks the button as thanked. About a second later, the button gives
     * way to the follow button if the cached user state says the author is not followed yet.
     */
    protected void setFeedCommentPraiseThankAndFollowEvent(final TextView thankView, final TextView followButton, final long commentId, final long userId) {
        // the tag guards against the view having been rebound to another item meanwhile
        thankView.setTag(R.id.tag_2, commentId);
        thankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared by both paths below: it runs directly when the bean is already cached, or
                // after a successful query has filled the cache. It reads the cache again, so it
                // always uses the freshest bean.
                Runnable internalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // If the cache is still empty, even after a query reported success, the
                        // tap ends silently, with no request and no message.
                        PraiseFeedCommentBean praiseFeedCommentBean = FeedManager.getInstance().getCachedPraiseFeedComment(commentId);
                        if (praiseFeedCommentBean != null) {
                            EventLogger.logEvent("click_message_item_feed");
                            FeedManager.getInstance().requestThankPraiseFeedComment(v.getContext(), praiseFeedCommentBean, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                    if (ResponseBean.isSuccess(resultObject)) {
                                        // This first check avoids posting anything when the view
                                        // was already rebound to another comment. The posted
                                        // runnables check again because rebinding can also happen
                                        // after posting and before they run.
                                        final Object tag = thankView.getTag(R.id.tag_2);
                                        if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                            // View.post moves the text change onto the UI thread,
                                            // whatever thread delivers the network callback.
                                            // Disabling the view stops further thank taps.
                                            thankView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        thankView.setText("已答谢");
                                                        thankView.setEnabled(false);
                                                    }
                                                }
                                            });
                                            // After 1000 ms, if the author's cached state exists
                                            // and shows "not followed", the thank button is hidden
                                            // and the follow button is shown. If the state is
                                            // uncached or already followed, the thanked button
                                            // stays.
                                            thankView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                                                        if (userStatBean != null && !UserStatBean.isFollowed(userStatBean)) {
                                                            thankView.setVisibility(View.GONE);
                                                            followButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, 1000l);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                // The query is for a one-element list holding this comment id. A failed query ends
                // the tap with no feedback, and a later tap tries again.
                if (FeedManager.getInstance().getCachedPraiseFeedComment(commentId) == null) {
                    FeedManager.getInstance().queryPraiseFeedComments(v.getContext(), Arrays.asList(commentId), new ActionTask.ResultCallback<PraiseFeedCommentsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, PraiseFeedCommentsResponseBean resultObject) {
                            if(ResponseBean.isSuccess(resultObject)) {
                                internalRunnable.run();
                            }
                        }
                    });
                }else{
                    internalRunnable.run();
                }

            }
        });
        // The follow button is wired at bind time rather than on thank success, so it works the
        // moment the delayed swap makes it visible.
        setFollowButtonEvent(followButton, userId);
    }

    /**
     * Same flow as the feed-comment variant, but keyed by feedId: the tag, the FeedManager
     * praise-feed cache, the query and the thank request all use the feed id instead of a comment
     * id.
     */
    protected void setFeedPraiseThankAndFollowEvent(final TextView thankView, final TextView followButton, final long feedId, final long userId) {
        thankView.setTag(R.id.tag_2, feedId);
        thankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable internalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Re-read here so that a bean loaded by queryPraiseFeeds below is picked
                        // up. If the bean is still missing, nothing is sent.
                        PraiseFeedBean praiseFeedBean = FeedManager.getInstance().getCachedPraiseFeed(feedId);
                        if (praiseFeedBean != null) {
                            EventLogger.logEvent("click_message_item_feed");
                            FeedManager.getInstance().requestThankPraiseFeed(v.getContext(), praiseFeedBean, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                    if (ResponseBean.isSuccess(resultObject)) {
                                        final Object tag = thankView.getTag(R.id.tag_2);
                                        // The tag is the feed id set at bind time. A recycled view
                                        // now showing another feed fails this check, and the
                                        // result is dropped.
                                        if (tag!=null && tag instanceof Long && (long)(Long)tag==feedId) {
                                            thankView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==feedId) {
                                                        thankView.setText("已答谢");
                                                        thankView.setEnabled(false);
                                                    }
                                                }
                                            });
                                            // Delayed swap: one second after success, the follow
                                            // button replaces the thank button if the author is
                                            // known from cache and not followed.
                                            thankView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==feedId) {
                                                        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                                                        if (userStatBean != null && !UserStatBean.isFollowed(userStatBean)) {
                                                            thankView.setVisibility(View.GONE);
                                                            followButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, 1000l);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                // Fetches the praise-feed bean only when it is not cached. Success then runs the
                // same internal steps, and failure does nothing.
                if (FeedManager.getInstance().getCachedPraiseFeed(feedId)==null) {
                    FeedManager.getInstance().queryPraiseFeeds(v.getContext(), Arrays.asList(feedId), new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, PraiseFeedsResponseBean resultObject) {
                            if (ResponseBean.isSuccess(resultObject)) {
                                internalRunnable.run();
                            }
                        }
                    });
                }else{
                    internalRunnable.run();
                }


            }
        });
        // The author's follow button gets its own tag and listener here, independent of the thank
        // flow above.
        setFollowButtonEvent(followButton, userId);
    }

    /**
     * Toggles following of userId from the button. The current state is read at tap time, not at
     * bind time, so the choice between follow and unfollow follows the latest cached UserStatBean.
     */
    protected void setFollowButtonEvent(final TextView followButton, final long userId) {
        // This tag sits on followButton, not on the thank view, so both tags can use R.id.tag_2
        // without clashing. Callbacks compare it with userId to drop results for a view that was
        // since rebound.
        followButton.setTag(R.id.tag_2, userId);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached user state the tap does nothing, because both follow requests
                // need the UserStatBean.
                final UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                if (userStatBean != null) {
                    EventLogger.logEvent("click_message_follows");
                    // An already-followed user is unfollowed, and any other user is followed.
                    if (UserStatBean.isFollowed(userStatBean)) {
                        UserManager.getInstance().requestCancelFollow(v.getContext(), userStatBean, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                if (ResponseBean.isSuccess(resultObject)) {
                                    final Object tag = followButton.getTag(R.id.tag_2);
                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==userId) {
                                        followButton.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Object tag = followButton.getTag(R.id.tag_2);
                                                if (tag!=null && tag instanceof Long && (long)(Long)tag==userId) {
                                                    // After unfollowing, the button reads "+关注" and is
                                                    // enabled again, so the next tap follows.
                                                    followButton.setText("+关注");
                                                    followButton.setEnabled(true);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }else{
                        UserManager.getInstance().requestFollowUser(v.getContext(), userStatBean, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                if (ResponseBean.isSuccess(resultObject)) {
                                    final Object tag = followButton.getTag(R.id.tag_2);
                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==userId) {
                                        followButton.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Object tag = followButton.getTag(R.id.tag_2);
                                                if (tag!=null && tag instanceof Long && (long)(Long)tag==userId) {
                                                    // After following, the button reads "已关注" and is
                                                    // disabled, so this button cannot unfollow. It is
                                                    // also made visible in case the thank swap had not
                                                    // shown it yet.
                                                    followButton.setText("已关注");
                                                    followButton.setEnabled(false);
                                                    followButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Opens the info comment editor. infoId is an int, while commentId and replyerId are nullable
     * and passed on unchanged. Each tap logs "click_message_item_info".
     */
    protected void setInfoCommentEvent(View commentView, final int infoId, final Long commentId, final Long replyerId) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_message_item_info");
                FlowUtil.startInfoCommentEdit(AppManager.getInstance().getTopActivity(), infoId, commentId, replyerId);
            }
        });
    }

    /**
     * Thank-and-follow flow for a praised info comment, backed by InfoManager's praise cache and
     * thank request. Views change only while the tag still holds commentId.
     */
    protected void setInfoCommentPraiseThankAndFollowEvent(final TextView thankView, final TextView followButton, final long commentId, final long userId) {
        thankView.setTag(R.id.tag_2, commentId);
        thankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable internalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Looked up again after any fetch. A missing bean means no request and no
                        // feedback.
                        PraiseInfoCommentBean praiseInfoCommentBean = InfoManager.getInstance().getCachedPraiseInfoComment(commentId);
                        if (praiseInfoCommentBean != null) {
                            EventLogger.logEvent("click_message_item_info");
                            InfoManager.getInstance().requestThankPraiseInfoComment(v.getContext(), praiseInfoCommentBean, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                    if (ResponseBean.isSuccess(resultObject)) {
                                        final Object tag = thankView.getTag(R.id.tag_2);
                                        // The result is dropped early if the thank view now shows
                                        // a different comment. The posted runnables repeat this
                                        // check on the UI thread.
                                        if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                            thankView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        thankView.setText("已答谢");
                                                        thankView.setEnabled(false);
                                                    }
                                                }
                                            });
                                            // One second after a successful thank, the follow
                                            // button replaces the thank button if the author's
                                            // cached state is present and shows not followed.
                                            thankView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                                                        if (userStatBean != null && !UserStatBean.isFollowed(userStatBean)) {
                                                            thankView.setVisibility(View.GONE);
                                                            followButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, 1000l);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                // Queries only the missing bean, as a single-id list. Only a successful response
                // continues into the thank request.
                if (InfoManager.getInstance().getCachedPraiseInfoComment(commentId)==null) {
                    InfoManager.getInstance().queryPraiseInfoComments(v.getContext(), Arrays.asList(commentId), new ActionTask.ResultCallback<PraiseInfoCommentsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, PraiseInfoCommentsResponseBean resultObject) {
                            if (ResponseBean.isSuccess(resultObject)) {
                                internalRunnable.run();
                            }
                        }
                    });
                }else{
                    internalRunnable.run();
                }

            }
        });
        setFollowButtonEvent(followButton, userId);
    }

    /**
     * Opens the program comment editor with the program id and the nullable comment and replyer
     * ids. The final argument is always null here. The top activity must be a ControllerHost for
     * the cast.
     */
    protected void setProgramCommentEvent(View commentView, final int programId, final Long commentId, final Long replyerId) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_message_item_program");
                FlowUtil.startProgramCommentEdit((ControllerHost) AppManager.getInstance().getTopActivity(), programId, commentId, replyerId, null);
            }
        });
    }

    /**
     * Despite its name, this method also wires the follow button, just like the other thank
     * setters. It uses ProgramManager's praised-comment cache and thank request, and logs
     * "click_message_item_program" before sending.
     */
    protected void setProgramCommentPraiseThankEvent(final TextView thankView, final TextView followButton, final long commentId, final long userId) {
        thankView.setTag(R.id.tag_2, commentId);
        thankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable internalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Read again after any fetch. If the bean is still absent, the tap ends
                        // without sending anything.
                        PraiseProgramCommentBean praiseProgramCommentBean = ProgramManager.getInstance().getCachedPraisedProgramComment(commentId);
                        if (praiseProgramCommentBean != null) {
                            EventLogger.logEvent("click_message_item_program");
                            ProgramManager.getInstance().requestThankPraiseProgramComment(v.getContext(), praiseProgramCommentBean, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                    if (ResponseBean.isSuccess(resultObject)) {
                                        final Object tag = thankView.getTag(R.id.tag_2);
                                        // A tag mismatch means the view was rebound, so the UI
                                        // update is skipped. The check is repeated inside each
                                        // posted runnable.
                                        if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                            thankView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        thankView.setText("已答谢");
                                                        thankView.setEnabled(false);
                                                    }
                                                }
                                            });
                                            // After one second the thank button gives way to the
                                            // follow button, but only when the author is cached
                                            // and not followed.
                                            thankView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                                                        if (userStatBean != null && !UserStatBean.isFollowed(userStatBean)) {
                                                            thankView.setVisibility(View.GONE);
                                                            followButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, 1000l);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                // A cache miss triggers a one-id query. On failure the tap simply ends.
                if (ProgramManager.getInstance().getCachedPraisedProgramComment(commentId)==null) {
                    ProgramManager.getInstance().queryPraiseProgramComment(v.getContext(), Arrays.asList(commentId), new ActionTask.ResultCallback<PraiseProgramCommentsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, PraiseProgramCommentsResponseBean resultObject) {
                            if (ResponseBean.isSuccess(resultObject)) {
                                internalRunnable.run();
                            }
                        }
                    });
                }else{
                    internalRunnable.run();
                }

            }
        });
        setFollowButtonEvent(followButton, userId);
    }

    /**
     * Opens the topic comment editor, first loading the topic and the comment when they are not
     * cached. Note the argument order: replyerId comes before commentId here, the reverse of the
     * other comment-event setters.
     */
    protected void setTopicCommentEvent(View commentView, final long topicId, final Long replyerId, final Long commentId) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top activity is cast to BaseActivity for its loading and error UI, so it
                // must be one.
                final BaseActivity activity = (BaseActivity)AppManager.getInstance().getTopActivity();
                GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
                // A null commentId means a reply to the topic itself. Then only the topic is
                // needed, and no comment lookup or query happens.
                GroupTopicCommentBean groupTopicCommentBean = (commentId==null) ? null : GroupManager.getInstance().getCacheTopicComment(commentId);

                // counts the queries still running; the editor opens once it drops to zero
                final ValueBean<Integer> pendingValue = new ValueBean<>();
                // Holds the response of a failed query. If both queries fail, the one that
                // completes later overwrites the other.
                final ValueBean<ActionResponse> errorValue = new ValueBean<>();
                pendingValue.setValue(0);
                // Runs once per completed query. The last query to finish decides whether to show
                // an error or open the editor. Example: topic and comment both missing gives
                // pending 2; the first completion drops it to 1 and waits, the second drops it to
                // 0 and acts.
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Each query shows the loading indicator once, and each completion
                        // dismisses it once, so these calls pair up.
                        activity.dismissLoading();
                        pendingValue.setValue(pendingValue.getValue()-1);
                        if (pendingValue.getValue()==0) {
                            // A single failed query is enough to show the network error instead of
                            // the editor. The error is built by parsing the stored response body
                            // as a ResponseBean.
                            if (errorValue.getValue()!=null) {
                               ViewUtil.showNetworkError(activity, JsonUtil.fromJsonString(errorValue.getValue().getBodyString(), ResponseBean.class));
                            }else{
                                // Read from the cache again rather than using the beans captured
                                // at tap time, because the completed queries are what filled the
                                // cache.
                                GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
                                GroupTopicCommentBean groupTopicCommentBean = (commentId==null) ? null : GroupManager.getInstance().getCacheTopicComment(commentId);
                                FlowUtil.startTopicCommentEdit(activity, groupTopicBean, groupTopicCommentBean);                            }
                        }
                    }
                };

                // A missing topic adds one to the pending count before its query starts, so r
                // cannot reach zero early.
                if (groupTopicBean==null) {
                    activity.showDefaultLoading();
                    pendingValue.setValue(pendingValue.getValue()+1);
                    GroupManager.getInstance().queryTopic(v.getContext(), topicId, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, GroupTopicResponseBean resultObject) {
                            if (!ResponseBean.isSuccess(resultObject)) {
                                errorValue.setValue(response);
                            }
                            // r is handed to MainThreadUtil.runOnUiThread, so the counter and the
                            // dialogs are only touched from the UI thread, whatever thread
                            // delivers the response.
                            MainThreadUtil.runOnUiThread(r);
                        }
                    });
                }



                // The comment is fetched only when an id was given and it is not cached yet. It
                // goes as a one-element id list.
                if (commentId!=null && groupTopicCommentBean == null) {
                    activity.showDefaultLoading();
                    pendingValue.setValue(pendingValue.getValue()+1);
                    GroupManager.getInstance().queryGroupTopicCommentByIds(v.getContext(), Arrays.asList(commentId), new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, GroupTopicCommentsResponseBean resultObject) {
                            if (!ResponseBean.isSuccess(resultObject)) {
                                errorValue.setValue(response);
                            }
                            MainThreadUtil.runOnUiThread(r);
                        }
                    });
                }

                // A count of zero here means nothing had to be queried, so the editor opens right
                // away with the cached beans. Otherwise r opens it once the last query completes.
                if (pendingValue.getValue()==0) {
                    FlowUtil.startTopicCommentEdit(activity, groupTopicBean, groupTopicCommentBean);
                }

            }
        });
    }

    /**
     * Thank-and-follow flow for a praised topic comment, backed by GroupManager's praised-comment
     * cache. Unlike the feed, info and program variants, it logs no click event.
     */
    protected void setTopicCommentPraiseThankEvent(final TextView thankView, final TextView followButton, final long commentId, final long userId) {
        thankView.setTag(R.id.tag_2, commentId);
        thankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable internalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Looked up again after any query. If it is still missing, no thank
                        // request is sent.
                        PraiseTopicCommentBean praiseTopicCommentBean = GroupManager.getInstance().getCachedPraisedTopicComment(commentId);
                        if (praiseTopicCommentBean != null) {
                            GroupManager.getInstance().requestThankPraiseTopicComment(v.getContext(), praiseTopicCommentBean, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                    if (ResponseBean.isSuccess(resultObject)) {
                                        final Object tag = thankView.getTag(R.id.tag_2);
                                        // The tag must still hold this comment id, both here and
                                        // inside each posted runnable, before the view changes.
                                        if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                            thankView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        thankView.setText("已答谢");
                                                        thankView.setEnabled(false);
                                                    }
                                                }
                                            });
                                            // One second after success, the thank button is hidden
                                            // in favour of the follow button, provided the
                                            // author's cached state shows not followed.
                                            thankView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==commentId) {
                                                        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                                                        if (userStatBean != null && !UserStatBean.isFollowed(userStatBean)) {
                                                            thankView.setVisibility(View.GONE);
                                                            followButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, 1000l);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                if (GroupManager.getInstance().getCachedPraisedTopicComment(commentId)==null) {
                    GroupManager.getInstance().queryPraiseTopicComments(v.getContext(), Arrays.asList(commentId), new ActionTask.ResultCallback<PraiseTopicCommentsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, PraiseTopicCommentsResponseBean resultObject) {
                            if (ResponseBean.isSuccess(resultObject)) {
                                internalRunnable.run();
                            }
                        }
                    });
                }else{
                    internalRunnable.run();
                }
            }
        });
        setFollowButtonEvent(followButton, userId);
    }

    /**
     * Thank-and-follow flow for a praised topic, keyed by topicId in both the tag and the lookups.
     * The request goes through GroupManager.thankPraiseTopic, and no click event is logged.
     */
    protected void setTopicPraiseThankAndFollowEvent(final TextView thankView, final TextView followButton, final long topicId, final long userId) {
        thankView.setTag(R.id.tag_2, topicId);
        thankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable internalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Re-read so that a bean fetched by queryPraiseTopics is used. A null bean
                        // ends the tap.
                        PraiseTopicBean praiseTopicBean = GroupManager.getInstance().getCachedPraiseTopic(topicId);
                        if (praiseTopicBean != null) {
                            GroupManager.getInstance().thankPraiseTopic(v.getContext(), praiseTopicBean, new ActionTask.ResultCallback<ResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean resultObject) {
                                    if (ResponseBean.isSuccess(resultObject)) {
                                        final Object tag = thankView.getTag(R.id.tag_2);
                                        // The tag is the topic id set at bind time. A mismatch
                                        // means the row now shows another item, and the result is
                                        // discarded.
                                        if (tag!=null && tag instanceof Long && (long)(Long)tag==topicId) {
                                            thankView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==topicId) {
                                                        thankView.setText("已答谢");
                                                        thankView.setEnabled(false);
                                                    }
                                                }
                                            });
                                            // The follow button replaces the thank button after
                                            // 1000 ms, only for a cached, not-yet-followed author.
                                            thankView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Object tag = thankView.getTag(R.id.tag_2);
                                                    if (tag!=null && tag instanceof Long && (long)(Long)tag==topicId) {
                                                        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(userId);
                                                        if (userStatBean != null && !UserStatBean.isFollowed(userStatBean)) {
                                                            thankView.setVisibility(View.GONE);
                                                            followButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }, 1000l);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                // Queries the praise-topic bean only when it is not cached. Failure leaves the
                // button unchanged.
                if (GroupManager.getInstance().getCachedPraiseTopic(topicId)==null) {
                    GroupManager.getInstance().queryPraiseTopics(v.getContext(), Arrays.asList(topicId), new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse response, PraiseTopicsResponseBean resultObject) {
                            if (ResponseBean.isSuccess(resultObject)) {
                                internalRunnable.run();
                            }
                        }
                    });
                }else{
                    internalRunnable.run();
                }
            }
        });
        // Wires the author's follow button at bind time, keyed by userId.
        setFollowButtonEvent(followButton, userId);
    }

    /**
     * Handles a tap on the whole row. The ControllerHost is supplied by the caller rather than
     * taken from the top activity as the helpers above do.
     */
    public abstract void onItemClicked(ControllerHost controllerHost, View v);

    /**
     * Final so every subclass binds in the same order: choose a sub-holder, recycle the others,
     * show only the chosen one, then fill it.
     */
    public final void updateItem(MessageViewHolder holder) {
        T itemBinded = getViewItem(holder);
        clearMemory(holder, itemBinded);
        // This runs before updateItem(T), so subclass code binds into a view that is already
        // visible, and no other sub-holder of the shared holder stays visible.
        updateItemsVisibility(holder, itemBinded);

        updateItem(itemBinded);
    }

    /**
     * Hides every sub-holder's itemView and then shows the one passed in. If holders is empty,
     * only the chosen view changes.
     */
    public void updateItemsVisibility(MessageViewHolder holder, T holderBeanSet) {
        for (MessageViewHolder.BaseMessageHolder baseMessageHolder : holder.holders) {
            baseMessageHolder.itemView.setVisibility(View.GONE);
        }
        // Shown last, so the chosen view ends up visible even when it is also in holder.holders
        // and was hidden by the loop above.
        holderBeanSet.itemView.setVisibility(View.VISIBLE);
    }

}
