/*
 * Posted by PraiseTopicCallback after a successful request, it redraws that callback's praise
 * button from the callback's comment bean.
 */
package com.valnovio.talrizo.module.comment;

class PraiseTopicRefresher implements Runnable {
    final PraiseTopicCallback owner;

    PraiseTopicRefresher(PraiseTopicCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        CommentListAdapter.updatePraiseButton(owner.view, owner.bean);
    }
}
