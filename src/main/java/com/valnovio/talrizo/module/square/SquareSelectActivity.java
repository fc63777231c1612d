/*
 * Lets the user choose one of their cached top-level structured trainings to share. init attaches
 * the adapter and loads the cache; if that leaves the list empty it queries the server and reloads
 * on success. Tapping a training opens the fill-info screen with no earlier feed under request
 * code 1001, and an OK from it is passed on to this screen's caller before this screen closes.
 */
package com.valnovio.talrizo.module.square;

import android.app.Activity;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.structed.StructedTrainingBean;
import com.talrizo.core.bean.structed.response.StructedTrainingsResponseBean;
import com.talrizo.core.business.training.TrainingManager;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.ActivityLauncher;
import com.valnovio.talrizo.module.movement.StructListAdapter;

import java.util.List;

@BindLayout(R.layout.square_select)
public class SquareSelectActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    ListView listView;

    StructListAdapter adapter = new StructListAdapter();

    final int requestCode = 1001;

    @Override
    protected void onLoadData(ModelNotifier state) {
        List<StructedTrainingBean> stucteds =  TrainingManager.getInstance().getCachedStructedTrainings();
        try {
            // keep only top-level trainings
            for (int i = stucteds.size() - 1; i >=0; i -- ){
                // Walking backward means each removal only shifts items that were already checked.
                StructedTrainingBean st = stucteds.get(i);
                // A parent id of null or 0 marks a top-level training; any other value is removed.
                if (st.getParentId() != null && st.getParentId() != 0){
                    stucteds.remove(i);
                }
            }
        } catch (Exception e) {
        }

        adapter.setItems(stucteds);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle data) {
        listView.setAdapter(adapter);

        loadData();

        // Only an empty list triggers the network query; otherwise the cached trainings stay as
        // shown.
        if (adapter.getCount() == 0) {
            TrainingManager.getInstance().queryStructedTrainings(this, new ActionTask.ResultCallback<StructedTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest resultCode, ActionResponse message, StructedTrainingsResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)){
                        loadData();
                    }
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only StructedTrainingBean rows open the next screen; other row types are
                // ignored.
                Object e = parent.getItemAtPosition(position);
                if (e instanceof StructedTrainingBean) {
                    ActivityLauncher.startSquareFillInfo(getActivity(), null, (StructedTrainingBean) e, requestCode);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
