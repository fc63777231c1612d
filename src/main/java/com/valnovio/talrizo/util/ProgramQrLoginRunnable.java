/*
 * Starts a program training session from a scanned QR code once the account has been checked. When
 * no user id came with the code, it logs in with the QR code and, on success, hands off to
 * ProgramTrainRunnable. When an id did come, it compares that id with the current user instead.
 * The fields hold the whole request, and ProgramTrainRunnable and the callbacks after it read them
 * through this object.
 */
package com.valnovio.talrizo.util;

import android.text.TextUtils;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class ProgramQrLoginRunnable implements Runnable {

    final BaseActivity activity;
    final String qrCode;
    final int programId;
    final int day;
    final String userId;

    ProgramQrLoginRunnable(BaseActivity activity, String qrCode, int programId, int day, String userId) {
        this.activity = activity;
        this.qrCode = qrCode;
        this.programId = programId;
        this.day = day;
        this.userId = userId;
    }

    @Override
    public void run() {
        final Runnable trainRunnable = new ProgramTrainRunnable(this);
        // TextUtils.isEmpty treats null and "" alike, so either one takes the QR login path.
        if (TextUtils.isEmpty(userId)) {
            activity.showDefaultLoading();
            // The training step runs only inside this callback, after the login reply arrives. A
            // failed login shows the error and closes the activity.
            LoginManager.getInstance().sendQrCodeLogin(activity, qrCode, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                    ProgramQrLoginRunnable.this.activity.dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        trainRunnable.run();
                    } else {
                        ViewUtil.showNetworkError(activity, responseBean);
                        ProgramQrLoginRunnable.this.activity.finish();
                    }
                }
            });
        } else {
            // Clears any loading indicator that is still showing, because this branch makes no
            // request of its own.
            activity.dismissLoading();
            // The numeric id is turned into text by concatenation, so id 42 becomes "42" and must
            // equal userId exactly. A value such as "042" would not match.
            if ((""+ContextManager.getInstance().getCurrentUser().getId()).equals(userId)) {
                trainRunnable.run();
            } else {
                ViewUtil.showToast(activity, "TV端和手机端登录并非同一账号,请确认");
            }
        }
    }
}
