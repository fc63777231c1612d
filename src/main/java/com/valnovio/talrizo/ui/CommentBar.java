/*
 * A comment bar view with two modes: it shows comment and praise counters, or, when a draft
 * exists, the draft text with a send button. Every tap is handed to a pluggable
 * AbstractCommentImpl. Four concrete impls bind the bar to a feed, info item, group topic or
 * program. Each reads counts and praise state from the matching manager's cache, and reads the
 * draft from CommentCache using the target id and commentId. A tap goes first to the optional
 * OnCommentActionListener and then to the impl, which may start login with request code 186 or
 * 187, open an editor or list screen, or fire a network request whose callback refreshes the bar
 * on the UI thread and notifies an OnDataChangeListener. The host must call setImpl before the bar
 * shows real data, and must forward activity results to handleActivityResult so a tap is replayed
 * after login.
 */
package com.valnovio.talrizo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.business.CommentCache;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;

public class CommentBar extends FrameLayout {

    /**
     * Contract the bar reads its data from and forwards its four taps to; the bar stores none of
     * these values and calls the getters again on every refresh.
     */
    public interface CommentProvider {
        boolean isPraised();

        long getPraiseCount();

        CommentBean getComment();

        long getCommentCount();

        // Stores a null draft, which clears the cached comment
        void cacheComment();

        void onPriaseClicked(CommentBar bar);

        void onEditClicked(CommentBar commentBar);

        void onSendClicked(CommentBar commentBar);

        void onCommentClicked(CommentBar commentBar);
    }

    /**
     * Base for the target-specific providers. The public click methods are final, so the optional
     * eventListener always sees a tap before the subclass's *Impl method acts on it.
     */
    public static abstract class AbstractCommentImpl implements CommentProvider {

        /**
         * Fired only after a successful send or praise request, once the bar has been refreshed,
         * so other views showing the same target can reload.
         */
        public interface OnDataChangeListener {
            void onCommentChanged();

            void onPraiseChanged();
        }

        /**
         * Observer hooks that run before the provider's own handling of the same tap; they return
         * nothing and cannot stop that handling.
         */
        public interface OnCommentActionListener {
            void onPriaseClicked(CommentBar bar);

            void onEditClicked(CommentBar commentBar);

            void onSendClicked(CommentBar commentBar);

            void onCommentClicked(CommentBar commentBar);
        }

        /**
         * Package-visible and optional; every click method checks it for null before calling it.
         */
        OnCommentActionListener eventListener;
        private OnDataChangeListener dataChangeListener;

        /**
         * Factory shortcuts; commentId is passed through with the target id to the CommentCache
         * lookups and may be null.
         */
        public static FeedCommentImpl createFeedImpl(long feedId, Long commentId) {
            return new FeedCommentImpl(feedId, commentId);
        }

        public static InfoCommentImpl createInfoImpl(int infoId, Long commentId) {
            return new InfoCommentImpl(infoId, commentId);
        }

        public static TopicCommentImpl createTopicImpl(long topicId, Long commentId) {
            return new TopicCommentImpl(topicId, commentId);
        }

        public static ProgramCommentImpl createProgramImpl(int programId, Long commentId) {
            return new ProgramCommentImpl(programId, commentId);
        }

        /**
         * Both setters return this, so a provider can be configured in one chained expression
         * before it is passed to setImpl.
         */
        public AbstractCommentImpl setEventListener(OnCommentActionListener listener) {
            this.eventListener = listener;
            return this;
        }

        public AbstractCommentImpl setOnDataChangeListener(final OnDataChangeListener listener) {
            this.dataChangeListener = listener;
            return this;
        }

        /**
         * Null-checked so a provider with no data listener still completes its callbacks.
         */
        private void notifyCommentChanged() {
            if (dataChangeListener != null) {
                dataChangeListener.onCommentChanged();
            }
        }

        private void notifyPraiseChanged() {
            if (dataChangeListener != null) {
                dataChangeListener.onPraiseChanged();
            }
        }

