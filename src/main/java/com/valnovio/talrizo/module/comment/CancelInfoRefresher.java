/*
 * Posted by CancelInfoCallback after a successful request, it redraws that callback's praise
 * button from the callback's comment bean.
 */
package com.valnovio.talrizo.module.comment;

class CancelInfoRefresher implements Runnable {
    final CancelInfoCallback owner;

    CancelInfoRefresher(CancelInfoCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        CommentListAdapter.updatePraiseButton(owner.view, owner.bean);
    }
}
