/*
 * Shows which sign-in methods (mobile, email, QQ, WeChat, Weibo) are linked to the logged-in user,
 * and lets each row start a bind or an unbind. Every handler reads the current user from
 * ContextManager at click time, so no binding state is cached in the activity. Mobile and email
 * hand off to FlowUtil screens. The three social accounts run their SDK login or a LoginManager
 * unbind request in place, behind a loading indicator. Each unbind first passes
 * UserBean.enableUnbind and a confirmation dialog, and each success path calls reloadUiNow so the
 * labels built in reloadUi match the updated user.
 */
package com.valnovio.talrizo.module.setting.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.qq.QqLogin;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;
import com.valnovio.talrizo.wbapi.IWeiboApi;
import com.valnovio.talrizo.wxapi.IWeChatApi;

public class AccountManageActivity extends BaseActivityPh {
    /**
     * Wraps the label in one colour span covering its whole length; a null or blank label falls
     * back to "已绑定", so a bound account whose name is empty still shows as bound rather than as an
     * empty row.
     */
    private CharSequence getDescSpannable(String txt, int color) {
        if (txt == null || txt.trim().length() == 0) {
            txt = "已绑定";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Only the confirm button has an action, which runs the given Runnable; the cancel button gets
     * a null listener, so cancelling leaves the binding untouched.
     */
    private void showUnbindPrompt(String s, final Runnable runnable) {
        ViewUtil.showAlert(getHostInterface(), s, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        }, null);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.account_manage);
        // The layout is set before this check, and a logged-out user is sent away at once because
        // every handler and reloadUi need a current user.
        if (!ContextManager.getInstance().isLoggedIn()) {
            finish();
        }
    }

