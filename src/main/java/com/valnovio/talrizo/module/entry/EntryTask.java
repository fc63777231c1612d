/*
 * Runs the startup sequence behind the entry screen. It initializes the app and makes sure a
 * system config is available. Then, on a background thread, it either sends a logged-out user to
 * login or loads resources and opens home, and in both cases it schedules an upgrade check. The
 * entry activity is held only weakly, and each step skips its screen work once that activity is
 * gone.
 */
package com.valnovio.talrizo.module.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.SystemConfigBean;
import com.talrizo.core.bean.VersionBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.video.ICommonCallback;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.CommonAsyncTask;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;

public class EntryTask {

    /**
     * Weak so a pending task does not keep a finished entry activity alive; every use calls get()
     * and tolerates null.
     */
    WeakReference<EntryActivity> activity;

    EntryTask(EntryActivity activity) {
        this.activity = new WeakReference<EntryActivity>(activity);
    }

    public void excute() {
        FlowUtil.initApp(App.currentApp().getApplicationContext());

        checkSystemConfig(new ICommonCallback<Void>() {
            @Override
            public void callback(Void result) {
                // Moved off the UI thread because both branches block for about four seconds with
                // Thread.sleep.
                CommonAsyncTask.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextManager.getInstance().isLoggedIn()) {
                            login();
                        } else {
                            loadResources();
                            loadResourceFinish();
                        }
                        // Runs after the branch, by which point the entry activity has usually
                        // been finished, so the upgrade check finds the current activity on its
                        // own.
                        checkUpgrade();
                    }
                });
            }
        });
    }

    private void login() {
        try {
            // Keeps the splash screen up for four seconds before opening login; an interrupted
            // sleep is ignored and the flow continues.
            Thread.sleep(1000 * 4);
        } catch(Exception e){
        }
        EntryActivity entryActivity = activity.get();
        if (entryActivity != null) {
            FlowUtil.startLogin(entryActivity, null);
            entryActivity.finish();
        }
    }

    private void loadResourceImpl() {
        Activity entryActivity = activity.get();
        if (entryActivity != null) {
            FlowUtil.initResource(entryActivity);
        }
    }

    private void loadResources() {
        long t0 = System.currentTimeMillis();
        loadResourceImpl();
        long t1 = System.currentTimeMillis();
        // Pads the total to 4000 ms: a load taking 1500 ms sleeps 2500 ms, while a load taking
        // 5000 ms gives a negative value and no sleep.
        long t2 = 1000 * 4 - (t1 - t0);
        if (t2 > 0) {
            try {
                Thread.sleep(t2);
            } catch (InterruptedException e) {
            }
        }
    }

    private void loadResourceFinish() {
        EntryActivity entryActivity = activity.get();
        if (entryActivity != null) {
            FlowUtil.startHome(entryActivity);
            entryActivity.finish();
        }
    }

    /**
     * 升级
     */
    void checkUpgrade() {
        // Delayed 2000 ms on the app handler so the dialog lands on whatever activity is in front
        // by then, typically login or home.
        App.currentApp().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = App.currentApp().getCurrentActivity();
                if (currentActivity == null) {
                    return;
                }
                VersionBean versionBean = SystemConfigManager.getInstance().getUpgradeVersion(currentActivity);
                if (versionBean == null) {
                    return;
                }
                if (versionBean != null) {
                    String currentVersion = App.currentApp().getCurrentVersion();
                    // Versions compare part by part as numbers, as VersionBean does. The dialog
                    // appears only when the current version is below the offered one, and is
                    // forced when it is also below the force-update version.
                    if (VersionBean.needUpgrade(versionBean, currentVersion)) {
                        boolean force = VersionBean.needForceUpgrade(versionBean, currentVersion);
                        FlowUtil.showUpgrade(currentActivity, versionBean.getContent(), versionBean.getUrl(), force);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Calls the callback only once a config exists. A cached config continues at once and is
     * refreshed in the background; otherwise the request must succeed first. If the activity is
     * already gone, it returns without calling back, so startup stops there.
     */
    private void checkSystemConfig(final ICommonCallback<Void> callback) {
        final Activity entryActivity = activity.get();
        if (entryActivity == null) {
            return;
        }
        SystemConfigBean systemConfigBean = SystemConfigManager.getInstance().getSystemConfigBean();
        if (systemConfigBean == null) {
            SystemConfigManager.getInstance().requestUpdateSystemConfig(entryActivity, "203.0.113.10", "api.service.example", new ActionTask.ResultCallback<SystemConfigBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, SystemConfigBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        callback.callback(null);
                    } else {
                        // Wrapped in runOnUiThread so the dialog is built on the UI thread
                        // whatever thread delivers the result.
                        entryActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alert = new AlertDialog.Builder(entryActivity);
                                alert.setMessage("网络失败请重试");
                                alert.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry reruns the whole check with the same callback, so
                                        // a later success resumes the original startup path.
                                        checkSystemConfig(callback);
                                    }
                                });
                                alert.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        entryActivity.finish();
                                    }
                                });
                                // Set on both the builder and the dialog so neither back nor an
                                // outside touch dismisses it; the user must pick retry or exit.
                                alert.setCancelable(false);
                                AlertDialog ad = alert.create();
                                ad.setCancelable(false);
                                ad.setCanceledOnTouchOutside(false);
                                ad.show();
                            }
                        });
                    }
                }
            });
        } else {
            callback.callback(null);
            // The null callback means this refresh only updates the stored config; startup does
            // not wait for it.
            SystemConfigManager.getInstance().requestUpdateSystemConfig(entryActivity, "203.0.113.10", "api.service.example", null);
        }
    }

}
