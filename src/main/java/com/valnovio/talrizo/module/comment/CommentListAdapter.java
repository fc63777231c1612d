/*
 * Binds sectioned lists of four comment kinds (feed, group topic, info, program) and loads the
 * data those rows refer to. setSections and addSection first hand the rows to the base adapter. A
 * background task then runs checkData, which fetches replied-to comments missing from the manager
 * caches, and checkUsers, which fetches users and stats for authors and reply targets. Each
 * non-null result posts notifyDataSetChanged, so rows rebind from the caches. updateCommentItem
 * draws each row in the rating or the default layout and wires its praise button.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;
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

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ColorPalette;
import com.talrizo.core.app.ControllerHost;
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
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.ui.recyclerview.SectionAdapter;
import com.talrizo.core.ui.textview.ExpandTextView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Section items are CommentBean rows. Headers show the section title and items show one comment,
 * with taps reported through the listener fields set below.
 */
public class CommentListAdapter extends SectionAdapter<CommentBean, CommentListAdapter.HeaderHolder, CommentListAdapter.ItemHolder> {

    public interface SectionListener {
    }

    /**
     * Gets taps and long taps on a whole row for the bound comment. The long-tap return value
     * becomes the view's long-click result.
     */
    public interface ItemEventListener {
        public void onItemClicked(CommentBean item);

        public boolean onItemLongClicked(CommentBean item);
    }

    /**
     * Receives the index of the section whose trailing more container was tapped.
     */
    public interface MoreClickListener {
        public void onMoreClicked(int sectionIndex);
    }

    private SectionListener sectionListener;
    private ItemEventListener eventListener;
    private MoreClickListener moreListener;

