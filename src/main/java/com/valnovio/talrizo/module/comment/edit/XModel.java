/*
 * Base for posting one comment against a single source item: it holds the item id and leaves the
 * actual request to a subclass.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;

abstract class XModel extends Model {
    protected long srcId;
    protected XModel(long srcId) {
        this.srcId = srcId;
    }

    abstract void sendComment(Context context, CommentBean comment, ICallback2 callback2);
}