    @BindClick(R.id.email)
    public void onEmailClicked(View view) {
        // When no email is bound, a tap starts the bind flow; when one is bound, a tap starts the
        // unbind path.
        if (!UserBean.isEmailBind(ContextManager.getInstance().getCurrentUser())) {
            FlowUtil.startBindEmail(getHostInterface()); // 绑定
        } else {
            // Refuses with a toast when UserBean.enableUnbind says the account must keep this
            // method, so the confirmation dialog below is reached only when unbinding is allowed.
            if (!UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "为了你的账号安全,不能解除绑定");
                return;
            }
            if (UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                showUnbindPrompt("确认解绑该邮箱吗？", new Runnable() {
                    @Override
                    public void run() {
                        FlowUtil.startUnbindEmail(getHostInterface()); // 解绑
                    }
                });
            }
        }
    }

    @BindClick(R.id.mobile)
    public void onMobileClicked(View view) {
        // Same bind/unbind split as the email row, applied to the mobile number.
        if (!UserBean.isMobileBind(ContextManager.getInstance().getCurrentUser())) {
            FlowUtil.startBindMobile(getHostInterface()); // 绑定
        } else {
            if (!UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "为了你的账号安全,不能解除绑定");
                return;
            }
            if (UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                showUnbindPrompt("确认解绑该手机吗？", new Runnable() {
                    @Override
                    public void run() {
                        FlowUtil.startUnbindMobile(getHostInterface()); // 解绑
                    }
                });
            }
        }
    }

    @BindClick(R.id.password)
    public void onPasswordClicked(View view) {
        // A password can be set only when a mobile number or an email is bound. This matches
        // reloadUi, which shows "修改密码" in that case and "未设置" otherwise.
        if (UserBean.isMobileBind(ContextManager.getInstance().getCurrentUser()) || UserBean.isEmailBind(ContextManager.getInstance().getCurrentUser())) {
            FlowUtil.startSetPassword(getHostInterface()); // 设置密码
        } else {
            com.talrizo.core.util.ViewUtil.showToast(getContext(), "只有绑定手机或邮箱才能设置密码");
        }
    }

    @BindClick(R.id.qq)
    public void onQQClicked(View view) {
        // An unbound QQ starts the QQ login in binding mode behind a loading indicator. The
        // callback always dismisses the indicator, then refreshes on success or shows the server
        // error on failure.
        if (!UserBean.isQQBind(ContextManager.getInstance().getCurrentUser())) {
            showDefaultLoading();
            QqLogin.getInstance().sendLogin(getHostInterface(), new QqLogin.LoginCallback() {
                @Override
                public void onQQLoginFinish(boolean ok, UserResponseBean response) {
                    dismissLoading();
                    if (ok) {
                        reloadUiNow();
                    } else {
                        showNetworkError(response);
                    }
                }
            });
        } else {
            // Unlike the email and mobile rows, the refusal toast for social accounts sits in the
            // else branch and warns that the account could no longer log in.
            if (UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                showUnbindPrompt("确认解绑该QQ账号吗？", new Runnable() {
                    @Override
                    public void run() {
                        showDefaultLoading();
                        // The unbind request runs only after the user confirms. A successful
                        // ResponseBean refreshes the rows; any other result, including null, is
                        // reported through showNetworkError.
                        LoginManager.getInstance().requestUnBindQQ(getContext(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                                dismissLoading();
                                if (ResponseBean.isSuccess(responseBean)) {
                                    reloadUiNow();
                                } else {
                                    showNetworkError(responseBean);
                                }
                            }
                        });
                    }
                });
            } else {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "不能解除绑定，否则帐号将无法登录");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Four seconds after the activity comes back to the foreground, any loading indicator
        // still showing (for example from a third-party login that never called back) is
        // dismissed, unless the activity is already finishing.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dismissLoading();
                }
            }
        }, 4000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the labels each time the screen becomes visible, so returning from a bind or
        // unbind screen shows the new state.
        reloadUiNow();
    }

    @BindClick(R.id.weixin)
    public void onWechatClicked(View view) {
        if (!UserBean.isWeixinBind(ContextManager.getInstance().getCurrentUser())) {
            showDefaultLoading();
            // The WeChat API is initialised with the application context before each login. The
            // activity itself is passed to sendLogin, while the other logins receive
            // getHostInterface().
            IWeChatApi.getDefaultInstance().init(AppManager.getInstance().getAppContext());
            IWeChatApi.getDefaultInstance().sendLogin(this, new IWeChatApi.LoginCallback() {
                @Override
                public void onWeChatLoginFinish(boolean ok, UserResponseBean response) {
                    dismissLoading();
                    if (ok) {
                        reloadUiNow();
                    } else {
                        showNetworkError(response);
                    }
                }
            });
        } else {
            if (UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                showUnbindPrompt("确认解绑该微信账号吗？", new Runnable() {
                    @Override
                    public void run() {
                        showDefaultLoading();
                        LoginManager.getInstance().requestUnBindWeiXin(getContext(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                                dismissLoading();
                                if (ResponseBean.isSuccess(responseBean)) {
                                    reloadUiNow();
                                } else {
                                    showNetworkError(responseBean);
                                }
                            }
                        });
                    }
                });
            } else {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "不能解除绑定，否则帐号将无法登录");
            }
        }
    }

    @BindClick(R.id.weibo)
    public void onWeiboClicked(View view) {
        if (!UserBean.isWeiboBind(ContextManager.getInstance().getCurrentUser())) {
            showDefaultLoading();
            IWeiboApi.getInstance().init(AppManager.getInstance().getAppContext());
            // On a Weibo login failure only the loading indicator is dismissed; no error message
            // is shown.
            IWeiboApi.getInstance().sendLogin(getHostInterface(), true, new IWeiboApi.LoginListener() {
                @Override
                public void onWeiboLoginFinish(boolean ok, UserBean user) {
                    dismissLoading();
                    if (ok) {
                        reloadUiNow();
                    }
                }
            });
        } else {
            if (UserBean.enableUnbind(ContextManager.getInstance().getCurrentUser())) {
                showUnbindPrompt("确认解绑该微博账号吗？", new Runnable() {
                    @Override
                    public void run() {
                        showDefaultLoading();
                        LoginManager.getInstance().requestUnBindWeibo(getContext(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                                dismissLoading();
                                if (ResponseBean.isSuccess(responseBean)) {
                                    reloadUiNow();
                                } else {
                                    showNetworkError(responseBean);
                                }
                            }
                        });
                    }
                });
            } else {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "不能解除绑定，否则帐号将无法登录");
            }
        }
    }

    @Override
    protected void reloadUi(ModelNotifier data) {
        TextView mobileDescView = (TextView) findViewById(R.id.mobileDesc);
        TextView emailDescView = (TextView) findViewById(R.id.emailDesc);
        TextView passwordDescView = (TextView) findViewById(R.id.passwordDesc);
        TextView weiboDescView = (TextView) findViewById(R.id.weiboDesc);
        TextView weixinDescView = (TextView) findViewById(R.id.weixinDesc);
        TextView qqDescView = (TextView) findViewById(R.id.qqDesc);

        // Every row is derived from this one user snapshot. Colours are ARGB: 0x9A333333 is a
        // semi-transparent dark grey for bound rows, and 0xFFEE4455 is an opaque red for "未绑定" or
        // "未设置".
        UserBean user = ContextManager.getInstance().getCurrentUser();

        boolean mobileBind = UserBean.isMobileBind(user);
        boolean emailBind = UserBean.isEmailBind(user);
        boolean weiboBind = UserBean.isWeiboBind(user);
        boolean weixinBind = UserBean.isWeixinBind(user);
        boolean qqBind = UserBean.isQQBind(user);

        // Mobile and email are masked through FormatUtil before display, while the social rows
        // show the stored account name, which getDescSpannable replaces with "已绑定" when it is
        // blank.
        mobileDescView.setText(getDescSpannable(mobileBind ? FormatUtil.encryptMobile(user.getMobile()) : "未绑定", mobileBind ? 0x9A333333 : 0xFFEE4455));
        emailDescView.setText(getDescSpannable(emailBind ? FormatUtil.encryptEmail(user.getEmail()) : "未绑定", emailBind ? 0x9A333333 : 0xFFEE4455));
        passwordDescView.setText(getDescSpannable((mobileBind || emailBind) ? "修改密码" : "未设置", (mobileBind || emailBind) ? 0x9A333333 : 0xFFEE4455));
        weiboDescView.setText(getDescSpannable(weiboBind ? user.getSinaName() : "未绑定", weiboBind ? 0x9A333333 : 0xFFEE4455));
        weixinDescView.setText(getDescSpannable(weixinBind ? user.getWxName() : "未绑定", weixinBind ? 0x9A333333 : 0xFFEE4455));
        qqDescView.setText(getDescSpannable(qqBind ? user.getQqName() : "未绑定", qqBind ? 0x9A333333 : 0xFFEE4455));
    }
}
