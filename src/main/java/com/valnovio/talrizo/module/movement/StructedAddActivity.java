/*
 * Shows the list of recommended structured trainings, lets the user open a preview of one, and
 * starts the add/edit flow for a new training. The list is filled from the manager's recommended
 * trainings; if it is empty at startup, the default trainings are queried and the list reloads on
 * success. reloadUi also switches the list background and the recommendation header according to
 * whether any items exist.
 */
package com.valnovio.talrizo.module.movement;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class StructedAddActivity extends BaseActivityPh {


    /**
     * Request code passed when starting the add/edit flow, so that launch can be told apart.
     */
    final int requestCode = 1001;

    StructAdapter adapter = new StructAdapter();


    @Override
    protected void init(Bundle savedInstanceState) {

        this.setContentView(R.layout.structed_add);

        final ListView listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(adapter);
        // Loads whatever the manager already holds before deciding whether a network query is
        // needed.
        this.reloadUiNow();


        // Queries defaults only when nothing is cached; on failure the list stays empty.
        if(adapter.getCount()==0) {
            MovementManager.getInstance().queryDefaultStructuredTrainings(StructedAddActivity.this, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StructuredTrainingsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        reloadUiNow();
                    }
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fetches the item from the parent view rather than the adapter, and opens a
                // preview only for training beans.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof StructuredTrainingBean) {
                    FlowUtil.startStructedPlanPreview(getHostInterface(), (StructuredTrainingBean) item);
                }
            }
        });
    }


    public void onAddTrainClicked(View v){
        // Opens the add/edit flow with no existing training, for creating a new one.
        FlowUtil.startStructedAddEdit(this, null, null, requestCode);
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {
        // Replaces the adapter's contents with a copy of the recommended trainings, then
        // refreshes, since setItems doesn't notify.
        adapter.setItems(MovementManager.getInstance().getRecommendTrainsCopy());
        adapter.notifyDataSetChanged();
        ((ListView)findViewById(R.id.listView)).setBackgroundColor(adapter.getCount() > 0 ? Color.WHITE : Color.TRANSPARENT);
        // The header is looked up inside headerView and is shown only when there are items.
        findViewById(R.id.headerView).findViewById(R.id.recommendHeader).setVisibility(adapter.getCount()>0 ? View.VISIBLE : View.GONE);
    }


}