        /**
         * Only a BaseActivity context gets the loading indicator; for any other context
         * showLoading and hideLoading do nothing.
         */
        protected void showLoading(Context context) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showDefaultLoading();
            }
        }

        protected void hideLoading(Context context) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).dismissLoading();
            }
        }

        /**
         * Subclass hooks that do the real work; they run after the listener has been notified.
         */
        protected abstract void onPriaseClickedImpl(final CommentBar bar);

        protected abstract void onEditClickedImpl(CommentBar commentBar);

        protected abstract void onSendClickedImpl(CommentBar commentBar);

        protected abstract void onCommentClickedImpl(CommentBar commentBar);

        /**
         * Shared result handler for comment sends. T only needs to extend ResponseBean, so each
         * manager's own response type fits. It holds the bar through a WeakReference, so a pending
         * request does not keep the view reachable.
         */
        class SendCommentCallback<T extends ResponseBean> implements ActionTask.ResultCallback<T> {
            WeakReference<CommentBar> barRef;

            /**
             * Loading starts here; each onSendClickedImpl builds this callback inside the request
             * call, so the indicator appears as the request is issued.
             */
            SendCommentCallback(CommentBar bar) {
                this.barRef = new WeakReference<>(bar);
                showLoading(bar.getContext());
            }

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final T resp) {
                final CommentBar bar = barRef.get();
                // If the bar has already been collected the result is dropped, and hideLoading is
                // skipped with it.
                if (bar == null) {
                    return;
                }
                hideLoading(bar.getContext());
                // On success the draft is cleared before refresh, so updateEditState finds no
                // draft and swaps the send button back for the counters. The data listener is
                // notified last, after the bar shows the new state.
                if (ResponseBean.isSuccess(resp)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cacheComment();
                            bar.refresh();
                            ViewUtil.showToast(bar.getContext(), "发送成功");
                            notifyCommentChanged();
                        }
                    });
                } else {
                    // On failure cacheComment is not called, so the draft stays in CommentCache
                    // and another send tap resends the same text.
                    ViewUtil.showNetworkError(bar.getContext(), resp);
                }
            }
        }


        /**
         * Each of the four entry points keeps the same order: external listener first, then the
         * subclass implementation.
         */
        @Override
        public final void onCommentClicked(CommentBar bar) {
            if (eventListener != null) {
                eventListener.onCommentClicked(bar);
            }
            onCommentClickedImpl(bar);
        }

        @Override
        public final void onEditClicked(CommentBar commentBar) {
            if (eventListener != null) {
                eventListener.onEditClicked(commentBar);
            }
            onEditClickedImpl(commentBar);
        }

        @Override
        public final void onPriaseClicked(CommentBar commentBar) {
            if (eventListener != null) {
                eventListener.onPriaseClicked(commentBar);
            }
            onPriaseClickedImpl(commentBar);
        }

        @Override
        public final void onSendClicked(CommentBar commentBar) {
            if (eventListener != null) {
                eventListener.onSendClicked(commentBar);
            }
            onSendClickedImpl(commentBar);
        }

        /**
         * Shared result handler for praise and cancel-praise requests. Building it is the first
         * step of every praise request, so the button state changes before the request leaves.
         */
        class PraiseCallback<T extends ResponseBean> implements ActionTask.ResultCallback<T> {
            WeakReference<CommentBar> barRef;

            PraiseCallback(CommentBar bar) {
                this.barRef = new WeakReference<>(bar);
                // Block repeated taps; re-enable after a timeout in any case
                bar.getPraisedContainer().setEnabled(false);
                // The delay is 5000 ms and is posted on the praise text view; the Runnable
                // captures bar directly, so it runs even if no result ever arrives.
                bar.getPriasedTextView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bar.getPraisedContainer().setEnabled(true);
                    }
                }, 5000);
            }

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final T resp) {
                final CommentBar bar = barRef.get();
                if (null != bar) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar.getPriasedTextView().setEnabled(true);
                            // refreshCounts re-reads the praise count and praised state through
                            // the provider, so the bar shows whatever the manager cache holds when
                            // this Runnable runs.
                            if (ResponseBean.isSuccess(resp)) {
                                bar.refreshCounts();
                                notifyPraiseChanged();
                            } else {
                                ViewUtil.showNetworkError(bar.getContext(), resp);
                            }
                        }
                    });
                }
            }
        }

        /**
         * No-op listener for callers that want to override only some of the four hooks.
         */
        public static class EmptyCommentActionListener implements OnCommentActionListener {

            @Override
            public void onPriaseClicked(CommentBar bar) {

            }

            @Override
            public void onEditClicked(CommentBar commentBar) {

            }

            @Override
            public void onSendClicked(CommentBar commentBar) {

            }

            @Override
            public void onCommentClicked(CommentBar commentBar) {

            }
        }
    }

    /**
     * Feed target. Praise state and both counts come from the FeedBean in FeedManager's cache, and
     * fall back to not praised and 0 when the feed is not cached.
     */
    public static class FeedCommentImpl extends AbstractCommentImpl {

        long feedId;
        Long commentId;

        public FeedCommentImpl(long feedId, Long commentId) {
            this.feedId = feedId;
            this.commentId = commentId;
        }

        @Override
        public boolean isPraised() {
            FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
            return feedBean != null && feedBean.isPraised();
        }

        @Override
        public void cacheComment() {
            CommentCache.getInstance().cacheFeedComment(feedId, commentId, null);
        }

        @Override
        public long getPraiseCount() {
            FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
            return feedBean != null ? feedBean.getPraiseCount() : 0;
        }

        @Override
        public CommentBean getComment() {
            return CommentCache.getInstance().getFeedCommentCache(feedId, commentId);
        }

        @Override
        public long getCommentCount() {
            FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
            return feedBean != null ? feedBean.getCommentCount() : 0;
        }

        /**
         * Comment and edit taps both open the feed comment editor; a context that is not a
         * ControllerHost makes the tap do nothing.
         */
        @Override
        protected void onCommentClickedImpl(CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                FlowUtil.startFeedCommentEdit(((ControllerHost) bar.getContext()).getActivity(), feedId, null, null);
            }
        }

        @Override
        protected void onEditClickedImpl(final CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                FlowUtil.startFeedCommentEdit(((ControllerHost) bar.getContext()).getActivity(), feedId, null, null);
            }
        }

        @Override
        protected void onPriaseClickedImpl(CommentBar bar) {
            // When the user is not logged in, login starts with request code 186; after a
            // successful login, handleActivityResult replays this praise tap.
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 186);
                return;
            }
            // With no cached feed the tap is ignored, because the request needs the FeedBean
            // itself.
            FeedBean feedBean = FeedManager.getInstance().getCachedFeed(feedId);
            if (feedBean != null) {
                // Toggle: an already praised feed gets a cancel request, otherwise a praise
                // request.
                if (isPraised()) {
                    FeedManager.getInstance().requestCancelPraiseFeed(bar.getContext(), feedBean, new PraiseCallback<>(bar));
                } else {
                    FeedManager.getInstance().requestPraiseFeed(bar.getContext(), feedBean, new PraiseCallback<>(bar));
                }
            }
        }

        @Override
        protected void onSendClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 187);
                return;
            }
            // Sends only when CommentCache holds a draft for this feed and commentId; that
            // CommentBean is the payload.
            CommentBean bean = getComment();
            if (bean != null) {
                FeedManager.getInstance().requestCommentFeed(bar.getContext(), feedId, bean, new SendCommentCallback<>(bar));
            }
        }

    }

    /**
     * Info target. Praise state comes straight from InfoManager.isPraised, and counts come from
     * the cached InfoStatBean with 0 as fallback.
     */
    public static class InfoCommentImpl extends AbstractCommentImpl {

        int infoId;
        Long commentId;

        public InfoCommentImpl(int infoId, Long commentId) {
            this.infoId = infoId;
            this.commentId = commentId;
        }

        @Override
        public boolean isPraised() {
            return InfoManager.getInstance().isPraised(infoId);
        }

        @Override
        public void cacheComment() {
            CommentCache.getInstance().cacheInfoComment(infoId, commentId, null);
        }

        @Override
        public long getPraiseCount() {
            InfoStatBean bean = InfoManager.getInstance().getCachedInfoState(infoId);
            return bean != null ? bean.getPraiseCount() : 0;
        }

        @Override
        public CommentBean getComment() {
            return CommentCache.getInstance().getInfoCommentCache(infoId, commentId);
        }

        @Override
        public long getCommentCount() {
            InfoStatBean bean = InfoManager.getInstance().getCachedInfoState(infoId);
            return bean != null ? bean.getCommentCount() : 0;
        }

        /**
         * Opens the comment list when at least one comment is counted, otherwise the editor. For
         * example, a count of 0 opens the editor and a count of 3 opens the list.
         */
        @Override
        protected void onCommentClickedImpl(CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                if (getCommentCount() > 0) {
                    FlowUtil.startInfoCommentList((ControllerHost) bar.getContext(), infoId, null);
                } else {
                    FlowUtil.startInfoCommentEdit(((ControllerHost) bar.getContext()).getActivity(), infoId, null, null);
                }
            }
        }

        @Override
        protected void onEditClickedImpl(final CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                FlowUtil.startInfoCommentEdit(((ControllerHost) bar.getContext()).getActivity(), infoId, null, null);
            }
        }

        @Override
        protected void onPriaseClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 186);
                return;
            }
            // Unlike the feed and topic impls, there is no cache check here: the praise or cancel
            // request is sent by id alone.
            if (isPraised()) {
                InfoManager.getInstance().requestCancelPraiseInfo(bar.getContext(), infoId, new PraiseCallback<>(bar));
            } else {
                InfoManager.getInstance().requestPraiseInfo(bar.getContext(), infoId, new PraiseCallback<>(bar));
            }
        }

        @Override
        protected void onSendClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 187);
                return;
            }
            CommentBean bean = getComment();
            if (bean != null) {
                InfoManager.getInstance().sendCommentInfo(bar.getContext(), infoId, bean, new SendCommentCallback<>(bar));
            }
        }

    }

    /**
     * Topic target backed by the GroupTopicBean in GroupManager's cache. Comment, edit, praise and
     * send all need that bean, so each does nothing when it is not cached (praise and send check
     * login first).
     */
    public static class TopicCommentImpl extends AbstractCommentImpl {

        long topicId;
        Long commentId;

        public TopicCommentImpl(long topicId, Long commentId) {
            this.topicId = topicId;
            this.commentId = commentId;
        }

        @Override
        public boolean isPraised() {
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
            return topicBean != null && topicBean.isPraised();
        }

        @Override
        public void cacheComment() {
            CommentCache.getInstance().cacheTopicComment(topicId, commentId, null);
        }

        @Override
        public long getPraiseCount() {
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
            return topicBean != null ? topicBean.getPraiseCount() : 0;
        }

        @Override
        public CommentBean getComment() {
            return CommentCache.getInstance().getTopicCommentCache(topicId, commentId);
        }

        @Override
        public long getCommentCount() {
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
            return topicBean != null ? topicBean.getCommentCount() : 0;
        }

        @Override
        protected void onCommentClickedImpl(CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
                if (topicBean != null) {
                    FlowUtil.startTopicCommentEdit(((ControllerHost) bar.getContext()), topicBean, null);
                }
            }
        }

        @Override
        protected void onEditClickedImpl(final CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
                if (topicBean != null) {
                    FlowUtil.startTopicCommentEdit(((ControllerHost) bar.getContext()), topicBean, null);
                }
            }
        }

        @Override
        protected void onPriaseClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 186);
                return;
            }
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
            if (topicBean != null) {
                if (isPraised()) {
                    GroupManager.getInstance().cancelPraiseTopic(bar.getContext(), topicBean, new PraiseCallback<>(bar));
                } else {
                    GroupManager.getInstance().praiseTopic(bar.getContext(), topicBean, new PraiseCallback<>(bar));
                }
            }
        }

        @Override
        protected void onSendClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 187);
                return;
            }
            CommentBean bean = getComment();
            // Besides the draft, the send request carries the topic's group id and author user id,
            // both read from the cached bean.
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
            if (bean != null && topicBean != null) {
                GroupManager.getInstance().commentGroupTopicRequest(bar.getContext(), topicId, bean, topicBean.getGroupId(), topicBean.getUserId(), new SendCommentCallback<>(bar));
            }
        }

    }

    /**
     * Program target. Praise state comes from ProgramManager.isPraised, and counts come from the
     * cached ProgramStatBean with 0 as fallback.
     */
    public static class ProgramCommentImpl extends AbstractCommentImpl {
        int programId;
        Long commentId;

        public ProgramCommentImpl(int programId, Long commentId) {
            this.programId = programId;
            this.commentId = commentId;
        }

        @Override
        public boolean isPraised() {
            return ProgramManager.getInstance().isPraised(programId);
        }

        @Override
        public void cacheComment() {
            CommentCache.getInstance().cacheProgramComment(programId, commentId, null);
        }

        @Override
        public long getPraiseCount() {
            ProgramStatBean bean = ProgramManager.getInstance().getCachedProgramState(programId);
            return bean != null ? bean.getPraiseCount() : 0;
        }

        @Override
        public CommentBean getComment() {
            return CommentCache.getInstance().getProgramCommentCache(programId, commentId);
        }

        @Override
        public long getCommentCount() {
            ProgramStatBean bean = ProgramManager.getInstance().getCachedProgramState(programId);
            return bean != null ? bean.getCommentCount() : 0;
        }

        /**
         * Same rule as the info target: a positive comment count opens the comment list, and zero
         * opens the editor.
         */
        @Override
        protected void onCommentClickedImpl(CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                if (getCommentCount() > 0) {
                    FlowUtil.startProgramCommentList((ControllerHost) bar.getContext(), programId, null);
                } else {
                    FlowUtil.startProgramCommentEdit(((ControllerHost) bar.getContext()), programId, null, null, null);
                }
            }
        }

        @Override
        protected void onEditClickedImpl(final CommentBar bar) {
            if (bar.getContext() instanceof ControllerHost) {
                FlowUtil.startProgramCommentEdit(((ControllerHost) bar.getContext()), programId, null, null, null);
            }
        }

        @Override
        protected void onPriaseClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 186);
                return;
            }
            // Praise proceeds only when the program itself is cached, even though the request is
            // then sent by id.
            if (ProgramManager.getInstance().getCachedProgram(programId) != null) {
                if (isPraised()) {
                    ProgramManager.getInstance().requestCancelPraiseProgram(bar.getContext(), programId, new PraiseCallback<>(bar));
                } else {
                    ProgramManager.getInstance().requestPraiseProgram(bar.getContext(), programId, new PraiseCallback<>(bar));
                }
            }
        }

        @Override
        protected void onSendClickedImpl(final CommentBar bar) {
            if (!ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startLogin((ControllerHost) bar.getContext(), null, 187);
                return;
            }
            CommentBean bean = getComment();
            if (bean != null) {
                ProgramManager.getInstance().sendCommentProgram(bar.getContext(), programId, bean, new SendCommentCallback<>(bar));
            }
        }

    }

    /**
     * Each of the three constructors ends in init, which inflates the layout, reads the flags and
     * wires the click listeners.
     */
    public CommentBar(Context context) {
        super(context);
        init(context, null);
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Chooses between draft mode and counter mode from the provider's cached draft; with no impl,
     * commentBean is null and counter mode is always used.
     */
    private void updateEditState() {
        CommentBean commentBean = impl != null ? impl.getComment() : null;

        View imageIndicator = findViewById(R.id.commentBarImageIndicator);
        TextView editText = (TextView) findViewById(R.id.commentBarEditText);
        View sendButton = findViewById(R.id.commentBarSendButton);

        View actionButtonContainer = findViewById(R.id.commentBarActionButtonContainer);
        View commentButtonContainer = actionButtonContainer.findViewById(R.id.commentBarCommentButton);
        TextView commentTextView = (TextView) commentButtonContainer.findViewById(R.id.commentBarCommentText);
        View priaseButtonContainer = actionButtonContainer.findViewById(R.id.commentBarPriaseButton);
        TextView priaseTextView = (TextView) priaseButtonContainer.findViewById(R.id.commentBarPriaseText);

        // The two show flags are applied on every call, so changing them through the setters takes
        // effect at once.
        commentButtonContainer.setVisibility(showCommentButton ? VISIBLE : GONE);
        priaseButtonContainer.setVisibility(showPraiseButton ? VISIBLE : GONE);

        // A draft with text or an image shows the send button instead of the action buttons
        if (commentBean != null && ((commentBean.getComment() != null && commentBean.getComment().trim().length() > 0) || (commentBean.getImage() != null && commentBean.getImage().trim().length() > 0))) {
            // The image indicator depends on what AppUtil.getImageDefault returns for the draft
            // image, not on the raw string; a null or blank result hides it.
            String quality = AppUtil.getImageDefault(commentBean.getImage());

            imageIndicator.setVisibility(quality != null && quality.trim().length() > 0 ? VISIBLE : GONE);
            editText.setText(commentBean.getComment());
            sendButton.setVisibility(VISIBLE);
            actionButtonContainer.setVisibility(GONE);
        } else {
            imageIndicator.setVisibility(GONE);
            editText.setText(null);
            sendButton.setVisibility(GONE);
            // With no draft, the action container is shown when the comment or praise text view is
            // itself VISIBLE, and hidden only when neither is.
            actionButtonContainer.setVisibility(commentTextView.getVisibility() == VISIBLE || priaseTextView.getVisibility() == VISIBLE ? VISIBLE : GONE);
        }

    }

    /**
     * Rewrites both counters and the praise selected state from the impl. With no impl, both
     * containers are disabled and both labels show 0, so taps on them are blocked.
     */
    private void refreshCounts() {
        View priasedContainer = getPraisedContainer();
        View commentContainer = getCommentContainer();
        TextView commentText = getCommentTextView();
        TextView priasedText = getPriasedTextView();

        if (impl != null) {
            commentContainer.setEnabled(true);
            priasedContainer.setEnabled(true);
            // Counts are capped in the label: 10000 shows "9999+" and 9999 shows "9999". Both
            // lines test the same boundary, written two ways.
            commentText.setText(impl.getCommentCount() > 9999 ? "9999+" : "" + impl.getCommentCount());
            priasedText.setText(impl.getPraiseCount() <= 9999 ? "" + impl.getPraiseCount() : "9999+");
            // The selected state on both the container and its text drives the praised look;
            // isPraised is evaluated separately for each view.
            priasedContainer.setSelected(impl.isPraised());
            priasedText.setSelected(impl.isPraised());
        } else {
            commentContainer.setEnabled(false);
            priasedContainer.setEnabled(false);
            commentText.setText("0");
            priasedText.setText("0");
            priasedContainer.setSelected(false);
            priasedText.setSelected(false);
        }
    }

    /**
     * Defaults used when no XML attributes are given; init may overwrite them before the first
     * updateEditState call.
     */
    boolean showPraiseButton = true;
    boolean showCommentButton = true;

    /**
     * Inflates comment_bar into this frame under a fixed id, reads the two flags, wires the four
     * click targets and then lays out the edit state. impl is still null at that point, so the bar
     * starts in counter mode.
     */
    private void init(Context context, AttributeSet attrs) {
        setId(R.id.commentBar);
        addView(LayoutInflater.from(context).inflate(R.layout.comment_bar, this, false));
        if (attrs != null) {
            // Styleable index 0 is read as the comment-button flag and index 1 as the
            // praise-button flag, both defaulting to true; any exception while reading leaves the
            // defaults in place.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.commentBar, 0, 0);
            try {
                showCommentButton = a.getBoolean(0, true);
                showPraiseButton = a.getBoolean(1, true);
            } catch (Exception ignore) {

            }
            // recycle runs after the try block, so the TypedArray is released even when reading
            // threw.
            a.recycle();
        }
        // Every listener ignores taps while no impl is set, so the bar does nothing until setImpl
        // is called.
        findViewById(R.id.editTextButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (impl != null) {
                    impl.onEditClicked(CommentBar.this);
                }
            }
        });

        findViewById(R.id.commentBarCommentButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (impl != null) {
                    impl.onCommentClicked(CommentBar.this);
                }
            }
        });

        findViewById(R.id.commentBarPriaseButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (impl != null) {
                    impl.onPriaseClicked(CommentBar.this);
                }
            }
        });

        findViewById(R.id.commentBarSendButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (impl != null) {
                    impl.onSendClicked(CommentBar.this);
                }
            }
        });
        updateEditState();
    }

    /**
     * callOnClick goes through the same OnClickListener as a user tap, so the listener
     * notification and the impl's login check run again.
     */
    public void clickPraiseButton() {
        View v = findViewById(R.id.commentBarPriaseButton);
        v.callOnClick();
    }

    public void clickSendButton() {
        View v = findViewById(R.id.commentBarSendButton);
        v.callOnClick();
    }

    /**
     * Updates counts first and then the draft/counter layout; call it after the provider's data or
     * draft changes.
     */
    public void refresh() {
        refreshCounts();
        updateEditState();
    }

    public View getCommentContainer() {
        return findViewById(R.id.commentBarCommentButton);
    }

    /**
     * Views are looked up on every call rather than held in fields; the text views are searched
     * inside the action button container.
     */
    public TextView getCommentTextView() {
        return (TextView) findViewById(R.id.commentBarActionButtonContainer).findViewById(R.id.commentBarCommentText);
    }

    public TextView getEditText() {
        return (TextView) findViewById(R.id.commentBarEditText);
    }

    /**
     * Gives callers the bound provider, which is null until setImpl has been called.
     */
    public AbstractCommentImpl getImpl() {
        return this.impl;
    }

    public View getPraisedContainer() {
        return findViewById(R.id.commentBarPriaseButton);
    }

    public TextView getPriasedTextView() {
        return (TextView) findViewById(R.id.commentBarActionButtonContainer).findViewById(R.id.commentBarPriaseText);
    }

    // 186 and 187 are the login request codes used before praising and sending
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for either login code whatever the result, so a cancelled login is still
        // reported as handled; only a RESULT_OK replays the tap, and any other code returns false.
        if (requestCode == 186) {
            if (resultCode == Activity.RESULT_OK) {
                clickPraiseButton();
            }
            return true;
        } else if (requestCode == 187) {
            if (resultCode == Activity.RESULT_OK) {
                clickSendButton();
            }
            return true;
        }
        return false;
    }

    /**
     * The bound provider; read by every click listener and by both refresh paths.
     */
    AbstractCommentImpl impl;

    /**
     * Refreshes only the counts, not the draft layout; call refresh afterwards if a draft may
     * already exist for the new target.
     */
    public void setImpl(AbstractCommentImpl impl) {
        this.impl = impl;
        refreshCounts();
    }

    /**
     * Both visibility setters run updateEditState again, so the change shows without a separate
     * refresh.
     */
    public void setShowCommentButton(boolean showCommentButton) {
        this.showCommentButton = showCommentButton;
        updateEditState();
    }

    public void setShowPraiseButton(boolean showPraiseButton) {
        this.showPraiseButton = showPraiseButton;
        updateEditState();
    }

    public CommentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
