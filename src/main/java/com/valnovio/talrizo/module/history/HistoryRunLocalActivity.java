/*
 * Shows runs stored on the device and keeps the list in step with notifications from the location
 * layer. init registers for three notification keys, binds the adapter and asks
 * LocationBusinessManager to fill the shared histories list. The load notification redraws the
 * list, and the done notification hides the spinner. A removal notification only records a file
 * path, and the matching run is dropped on the next onResume. Tapping a run builds a confirmation
 * prompt that names its formatted distance and run mode.
 */
package com.valnovio.talrizo.module.history;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.history.run.HistoryRunAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryRunLocalActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    @BindView(R.id.listView)
    RecyclerView listView;
    HistoryRunAdapter adapter = new HistoryRunAdapter();

    /**
     * Filled in place by loadAllRunDataInLocal and handed to the adapter by reference, so the
     * loader, the adapter and removePendingRun all work on this one list object.
     */
    List<UserTrainingHistoryBean> histories = new ArrayList<UserTrainingHistoryBean>();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history_run_local);

        // Listeners are registered before the load below is started, so an early load notification
        // is not missed.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOAD_LOCAL_RUN_DATA");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOAD_LOCAL_RUN_DATA_DONE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_REMOVE_LOCAL_RUN_DATA");

        adapter.setShowFullDate(true);
        listView.setAdapter(adapter);

        // Only history beans react; the prompt text joins the distance formatted by FormatUtil
        // with the mode description RouteBean gives for the run's mode.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, final Object item, View view) {
                if (item instanceof UserTrainingHistoryBean) {
                    UserTrainingHistoryBean b = (UserTrainingHistoryBean) item;
                    String modelDesc = RouteBean.getModelDesc(b.getRunMode());
                    String totalDistanceStr = FormatUtil.formatDistance(b.getDistance().intValue());
                    String message = "是否确定删除" + totalDistanceStr + modelDesc + "?";

                    BaseActivity activity = HistoryRunLocalActivity.this;
                    activity.getActivity();
                    com.valnovio.talrizo.util.ViewUtil.showAlert(activity, message, "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
        });
        // The spinner stays up until the done notification arrives.
        showLoading();
        LocationBusinessManager.getInstance().loadAllRunDataInLocal(histories);
    }

    @Override
    protected void reloadUi(ModelNotifier event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from the singleton center stops it from calling back into a destroyed
        // activity.
        NotificationCenter.getInstance().removeListener(this);
    }

    /**
     * Holds at most one path. A second removal notice before the next resume overwrites the first,
     * so only the latest is applied.
     */
    String pendingRemoveFile = null;

    @Override
    public void onNotification(String key, Object value) {
        if ("NOTIFICATION_LOAD_LOCAL_RUN_DATA".equals(key)) {
            // The adapter receives the same list object the loader is filling, with page index 0,
            // so each load notification redraws whatever has arrived so far.
            adapter.setData(histories, 0);
            adapter.notifyDataSetChanged();
        } else if ("NOTIFICATION_LOAD_LOCAL_RUN_DATA_DONE".equals(key)) {
            hideLoading();
        } else if ("NOTIFICATION_REMOVE_LOCAL_RUN_DATA".equals(key)) {
            if (value instanceof String) {
                // Non-string values are ignored and leave any earlier path in place.
                pendingRemoveFile = (String) value;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The removal is applied here rather than in onNotification, so list changes wait until
        // the screen is visible again.
        removePendingRun();
    }

    // Drops the run whose local data file was reported as removed while this screen was hidden.
    private void removePendingRun() {
        if (!TextUtils.isEmpty(pendingRemoveFile)) {
            UserTrainingHistoryBean pendingRemoveHistory = null;
            // A linear scan finds the first run whose local data file equals the path. Each run
            // needs a non-null file path for this comparison.
            for (UserTrainingHistoryBean h : histories) {
                if (h.getLocalDataFile().equals(pendingRemoveFile)) {
                    pendingRemoveHistory = h;
                    break;
                }
            }
            if (pendingRemoveHistory != null) {
                histories.remove(pendingRemoveHistory);
                adapter.setData(histories, 0);
                adapter.notifyDataSetChanged();
            }
            // Cleared even when no run matched, so a path that is not in the list is not retried
            // on later resumes.
            pendingRemoveFile = null;
        }
        // Runs on every resume, so it checks whatever the list holds at that moment, including
        // before loading has finished.
        if (histories.size() <= 0) {
            getContext();
            ViewUtil.showToast(this, "没有跑步记录");
        }
    }
}
