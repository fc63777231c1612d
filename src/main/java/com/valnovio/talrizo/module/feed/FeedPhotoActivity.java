/*
 * Shows one feed's photo. init reads the feed id and closes the screen if it is absent; otherwise
 * it places a FeedPhotoFragment for that id in the content area and attaches a menu button that
 * offers to save the photo. Leaving the screen adds a fade transition.
 */
package com.valnovio.talrizo.module.feed;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.feed.list.FeedPhotoFragment;

public class FeedPhotoActivity extends BaseActivityPh {
    @Override
    protected void init(Bundle savedInstanceState) {
        long id = savedInstanceState.getLong("KEY_L_FEED_ID", -1);
        // -1 is the default given to getLong, so a missing key ends the activity before any layout
        // is set.
        if (id == -1) {
            finish();
            return;
        }
        setContentView(R.layout.feed_photo);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // accepting that it may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, FeedPhotoFragment.build(id)).commitAllowingStateLoss();
        findViewById(R.id.menu).setOnClickListener(new PhotoMenuClickListener(this, id));
    }

    @Override
    protected void reloadUi(ModelNotifier tracker) {

    }

    @Override
    public void finish() {
        super.finish();
        // The exit fade is applied after super.finish, to the activity that is closing.
        exitFadeTransition();
    }
}
