/*
 * Hosts the comment message list by inflating the message_comment layout and placing a
 * MessageCommentFragment in its content container; reloadUi is empty, so the fragment handles its
 * own refreshes.
 */
package com.valnovio.talrizo.module.message.comment;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class MessageCommentActivity extends BaseActivityPh {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_comment);
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.content, new MessageCommentFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

}
