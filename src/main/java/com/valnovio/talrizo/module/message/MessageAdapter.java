package com.valnovio.talrizo.module.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.PraiseCommentBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.PraiseFeedCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseFeedsResponseBean;
import com.talrizo.core.bean.response.PraiseInfoCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseProgramCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseTopicCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseTopicsResponseBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.module.message.item.AtFeedMessageItem;
import com.valnovio.talrizo.module.message.item.BaseMessageItem;
import com.valnovio.talrizo.module.message.item.CommentFeedMessageItem;
import com.valnovio.talrizo.module.message.item.CommentTopicItem;
import com.valnovio.talrizo.module.message.item.EliteFeedMessageItem;
import com.valnovio.talrizo.module.message.item.EliteTopicItem;
import com.valnovio.talrizo.module.message.item.FeedTipsMessageItem;
import com.valnovio.talrizo.module.message.item.PraiseCommentItem;
import com.valnovio.talrizo.module.message.item.PraiseFeedCommentMessageItem;
import com.valnovio.talrizo.module.message.item.PraiseFeedMessageItem;
import com.valnovio.talrizo.module.message.item.PraiseInfoCommentItem;
import com.valnovio.talrizo.module.message.item.PraiseProgramCommentItem;
import com.valnovio.talrizo.module.message.item.PraiseThankItem;
import com.valnovio.talrizo.module.message.item.PraiseTopicItem;
import com.valnovio.talrizo.module.message.item.ReplyCommentItem;
import com.valnovio.talrizo.module.message.item.ReplyFeedCommentMessageItem;
import com.valnovio.talrizo.module.message.item.ReplyInfoCommentItem;
import com.valnovio.talrizo.module.message.item.ReplyProgramCommentItem;
import com.valnovio.talrizo.module.message.item.SystemMessageItem;
import com.valnovio.talrizo.module.message.item.ThankPraiseMessageItem;
import com.valnovio.talrizo.module.message.item.TopicTipsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageAdapter extends ItemAdapter<MessageViewHolder> {

    /**
     * false until setShowUnReadBadge is called, so no unread badges show by default.
     */
    boolean unReadBadgeShown;

    /**
     * Rows appear in the order messages were added; getLastMessageId reads the tail of this list.
     */
    List<BaseMessageItem> messages = new ArrayList<BaseMessageItem>();

    // Collects the ids of users, feeds, topics, infos, programs, comments and praises
    // that are not cached yet and queries them, refreshing the list when they arrive.
    private void checkData(List<BaseMessageItem> messages) {
        // Null or empty input returns without sending any request.
        if (messages == null || messages.size() == 0) {
            return;
        }

        // Sets hold each id once, however many messages refer to it, so no query carries
        // duplicates.
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        Set<Long> feedIds = new HashSet<Long>();
        Set<Long> groupTopicIds = new HashSet<Long>();
        Set<Integer> infoIds = new HashSet<Integer>();
        Set<Integer> programIds = new HashSet<Integer>();
        Set<Long> feedCommentIds = new HashSet<Long>();
        Set<Long> topicCommentIds = new HashSet<Long>();
        Set<Long> infoCommentIds = new HashSet<Long>();
        Set<Long> programCommentIds = new HashSet<Long>();
        Set<Long> praiseFeedIds = new HashSet<Long>();
        Set<Long> praiseFeedCommentIds = new HashSet<Long>();
        Set<Long> praiseTopicIds = new HashSet<Long>();
        Set<Long> praiseTopicCommentIds = new HashSet<Long>();
        Set<Long> praiseInfoCommentIds = new HashSet<Long>();
        Set<Long> praiseProgramCommentIds = new HashSet<Long>();

        for (BaseMessageItem item : messages) {
            Message m = item.getMessage();

            // The user and the user state are cached and queried separately, so each is checked on
            // its own. One can be cached while the other is missing.
            if (m.getUserId() != 0) {
                if (UserManager.getInstance().getCachedUser(m.getUserId()) == null) {
                    userIds.add(m.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(m.getUserId()) == null) {
                    userStateIds.add(m.getUserId());
                }
            }
            if (m.getMessageContent() != null && m.getMessageContent().getUserId() != 0) {
                if (UserManager.getInstance().getCachedUser(m.getMessageContent().getUserId()) == null) {
                    userIds.add(m.getMessageContent().getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(m.getMessageContent().getUserId()) == null) {
                    userStateIds.add(m.getMessageContent().getUserId());
                }
            }
            // These type codes are the ones addMessages maps to item classes. A type added there
            // needs a branch here too, or its feed, topic, comment or praise is never fetched. Any
            // other type fetches only the two user ids checked above.
            switch (m.getType()) {
                case 7:
                    // Each branch has its own try, so a message whose content cannot be read as
                    // the expected kind is skipped. The scan then goes on with the remaining
                    // messages instead of ending the whole pass.
                    try {
                        this.checkUserExist(m.messageSystem().getSenderId(), userIds, userStateIds);
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                case 5:
                    try {
                        long feedId = m.messagePraiseFeed().getFeedId();
                        long praiseId = m.messagePraiseFeed().getPraiseId();
                        // The feed author is known only when the feed is cached. Otherwise the
                        // author is checked after queryFeedsByIds returns, in checkUsersInFeeds.
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                        PraiseFeedBean pf = FeedManager.getInstance().getCachedPraiseFeed(praiseId);
                        if (pf == null) {
                            praiseFeedIds.add(praiseId);
                        } else {
                            this.checkUserExist(pf.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 17:
                    try {
                        long feedId = m.messageCommentFeed().getFeedId();
                        long commentId = m.messageCommentFeed().getCommentId();
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                        CommentBean c = FeedManager.getInstance().getCachedComment(commentId);
                        if (c == null) {
                            feedCommentIds.add(commentId);
                        } else {
                            this.checkUserExist(c.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        long feedId = m.messageReplyFeedComment().getFeedId();
                        long commentId = m.messageReplyFeedComment().getCommentId();
                        // getToCommentId returns a Long. null means the comment is not a reply,
                        // and no second comment is looked up.
                        Long toCommentId = m.messageReplyFeedComment().getToCommentId();
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                        CommentBean c = FeedManager.getInstance().getCachedComment(commentId);
                        if (c == null) {
                            feedCommentIds.add(commentId);
                        } else {
                            this.checkUserExist(c.getUserId(), userIds, userStateIds);
                        }
                        if (toCommentId != null) {
                            CommentBean toC = FeedManager.getInstance().getCachedComment(toCommentId);
                            if (toC == null) {
                                feedCommentIds.add(toCommentId);
                            } else {
                                this.checkUserExist(toC.getUserId(), userIds, userStateIds);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 14:
                    try {
                        long feedId = m.messagePraiseFeedComment().getFeedId();
                        long commentId = m.messagePraiseFeedComment().getCommentId();
                        long praiseId = m.messagePraiseFeedComment().getPraiseId();
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                        CommentBean c = FeedManager.getInstance().getCachedComment(commentId);
                        if (c == null) {
                            feedCommentIds.add(commentId);
                        } else {
                            this.checkUserExist(c.getUserId(), userIds, userStateIds);
                        }
                        PraiseCommentBean pff = FeedManager.getInstance().getCachedPraiseFeedComment(praiseId);
                        if (pff == null) {
                            praiseFeedCommentIds.add(praiseId);
                        } else {
                            this.checkUserExist(pff.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 8:
                    try {
                        long topicId = m.messageCommentGroupTopic().getTopicId();
                        long commentId = m.messageCommentGroupTopic().getCommentId();
                        // As with feeds, the topic author is checked now only if the topic is
                        // cached; otherwise checkUsersInTopics does it after queryTopics returns.
                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                        CommentBean c = GroupManager.getInstance().getCacheTopicComment(commentId);
                        if (c == null) {
                            topicCommentIds.add(commentId);
                        } else {
                            this.checkUserExist(c.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 10:
                    try {
                        long topicId = m.messagePraiseTopic().getTopicId();
                        long praiseId = m.messagePraiseTopic().getPraiseId();

                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                        PraiseTopicBean pp = GroupManager.getInstance().getCachedPraiseTopic(praiseId);
                        if (pp == null) {
                            praiseTopicIds.add(praiseId);
                        } else {
                            this.checkUserExist(pp.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 15:
                    try {
                        long topicId = m.messagePraiseTopicComment().getTopicId();
                        long commentId = m.messagePraiseTopicComment().getCommentId();
                        long praiseId = m.messagePraiseTopicComment().getPraiseId();

                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                        CommentBean c = GroupManager.getInstance().getCacheTopicComment(commentId);
                        if (c == null) {
                            topicCommentIds.add(commentId);
                        } else {
                            this.checkUserExist(c.getUserId(), userIds, userStateIds);
                        }

                        PraiseCommentBean pp = GroupManager.getInstance().getCachedPraisedTopicComment(praiseId);
                        if (pp == null) {
                            praiseTopicCommentIds.add(praiseId);
                        } else {
                            this.checkUserExist(pp.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 9:
                    try {
                        long topicId = m.messageReplyGroupTopicComment().getTopicId();
                        long commentId = m.messageReplyGroupTopicComment().getCommentId();
                        Long toCommentId = m.messageReplyGroupTopicComment().getToCommentId();

                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                        CommentBean c = GroupManager.getInstance().getCacheTopicComment(commentId);
                        if (c == null) {
                            topicCommentIds.add(commentId);
                        } else {
                            this.checkUserExist(c.getUserId(), userIds, userStateIds);
                        }

                        if (toCommentId != null) {
                            CommentBean co = GroupManager.getInstance().getCacheTopicComment(toCommentId);
                            if (co == null) {
                                topicCommentIds.add(toCommentId);
                            } else {
                                this.checkUserExist(co.getUserId(), userIds, userStateIds);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 11:
                    try {
                        long topicId = m.messageThankPraiseTopic().getTopicId();
                        long praiseId = m.messageThankPraiseTopic().getPraiseTopicId();

                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                        PraiseTopicBean pp = GroupManager.getInstance().getCachedPraiseTopic(praiseId);
                        if (pp == null) {
                            praiseTopicIds.add(praiseId);
                        } else {
                            this.checkUserExist(pp.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 13:
                    try {
                        // The info and program branches collect only entity ids, not their
                        // authors. Comment authors are picked up in checkUsersInComment once the
                        // comments arrive, and praise authors in checkUsersInPraiseComments.
                        int infoId = m.messagePraiseInfoComment().getInfoId();
                        long commentId = m.messagePraiseInfoComment().getCommentId();
                        long praiseId = m.messagePraiseInfoComment().getPraiseId();
                        if (InfoManager.getInstance().getCachedInfo(infoId) == null) {
                            infoIds.add(infoId);
                        }
                        if (InfoManager.getInstance().getCachedInfoComment(commentId) == null) {
                            infoCommentIds.add(commentId);
                        }

                        if (InfoManager.getInstance().getCachedPraiseInfoComment(praiseId) == null) {
                            praiseInfoCommentIds.add(praiseId);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        int infoId = m.messageReplyInfoComment().getInfoId();
                        long commentId = m.messageReplyInfoComment().getCommentId();
                        Long toCommentId = m.messageReplyInfoComment().getToCommentId();

                        if (InfoManager.getInstance().getCachedInfo(infoId) == null) {
                            infoIds.add(infoId);
                        }
                        if (InfoManager.getInstance().getCachedInfoComment(commentId) == null) {
                            infoCommentIds.add(commentId);
                        }
                        if (toCommentId != null) {
                            if (InfoManager.getInstance().getCachedInfoComment(toCommentId) == null) {
                                infoCommentIds.add(toCommentId);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 12:
                    try {
                        int programId = m.messagePraiseProgramComment().getProgramId();
                        long commentId = m.messagePraiseProgramComment().getCommentId();
                        long praiseId = m.messagePraiseProgramComment().getPraiseId();

                        if (ProgramManager.getInstance().getCachedProgram(programId) == null) {
                            programIds.add(programId);
                        }
                        if (ProgramManager.getInstance().getCachedProgramComment(commentId) == null) {
                            programCommentIds.add(commentId);
                        }
                        if (ProgramManager.getInstance().getCachedPraisedProgramComment(praiseId) == null) {
                            praiseProgramCommentIds.add(praiseId);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        int programId = m.messageReplyProgramComment().getProgramId();
                        long commentId = m.messageReplyProgramComment().getCommentId();
                        Long toCommentId = m.messageReplyProgramComment().getToCommentId();
                        if (ProgramManager.getInstance().getCachedProgram(programId) == null) {
                            programIds.add(programId);
                        }
                        if (ProgramManager.getInstance().getCachedProgramComment(commentId) == null) {
                            programCommentIds.add(commentId);
                        }
                        if (toCommentId != null) {
                            if (ProgramManager.getInstance().getCachedProgramComment(toCommentId) == null) {
                                programCommentIds.add(toCommentId);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 18:
                    try {
                        long feedId = m.messageEliteFeed().getFeedId();
                        long senderId = m.messageEliteFeed().getSenderId();
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                        // The sender is checked inline, the same way checkUserExist would check
                        // it.
                        if (UserManager.getInstance().getCachedUser(senderId) == null) {
                            userIds.add(senderId);
                        }
                        if (UserManager.getInstance().getCachedUserState(senderId) == null) {
                            userStateIds.add(senderId);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 16:
                    try {
                        long authorId = m.messageAtFeed().getAuthorId();
                        long feedId = m.messageAtFeed().getFeedId();
                        if (UserManager.getInstance().getCachedUser(authorId) == null) {
                            userIds.add(authorId);
                        }
                        if (UserManager.getInstance().getCachedUserState(authorId) == null) {
                            userStateIds.add(authorId);
                        }
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 19:
                    try {
                        long topicId = m.messageEliteTopic().getTopicId();
                        long senderId = m.messageEliteFeed().getSenderId();
                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                        if (UserManager.getInstance().getCachedUser(senderId) == null) {
                            userIds.add(senderId);
                        }
                        if (UserManager.getInstance().getCachedUserState(senderId) == null) {
                            userStateIds.add(senderId);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 20: {
                    try {
                        long userId = m.messageTopicTips().getUserId();
                        this.checkUserExist(userId, userIds, userStateIds);
                        long topicId = m.messageTopicTips().getTopicId();
                        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
                        if (topic == null) {
                            groupTopicIds.add(topicId);
                        } else {
                            this.checkUserExist(topic.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                case 21: {
                    try {
                        long userId = m.messageFeedTips().getUserId();
                        this.checkUserExist(userId, userIds, userStateIds);
                        long feedId = m.messageFeedTips().getFeedId();
                        FeedBean f = FeedManager.getInstance().getCachedFeed(feedId);
                        if (f == null) {
                            feedIds.add(feedId);
                        } else {
                            this.checkUserExist(f.getUserId(), userIds, userStateIds);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // 0 is the "no id" value throughout, as the getUserId() != 0 checks show. checkUserExist
        // and the per-type branches add ids without testing for it, so every set is purged of 0
        // here before any query goes out. The Long sets need the literal 0L: a boxed Integer 0
        // never equals a Long element, so remove(0) on these sets would remove nothing.
        userIds.remove(0L);
        userStateIds.remove(0L);
        feedIds.remove(0L);
        groupTopicIds.remove(0L);
        // These two sets hold Integer, so the int literal boxes to Integer 0 and matches. Writing
        // 0L here would box to Long and remove nothing.
        infoIds.remove(0);
        programIds.remove(0);
        feedCommentIds.remove(0L);
        topicCommentIds.remove(0L);
        infoCommentIds.remove(0L);
        programCommentIds.remove(0L);
        praiseFeedIds.remove(0L);
        praiseFeedCommentIds.remove(0L);
        praiseTopicIds.remove(0L);
        praiseTopicCommentIds.remove(0L);
        praiseInfoCommentIds.remove(0L);
        praiseProgramCommentIds.remove(0L);

        // The application context is used because this runs on a background thread with no view at
        // hand.
        Context c = AppManager.getInstance().getAppContext();
        // Each query below is independent and asynchronous, so callbacks may finish in any order.
        // Every successful one refreshes the whole list on its own.
        this.queryUsersAndStats(userIds, userStateIds);
        if (feedIds.size() > 0) {
            FeedManager.getInstance().queryFeedsByIds(c, feedIds, new ActionTask.ResultCallback<FeedsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean bean) {
                    // Only a successful response refreshes. On failure the rows keep whatever the
                    // cache can supply, and nothing retries until checkData runs again from the
                    // next addMessages. Authors of the returned feeds are checked afterwards,
                    // since they only become known once the feed itself arrives.
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInFeeds(bean.getFeeds());
                    }
                }
            });
        }
        if (groupTopicIds.size() > 0) {
            GroupManager.getInstance().queryTopics(c, groupTopicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInTopics(bean.getGroupTopics());
                    }
                }
            });
        }
        if (infoIds.size() > 0) {
            InfoManager.getInstance().queryInfos(c, infoIds, new ActionTask.ResultCallback<InfosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                    }
                }
            });
        }
        if (programIds.size() > 0) {
            ProgramManager.getInstance().queryPrograms(c, programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                    }
                }
            });
        }
        if (feedCommentIds.size() > 0) {
            FeedManager.getInstance().queryCommentsByIds(c, feedCommentIds, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean bean) {
                    // Refreshes and fetches authors only when at least one comment came back.
                    if (ResponseBean.isSuccess(bean) && bean.getComments() != null && bean.getComments().size() > 0) {
                        refreshOnUiThread();
                        checkUsersInComment(bean.getComments());
                        // Replied-to comment ids are only known once the comments themselves
                        // arrive, so they are fetched in a second round. Ids already cached are
                        // skipped, so the second request asks only for what is still missing.
                        List<Long> toIds = new ArrayList<Long>();
                        for (FeedCommentBean slot : bean.getComments()) {
                            if (slot.getToCommentId() != null && FeedManager.getInstance().getCachedComment(slot.getToCommentId()) == null) {
                                toIds.add(slot.getToCommentId());
                            }
                        }
                        // toIds is a List, and with a long argument Java picks remove(Object) over
                        // remove(int index). So this removes a Long 0 element rather than the
                        // entry at index 0.
                        toIds.remove(0L);
                        if (toIds.size() > 0) {
                            FeedManager.getInstance().queryCommentsByIds(c, toIds, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean bean) {
                                    if (ResponseBean.isSuccess(bean) && bean.getComments() != null && bean.getComments().size() > 0) {
                                        refreshOnUiThread();
                                        checkUsersInComment(bean.getComments());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        if (topicCommentIds.size() > 0) {
            GroupManager.getInstance().queryGroupTopicCommentByIds(c, topicCommentIds, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInComment(bean.getComments());

                        // Same two-round fetch as for feed comments: the comments named by
                        // getToCommentId are only known after this response.
                        List<Long> toIds = new ArrayList<Long>();
                        for (GroupTopicCommentBean slot : bean.getComments()) {
                            if (slot.getToCommentId() != null && GroupManager.getInstance().getCacheTopicComment(slot.getToCommentId()) == null) {
                                toIds.add(slot.getToCommentId());
                            }
                        }
                        toIds.remove(0L);
                        if (toIds.size() > 0) {
                            GroupManager.getInstance().queryGroupTopicCommentByIds(c, toIds, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean bean) {
                                    if (ResponseBean.isSuccess(bean) && bean.getComments() != null && bean.getComments().size() > 0) {
                                        refreshOnUiThread();
                                        checkUsersInComment(bean.getComments());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        if (infoCommentIds.size() > 0) {
            InfoManager.getInstance().queryCommentsByIds(c, infoCommentIds, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInComment(bean.getComments());

                        // Same two-round fetch for info comments.
                        List<Long> toIds = new ArrayList<Long>();
                        for (InfoCommentBean slot : bean.getComments()) {
                            if (slot.getToCommentId() != null && InfoManager.getInstance().getCachedInfoComment(slot.getToCommentId()) == null) {
                                toIds.add(slot.getToCommentId());
                            }
                        }
                        toIds.remove(0L);
                        if (toIds.size() > 0) {
                            InfoManager.getInstance().queryCommentsByIds(c, toIds, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean bean) {
                                    if (ResponseBean.isSuccess(bean) && bean.getComments() != null && bean.getComments().size() > 0) {
                                        refreshOnUiThread();
                                        checkUsersInComment(bean.getComments());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        if (programCommentIds.size() > 0) {
            ProgramManager.getInstance().queryCommentsByIds(c, programCommentIds, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInComment(bean.getComments());

                        // Same two-round fetch for program comments.
                        List<Long> toIds = new ArrayList<Long>();
                        for (ProgramCommentBean slot : bean.getComments()) {
                            if (slot.getToCommentId() != null && ProgramManager.getInstance().getCachedProgramComment(slot.getToCommentId()) == null) {
                                toIds.add(slot.getToCommentId());
                            }
                        }
                        toIds.remove(0L);
                        if (toIds.size() > 0) {
                            ProgramManager.getInstance().queryCommentsByIds(c, toIds, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean bean) {
                                    if (ResponseBean.isSuccess(bean) && bean.getComments() != null && bean.getComments().size() > 0) {
                                        refreshOnUiThread();
                                        checkUsersInComment(bean.getComments());
                                    }
                                }
                            });
                        }

                    }
                }
            });
        }
        if (praiseFeedIds.size() > 0) {
            FeedManager.getInstance().queryPraiseFeeds(c, praiseFeedIds, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, PraiseFeedsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        // Praise authors become known only with this response, so they are checked
                        // here.
                        refreshOnUiThread();
                        checkUsersInPraiseFeed(bean.getPraiseFeeds());
                    }
                }
            });
        }
        if (praiseFeedCommentIds.size() > 0) {
            FeedManager.getInstance().queryPraiseFeedComments(c, praiseFeedCommentIds, new ActionTask.ResultCallback<PraiseFeedCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, PraiseFeedCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInPraiseComments(bean.getPraises());
                    }
                }
            });
        }
        if (praiseTopicIds.size() > 0) {
            GroupManager.getInstance().queryPraiseTopics(c, praiseTopicIds, new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, PraiseTopicsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInPraiseTopics(bean.getPraiseTopics());
                    }
                }
            });
        }
        if (praiseTopicCommentIds.size() > 0) {
            GroupManager.getInstance().queryPraiseTopicComments(c, praiseTopicCommentIds, new ActionTask.ResultCallback<PraiseTopicCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, PraiseTopicCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInPraiseComments(bean.getPraises());
                    }
                }
            });
        }
        if (praiseInfoCommentIds.size() > 0) {
            InfoManager.getInstance().queryPraiseInfoComments(c, praiseInfoCommentIds, new ActionTask.ResultCallback<PraiseInfoCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, PraiseInfoCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInPraiseComments(bean.getPraises());
                    }
                }
            });
        }
        if (praiseProgramCommentIds.size() > 0) {
            ProgramManager.getInstance().queryPraiseProgramComment(c, praiseProgramCommentIds, new ActionTask.ResultCallback<PraiseProgramCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, PraiseProgramCommentsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                        checkUsersInPraiseComments(bean.getPraises());
                    }
                }
            });
        }
    }

    /**
     * No zero test here. Callers rely on 0 being removed from the sets afterwards, either in
     * checkData or in queryUsersAndStats.
     */
    private void checkUserExist(long userId, Collection<Long> userIds, Collection<Long> userStateIds) {
        if (UserManager.getInstance().getCachedUser(userId) == null) {
            userIds.add(userId);
        }
        if (UserManager.getInstance().getCachedUserState(userId) == null) {
            userStateIds.add(userId);
        }
    }

    /**
     * Fetches authors of comments that just arrived. A null list does nothing, and only users or
     * states missing from the cache are queried.
     */
    private void checkUsersInComment(List<? extends CommentBean> comments) {
        if (comments == null) {
            return;
        }
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        for (CommentBean commentBean : comments) {
            this.checkUserExist(commentBean.getUserId(), userIds, userStateIds);
        }
        this.queryUsersAndStats(userIds, userStateIds);
    }

    /**
     * Fetches authors of feeds that just arrived; null does nothing.
     */
    private void checkUsersInFeeds(List<FeedBean> feeds) {
        if (feeds == null) {
            return;
        }
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        for (FeedBean feedBean : feeds) {
            this.checkUserExist(feedBean.getUserId(), userIds, userStateIds);
        }
        this.queryUsersAndStats(userIds, userStateIds);
    }

    /**
     * Fetches authors of praises on feed, topic, info and program comments; null does nothing.
     */
    private void checkUsersInPraiseComments(List<? extends PraiseCommentBean> praises) {
        if (praises == null) {
            return;
        }
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        for (PraiseCommentBean praiseCommentBean : praises) {
            this.checkUserExist(praiseCommentBean.getUserId(), userIds, userStateIds);
        }
        this.queryUsersAndStats(userIds, userStateIds);
    }

    /**
     * Fetches authors of feed praises; null does nothing.
     */
    private void checkUsersInPraiseFeed(List<PraiseFeedBean> praisedFeeds) {
        if (praisedFeeds == null) {
            return;
        }
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        for (PraiseFeedBean praiseFeedBean : praisedFeeds) {
            this.checkUserExist(praiseFeedBean.getUserId(), userIds, userStateIds);
        }
        this.queryUsersAndStats(userIds, userStateIds);
    }

    /**
     * Fetches authors of topic praises; null does nothing.
     */
    private void checkUsersInPraiseTopics(List<PraiseTopicBean> praiseTopics) {
        if (praiseTopics == null) {
            return;
        }
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        for (PraiseTopicBean praiseTopicBean : praiseTopics) {
            this.checkUserExist(praiseTopicBean.getUserId(), userIds, userStateIds);
        }
        this.queryUsersAndStats(userIds, userStateIds);
    }

    /**
     * Fetches authors of topics that just arrived; null does nothing.
     */
    private void checkUsersInTopics(List<GroupTopicBean> topics) {
        if (topics == null) {
            return;
        }
        Set<Long> userIds = new HashSet<Long>();
        Set<Long> userStateIds = new HashSet<Long>();
        for (GroupTopicBean topicBean : topics) {
            this.checkUserExist(topicBean.getUserId(), userIds, userStateIds);
        }
        this.queryUsersAndStats(userIds, userStateIds);
    }

    /**
     * Either collection may be null or empty, and each query is sent only when its collection has
     * entries. The collections passed in are modified: 0 is removed before sending.
     */
    private void queryUsersAndStats(Collection<Long> userIds, Collection<Long> statIds) {
        if (userIds != null && userIds.size() > 0) {
            userIds.remove(0L);
            UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                    }
                }
            });
        }
        if (statIds != null && statIds.size() > 0) {
            statIds.remove(0L);
            UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), statIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        refreshOnUiThread();
                    }
                }
            });
        }
    }

    /**
     * Messages of a type not listed below are dropped and never shown. New items are appended
     * after the existing ones, keeping arrival order.
     */
    public void addMessages(Collection<Message> messages) {
        if (messages != null) {
            List<BaseMessageItem> list = new ArrayList<BaseMessageItem>();
            for (Message message : messages) {
                switch (message.getType()) {
                    case 7: {
                        list.add(new SystemMessageItem(message));
                        break;
                    }
                    case 10: {
                        list.add(new PraiseTopicItem(message));
                        break;
                    }
                    case 8: {
                        list.add(new CommentTopicItem(message));
                        break;
                    }
                    case 9: {
                        list.add(new ReplyCommentItem(message));
                        break;
                    }
                    case 11: {
                        list.add(new PraiseThankItem(message));
                        break;
                    }
                    case 4: {
                        list.add(new PraiseFeedMessageItem(message));
                        break;
                    }
                    case 5: {
                        list.add(new ThankPraiseMessageItem(message));
                        break;
                    }
                    case 14: {
                        list.add(new PraiseFeedCommentMessageItem(message));
                        break;
                    }
                    case 3: {
                        list.add(new ReplyFeedCommentMessageItem(message));
                        break;
                    }
                    case 17: {
                        list.add(new CommentFeedMessageItem(message));
                        break;
                    }
                    case 13: {
                        list.add(new PraiseInfoCommentItem(message));
                        break;
                    }
                    case 1: {
                        list.add(new ReplyInfoCommentItem(message));
                        break;
                    }
                    case 12: {
                        list.add(new PraiseProgramCommentItem(message));
                        break;
                    }
                    case 2: {
                        list.add(new ReplyProgramCommentItem(message));
                        break;
                    }
                    case 15: {
                        list.add(new PraiseCommentItem(message));
                        break;
                    }
                    case 16: {
                        list.add(new AtFeedMessageItem(message));
                        break;
                    }
                    case 18: {
                        list.add(new EliteFeedMessageItem(message));
                        break;
                    }
                    case 19: {
                        list.add(new EliteTopicItem(message));
                        break;
                    }
                    case 20: {
                        list.add(new TopicTipsItem(message));
                        break;
                    }
                    case 21: {
                        list.add(new FeedTipsMessageItem(message));
                        break;
                    }
                    default:
                        break;
                }
            }
            this.messages.addAll(list);
        }
        // checkData runs off the main thread over the whole list, not just the new items. Items
        // added earlier whose data is still missing get another chance. It also runs when messages
        // is null, and then it rescans the current list.
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // Any exception in the scan is swallowed, so a bad message cannot end the
                // background task with an error.
                try {
                    checkData(MessageAdapter.this.messages);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getRowCount() {
        return messages.size();
    }

    @Override
    public void refreshOnUiThread() {
        // Network callbacks may arrive on any thread, and notifyDataSetChanged has to run on the
        // main thread. Posting it there lets every callback call this directly.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public long getLastMessageId() {
        // Returns the id of the last item in list order, or 0 when the list is empty, the same 0
        // used elsewhere for "no id".
        return messages.size() > 0 ? messages.get(messages.size() - 1).getMessage().getId() : 0;
    }

    public void removeMessage(Message message) {
        // Scans from the end and stops at the first match, so at most one item with that id is
        // removed. The adapter is not notified, so the caller has to refresh.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMessage().getId() == message.getId()) {
                messages.remove(i);
                return;
            }
        }
    }

    public void setMessages(Collection<Message> messages) {
        // Clearing first means the checkData pass started by addMessages sees only the new items.
        // With null input the list stays empty and checkData returns at once.
        this.messages.clear();
        addMessages(messages);
    }

    public void setShowUnReadBadge(boolean unReadBadgeShown) {
        this.unReadBadgeShown = unReadBadgeShown;
    }

    @Override
    public BaseMessageItem getItem(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        final BaseMessageItem item = getItem(position);
        item.updateItem(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onItemClicked(AppUtil.getIContext(v.getContext()), holder.itemView);
                // Marking the message read and then refreshing all rows is what hides this row's
                // badge after a click.
                MessageManager.getInstance().setMessageRead(item.getMessage().getId());
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Returns false, so the long press is not consumed, when no listener is set or
                    // the listener throws. A thrown exception is only logged.
                    return itemLongClickListener == null ? false : itemLongClickListener.onItemLongClicked(position, item, holder.itemView);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        // The badge shows only when badges are switched on and the message is still unread.
        // Otherwise it is GONE and takes no space.
        holder.badgeView.setVisibility(this.unReadBadgeShown && MessageManager.getInstance().isMessageUnRead(item.getMessage()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent, R.layout.message_item);
    }

    public void removeMessage(BaseMessageItem message) {
        // Removes by equals on the item object without notifying the adapter; the caller has to
        // refresh.
        messages.remove(message);
    }

}
