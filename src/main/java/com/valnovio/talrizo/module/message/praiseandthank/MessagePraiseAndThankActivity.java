/*
 * Shows the praise-and-thanks message list by inflating a layout and placing a new
 * PraiseAndThankMessagesFragment in its content container. reloadUi does nothing here, so the
 * fragment does all refreshing.
 */
package com.valnovio.talrizo.module.message.praiseandthank;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class MessagePraiseAndThankActivity extends BaseActivityPh {

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_praise_and_thansk);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new PraiseAndThankMessagesFragment()).commitAllowingStateLoss();
    }
}
