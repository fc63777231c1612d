/*
 * Shows the user's own structured trainings from MovementManager and refreshes them from the
 * network. Every refresh goes through reloadUi, which rebuilds the adapter, header and title from
 * the manager's current list and the sortMode flag. Tapping a row opens its preview, and a long
 * press offers deletion. Adding requires login and is capped by a configured maximum. Sort mode
 * lets the list be reordered, and leaving it writes the adapter's order back to the manager.
 */
package com.valnovio.talrizo.module.movement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StructedHomeActivity extends BaseActivityPh {
    /**
     * Request codes matched in onActivityResult to tell a login started for adding apart from
     * other returns.
     */
    final int requestLoginAdd = 1001;
    final int requestEditCode = 1002;
    StructAdapter adapter = new StructAdapter();
    /**
     * Drives the adapter's mode, which header buttons show, the nav title and what back does.
     */
    boolean sortMode = false;

    /**
     * Success re-renders from the manager's list, a reject shows an alert to unpublish the
     * training first, and any other outcome shows a network error.
     */
    private void deleteStructed(final long stId) {
        showDefaultLoading();
        MovementManager.getInstance().requestDeleteSt(getContext(), stId, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean bean) {
                dismissLoading();
                if (ResponseBean.isSuccess(bean)) {

                    reloadUiNow();
                } else if (ResponseBean.isReject(bean)) {
                    com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "删除训练", "当前训练已发布到广场，请先“撤销发布”后再进行删除", "是", null);
                } else {
                    showNetworkError(bean);
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.structed_home);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        getPayContext().setFromType(3);
        // Renders whatever the manager already holds before the network queries return.
        reloadUiNow();

        MovementManager.getInstance().queryMyStructuredTraings(this, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StructuredTrainingsResponseBean list) {
                // Only a successful response triggers a re-render, so a failed query leaves the
                // cached list on screen.
                if (ResponseBean.isSuccess(list)) {
                    reloadUiNow();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = (Object) parent.getItemAtPosition(position);
                // Rows whose item isn't a StructuredTrainingBean are ignored.
                if (item instanceof StructuredTrainingBean) {
                    EventLogger.logEvent("click_st_item_st_home");
                    FlowUtil.startStructedPlanPreview(getHostInterface(),
                            FeedManager.getInstance().getStFeed(((StructuredTrainingBean) item).getId()),
                            (StructuredTrainingBean) item);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Object item = (Object) parent.getItemAtPosition(position);
                if (item instanceof StructuredTrainingBean) {
                    // The menu has a single entry, so which == 0 is the delete choice.
                    ViewUtil.showContextMenu(getContext(), new String[]{"删除",}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                deleteStructed(((StructuredTrainingBean) item).getId());
                            }
                        }
                    });
                }
                // Returns true for every long press, consuming it so the tap listener does not
                // also fire.
                return true;
            }
        });

        // Re-renders when the movement list loads successfully.
        MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GetMovementsResponsebean response) {
                if (ResponseBean.isSuccess(response)) {
                    reloadUiNow();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestLoginAdd) {
            // Resumes adding only if login actually succeeded; the result code is not consulted.
            if (ContextManager.getInstance().isLoggedIn()) {
                startAddIfAllowed();
            }
            return;
        } else if (requestCode == requestEditCode) {
            // Edit results need no handling here; onRestart re-renders the list.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startAddIfAllowed() {
        if (!ContextManager.getInstance().isLoggedIn()) {
            // Request code 0 means the login result will not reach the requestLoginAdd branch.
            FlowUtil.startLogin(getHostInterface(), null, 0);
            return;
        }
        List<StructuredTrainingBean> myTrainsCopy = MovementManager.getInstance().getMyTrainsCopy();
        int stMax = SystemConfigManager.getInstance().getStMax();
        // Blocks only when the count exceeds stMax, e.g. with stMax 10, ten trainings still open
        // the add screen and eleven show the toast.
        if (myTrainsCopy.size() > stMax) {
            ViewUtil.showToast(getContext(), "已达到数量上限，无法添加更多训练");
        } else {
            FlowUtil.startStructedAddEdit(this, null, null, 0);
        }
    }

    @BindClick(R.id.addTrain)
    public void onAddTrainClicked(View view) {
        EventLogger.logEvent("click_st_custom_create");
        if (!ContextManager.getInstance().isLoggedIn()) {
            // With requestLoginAdd, onActivityResult continues to startAddIfAllowed after login
            // returns.
            FlowUtil.startLogin(getHostInterface(), null, requestLoginAdd);
            return;
        }
        startAddIfAllowed();
    }

    @Override
    public void onBackPressed() {
        // In sort mode, back commits the order and leaves sort mode instead of closing the screen.
        if (sortMode) {
            onSortFinishClicked(null);
        } else {
            super.onBackPressed();
        }
    }

    public void onMovmentLibClicked(View v) {
        FlowUtil.startMovementHome(getHostInterface());
        EventLogger.logEvent("click_train_more_st_lib");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-renders on return from other screens, so additions or edits made there appear.
        reloadUiNow();
    }

    public void onSortClicked(View v) {
        sortMode = true;
        reloadUiNow();
        EventLogger.logEvent("click_st_custom_sort");
    }

    public void onSortFinishClicked(View v) {
        // Stores the adapter's current item order before sort mode ends, so the reload that
        // follows shows it.
        MovementManager.getInstance().setMyTrains(adapter.getItems());
        sortMode = false;
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        List<StructuredTrainingBean> structuredTrainingBeen = MovementManager.getInstance().getMyTrainsCopy();
        adapter.setSortMode(sortMode);
        adapter.setItems(structuredTrainingBeen);
        adapter.notifyDataSetChanged();

        View headerView = findViewById(R.id.headerView);
        // The header is hidden for an empty list, and the sort button appears only with at least
        // two items and outside sort mode.
        headerView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.sort).setVisibility(adapter.getCount() > 1 && !sortMode ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.sortFinish).setVisibility(sortMode ? View.VISIBLE : View.GONE);

        getNavBar().setTitle(sortMode ? "排序" : "自定义训练");

        // Collects non-null, non-zero parent ids, i.e. the recommended trainings the user's own
        // ones came from.
        Set<Long> parentIds = new HashSet<Long>();
        for (StructuredTrainingBean bean : structuredTrainingBeen) {
            if (bean.getParentId() != null && bean.getParentId() != 0) {
                parentIds.add(bean.getParentId());
            }
        }

        List<StructuredTrainingBean> recTrains = MovementManager.getInstance().getRecommendTrainsCopy();

        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = recTrains.size() - 1; i >= 0; i--) {
            if (parentIds.contains(recTrains.get(i).getId())) {
                recTrains.remove(i);
            }
        }

        // The no-result view shows exactly when the adapter has no rows.
        setNoResultVisibility(adapter.getCount() == 0);
    }


}
