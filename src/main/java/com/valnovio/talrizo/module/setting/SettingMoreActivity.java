/*
 * Settings screen covering cache size and clearing, sign-in and sign-out, and links to about,
 * rating, feedback, privacy, messages and user terms. Each action that needs a signed-in user
 * starts login with its own request code, and onActivityResult calls the same handler again when
 * that login returns RESULT_OK. reloadUi sets the version label, the app-store row and the login
 * or logout rows from current state. It runs on init, on restart and after a successful logout.
 */
package com.valnovio.talrizo.module.setting;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class SettingMoreActivity extends BaseActivityPh {

    /**
     * The size is computed asynchronously and handed to a callback, so the label update is posted
     * to the UI thread. A null size leaves the label unchanged, and any exception while setting
     * the label is ignored.
     */
    private void refreshCacheSize() {
        AppHelper.calculateCacheSize(getApplicationContext(), new Callback2<Long>() {
            @Override
            public void callback(final Long size) {
                if (size != null) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((TextView)findViewById(R.id.cacheSize)).setText(FormatUtil.formatSize(size));
                            } catch (Exception e) { }
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must exist before reloadUiNow and refreshCacheSize look up views in it.
        setContentView(R.layout.setting_more);
        reloadUiNow();
        refreshCacheSize();


    }


    public void onAboutClicked(View view) {
        FlowUtil.startAbout(this.getContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each code matches the one its handler passes to startLogin, so a RESULT_OK return calls
        // that handler again with a null view, which none of them reads. Other codes, including 0
        // from the login, register and logout paths, go to the superclass.
        if (requestCode == 20001) {
            if (resultCode == RESULT_OK) {
                onScanQRCodeClicked(null);
            }
        } else if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                onMessageSettingClicked(null);
            }
        } else if (requestCode == 10004) {
            if (resultCode == RESULT_OK) {
                onPrivacySettingClicked(null);
            }
        } else if (requestCode == 10003) {
            if (resultCode == RESULT_OK) {
                onFeedBackClicked(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClearCacheClicked(View view) {
        EventLogger.logEvent("click_setting_clear_cache");

        final View toastView = getLayoutInflater().inflate(R.layout.cache_clear_ing_prompt, null);
        // The spinner in the prompt turns one full circle every 700 ms at constant speed and
        // repeats until the dialog is dismissed.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(toastView.findViewById(R.id.progressBar), "rotation", 0f, 360f);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setDuration(700);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
        final Dialog dialog = ViewUtil.showFullScreenToast(getHostInterface(), toastView, false);
        // Taken before the background work, so the delay posted below subtracts the clearing time.
        // If clearing takes 800 ms, the delay is 1700 ms; if it takes 3000 ms, Math.max makes the
        // delay 0.
        final long start = System.currentTimeMillis();

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // Clearing and resource re-initialisation both run on a background queue and
                // finish before the delayed UI step is posted.
                AppHelper.clearCache(getContext());
                FlowUtil.initResource(getContext());
                // keep the progress prompt visible for at least 2.5 seconds
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The size is recalculated after clearing, then the progress dialog is
                            // replaced by the finish prompt; any exception in this step is
                            // ignored.
                            refreshCacheSize();
                            dialog.dismiss();

                            ViewUtil.showFullScreenToast(getHostInterface(), getLayoutInflater().inflate(R.layout.cache_clear_finish_prompt, null), 1000l);
                        } catch (Exception e) { }
                    }
                }, Math.max(0, 2500-(System.currentTimeMillis()-start)));
            }
        });
    }


    public void onFeedBackClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 10003);
        } else {
            FlowUtil.startHelp(this.getHostInterface());
        }
    }

    public void onLoginClicked(View view) {
        // Request code 0 is not handled in onActivityResult, so the result goes to the superclass.
        FlowUtil.startLogin(this, null, 0);
    }

    public void onLogoutClicked(View view) {
        // Logout needs a confirmation, and the loading indicator appears only after the user
        // confirms.
        com.valnovio.talrizo.util.ViewUtil.showAlert(this, "确认退出?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int w) {
                showDefaultLoading();
                LoginManager.getInstance().logout(getContext(), new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                        dismissLoading();
                        // On success, resources are re-initialised and the UI is reloaded, so the
                        // login row replaces the logout row before the login screen opens. On
                        // failure, an error is shown and the rows are left as they were.
                        if (ResponseBean.isSuccess(result)) {
                            FlowUtil.initResource(getApplicationContext());
                            reloadUiNow();
                            FlowUtil.startLogin(getHostInterface(), null, 0);
                        } else {
                            showNetworkError(result);
                        }
                    }
                });
            }
        }, null);
    }

    public void onMessageSettingClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 10002);
        } else {
            FlowUtil.startMessageSetting(this.getHostInterface());
        }
    }


    public void onPrivacySettingClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 10004);
        } else {
            FlowUtil.startPrivacySetting(this.getHostInterface());
        }
    }

    public void onRateClicked(View view) {
        EventLogger.logEvent("click_setting_rating_in_appstore");
        FlowUtil.showAppStoreSelect(this.getContext());
    }

    public void onRegistClicked(View view) {
        FlowUtil.startRegist(this, null, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reading state again when the activity comes back keeps the login and logout rows in step
        // with sign-ins or sign-outs made on other screens.
        reloadUiNow();
    }

    public void onScanQRCodeClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 20001);
        } else {
            // The first runnable runs when camera permission is available and opens the scanner.
            // The second sends the user to the CAMERA permission settings with an explanatory
            // message.
            PermissionUtil.checkPermissionCamera(getHostInterface(), new Runnable() {
                @Override
                public void run() {
                    FlowUtil.startScanQRCode(getHostInterface(), null, 0);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PermissionUtil.showPermissionSetting(getHostInterface(), Manifest.permission.CAMERA, "该功能目前无法使用，请打开相机权限！");
                }
            });

        }
    }

    public void onUserProtocolClicked(View view) {
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getUserTermsUrl());
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        String currentVersion = AppManager.getInstance().getAppVersion();
        TextView version = (TextView) findViewById(R.id.version);
        version.setText(currentVersion);
        // The version label is hidden when the app version string is empty.
        version.setVisibility(version.length()>0 ? View.VISIBLE : View.GONE);
        // The rating row appears only when AppHelper finds an app market on the device.
        this.findViewById(R.id.appStoreContainer).setVisibility(AppHelper.marketExist(this) ? View.VISIBLE : View.GONE);

        boolean login = ContextManager.getInstance().isLoggedIn();
        // The login row and the logout row always have opposite visibility, since both depend on
        // the same login flag.
        this.findViewById(R.id.loginButtonContainer).setVisibility(login ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.exitContainer).setVisibility(login ? View.VISIBLE : View.GONE);
    }


}
