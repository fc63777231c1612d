/*
 * Shows a list of movements that arrives as a JSON string under "KEY_LIST_MOVS" in the Bundle
 * given to init. The list is sorted by id from highest to lowest and shown in an adapter that has
 * its delete control on and its last divider hidden. reloadUi does nothing, so the list is filled
 * only once, in init.
 */
package com.valnovio.talrizo.module.download.movs;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.movement.MovementItemAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@BindLayout(R.layout.downloads_movs)
public class DownloadMovsActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    ListView listView;
    MovementItemAdapter movementAdapter = new MovementItemAdapter();

    @Override
    protected void init(final Bundle state) {
        movementAdapter.setShowDelete(true);
        movementAdapter.setHideLastDivider(true);
        // When no list comes back, the null check skips sorting and setMovements receives null.
        List<MovementBean> movements = JsonUtil.fromJsonStringToList(state.getString("KEY_LIST_MOVS"), MovementBean.class);
        if (movements!=null) {
            Collections.sort(movements, new Comparator<MovementBean>() {
                @Override
                public int compare(MovementBean o1, MovementBean o2) {
                    long id1 = o1.getId();
                    long id2 = o2.getId();
                    // Negating an ascending comparison gives descending order: ids 3, 9, 5 become
                    // 9, 5, 3. Comparing longs with < and == avoids the overflow that subtracting
                    // and casting to int could cause.
                    return -(id1 < id2 ? -1 : (id1 == id2 ? 0 : 1));
                }
            });
        }
        movementAdapter.setMovements(movements, true);
        listView.setAdapter(movementAdapter);
    }

    @Override
    protected void reloadUi(ModelNotifier s) {
    }
}
