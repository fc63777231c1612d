/*
 * Acts as an ActionTask common handler. Before a request is sent, it adds device identifier
 * parameters to form requests. After a response arrives, it inspects the JSON body. An
 * invalid-token response logs the user out, waits briefly for the splash or login screen to leave
 * the top, then shows one non-cancelable dialog leading to login and reports the response as
 * handled. Other successful responses may schedule a medal, points or message popup on the main
 * thread.
 */
package com.valnovio.talrizo.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.base.FixedUrlRequest;
import com.talrizo.core.base.FormRequest;
import com.talrizo.core.base.ParamsRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.guard.Idc;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.request.log.LogShareHistory;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.module.login.BaseLoginActivity;
import com.valnovio.talrizo.util.MedalPointToastManager;

public class RequestTokenInterceptor implements ActionTask.CommonHandler {

    /**
     * A static switch shared by all instances; when it is false, only idcp is attached.
     */
    static boolean idcParamEnabled = true;

    /**
     * Holds the last token dialog shown; it is read and written only inside main-thread tasks.
     */
    AlertDialog tokenDialog;

    @Override
    public void onPrepareRequest(final ActionRequest request) {
        Context context = request.getContext();
        // Only form requests with a context receive identifiers. idc depends on the flag above,
        // while idcp is always added for them.
        if (context != null && request instanceof FormRequest) {
            if (idcParamEnabled) {
                request.getParams().add(new EntryBean<>("idc", new Idc().identifier(context)));
            }
            request.getParams().add(new EntryBean<>("idcp", new Idc().identifierV2(context)));
        }
    }

    @Override
    public boolean preHandleResult(final ActionRequest request, ActionResponse response) {
        try {
            // Fixed-URL and params requests pass through untouched, as do transport failures.
            if (!(request instanceof FixedUrlRequest) && !(request instanceof ParamsRequest)) {
                if (response.isSuccess()) {
                    final ResponseBean responseBean = JsonUtil.fromJsonString(response.getBodyString(), ResponseBean.class);
                    final Activity activity = AppManager.getInstance().getTopActivity();
                    if (ResponseBean.isTokenInvaild(responseBean)) {
                        // Logout happens before the wait, so the session is cleared even if no
                        // dialog is ever shown.
                        AppHelper.logoutNotRoboot(AppManager.getInstance().getAppContext());

                        long st = System.currentTimeMillis();
                        // Polls every 200 ms for up to 7000 ms, blocking the calling thread, until
                        // neither SplashActivity nor a BaseLoginActivity is on top; an empty
                        // activity stack ends the wait at once.
                        while (System.currentTimeMillis() - st < 7000) {
                            // 启动页或登录页在栈顶时等待, 最多7秒
                            Activity ac = AppManager.getInstance().getTopActivity();
                            if (ac == null || !(ac instanceof SplashActivity || ac instanceof BaseLoginActivity)) {
                                break;
                            }
                            Thread.sleep(200);
                        }
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // A dialog still showing on the current top activity means another
                                // invalid-token response already handled this, so no second dialog
                                // is created.
                                if (tokenDialog != null && tokenDialog.isShowing() && tokenDialog.getContext() == AppManager.getInstance().getTopActivity()) {
                                    return;
                                }
                                final Activity topActivity = AppManager.getInstance().getTopActivity();
                                if (topActivity == null || topActivity.isFinishing()) {
                                    return;
                                }

                                ((BaseActivity)topActivity).dismissLoading();
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
                                    builder.setMessage(R.string.bad_token);

                                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Logout is repeated on confirmation, then the
                                                // current user's mobile is passed to the login
                                                // screen if the user is still logged in.
                                                AppHelper.logoutNotRoboot(AppManager.getInstance().getAppContext());
                                                String mobile = ContextManager.getInstance().isLoggedIn() ? ContextManager.getInstance().getCurrentUser().getMobile() : null;
                                                FlowUtil.startLogin((ControllerHost) topActivity, mobile);
                                            } catch (Exception cae) {
                                            }
                                        }
                                    });
                                    // Back presses and outside touches cannot dismiss the dialog,
                                    // so the positive button is the only way out.
                                    builder.setCancelable(false);
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {

                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                                    dialog.show();
                                    // The dialog is stored only after show succeeds, so a failed
                                    // show leaves the earlier dialog in place for the duplicate
                                    // check.
                                    tokenDialog = dialog;
                                } catch (Exception err) {
                                    ViewUtil.printError("invaildToken", err);
                                }
                            }
                        });
                        // Only the invalid-token path returns true; every other path, including
                        // errors caught below, returns false.
                        return true;
                    } else if (activity != null && activity instanceof ControllerHost && ResponseBean.isSuccess(responseBean)) {
                        // Share-history logging delays its popup by 5 seconds. Otherwise the delay
                        // is 1 second when the activity captured at response time is finishing,
                        // and none when it is not.
                        boolean viewType = request instanceof LogShareHistory;
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                final Activity tmp = AppManager.getInstance().getTopActivity();
                                // At most one popup is shown, in priority order: medals, then
                                // points, then a non-blank success message as a toast on whichever
                                // activity is on top when the task runs.
                                if (request.isAutoHandlePopupMessage() && responseBean.getMedals() != null) {
                                    MedalPointToastManager.showMedals(responseBean.getMedals());
                                } else if (request.isAutoHandlePopupMessage() && responseBean.getPointBean() != null) {
                                    MedalPointToastManager.showPoints(responseBean.getPointBean());
                                } else if (request.isAutoHandleSuccessMessage() && responseBean.getMessage() != null && responseBean.getMessage().trim().length() > 0) {
                                    ViewUtil.showToast(tmp, responseBean.getMessage());
                                }
                            }
                        }, viewType ? 5000 : (activity.isFinishing() ? 1000 : 0));
                    }
                }
            }
        } catch (Throwable err) {
            // Note: 出错不中断
        }
        return false;
    }

}
