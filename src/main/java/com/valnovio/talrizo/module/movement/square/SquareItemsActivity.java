/*
 * Shows a fixed list of feeds passed in the launching bundle as a JSON string, with display flags
 * also read from the bundle; nothing is loaded from the network, and reloadUi does nothing.
 */
package com.valnovio.talrizo.module.movement.square;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.List;

@BindLayout(R.layout.structed_square_items)
public class SquareItemsActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    SquareItemAdapter adapter = new SquareItemAdapter();

    @Override
    protected void init(Bundle bundle) {
        // Missing flags default to showing the user, the labels and the play count on line two,
        // but not on line one.
        boolean showUser = bundle.getBoolean("KEY_B_SHOW_USER", true);
        boolean showLabels = bundle.getBoolean("KEY_B_SHOW_LABELS", true);
        boolean showPlayCountLine1 = bundle.getBoolean("KEY_B_SHOW_PLAYCOUNT_LINE1", false);
        boolean showPlayCountLine2 = bundle.getBoolean("KEY_B_SHOW_PLAYCOUNT_LINE2", true);

        adapter.setShowUser(showUser);
        adapter.setShowLabels(showLabels);
        adapter.setShowPlayCountAtLine1(showPlayCountLine1);
        adapter.setShowPlayCountAtLine2(showPlayCountLine2);

        String listString = bundle.getString("KEY_LIST_ST_FEEDS");
        List<FeedBean> list = JsonUtil.fromJsonStringToList(listString, FeedBean.class);
        // The feeds are set before the adapter is attached, so no change notification is needed.
        adapter.setStFeeds(list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }
}
