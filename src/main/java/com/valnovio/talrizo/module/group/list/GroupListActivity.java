/*
 * Shows every cached group in a list and opens a group's detail screen when a row is tapped. init
 * fills the adapter from a copy of GroupManager's cache first. Only when that copy gives no rows
 * does it ask GroupManager to query all groups. On a successful reply it reads the cache copy
 * again rather than the response body, and a null or failed reply goes to
 * ViewUtil.showNetworkError.
 */
package com.valnovio.talrizo.module.group.list;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class GroupListActivity extends BaseActivityPh {

    /**
     * Built during field initialization, so the adapter exists before init attaches it to the list
     * and fills it.
     */
    GroupListAdapter adapter = new GroupListAdapter(this);

    @Override
    protected void reloadUi(ModelNotifier data) {

    }

    @Override
    protected ModelNotifier createModel(Bundle extras) {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_list);

        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(adapter);

        // The adapter holds a copy, so later cache changes appear only when groups is replaced and
        // the adapter is notified again.
        adapter.groups = GroupManager.getInstance().getAllCachedGroupCopy();
        adapter.notifyDataSetChanged();

        // Example: with an empty cache getCount returns 0 and a network query starts; with one or
        // more cached groups this method makes no query.
        if (adapter.getCount() == 0 ) {
            GroupManager.getInstance().queryAllGroups(this, new ActionTask.ResultCallback<GroupsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupsResponseBean resp) {
                    if ( resp != null && resp.isSuccess() ) {
                        // The adapter's list is swapped and notified inside runOnUiThread because
                        // list adapters must be updated on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.groups = GroupManager.getInstance().getAllCachedGroupCopy();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(getContext(), resp);
                    }
                }
            });
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's adapter, and the instanceof check lets only
                // GroupBean rows navigate to detail.
                Object obj = parent.getItemAtPosition(position);
                if ( obj instanceof GroupBean) {
                    FlowUtil.startGroupDetail(getBaseActivity(), ((GroupBean)obj ).getId());
                }
            }
        });
    }

}
