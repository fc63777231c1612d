/*
 * Lists the locally stored timers and offers a menu to create a timer, back the list up or restore
 * it. Backup and restore need a login: the chosen action is kept in pendingRequest, and
 * onActivityResult resumes it when the login screen returns with request code 1001. The adapter
 * keeps its own copy of TimerManager's list and is refreshed from it on init, on resume, after a
 * restore and after a deletion. A long press deletes a timer after confirmation, and pushes a
 * silent backup when the always-save setting equals 1.
 */
package com.valnovio.talrizo.module.timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TimerResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_timer_list)
public class TimerListFragment extends BaseFragmentPh {

    @BindView(R.id.navbar)
    NavBar navBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Never assigned in this file; init uses it directly, while onResume checks it for null first.
     */
    @BindObj
    TimerAdapter adapter;

    /**
     * 1 means backup and 2 means restore. It is set before the login check and read in
     * onActivityResult. The default 0 matches neither case, so nothing is resumed.
     */
    private int pendingRequest ;

    @Override
    protected void init(Bundle savedInstanceState) {
        recyclerView.setAdapter(adapter);
        // Shows the local timers at once, before any network result arrives.
        adapter.update(TimerManager.getInstance().getTimers());
        navBar.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightTitleButtonClicked(v);
            }
        });
        // When always-save equals 1, the server copy is fetched without a loading indicator. The
        // list is redrawn whatever the result, and the redraw is posted through MainThreadUtil so
        // the adapter is only touched on the UI thread.
        if (TimerManager.getInstance().getAlwaysSaveTimer().intValue() == 1) {
            TimerManager.getInstance().requestRecoverTimers(getContext(), new ActionTask.ResultCallback<TimerResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, TimerResponseBean timerResponseBean) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.update(TimerManager.getInstance().getTimers());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Restores with a loading indicator. On success it redraws from TimerManager and shows a
     * toast; otherwise it hands the possibly null body to showNetworkError.
     */
    private void recoverTimers () {
        showActivityLoading();
        TimerManager.getInstance().requestRecoverTimers(getContext(), new ActionTask.ResultCallback<TimerResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TimerResponseBean responseBean) {
                dismissActivityLoading();
                // Success needs all three: the transport succeeded, a body exists, and the body
                // reports success.
                if (response.isSuccess() && responseBean!=null && responseBean.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.update(TimerManager.getInstance().getTimers());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    ViewUtil.showToastCustom(getActivity(), "恢复成功");
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    /**
     * Same request flow as recoverTimers, but success only shows a toast because the local list
     * does not change.
     */
    private void backupTimers () {
        showActivityLoading();
        TimerManager.getInstance().requestBackupTimers(getContext(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                dismissActivityLoading();
                if (response.isSuccess() && responseBean!=null && responseBean.isSuccess()) {
                    ViewUtil.showToastCustom(getActivity(), "备份成功");
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the login request code used by the backup and restore menu items. Only RESULT_OK
        // resumes the remembered action; any other result drops it. Both paths return without
        // calling super.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // pendingRequest keeps its value after this; the next menu choice overwrites it.
                switch (pendingRequest) {
                    case 1:
                        backupTimers();
                        break;
                    case 2:
                        recoverTimers();
                        break;
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the manager's list each time the fragment resumes, so changes made while it was
        // hidden appear.
        if (adapter != null)
            adapter.update(TimerManager.getInstance().getTimers());
    }

    public void onRightTitleButtonClicked(View view) {
        // The which index follows the array order: 0 creates, 1 backs up, 2 restores, matching the
        // logged event names.
        com.talrizo.core.util.ViewUtil.showContextMenu(getActivity(), new String[] {"新建", "备份", "恢复"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        EventLogger.logEvent("click_timer_new");
                        FlowUtil.startCreateTimer(TimerListFragment.this);
                        break;
                    case 1:
                        EventLogger.logEvent("click_timer_backup");
                        // Recorded before the login check so that onActivityResult knows what to
                        // run if a login screen is opened.
                        pendingRequest = 1;
                        if (ContextManager.getInstance().isLoggedIn()) {
                            backupTimers();
                        } else {
                            FlowUtil.startLogin(asHost(), null, 1001);
                        }
                        break;
                    case 2:
                        EventLogger.logEvent("click_timer_recovery");
                        pendingRequest = 2;
                        if (ContextManager.getInstance().isLoggedIn()) {
                            recoverTimers();
                        } else {
                            FlowUtil.startLogin(asHost(), null, 1001);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Rows come from a private list that is filled by copying. The row count is its size, and each
     * item id is the row position.
     */
    public static class TimerAdapter extends ItemAdapter<TimerItemHolder> {
        private List<TimerBean> timers = new ArrayList<TimerBean>();

        /**
         * Clears and then copies, so a null list leaves the adapter empty rather than holding
         * stale rows. It notifies the view itself.
         */
        private void update(List<TimerBean> timers) {
            this.timers.clear();
            if (timers != null)
                this.timers.addAll(timers);
            notifyDataSetChanged();
        }

        @Override
        public int getRowCount() {
            return this.timers.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            // Ids are positions, so the ids of later rows shift when an earlier timer is deleted.
            return index;
        }

        @Override
        public TimerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimerItemHolder(parent);
        }

        @Override
        public void onBindViewHolder(TimerItemHolder itemViewHolder, int position) {
            // Captured as final so that each row's listeners act on the timer bound to that row.
            final TimerBean timer = this.timers.get(position);
            itemViewHolder.iconView.setImageResource(TimerResourceCatalog.getInstance().getResIdIconImage(timer.getIcon()));
            itemViewHolder.iconBgView.setImageResource(TimerResourceCatalog.getInstance().getResIdColorImage(timer.getBackground()));
            itemViewHolder.titleView.setText(timer.getName());
            // The step count and the round count are joined with fixed text; for example, 3 steps
            // and 2 rounds yield 3 and then 2.
            StringBuffer subtitle = new StringBuffer().append(timer.getSteps().size()).append("个步骤，").append(timer.getRound()).append("个循环");
            itemViewHolder.subtitleView.setText(subtitle);
            StringBuffer countdown = new StringBuffer().append(timer.getCountdown()).append("秒倒计时");
            itemViewHolder.countDownView.setText(countdown);

            itemViewHolder.adaptItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timer instanceof TimerBean) {
                        FlowUtil.startTimerDetail(AppUtil.getIContext(v.getContext()), timer);
                    }
                }
            });
            itemViewHolder.adaptItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Confirming removes the timer through TimerManager, then reloads this adapter
                    // from the manager's list. If always-save equals 1, it also starts a backup
                    // with a null callback, so its outcome is not reported.
                    AlertDialog alertDialog1 = new AlertDialog.Builder(v.getContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("确定删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 创建“确定”按钮
                                public void onClick(DialogInterface dialog, int which) {
                                    // 为按钮添加事件
                                    if (timer instanceof TimerBean) {
                                        TimerManager.getInstance().removeTimer(v.getContext(), timer);
                                        update(TimerManager.getInstance().getTimers());
                                        if (TimerManager.getInstance().getAlwaysSaveTimer().intValue() == 1) {
                                            TimerManager.getInstance().requestBackupTimers(v.getContext(), null);
                                        }
                                    }
                                }
                            }).setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                    // Tapping outside the dialog dismisses it. Returning true consumes the long
                    // press.
                    alertDialog1.setCanceledOnTouchOutside(true);
                    return true;
                }
            });
        }

    }

    /**
     * Inflates list_item_timer and binds the six views that onBindViewHolder fills.
     */
    public static class TimerItemHolder extends BaseViewHolder {
        public TimerItemHolder(ViewGroup parent) {
            super(parent, R.layout.list_item_timer);
        }

        @BindView(R.id.adaptItem)
        View adaptItem;
        @BindView(R.id.icon)
        ImageView iconView;
        @BindView(R.id.icon_bg)
        ImageView iconBgView;
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.subtitle)
        TextView subtitleView;
        @BindView(R.id.countDowntitle)
        TextView countDownView;
    }
}
