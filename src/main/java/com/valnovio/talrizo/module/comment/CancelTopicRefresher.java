/*
 * Posted by CancelTopicCallback after a successful request, it redraws that callback's praise
 * button from the callback's comment bean.
 */
package com.valnovio.talrizo.module.comment;

class CancelTopicRefresher implements Runnable {
    final CancelTopicCallback owner;

    CancelTopicRefresher(CancelTopicCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        CommentListAdapter.updatePraiseButton(owner.view, owner.bean);
    }
}
