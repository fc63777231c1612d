/*
 * Sets the layout and, when the content container already holds a FeedLastestFragment, passes it
 * the hint feeds parsed from the JSON list stored under KEY_LIST_FEED_HINT in savedInstanceState.
 * reloadUi does nothing.
 */
package com.valnovio.talrizo.module.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class FeedLastestActivity extends BaseActivityPh {


    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.feed_lastest);

        // Looked up after setContentView, so the fragment comes from the layout or from restored
        // state.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof FeedLastestFragment) {
            ((FeedLastestFragment)fragment).setFeedsHints(JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_LIST_FEED_HINT"), FeedBean.class));
        }
    }


    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

}
