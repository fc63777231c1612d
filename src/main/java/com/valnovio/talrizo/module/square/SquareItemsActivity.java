package com.valnovio.talrizo.module.square;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.StFeedBean;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

@BindLayout(R.layout.structed_square_items)
public class SquareItemsActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    ListView listView;

    FeedListAdapter adapter = new FeedListAdapter();

    @Override
    protected void onLoadData(ModelNotifier state) {

    }

    @Override
    protected void init(Bundle data) {

        adapter.setShowUser(data.getBoolean("KEY_B_SHOW_USER", true));
        adapter.setShowLabels(data.getBoolean("KEY_B_SHOW_LABELS", true));
        adapter.setShowPlayCountLine1(data.getBoolean("KEY_B_SHOW_PLAYCOUNT_LINE1", false));
        adapter.setShowPlayCountLine2(data.getBoolean("KEY_B_SHOW_PLAYCOUNT_LINE2", true));

        // Items are set before the adapter is attached to the list.
        adapter.setItems(JsonUtil.fromJsonToList(data.getString("KEY_LIST_ST_FEEDS"), StFeedBean.class));

        listView.setAdapter(adapter);
    }
}
