/*
 * Models one user message whose type code places it in one of four boxes and whose content is a
 * JSON string read on demand into a type-specific content object. The static type tables and the
 * in helper decide which box a message belongs to, and isBoon combines the type check with a parse
 * of the content. Every content accessor goes through the private content method, which parses the
 * string again on each call, so callers that hold the result should reuse it.
 */
package com.talrizo.core.bean.message;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.message.content.MessageAtFeed;
import com.talrizo.core.bean.message.content.MessageCommentFeed;
import com.talrizo.core.bean.message.content.MessageCommentGroupTopic;
import com.talrizo.core.bean.message.content.MessageContent;
import com.talrizo.core.bean.message.content.MessageEliteFeed;
import com.talrizo.core.bean.message.content.MessageEliteTopic;
import com.talrizo.core.bean.message.content.MessageFeedTips;
import com.talrizo.core.bean.message.content.MessageFollow;
import com.talrizo.core.bean.message.content.MessagePraiseFeed;
import com.talrizo.core.bean.message.content.MessagePraiseFeedComment;
import com.talrizo.core.bean.message.content.MessagePraiseInfoComment;
import com.talrizo.core.bean.message.content.MessagePraiseProgramComment;
import com.talrizo.core.bean.message.content.MessagePraiseTopic;
import com.talrizo.core.bean.message.content.MessagePraiseTopicComment;
import com.talrizo.core.bean.message.content.MessageReplyFeedComment;
import com.talrizo.core.bean.message.content.MessageReplyGroupTopicComment;
import com.talrizo.core.bean.message.content.MessageReplyInfoComment;
import com.talrizo.core.bean.message.content.MessageReplyProgramComment;
import com.talrizo.core.bean.message.content.MessageSystem;
import com.talrizo.core.bean.message.content.MessageThankPraiseFeed;
import com.talrizo.core.bean.message.content.MessageThankPraiseTopic;
import com.talrizo.core.bean.message.content.MessageTopicTips;
import com.talrizo.core.util.JsonUtil;
import org.codehaus.jackson.annotate.JsonIgnore;

public class Message extends BaseBean {

    private long id;
    private boolean read;
    private String title;
    private long userId;
    private int type;
    private long createTime;
    /**
     * A flag kept as an int; isDeleted treats only the value 1 as deleted.
     */
    private int deleted;
    /**
     * JSON text whose shape depends on type; read it through the accessors below instead of
     * parsing it by hand.
     */
    private String content;

    public Message() {
    }

    /** Type codes by message box. */
    private static final int[] TYPES_AT = {16};
    /**
     * Codes 1 to 21 each sit in exactly one of the four tables, so a type in that range matches
     * exactly one isTypeX method, while type 0 or 22 and above matches none.
     */
    private static final int[] TYPES_COMMENT = {1, 2, 3, 8, 9, 17};
    private static final int[] TYPES_PRAISE_AND_THANK = {4, 5, 10, 11, 12, 13, 14, 15};
    private static final int[] TYPES_SYSTEM = {6, 7, 18, 19, 20, 21};

    /**
     * Each of these getters returns a clone, so a caller that changes the returned array cannot
     * alter the shared static table.
     */
    public static int[] getTypeAt() {
        return TYPES_AT.clone();
    }

    public static int[] getTypeComment() {
        return TYPES_COMMENT.clone();
    }

    public static int[] getTypePraiseAndThank() {
        return TYPES_PRAISE_AND_THANK.clone();
    }

    public static int[] getTypeSystem() {
        return TYPES_SYSTEM.clone();
    }

    /**
     * A linear scan; a null message matches no table and gives false.
     */
    private static boolean in(Message m, int[] types) {
        if (m != null) {
            for (int t : types) if (m.getType() == t) return true;
        }
        return false;
    }

    public static boolean isTypeAt(Message m) {
        return in(m, TYPES_AT);
    }

    public static boolean isTypeComment(Message m) {
        return in(m, TYPES_COMMENT);
    }

