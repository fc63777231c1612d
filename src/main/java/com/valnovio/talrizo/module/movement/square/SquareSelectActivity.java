/*
 * Lists the user's own structured trainings, leaving out any with a parent id, and lets the user
 * pick one to fill in square details. The list comes from MovementManager. Only when it is empty
 * at start does the screen query the server, reloading on success. A RESULT_OK from the fill-in
 * screen is passed back to this screen's caller, and the screen closes.
 */
package com.valnovio.talrizo.module.movement.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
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
import com.valnovio.talrizo.module.movement.StructAdapter;

import java.util.List;

@BindLayout(R.layout.square_select)
public class SquareSelectActivity extends BaseActivityPh {

    StructAdapter structAdapter = new StructAdapter();

    @BindView(R.id.listView)
    ListView listView;

    final int requestCode = 1001;

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        List<StructuredTrainingBean> stList = MovementManager.getInstance().getMyTrainsCopy();
        try {
            // Walks backwards so that each removal shifts only indices already visited. For
            // example, removing index 3 of 5 leaves indices 0 to 2, still unchecked, in place.
            for (int i = stList.size() - 1; i >= 0; i--) {
                StructuredTrainingBean bean = stList.get(i);
                // Keeps top-level trainings only. A null or 0 parent id passes; any other value is
                // removed.
                if (bean.getParentId() != null && bean.getParentId() != 0) {
                    stList.remove(i);
                }
            }
        } catch (Exception e) {
        }

        structAdapter.setItems(stList);
        structAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        this.listView.setAdapter(structAdapter);
        reloadUiNow();
        // An empty adapter after the first reload is the cue to query the server; a non-empty one
        // skips the request.
        if (structAdapter.getCount() == 0) {
            MovementManager.getInstance().queryMyStructuredTraings(this, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        reloadUiNow();
                    }
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                final Object obj = parent.getItemAtPosition(position);
                // Guards the cast, and any other row object is ignored.
                if (obj instanceof StructuredTrainingBean) {
                    FlowUtil.startSquareFillInfo(getHostInterface(), null, (StructuredTrainingBean) obj, requestCode);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // Other result codes for this request keep the screen open on the list.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
