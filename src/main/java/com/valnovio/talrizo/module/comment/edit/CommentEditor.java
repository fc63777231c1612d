/*
 * Base for comment drafts: it stores the target and reply ids, then gets the bean from
 * onCreateComment, which stays the editor's comment for its life. Subclasses cache, clear and send
 * it.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CommentBean;

public abstract class CommentEditor extends ModelNotifier {
    protected long targetId;
    protected Long toCommentId;
    private CommentBean comment;
    private String uuid;

    protected CommentEditor(long targetId, Long toCommentId) {
        this.targetId = targetId;
        this.toCommentId = toCommentId;
        // Runs before subclass fields are assigned.
        this.comment = onCreateComment(targetId, toCommentId);
    }

    public CommentBean getComment() {
        return comment;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    abstract void clearCache();

    abstract void saveCache();

    abstract CommentBean onCreateComment(long targetId, Long toCommentId);

    abstract void sendComment(Context context, final ResponseCallback callback);
}
