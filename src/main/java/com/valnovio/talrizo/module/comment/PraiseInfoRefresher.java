/*
 * Posted by PraiseInfoCallback after a successful request, it redraws that callback's praise
 * button from the callback's comment bean.
 */
package com.valnovio.talrizo.module.comment;

class PraiseInfoRefresher implements Runnable {
    final PraiseInfoCallback owner;

    PraiseInfoRefresher(PraiseInfoCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        CommentListAdapter.updatePraiseButton(owner.view, owner.bean);
    }
}
