/*
 * Shows the structured training plans for one user, fetched from MovementManager by user id, in a
 * list. Tapping a row opens a preview of that plan through FlowUtil.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.struct_users)
public class StructedUsersStActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    ListView listView;

    StructAdapter adapter = new StructAdapter();

    @Override
    protected void init(Bundle extraData) {
        // Expects a long under "KEY_L_USER_ID" in extraData; a missing key yields 0. Items are set
        // before the adapter is attached to the list.
        adapter.setItems(MovementManager.getInstance().getStTrains(extraData.getLong("KEY_L_USER_ID")));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Only rows holding a StructuredTrainingBean start a preview; other row objects
                // are ignored.
                if (item instanceof StructuredTrainingBean) {
                    FlowUtil.startStructedPlanPreview(getHostInterface(), (StructuredTrainingBean)item);
                }
            }
        });
    }

    /**
     * Left empty, so the list is filled once in init and not refreshed by later notifications.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

}