    public static boolean isTypePraiseAndThank(Message m) {
        return in(m, TYPES_PRAISE_AND_THANK);
    }

    public static boolean isTypeSystem(Message m) {
        return in(m, TYPES_SYSTEM);
    }

    /**
     * A null message counts as deleted; otherwise only the value 1 does, so 0 and 2 both read as
     * not deleted.
     */
    public static boolean isDeleted(Message m) {
        return m == null || m.getDeleted() == 1;
    }

    /** A system message (type 7) that hands out a benefit. */
    public static boolean isBoon(Message m) {
        // Type 7 is checked first, so content is parsed only for messages that could qualify.
        if (m == null || m.getType() != 7) return false;
        // Parses content afresh; if the parse yields null, the message is not a boon, and only a
        // boon value of 1 counts, so 0 or 2 give false.
        MessageSystem s = m.messageSystem();
        return s != null && s.getBoon() == 1;
    }

    /** content read as the given kind; null when it does not parse. */
    private <T> T content(Class<T> cls) {
        // Every typed accessor below goes through here with its own class; nothing is cached, so
        // each call reads content again.
        return JsonUtil.fromJsonString(content, cls);
    }

    /**
     * Jackson skips this getter when it writes the bean, so the parsed view is not serialized
     * beside the raw content string; the messageX methods lack a get prefix, so Jackson does not
     * treat them as properties.
     */
    @JsonIgnore
    public MessageContent getMessageContent() {
        return content(MessageContent.class);
    }

    /**
     * None of these accessors checks getType, so the caller must pick the one that fits the
     * message's type.
     */
    public MessageSystem messageSystem() {
        return content(MessageSystem.class);
    }

    public MessageFollow messageFollow() {
        return content(MessageFollow.class);
    }

    public MessageAtFeed messageAtFeed() {
        return content(MessageAtFeed.class);
    }

    public MessageCommentFeed messageCommentFeed() {
        return content(MessageCommentFeed.class);
    }

    public MessageCommentGroupTopic messageCommentGroupTopic() {
        return content(MessageCommentGroupTopic.class);
    }

    public MessageEliteFeed messageEliteFeed() {
        return content(MessageEliteFeed.class);
    }

    public MessageEliteTopic messageEliteTopic() {
        return content(MessageEliteTopic.class);
    }

    public MessageFeedTips messageFeedTips() {
        return content(MessageFeedTips.class);
    }

    public MessageTopicTips messageTopicTips() {
        return content(MessageTopicTips.class);
    }

    public MessagePraiseFeed messagePraiseFeed() {
        return content(MessagePraiseFeed.class);
    }

    public MessagePraiseFeedComment messagePraiseFeedComment() {
        return content(MessagePraiseFeedComment.class);
    }

    public MessagePraiseInfoComment messagePraiseInfoComment() {
        return content(MessagePraiseInfoComment.class);
    }

    public MessagePraiseProgramComment messagePraiseProgramComment() {
        return content(MessagePraiseProgramComment.class);
    }

    public MessagePraiseTopic messagePraiseTopic() {
        return content(MessagePraiseTopic.class);
    }

    public MessagePraiseTopicComment messagePraiseTopicComment() {
        return content(MessagePraiseTopicComment.class);
    }

    public MessageReplyFeedComment messageReplyFeedComment() {
        return content(MessageReplyFeedComment.class);
    }

    public MessageReplyGroupTopicComment messageReplyGroupTopicComment() {
        return content(MessageReplyGroupTopicComment.class);
    }

    public MessageReplyInfoComment messageReplyInfoComment() {
        return content(MessageReplyInfoComment.class);
    }

    public MessageReplyProgramComment messageReplyProgramComment() {
        return content(MessageReplyProgramComment.class);
    }

    public MessageThankPraiseFeed messageThankPraiseFeed() {
        return content(MessageThankPraiseFeed.class);
    }

    public MessageThankPraiseTopic messageThankPraiseTopic() {
        return content(MessageThankPraiseTopic.class);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