    public void setListener(SectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void setEventListener(ItemEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setMoreListener(MoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Holds the indexes of sections whose last row shows the more container. Entries are
     * positions, so each one refers to whichever section sits at that index when a row is bound.
     */
    private Set<Integer> sectionsWithMore = new HashSet<Integer>();

    /**
     * Only updates the set and asks for no redraw, so a change shows up the next time the
     * section's last row is bound.
     */
    public void setSectionHasMore(final int section, boolean hasMore) {
        if (hasMore) {
            sectionsWithMore.add(section);
        } else {
            sectionsWithMore.remove(section);
        }
    }

    /**
     * Holds the ids of comments whose quoted reply the user expanded. Each bind reads the set and
     * each expand tap adds to it, so the state survives view recycling. Nothing in this class
     * removes entries.
     */
    Set<Long> expandedCommentIds = new HashSet<Long>();

    /**
     * Called only from checkData, either directly on the background queue or from its network
     * callback. For every comment it collects the author and the target user. When the replied-to
     * comment is cached, it also collects that comment's author and target. Ids are not
     * deduplicated, so a user who appears in several rows is sent more than once. Users and stats
     * go out as two independent requests, and each non-null result triggers its own full refresh.
     */
    private void checkUsers(final List<Section<CommentBean>> list) {
        // A null or empty list has nothing to look up, so no request is sent.
        if (list == null || list.size() <= 0) {
            return;
        }

        List<Long> userIds = new ArrayList<Long>();
        // Iterating the raw Section type yields Object items, hence the casts to CommentBean.
        for (Section section : list) {
            for (Object comment : section.getItems()) {
                userIds.add(((CommentBean) comment).getUserId());
                if (((CommentBean) comment).getToUserId() != null) {
                    userIds.add(((CommentBean) comment).getToUserId());
                }
                if (((CommentBean) comment).getToCommentId() != null) {
                    // The lookup uses this comment's own class to choose which manager cache to
                    // read.
                    CommentBean toComment = getCommentBeanFromCache(((CommentBean) comment).getToCommentId(), ((CommentBean) comment).getClass());
                    if (toComment != null) {
                        userIds.add(toComment.getUserId());
                        if (toComment.getToUserId() != null) {
                            userIds.add(toComment.getToUserId());
                        }
                    }
                }
            }
        }
        // The application context is used because no view or activity is at hand on this path.
        Context context = AppManager.getInstance().getAppContext();
        if (userIds.size() > 0) {
            // The network callback moves to the UI thread before calling notifyDataSetChanged. A
            // null result causes no refresh.
            UserManager.getInstance().fetchUsers(context, userIds, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, List<UserBean> userBeans) {
                    if (userBeans != null) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            // Stats are requested for the same id list. Rows read them from the cache when they
            // rebind, for the name color and the V flag of a reply target.
            UserManager.getInstance().fetchUserStats(context, userIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean userStatsResponseBean) {
                    if (userStatsResponseBean != null) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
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

    // Loads replied-to comments missing from the cache, then the users they mention.
    private void checkData(final List<Section<CommentBean>> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        List<Long> toCommentIds = new ArrayList<Long>();
        // The class of the first comment is used for every cache lookup and for the one batch
        // request, so all sections passed in are treated as a single comment kind. Example: if the
        // first item is an InfoCommentBean, every missing id goes to the info query.
        Class commentCls = null;
        for (Section section : list) {
            for (Object comment : section.getItems()) {
                if (commentCls == null) {
                    commentCls = ((CommentBean) comment).getClass();
                }
                if (((CommentBean) comment).getToCommentId() != null) {
                    // Only ids missing from the cache are requested. If two rows reply to the same
                    // uncached comment, its id is added twice.
                    if (getCommentBeanFromCache(((CommentBean) comment).getToCommentId(), commentCls) == null) {
                        toCommentIds.add(((CommentBean) comment).getToCommentId());
                    }
                }
            }
        }
        Context context = AppManager.getInstance().getAppContext();
        // When every replied-to comment is already cached, the request is skipped and users are
        // checked at once.
        if (toCommentIds.size() > 0) {
            requestComments(context, commentCls, toCommentIds, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    // A null response ends the chain here, with no refresh and no user fetch for
                    // this list.
                    if (responseBean != null) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        // Called only after the reply fetch returns, so the replied-to lookups in
                        // checkUsers happen after that fetch and do not race it.
                        checkUsers(list);
                    }
                }
            });
        } else {
            checkUsers(list);
        }
    }

    /**
     * isAssignableFrom is true when cls is the named class or one of its supertypes, so the first
     * matching branch wins. Passing CommentBean.class would read the feed cache. A class that none
     * of the four branches accepts gives null.
     */
    CommentBean getCommentBeanFromCache(long commentId, Class cls) {
        CommentBean toComment = null;
        if (cls.isAssignableFrom(FeedCommentBean.class)) {
            toComment = FeedManager.getInstance().getCachedComment(commentId);
        } else if (cls.isAssignableFrom(GroupTopicCommentBean.class)) {
            toComment = GroupManager.getInstance().getCacheTopicComment(commentId);
        } else if (cls.isAssignableFrom(InfoCommentBean.class)) {
            toComment = InfoManager.getInstance().getCachedInfoComment(commentId);
        } else if (cls.isAssignableFrom(ProgramCommentBean.class)) {
            toComment = ProgramManager.getInstance().getCachedProgramComment(commentId);
        }
        return toComment;
    }

    /**
     * Returns the id of the last item in the last section, or 0 when there are no rows or that
     * section is empty. Example: sections [[a, b], []] give 0, not b's id, because only the final
     * section is read.
     */
    public long getLastItemId() {
        long lastId = 0;
        int size = getRowCount();
        if (size > 0) {
            Section<CommentBean> last = getSection(getSectionCount() - 1);
            List<CommentBean> lastItems = last != null ? last.getItems() : null;
            if (lastItems != null && !lastItems.isEmpty()) {
                CommentBean comment = lastItems.get(lastItems.size() - 1);
                lastId = comment.getId();
            }
        }
        return lastId;
    }

    /**
     * Chooses the manager's batch query by class, using the same isAssignableFrom order as the
     * cache lookup, and adapts its typed callback to the generic ResponseBean one. A null callback
     * is allowed and then the result is dropped. When no branch matches, no request is sent and
     * the callback is never called.
     */
    public void requestComments(Context context, Class cls, List<Long> commentIds, final ActionTask.ResultCallback<ResponseBean> callback) {
        if (cls.isAssignableFrom(FeedCommentBean.class)) {
            ActionTask.ResultCallback<FeedCommentsResponseBean> localCallback = new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedCommentsResponseBean feedCommentsResponseBean) {
                    if (callback != null) {
                        // The typed response is passed on as it is, since it is accepted where a
                        // ResponseBean is expected.
                        callback.actionFinished(actionRequest, actionResponse, feedCommentsResponseBean);
                    }
                }
            };
            FeedManager.getInstance().queryCommentsByIds(context, commentIds, localCallback);
        } else if (cls.isAssignableFrom(GroupTopicCommentBean.class)) {
            ActionTask.ResultCallback<GroupTopicCommentsResponseBean> localCallback = new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GroupTopicCommentsResponseBean feedCommentsResponseBean) {
                    if (callback != null) {
                        callback.actionFinished(actionRequest, actionResponse, feedCommentsResponseBean);
                    }
                }
            };
            GroupManager.getInstance().queryGroupTopicCommentByIds(context, commentIds, localCallback);
        } else if (cls.isAssignableFrom(InfoCommentBean.class)) {
            ActionTask.ResultCallback<InfoCommentsResponseBean> localCallback = new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoCommentsResponseBean feedCommentsResponseBean) {
                    if (callback != null) {
                        callback.actionFinished(actionRequest, actionResponse, feedCommentsResponseBean);
                    }
                }
            };
            InfoManager.getInstance().queryCommentsByIds(context, commentIds, localCallback);
        } else if (cls.isAssignableFrom(ProgramCommentBean.class)) {
            ActionTask.ResultCallback<ProgramCommentsResponseBean> localCallback = new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramCommentsResponseBean feedCommentsResponseBean) {
                    if (callback != null) {
                        callback.actionFinished(actionRequest, actionResponse, feedCommentsResponseBean);
                    }
                }
            };
            ProgramManager.getInstance().queryCommentsByIds(context, commentIds, localCallback);
        }
    }

    /**
     * The base adapter gets the list first, so rows appear at once from whatever is already
     * cached. Missing replies and users are loaded afterwards on a background queue and arrive
     * through later refreshes. Any exception from the check is swallowed, and the rows stay as
     * first drawn.
     */
    @Override
    public void setSections(final List<Section<CommentBean>> list) {
        super.setSections(list);
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    checkData(list);
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void addSection(final Section<CommentBean>... section) {
        // Only the added sections are checked, not the whole list.
        super.addSection(section);
        // checkData sees only these sections, so its comment kind comes from the first added
        // comment.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    checkData(Arrays.asList(section));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Holds the title view of an inflated list_item_comment_header row.
     */
    public static class HeaderHolder extends BaseViewHolder {

        TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.text);
        }
    }


    /**
     * Holds two alternative layouts of one comment row: the default views kept directly and the
     * rating views kept in rateHolder. updateCommentItem shows one container and clears the other.
     */
    public static class ItemHolder extends BaseViewHolder {

        View avatarContainer;
        LazyLoadingImageView avatar;
        ImageView userIdentifier;
        TextView title;
        TextView time;
        TextView praiseButton;
        TextView desc;
        ViewGroup photoContainer;

        /**
         * The quoted-reply block has a collapsed form and a full form. The collapsed form is the
         * shrink container, with an ExpandTextView, an expand button and photos. The full form is
         * the expand container, with plain text and photos.
         */
        View toContainer;
        View expandContainer;
        View shrinkContainer;
        ExpandTextView toShrinkText;
        View toExpandButton;
        ViewGroup shrinkToPhotoContainer;
        TextView toText;
        ViewGroup expandToPhotoContainer;

        /**
         * In the default layout these are shown only on the first and last row of a section.
         */
        View borderTop;
        View borderBottom;

        /**
         * The trailing more row, visible only under the last item of a section listed in
         * sectionsWithMore.
         */
        View moreContainer;
        View moreButton;

        /**
         * updateCommentItem switches between these two, and after a bind exactly one of them is
         * visible.
         */
        @BindView(R.id.commentRateContainer)
        View commentRateContainer;
        @BindView(R.id.commentDefaultContainer)
        View commentDefaultContainer;

        /**
         * Mirrors the default views for the rating layout; each one is looked up inside
         * commentRateContainer.
         */
        static class RateHolder {
            LazyLoadingImageView rateAvatar;
            TextView rateTitle;
            TextView rateSubTitle;
            TextView ratePraise;
            ViewGroup rateLabels;
            RatingBar rateBar;
            TextView rateCommentText;
            ViewGroup ratePhotoContainer;
            View rateToContainer;
            View rateExpandContainer;
            View rateShrinkContainer;
            ExpandTextView rateToShrinkText;
            View rateToExpandButton;
            ViewGroup rateShrinkToPhotoContainer;
            TextView rateToText;
            ViewGroup rateExpandToPhotoContainer;
        }

        RateHolder rateHolder = new RateHolder();

        public ItemHolder(View itemView) {
            super(itemView);

            avatarContainer = itemView.findViewById(R.id.avatarContainer);
            avatar = (LazyLoadingImageView) avatarContainer.findViewById(R.id.avatar);
            userIdentifier = avatarContainer.findViewById(R.id.userIdentifier);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            praiseButton = itemView.findViewById(R.id.itemPraiseButton);
            desc = itemView.findViewById(R.id.desc);
            photoContainer = itemView.findViewById(R.id.photoContainer);

            toContainer = itemView.findViewById(R.id.toContainer);
            expandContainer = itemView.findViewById(R.id.expandContainer);
            shrinkContainer = itemView.findViewById(R.id.shrinkContainer);
            toShrinkText = shrinkContainer.findViewById(R.id.toShrinkText);
            toExpandButton = shrinkContainer.findViewById(R.id.toExpandButton);
            shrinkToPhotoContainer = shrinkContainer.findViewById(R.id.shrinkToPhotoContainer);
            toText = expandContainer.findViewById(R.id.toText);
            expandToPhotoContainer = expandContainer.findViewById(R.id.expandToPhotoContainer);

            borderTop = itemView.findViewById(R.id.borderTop);
            borderBottom = itemView.findViewById(R.id.borderBottom);

            moreContainer = itemView.findViewById(R.id.moreContainer);
            moreButton = moreContainer.findViewById(R.id.moreButton);

            // These lookups need commentRateContainer to be set from its @BindView annotation
            // before this point, because the constructor does not assign it.
            rateHolder.rateAvatar = (LazyLoadingImageView) commentRateContainer.findViewById(R.id.rateAvatar);
            rateHolder.rateTitle = commentRateContainer.findViewById(R.id.rateTitle);
            rateHolder.rateSubTitle = commentRateContainer.findViewById(R.id.rateSubTitle);
            rateHolder.ratePraise = commentRateContainer.findViewById(R.id.ratePraise);
            rateHolder.rateLabels = commentRateContainer.findViewById(R.id.rateLabels);
            rateHolder.rateBar = (RatingBar) commentRateContainer.findViewById(R.id.rateRateBar);
            rateHolder.rateCommentText = commentRateContainer.findViewById(R.id.rateCommentText);
            rateHolder.ratePhotoContainer = commentRateContainer.findViewById(R.id.ratePhotoContainer);

            rateHolder.rateToContainer = commentRateContainer.findViewById(R.id.rateToContainer);
            rateHolder.rateExpandContainer = commentRateContainer.findViewById(R.id.rateExpandContainer);
            rateHolder.rateShrinkContainer = commentRateContainer.findViewById(R.id.rateShrinkContainer);
            rateHolder.rateToShrinkText = rateHolder.rateShrinkContainer.findViewById(R.id.rateToShrinkText);
            rateHolder.rateToExpandButton = rateHolder.rateShrinkContainer.findViewById(R.id.rateToExpandButton);
            rateHolder.rateShrinkToPhotoContainer = rateHolder.rateShrinkContainer.findViewById(R.id.rateShrinkToPhotoContainer);
            rateHolder.rateToText = rateHolder.rateExpandContainer.findViewById(R.id.rateToText);
            rateHolder.rateExpandToPhotoContainer = rateHolder.rateExpandContainer.findViewById(R.id.rateExpandToPhotoContainer);
        }

        /**
         * Looks up no views itself, so the plain view fields and rateHolder's fields stay null.
         */
        public ItemHolder(View itemView, Object extra) {
            super(itemView);
        }
    }

    /**
     * Does the same cache lookup as getCommentBeanFromCache and is used while binding, but it is
     * static and tests info and program before group topic. A supertype argument makes both
     * methods read the feed cache, and an unknown class gives null.
     */
    static CommentBean getComment(long commentId, Class<? extends CommentBean> cls) {
        if (cls.isAssignableFrom(FeedCommentBean.class)) {
            return FeedManager.getInstance().getCachedComment(commentId);
        } else if (cls.isAssignableFrom(InfoCommentBean.class)) {
            return InfoManager.getInstance().getCachedInfoComment(commentId);
        } else if (cls.isAssignableFrom(ProgramCommentBean.class)) {
            return ProgramManager.getInstance().getCachedProgramComment(commentId);
        } else if (cls.isAssignableFrom(GroupTopicCommentBean.class)) {
            return GroupManager.getInstance().getCacheTopicComment(commentId);
        } else {
            return null;
        }
    }


    /**
     * Sends a praise request to the manager that matches the comment's runtime type, passing the
     * parent id it reads from that subtype. Feed, info and program taps are logged as events;
     * topic taps are not. Any other type does nothing. The callback redraws this button only on
     * success.
     */
    static void praiseComment(final TextView view, final CommentBean comment) {
        if (comment instanceof FeedCommentBean) {
            EventLogger.logEvent("click_feed_comment_praise");
            FeedManager.getInstance().praiseFeedComment(view.getContext(), ((FeedCommentBean) comment).getFeedId(), comment, new PraiseFeedCallback(view, comment));
        } else if (comment instanceof InfoCommentBean) {
            EventLogger.logEvent("click_info_comment_praise");
            InfoManager.getInstance().praiseInfoComment(view.getContext(), ((InfoCommentBean) comment).getInfoId(), comment, new PraiseInfoCallback(view, comment));
        } else if (comment instanceof ProgramCommentBean) {
            EventLogger.logEvent("click_program_comment_praise");
            ProgramManager.getInstance().praiseProgramComment(view.getContext(), ((ProgramCommentBean) comment).getProgramId(), comment, new PraiseProgramCallback(view, comment));
        } else if (comment instanceof GroupTopicCommentBean) {
            GroupManager.getInstance().praiseTopicComment(view.getContext(), ((GroupTopicCommentBean) comment).getTopicId(), comment, new PraiseTopicCallback(view, comment));
        }
    }

    /**
     * Works like praiseComment but logs no events, and the request carries only the comment, with
     * no parent id.
     */
    static void cancelPraiseComment(final TextView view, final CommentBean comment) {
        if (comment instanceof FeedCommentBean) {
            FeedManager.getInstance().cancelPraiseFeedComment(view.getContext(), comment, new CancelFeedCallback(view, comment));
        } else if (comment instanceof InfoCommentBean) {
            InfoManager.getInstance().cancelPraiseInfoComment(view.getContext(), comment, new CancelInfoCallback(view, comment));
        } else if (comment instanceof ProgramCommentBean) {
            ProgramManager.getInstance().cancelPraiseProgramComment(view.getContext(), comment, new CancelProgramCallback(view, comment));
        } else if (comment instanceof GroupTopicCommentBean) {
            GroupManager.getInstance().cancelPraiseTopicComment(view.getContext(), comment, new CancelTopicCallback(view, comment));
        }
    }

    /**
     * Draws the count and the selected state from the bean. It is called while binding and again
     * by each refresher after a successful request. Count text: 12000 gives 9999+, 37 gives 37,
     * and 0 or a negative count gives empty text.
     */
    static void updatePraiseButton(final TextView button, final CommentBean comment) {
        if (comment.getPraiseCount() > 9999) {
            button.setText("9999+");
        } else if (comment.getPraiseCount() <= 0) {
            button.setText(null);
        } else {
            button.setText("" + comment.getPraiseCount());
        }
        button.setSelected(comment.isPraised());

        // Each call replaces the previous listener, so the handler always targets the bean last
        // drawn on this button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // A user who is not logged in is sent to login and nothing is requested. If
                    // the check or the ControllerHost cast throws, the exception is ignored and
                    // the tap goes on to praise or cancel.
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin((ControllerHost) v.getContext(), null, 0);
                        return;
                    }
                } catch (Exception e) {
                }

                // Whether to praise or cancel is read from the bean at tap time, not at bind time.
                if (comment.isPraised()) {
                    cancelPraiseComment(button, comment);
                } else {
                    praiseComment(button, comment);
                }
                // Briefly disable the button to avoid repeated taps
                v.setEnabled(false);
                // Re-enabled after the delay of 200 passed to runOnUiThread, whenever the request
                // itself finishes.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int sectionIndex, boolean isSectionExpanded) {
        // isSectionExpanded is not used; only the title is bound.
        Section<CommentBean> section = getSection(sectionIndex);
        holder.title.setText(section.getTitle());
    }

    @Override
    public void onBindItemViewHolder(final ItemHolder holder, final int sectionIndex, int offset) {
        final CommentBean bean = getSectionItem(sectionIndex, offset);

        // Example: in a section with 3 items, offset 2 is the last row and offset 0 is the first.
        boolean lastInSection = offset == getCountForSection(sectionIndex) - 1;
        // Expanding a quoted reply triggers a full refresh, so every row rebinds against
        // expandedCommentIds.
        updateCommentItem(holder, bean, offset == 0, lastInSection, expandedCommentIds, new Callback2() {
            @Override
            public void callback(Object o) {
                notifyDataSetChanged();
            }
        });

        // Example: if section 1 is in sectionsWithMore and has 4 items, only offset 3 shows the
        // more container.
        holder.moreContainer.setVisibility(sectionsWithMore.contains(sectionIndex) && getCountForSection(sectionIndex) == offset + 1 ? View.VISIBLE : View.GONE);
        // The listener is attached even while the container is hidden, and it reads moreListener
        // at tap time.
        holder.moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.onMoreClicked(sectionIndex);
                }
            }
        });

        // The listener is read once, at bind time. Rows bound while it is null get null handlers,
        // and a later setEventListener reaches only rows bound afterwards.
        final ItemEventListener localEventListener = eventListener;
        holder.itemView.setOnClickListener(localEventListener != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localEventListener.onItemClicked(bean);
            }
        } : null);
        holder.itemView.setOnLongClickListener(localEventListener != null ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return localEventListener.onItemLongClicked(bean);
            }
        } : null);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the list attaches the row itself.
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment_header, parent, false));
    }

    @Override
    public ItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every item row uses list_item_comment, and viewType is ignored.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false));
    }

    /**
     * Lets a plain inflated row view be bound without the adapter. The ItemHolder is created once
     * and kept in the view's tag under tag_view_holder, so later binds of the same view skip the
     * view lookups.
     */
    public static final void updateCommentItem(final View itemView, final CommentBean comment, boolean firstOfAll, boolean lastOfAll, final Set<Long> expandedCommentIds, final Callback2 expandToRefresh) {
        Object obj = itemView.getTag(R.id.tag_view_holder);
        final CommentListAdapter.ItemHolder holder;
        if (obj instanceof CommentListAdapter.ItemHolder) {
            holder = (CommentListAdapter.ItemHolder) obj;
        } else {
            holder = new CommentListAdapter.ItemHolder(itemView);
            itemView.setTag(R.id.tag_view_holder, holder);
        }
        updateCommentItem(holder, comment, firstOfAll, lastOfAll, expandedCommentIds, expandToRefresh);
    }

    /**
     * Chooses the layout by rating: getStRating of 3 uses the rating layout, and 0 or less uses
     * the default one. Only the default path applies firstInSection and lastInSection to the
     * borders.
     */
    @Deprecated
    public static void updateCommentItem(final ItemHolder holder, final CommentBean bean, boolean firstInSection, boolean lastInSection, final Set<Long> expandedCommentIds, final Callback2 expandToRefresh) {
        if (bean.getStRating() > 0) {
            updateItemWithRating(holder, bean, firstInSection, lastInSection, expandedCommentIds, expandToRefresh);
        } else {
            updateItemNoRating(holder, bean, firstInSection, lastInSection, expandedCommentIds, expandToRefresh);
        }
    }

    /**
     * Fills the rating layout from the bean and from user caches that may not hold the author yet.
     * A missing user shows an empty avatar and name until checkUsers refreshes the list.
     */
    private static void updateItemWithRating(final ItemHolder holder, final CommentBean bean, boolean firstInSection, boolean lastInSection, final Set<Long> expandedCommentIds, final Callback2 expandToRefresh) {
        holder.commentRateContainer.setVisibility(View.VISIBLE);
        holder.commentDefaultContainer.setVisibility(View.GONE);
        // The hidden container is passed to clearViewMemory, as is every photo container hidden
        // below.
        ViewUtil.clearViewMemory(holder.commentDefaultContainer);

        UserBean user = UserManager.getInstance().getCachedUser(bean.getUserId());
        UserStatBean userStat = UserManager.getInstance().getCachedUserState(bean.getUserId());

        // toUser comes from the row's toUserId and is used only for the quoted-reply prefix.
        UserBean toUser = bean.getToUserId() != null ? UserManager.getInstance().getCachedUser(bean.getToUserId()) : null;

        holder.rateHolder.rateAvatar.setImageIdSmallRound(user != null ? user.getAvatar() : null);
        holder.rateHolder.rateTitle.setText(user != null ? user.getUsername() : null);
        ViewUtil.updateUserNameTextViewColor(holder.rateHolder.rateTitle, userStat, 0xFF3A3C4B);
        // A fixed suffix is appended to the relative creation time.
        holder.rateHolder.rateSubTitle.setText(TimeUtils.timeTillNow(holder.itemView.getContext(), bean.getCreateTime()) + "训练");
        // Set for every rating row; for a deleted comment the button is hidden further down.
        updatePraiseButton(holder.rateHolder.ratePraise, bean);

        holder.rateHolder.rateBar.setStep(bean.getStRating());

        // Labels come from one comma-separated string, and a null or blank string hides the label
        // strip. Example: "a,b" gives two tags.
        String[] labels = (bean.getStLabel() != null && bean.getStLabel().trim().length() > 0) ? bean.getStLabel().split(",") : null;
        if (labels != null && labels.length > 0) {
            String[] uniqueLabels = (new UniqueList<String>(labels)).toArray(new String[0]);
            // Colors are seeded by the hash of the whole label string, so the same string always
            // passes the same seed.
            int[] colors = ViewUtil.getRandomColors(bean.getStLabel().hashCode(), uniqueLabels.length, ColorPalette.colors);
            // Reuse existing tag views, inflating new ones as needed
            for (int i = 0; i < uniqueLabels.length; ++i) {
                // Child views are reused by position, and new ones are inflated only past the
                // current child count. An inflated view has no parent yet because it is not
                // attached on inflate, and that is how the check below tells a new view from a
                // reused one.
                View tag = (i < holder.rateHolder.rateLabels.getChildCount()) ? holder.rateHolder.rateLabels.getChildAt(i) : LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.square_item_tag, holder.rateHolder.rateLabels, false);
                if (tag.getParent() == null) {
                    holder.rateHolder.rateLabels.addView(tag);
                }
                tag.setVisibility(View.VISIBLE);
                TextView text = tag.findViewById(R.id.tagText);
                String label = uniqueLabels[i];
                int color = colors[i];
                text.setTextColor(color);
                // When the tag background is a GradientDrawable, its 1 dp stroke takes the label
                // color.
                Drawable drawable = tag.getBackground();
                if (drawable != null && drawable instanceof GradientDrawable) {
                    GradientDrawable dd = (GradientDrawable) drawable;
                    dd.setStroke(com.talrizo.core.util.ViewUtil.dipToPx(holder.rateHolder.rateLabels.getContext(), 1.0F), color);
                }
                text.setText(label);
            }

            // Children beyond the label count are hidden, not removed. Example: if a previous bind
            // made 4 tags and this one needs 2, children 2 and 3 are set to GONE.
            for (int i = uniqueLabels.length; i < holder.rateHolder.rateLabels.getChildCount(); ++i) {
                holder.rateHolder.rateLabels.getChildAt(i).setVisibility(View.GONE);
            }
            holder.rateHolder.rateLabels.setVisibility(View.VISIBLE);
        } else {
            holder.rateHolder.rateLabels.setVisibility(View.GONE);
        }

        if (!CommentBean.isDelete(bean)) {
            com.valnovio.talrizo.util.ViewUtil.updateListItemPhotos(holder.rateHolder.ratePhotoContainer, bean.getImage(), bean.getImageDesc());
            updatePraiseButton(holder.rateHolder.ratePraise, bean);
            holder.rateHolder.ratePraise.setVisibility(View.VISIBLE);

            // A comment equal to the string "null" is treated like a missing comment, and text
            // that is empty after trimming hides the view.
            holder.rateHolder.rateCommentText.setText(bean.getComment() != null && !bean.getComment().equals("null") ? com.valnovio.talrizo.util.ContentTextUtil.getCommentContentText(bean) : null);
            holder.rateHolder.rateCommentText.setVisibility(holder.rateHolder.rateCommentText.getText().toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
        } else {
            // A deleted comment shows fixed placeholder text with no photos and no praise button.
            ViewUtil.clearViewMemory(holder.rateHolder.ratePhotoContainer);
            holder.rateHolder.ratePhotoContainer.setVisibility(View.GONE);
            holder.rateHolder.ratePraise.setVisibility(View.GONE);
            holder.rateHolder.rateCommentText.setText("该评论已删除");
            holder.rateHolder.rateCommentText.setVisibility(View.VISIBLE);
        }

        // The quoted reply is hidden when there is none or when it is not cached yet; a later
        // refresh from checkData may fill it in. It shows fixed text when the reply is deleted,
        // and otherwise appears in collapsed or expanded form.
        if (bean.getToCommentId() == null) {
            holder.rateHolder.rateToContainer.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.rateHolder.rateExpandToPhotoContainer);
            ViewUtil.clearViewMemory(holder.rateHolder.rateShrinkToPhotoContainer);
        } else {
            // Looked up with the row's own class, so the quoted comment comes from the cache for
            // the same kind.
            CommentBean toComment = getComment(bean.getToCommentId(), bean.getClass());
            if (toComment == null) {
                holder.rateHolder.rateToContainer.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(holder.rateHolder.rateExpandToPhotoContainer);
                ViewUtil.clearViewMemory(holder.rateHolder.rateShrinkToPhotoContainer);
            } else if (CommentBean.isDelete(toComment)) {
                holder.rateHolder.rateToContainer.setVisibility(View.VISIBLE);
                ViewUtil.clearViewMemory(holder.rateHolder.rateExpandToPhotoContainer);
                ViewUtil.clearViewMemory(holder.rateHolder.rateShrinkToPhotoContainer);
                holder.rateHolder.rateShrinkContainer.setVisibility(View.GONE);
                holder.rateHolder.rateExpandContainer.setVisibility(View.VISIBLE);
                holder.rateHolder.rateExpandToPhotoContainer.setVisibility(View.GONE);
                // A deleted quoted comment shows its fixed text in the expanded container, with
                // that container's photos hidden.
                holder.rateHolder.rateToText.setText("原评论已删除");
            } else {
                holder.rateHolder.rateToContainer.setVisibility(View.VISIBLE);
                CharSequence commentContentText = com.valnovio.talrizo.util.ContentTextUtil.getCommentContentText(toComment);
                // The "name: " prefix uses the row's toUserId, not the quoted comment's author,
                // and needs that user to be cached. The name color depends on the cached user
                // stat.
                if (toUser != null) {
                    boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(toUser.getId()));
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableStringBuilder ssb1 = new SpannableStringBuilder(toUser.getUsername());
                    ssb1.setSpan(new ForegroundColorSpan(isV ? 0xFFFF5566 : 0xFF3A3C4B), 0, ssb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(ssb1);
                    ssb.append(": ");
                    ssb.append(commentContentText);
                    commentContentText = ssb;
                }

                // Expanded rows show the full text and photos. Other rows show the collapsible
                // text, with the expand button hidden until the ExpandTextView reports the SHRINK
                // state.
                if (expandedCommentIds.contains(bean.getId())) {
                    holder.rateHolder.rateShrinkContainer.setVisibility(View.GONE);
                    holder.rateHolder.rateExpandContainer.setVisibility(View.VISIBLE);
                    holder.rateHolder.rateExpandToPhotoContainer.setVisibility(View.VISIBLE);

                    holder.rateHolder.rateToText.setText(commentContentText);

                    // Only the photo container of the visible form is filled, and the other one is
                    // cleared.
                    com.valnovio.talrizo.util.ViewUtil.updateListItemPhotos(holder.rateHolder.rateExpandToPhotoContainer, toComment.getImage(), toComment.getImageDesc());
                    ViewUtil.clearViewMemory(holder.rateHolder.rateShrinkToPhotoContainer);
                } else {
                    holder.rateHolder.rateShrinkContainer.setVisibility(View.VISIBLE);
                    holder.rateHolder.rateExpandContainer.setVisibility(View.GONE);

                    com.valnovio.talrizo.util.ViewUtil.updateListItemPhotos(holder.rateHolder.rateShrinkToPhotoContainer, toComment.getImage(), toComment.getImageDesc());
                    ViewUtil.clearViewMemory(holder.rateHolder.rateExpandToPhotoContainer);

                    holder.rateHolder.rateToExpandButton.setVisibility(View.GONE);

                    // Both handlers are installed before the text is set, so a status report
                    // caused by the new text reaches this row's button and not one from a previous
                    // bind.
                    holder.rateHolder.rateToShrinkText.setListener(new ExpandTextView.OnStatusChangeListener() {
                        @Override
                        public void onStatusChange(ExpandTextView.ExpandState expandState) {
                            // Any state other than SHRINK hides the button.
                            boolean isShrink = expandState == ExpandTextView.ExpandState.SHRINK;
                            holder.rateHolder.rateToExpandButton.setVisibility(isShrink ? View.VISIBLE : View.GONE);
                            holder.rateHolder.rateToExpandButton.requestLayout();
                        }
                    });
                    holder.rateHolder.rateToExpandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The expansion is recorded before the refresh, so the rebind takes
                            // the expanded branch.
                            expandedCommentIds.add(bean.getId());
                            holder.rateHolder.rateToShrinkText.expand();
                            holder.rateHolder.rateToExpandButton.setVisibility(View.GONE);
                            // Without a refresh callback the row stays expanded in place until its
                            // next bind.
                            if (expandToRefresh != null) {
                                expandToRefresh.callback(null);
                            }
                        }
                    });
                    holder.rateHolder.rateToShrinkText.setText(commentContentText);
                }
            }
        }


    }


    /**
     * Draws the default layout. It uses the same quoted-reply logic as the rating layout and adds
     * the author identifier, a clickable avatar and the section borders.
     */
    private static void updateItemNoRating(final ItemHolder holder, final CommentBean bean, boolean firstInSection, boolean lastInSection, final Set<Long> expandedCommentIds, final Callback2 expandToRefresh) {
        holder.commentRateContainer.setVisibility(View.GONE);
        holder.commentDefaultContainer.setVisibility(View.VISIBLE);
        ViewUtil.clearViewMemory(holder.commentRateContainer);

        String comment = bean.getComment();
        UserBean user = UserManager.getInstance().getCachedUser(bean.getUserId());
        UserBean toUser = bean.getToUserId() != null ? UserManager.getInstance().getCachedUser(bean.getToUserId()) : null;

        // Uses FormatUtil for the relative time here, where the rating layout uses TimeUtils.
        holder.time.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), bean.getCreateTime()));
        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.userIdentifier, user);
        ViewUtil.updateUserNameTextViewColor(holder.title, user != null ? UserManager.getInstance().getCachedUserState(user.getId()) : null, 0xFF3A3C4B);
        holder.title.setText(user != null ? user.getUsername() : null);
        String avatar = user != null ? user.getAvatar() : null;
        // A blank or missing avatar clears the image, so a recycled view does not show the
        // previous row's avatar.
        if (avatar != null && avatar.trim().length() > 0) {
            holder.avatar.setImageId(user.getAvatar(), "small2");
        } else {
            holder.avatar.setImageBitmap(null);
        }
        // Opens the author's profile from the top activity. Any exception, including a failed cast
        // to ControllerHost, is ignored.
        holder.avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), bean.getUserId());
                } catch (Exception e) {
                }
            }
        });

        if (!CommentBean.isDelete(bean)) {
            com.valnovio.talrizo.util.ViewUtil.updateListItemPhotos(holder.photoContainer, bean.getImage(), bean.getImageDesc());
            updatePraiseButton(holder.praiseButton, bean);
            holder.praiseButton.setVisibility(View.VISIBLE);

            // Unlike in the rating layout, the visibility of desc is not changed here, and a null
            // comment leaves it empty.
            holder.desc.setText(comment != null && !comment.equals("null") ? com.valnovio.talrizo.util.ContentTextUtil.getCommentContentText(bean) : null);
        } else {
            ViewUtil.clearViewMemory(holder.photoContainer);
            holder.photoContainer.setVisibility(View.GONE);
            holder.praiseButton.setVisibility(View.GONE);
            holder.desc.setText("该评论已删除");
        }

        // The same four cases as in the rating layout's quoted reply.
        if (bean.getToCommentId() == null) {
            holder.toContainer.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.expandToPhotoContainer);
            ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
        } else {
            CommentBean toComment = getComment(bean.getToCommentId(), bean.getClass());
            if (toComment == null) {
                holder.toContainer.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(holder.expandToPhotoContainer);
                ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
            } else if (CommentBean.isDelete(toComment)) {
                holder.toContainer.setVisibility(View.VISIBLE);
                ViewUtil.clearViewMemory(holder.expandToPhotoContainer);
                ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
                holder.shrinkContainer.setVisibility(View.GONE);
                holder.expandContainer.setVisibility(View.VISIBLE);
                holder.expandToPhotoContainer.setVisibility(View.GONE);

                holder.toText.setText("原评论已删除");
            } else {
                holder.toContainer.setVisibility(View.VISIBLE);
                CharSequence commentContentText = com.valnovio.talrizo.util.ContentTextUtil.getCommentContentText(toComment);
                if (toUser != null) {
                    boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(toUser.getId()));
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableStringBuilder ssb1 = new SpannableStringBuilder(toUser.getUsername());
                    ssb1.setSpan(new ForegroundColorSpan(isV ? 0xFFFF5566 : 0xFF3A3C4B), 0, ssb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(ssb1);
                    ssb.append(": ");
                    ssb.append(commentContentText);
                    commentContentText = ssb;
                }

                if (expandedCommentIds.contains(bean.getId())) {
                    holder.shrinkContainer.setVisibility(View.GONE);
                    holder.expandContainer.setVisibility(View.VISIBLE);
                    holder.expandToPhotoContainer.setVisibility(View.VISIBLE);

                    holder.toText.setText(commentContentText);

                    com.valnovio.talrizo.util.ViewUtil.updateListItemPhotos(holder.expandToPhotoContainer, toComment.getImage(), toComment.getImageDesc());
                    ViewUtil.clearViewMemory(holder.shrinkToPhotoContainer);
                } else {
                    holder.shrinkContainer.setVisibility(View.VISIBLE);
                    holder.expandContainer.setVisibility(View.GONE);

                    com.valnovio.talrizo.util.ViewUtil.updateListItemPhotos(holder.shrinkToPhotoContainer, toComment.getImage(), toComment.getImageDesc());
                    ViewUtil.clearViewMemory(holder.expandToPhotoContainer);

                    holder.toExpandButton.setVisibility(View.GONE);
                    // As in the rating layout, the handlers are set before the text, so they act
                    // for this row.
                    holder.toShrinkText.setListener(new ExpandTextView.OnStatusChangeListener() {
                        @Override
                        public void onStatusChange(ExpandTextView.ExpandState expandState) {
                            boolean isShrink = expandState == ExpandTextView.ExpandState.SHRINK;
                            holder.toExpandButton.setVisibility(isShrink ? View.VISIBLE : View.GONE);
                            holder.toExpandButton.requestLayout();
                        }
                    });
                    // Records the id, expands the text in place and asks for the refresh, as in
                    // the rating layout.
                    holder.toExpandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            expandedCommentIds.add(bean.getId());
                            holder.toShrinkText.expand();
                            holder.toExpandButton.setVisibility(View.GONE);
                            if (expandToRefresh != null) {
                                expandToRefresh.callback(null);
                            }
                        }
                    });
                    holder.toShrinkText.setText(commentContentText);
                }

            }
        }

        // The top border appears only on the first row of a section and the bottom border only on
        // the last.
        holder.borderTop.setVisibility(firstInSection ? View.VISIBLE : View.GONE);
        holder.borderBottom.setVisibility(lastInSection ? View.VISIBLE : View.GONE);
    }
}
