/*
 * Verifies the signed-in user through a bound mobile or email before one of three account actions,
 * chosen by the flow value read from the bundle. init picks which verification fragment to show
 * first. The fragments then call back into the two interfaces implemented here, either to switch
 * fragments or to confirm a code. A confirmed code is first checked with
 * LoginManager.requestCheckVerifyCode, then handleNextFlow opens the password screen or requests
 * unbinding the mobile or the email, returning RESULT_OK on success. The loading indicator shown
 * on confirm stays up across the check and is dismissed by whichever step ends the chain.
 */
package com.valnovio.talrizo.module.setting.account.verify;

import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.setting.account.SetPasswordActivity;

public class AccountSafeVerifyActivity extends BaseActivityPh implements VerifyEmailFragment.VerifyListener, VerifyMobileFragment.VerifyMobileCallback {
    /**
     * Read once in init and used twice: to choose the first fragment, and in handleNextFlow to
     * choose the action after the code check.
     */
    public int flow;

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        flow = savedInstanceState.getInt("KEY_I_FLOW");

        this.setContentView( R.layout.blank);
        UserBean currentUser = ContextManager.getInstance().getCurrentUser();
        // With neither a mobile nor an email bound there is nothing to verify against, so the
        // screen closes.
        if (!UserBean.isMobileBind(currentUser) && !UserBean.isEmailBind(currentUser)) {
            this.finish();
            return;
        }

        // flow 1 prefers mobile verification, flow 2 prefers email verification
        if (flow == 1) {
            if (UserBean.isMobileBind(currentUser)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new VerifyMobileFragment()).commitAllowingStateLoss();
            } else if (UserBean.isEmailBind(currentUser)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new VerifyEmailFragment()).commitAllowingStateLoss();
            }
        } else if (flow == 2) {
            if (UserBean.isEmailBind(currentUser)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new VerifyEmailFragment()).commitAllowingStateLoss();
            } else if (UserBean.isMobileBind(currentUser)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new VerifyMobileFragment()).commitAllowingStateLoss();
            }
        } else {
            // Any other flow value, including 0, uses the same mobile-first order as flow 1.
            if (UserBean.isMobileBind(currentUser)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new VerifyMobileFragment()).commitAllowingStateLoss();
            } else if (UserBean.isEmailBind(currentUser)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new VerifyEmailFragment()).commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void onEmailClicked() {
        // Swaps to email verification with a fade. replace keeps a single fragment in
        // R.id.content, and commitAllowingStateLoss lets the swap go through even after state has
        // been saved.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, new VerifyEmailFragment()).commitAllowingStateLoss();
    }

    @Override
    public void showMobileFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, new VerifyMobileFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onVerifyEmailConfirm(final String email, final String verifyCode) {
        // The email is the account for the check and then goes in the email slot of
        // handleNextFlow, with the mobile slot null; onVerifyMobileConfirm does the mirror image.
        this.showDefaultLoading();
        checkVerifyCode(email, verifyCode, new Runnable() {
            @Override
            public void run() {
                handleNextFlow(null, email, verifyCode);
            }
        });
    }

    @Override
    public void onVerifyMobileConfirm(final String mobile, final String verifyCode) {
        this.showDefaultLoading();
        checkVerifyCode(mobile, verifyCode, new Runnable() {
            @Override
            public void run() {
                handleNextFlow(mobile, null, verifyCode);
            }
        });
    }

    /**
     * On success, loading is left showing for onSuccess's path to dismiss; on failure it is
     * dismissed with the error. A null onSuccess is
     * allowed and simply does nothing further.
     */
    private void checkVerifyCode(String account, final String verifyCode, final Runnable onSuccess) {
        LoginManager.getInstance().requestCheckVerifyCode(this.getContext(), account, verifyCode, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    if (onSuccess!=null) {
                        onSuccess.run();
                    }
                } else {
                    dismissLoading();
                    showNetworkError(responseBean);
                }
            }
        });
    }

    // flow 0: set password, 1: unbind mobile, 2: unbind email
    private void handleNextFlow(String mobile, String email, String verifyCode) {
        switch (flow) {
            case 1 :
                unbindMobile(mobile, email, verifyCode);
                break;
            case 0 :
                // The loading left over from the check is dismissed here; the unbind paths instead
                // show loading again and dismiss it in their own callbacks.
                dismissLoading();
                // Exactly one of mobile and email is non-null, depending on which fragment
                // confirmed. This screen then finishes, so going back from the password screen
                // does not return to it.
                startSetPassword(mobile, email, verifyCode);
                finish();
                break;
            case 2 :
                unbindEmail(mobile, email, verifyCode);
                break;
        }
    }
    private void startSetPassword(String mobile, String email, String code) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("KEY_S_MOBILE", mobile);
        intent.putExtra("KEY_S_EMAIL", email);
        intent.putExtra("KEY_S_CODE", code);
        startActivity(intent);
    }

    private void unbindEmail(String mobile, String email, String verifyCode) {
        showDefaultLoading();
        // On success RESULT_OK tells the caller the email was unbound and the screen closes;
        // otherwise the error is shown and the user stays on the same fragment.
        LoginManager.getInstance().requestUnBindEmail(getContext(), mobile, email, verifyCode, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }

    private void unbindMobile(String mobile, String email, String verifyCode) {
        showDefaultLoading();
        // Same outcome handling as unbindEmail, but it asks LoginManager to unbind the mobile.
        LoginManager.getInstance().requestUnBindMobile(getContext(), mobile, email, verifyCode, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(responseBean)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showNetworkError(responseBean);
                }
            }
        });
    }
}
