/*
 * Keeps comments in four in-memory maps, one each for info, topic, feed and program comments,
 * behind one shared instance. Each cache call stores a comment only when it has an image or
 * non-blank text, and otherwise removes the entry. A get therefore returns null both for keys
 * never cached and for keys whose comment was emptied. Each key joins the owner id and the comment
 * id with an underscore.
 */
package com.valnovio.talrizo.business;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class CommentCache {

    private static final CommentCache instance = new CommentCache();

    public static CommentCache getInstance() {
        return instance;
    }

    /**
     * Map keys are "ownerId_commentId". A null commentId becomes the text "null", so feedId 12
     * with no comment id maps to "12_null".
     */
    Map<String, CommentBean> infoComments = new HashMap<String, CommentBean>();
    Map<String, CommentBean> topicComments = new HashMap<String, CommentBean>();
    Map<String, CommentBean> feedComments = new HashMap<String, CommentBean>();
    Map<String, CommentBean> programComments = new HashMap<String, CommentBean>();

    /**
     * Worth caching if AppUtil.getImageDefault returns non-null for the image, or the text is
     * non-blank. A comment of "  " with no image fails both tests.
     */
    private boolean isCacheAvailable(CommentBean comment){
        return comment!=null && (AppUtil.getImageDefault(comment.getImage()) != null || comment.getComment() != null && comment.getComment().trim().length() > 0);
    }

    /**
     * Empties all four maps; the shared instance itself stays in place.
     */
    public void clearAll() {
        try {
            this.infoComments.clear();
            this.topicComments.clear();
            this.feedComments.clear();
            programComments.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Passing null or an empty comment clears the entry for this key, so callers can use this to
     * drop a cached comment.
     */
    public void cacheFeedComment(long feedId, Long commentId, CommentBean comment) {
        String key = feedId + "_" + commentId;
        if(comment != null && isCacheAvailable(comment)) {
            this.feedComments.put(key, comment);
        }else{
            this.feedComments.remove(key);
        }
    }

    public void cacheInfoComment(int infoId, Long commentId, CommentBean comment) {
        String key = infoId + "_" + commentId;
        if(comment != null && isCacheAvailable(comment)){
            this.infoComments.put(key, comment);
        } else {
            this.infoComments.remove(key);
        }
    }

    public void cacheProgramComment(int programId, Long commentId, CommentBean comment){
        String key = programId + "_" + commentId;
        if(comment != null && isCacheAvailable(comment)){
            this.programComments.put(key, comment);
        }else{
            this.programComments.remove(key);
        }
    }

    public void cacheTopicComment(long topicId, Long commentId, CommentBean comment) {
        String key = topicId + "_" + commentId;
        if(comment != null && isCacheAvailable(comment)){
            this.topicComments.put(key, comment);
        }else{
            this.topicComments.remove(key);
        }
    }

    /**
     * Returns null when nothing is stored under the key; it uses the same key as cacheFeedComment.
     */
    public CommentBean getFeedCommentCache(long feedId, Long commentId) {
        String key = feedId + "_" + commentId;
        return this.feedComments.get(key);
    }

    public CommentBean getInfoCommentCache(int infoId, Long commentId) {
        String key = infoId + "_" + commentId;
        return this.infoComments.get(key);
    }

    public CommentBean getProgramCommentCache(int programId, Long commentId) {
        String key = programId + "_" + commentId;
        return this.programComments.get(key);
    }

    public CommentBean getTopicCommentCache(long topicId, Long commentId) {
        String key = topicId + "_" + commentId;
        return this.topicComments.get(key);
    }
}
