/*
 * Hosts a MessageAtFragment as the screen content, put into R.id.content with
 * commitAllowingStateLoss; reloadUi does nothing at this level.
 */
package com.valnovio.talrizo.module.message.at;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class MessageAtActivity extends BaseActivityPh {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_at);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new MessageAtFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void reloadUi(ModelNotifier event) {

    }

}
