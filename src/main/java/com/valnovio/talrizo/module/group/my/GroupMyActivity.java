/*
 * Lists the groups the user belongs to, shows an empty-state view when there are none, and opens
 * group detail on tap. createModel gets a Model from the overridable createDataSource, and
 * reloadUi passes that model to bindData, which copies its groups into the adapter. init registers
 * with NotificationCenter for the group-join update, and onDestroy removes the registration. On
 * that notification the model reloads and announces an update, and onRestart redraws through
 * reloadUiNow.
 */
package com.valnovio.talrizo.module.group.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class GroupMyActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    GroupMyAdapter adapter = new GroupMyAdapter(this);

    @Override
    protected void reloadUi(ModelNotifier data) {
        bindData((Model) data);
    }

    /**
     * Replaces the adapter's list with the model's copy, then shows noResult for zero rows and
     * hides it otherwise.
     */
    protected void bindData(Model data) {
        adapter.groups = data.getMyGroupCopy();
        adapter.notifyDataSetChanged();
        findViewById(R.id.noResult).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNotification(final String name, final Object obj) {
        // Only this one name is registered in init, so other names are ignored.
        if (name.equals("NOTIFICATION_GROUP_JOIN_UPDATE")) {
            // Model and UI work is moved to the UI thread; reload runs first so the update that
            // follows carries the reloaded groups.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Model) model).reload();
                    ((Model) model).notifyModelUpdate();
                }
            });

        }

    }

    @Override
    protected ModelNotifier createModel(Bundle extras) {
        return createDataSource(extras);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // This registration is paired with removeListener in onDestroy so the center drops the
        // activity once it is destroyed.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_JOIN_UPDATE");

        setContentView(R.layout.group_my);

        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof GroupBean) {
                    FlowUtil.startGroupDetail(getBaseActivity(), ((GroupBean) obj).getId());
                }
            }
        });

        // Draws once from the model after the list and its adapter are wired up.
        reloadUiNow();
    }

    /**
     * Protected hook so a subclass can supply its own Model.
     */
    protected Model createDataSource(Bundle bundle) {
        return new Model();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadUiNow();
    }
}
