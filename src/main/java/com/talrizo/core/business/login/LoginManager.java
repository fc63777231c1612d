/*
 * Signs users in, registers them, logs them out and links or unlinks third-party accounts, all
 * through the one LoginManager instance. Each call sends an ActionTask request or starts a
 * RequestLooper, and its result callback finishes the work. Every successful login path ends in
 * handleLoginSuccess, which stores the token and user in ContextManager and starts follow-up
 * loads. Most paths then wait for queryPrimaryInfo before answering the caller, while
 * registrations use handleRegistSuccess instead. Bind and unbind calls edit the current UserBean
 * and store it, and the last login type is kept in loginRecord and persisted in PersistentCache.
 */
package com.talrizo.core.business.login;

import android.content.Context;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.base.RequestLooper;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendsResponseBean;
import com.talrizo.core.bean.response.TvQRCodeResponseBean;
import com.talrizo.core.bean.response.TvQrLoginResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.data.LoginRecord;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.payment.BindUserWithDeviceAction;
import com.talrizo.core.auth.request.BindEmail;
import com.talrizo.core.auth.request.BindMi;
import com.talrizo.core.auth.request.BindMobile;
import com.talrizo.core.auth.request.BindQq;
import com.talrizo.core.auth.request.BindSina;
import com.talrizo.core.auth.request.BindWithOldUser;
import com.talrizo.core.auth.request.BindWx;
import com.talrizo.core.auth.request.ChangePassword;
import com.talrizo.core.auth.request.CheckVerifyCodeRequest;
import com.talrizo.core.auth.request.CheckWxUserLogin;
import com.talrizo.core.auth.request.CheckWxUserLoginFtuser;
import com.talrizo.core.auth.request.CheckWxjwUserLogin;
import com.talrizo.core.auth.request.EmailLoginRequest;
import com.talrizo.core.auth.request.EmailRegisterRequest;
import com.talrizo.core.auth.request.FbLoginRequest;
import com.talrizo.core.auth.request.FixWxBind;
import com.talrizo.core.auth.request.GetVerifyCodeRequest;
import com.talrizo.core.auth.request.HwLoginOnlyRequest;
import com.talrizo.core.auth.request.HwLoginRequest;
import com.talrizo.core.auth.request.HwRegisterRequest;
import com.talrizo.core.auth.request.LogoutRequest;
import com.talrizo.core.auth.request.MiLoginRequest;
import com.talrizo.core.auth.request.MiRegisterRequest;
import com.talrizo.core.auth.request.MobileLoginRequest;
import com.talrizo.core.auth.request.MobileRegister;
import com.talrizo.core.auth.request.MobileRegisterOrLoginRequest;
import com.talrizo.core.auth.request.QqLogin;
import com.talrizo.core.auth.request.QqUnbindRequest;
import com.talrizo.core.auth.request.QrCodeLogin;
import com.talrizo.core.auth.request.RequestWxLoginQr;
import com.talrizo.core.auth.request.RequestWxLoginQrFtuser;
import com.talrizo.core.auth.request.RequestWxjwLoginQr;
import com.talrizo.core.auth.request.SinaLoginRequest;
import com.talrizo.core.auth.request.SinaUnbindRequest;
import com.talrizo.core.auth.request.UidLoginRequest;
import com.talrizo.core.auth.request.UnbindEmailRequest;
import com.talrizo.core.auth.request.UnbindMobileRequest;
import com.talrizo.core.auth.request.WxCheckUserLoginRequest;
import com.talrizo.core.auth.request.WxLoginQrRequest;
import com.talrizo.core.auth.request.WxLoginRequest;
import com.talrizo.core.auth.request.WxUnbindRequest;
import com.talrizo.core.auth.request.WxygCheckUserLoginRequest;
import com.talrizo.core.auth.request.WxygLoginQrRequest;
import com.talrizo.core.http.request.qrcode.login.TvNotifyLoginQrCodeRequest;
import com.talrizo.core.http.request.qrcode.wxlogin.TvNotifyWxLoginQrCodeRequest;
import com.talrizo.core.http.request.qrcode.wxlogin.TvQueryTvQrCodeRequest;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton reached through getInstance; initImpl restores the saved login record when the
 * business is first initialised. Every public method is asynchronous: it returns at once, or
 * returns a RequestLooper, and reports through the callback or listener it was given. Each method
 * shown here accepts a null callback and checks for it before calling. Result callbacks pass the
 * request, response and bean on to the caller, but in some flows these come from a follow-up step
 * rather than the login request itself.
 */
public class LoginManager extends InitOnceBusiness {

    /**
     * Wraps the caller's callback for requestWbLogin. A failure (transport failure, null bean or
     * unsuccessful bean) is passed straight through untouched. On success the user is logged in,
     * the URI state is reset and tempCoverUrl is uploaded as the user's cover. The caller is
     * called only from inside the upload's callback, so it learns of the login only after the
     * upload has answered.
     */
    private static class LoginResultCallback implements ActionTask.ResultCallback<UserResponseBean>{

        public LoginResultCallback(ActionTask.ResultCallback<UserResponseBean> callback, Context context, String tempCoverUrl) {
            this.callback = callback;
            this.context = context;
            this.tempCoverUrl = tempCoverUrl;
        }
        ActionTask.ResultCallback<UserResponseBean> callback;
        Context context;
        /**
         * Cover address given to uploadTempCoverAsMine after a successful login; requestWbLogin
         * fills it with its sign argument.
         */
        String tempCoverUrl;

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
            // The order of the checks matters: result is null-checked before result.isSuccess() is
            // called. Past this point result.getUser() is dereferenced without a check, so a
            // successful bean must carry a user.
            if (!response.isSuccess() || result==null || !result.isSuccess()) {
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
                return;
            }

            // Token and user are stored through handleLoginSuccess before the URI reset and the
            // cover upload are started.
            LoginManager.getInstance().handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
            ContextManager.getInstance().resetUriAs(context, null, false);
            // The anonymous callback's own parameters shadow the outer request, response and
            // result. The caller therefore receives the upload's outcome, not the login's, and an
            // upload failure reaches the caller even though the login itself has already been
            // stored.
            ContextManager.getInstance().uploadTempCoverAsMine(context, tempCoverUrl, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Same flow as LoginResultCallback: pass failures through, otherwise log in, reset the URI and
     * upload the cover. Used by requestHwLogin, which supplies its sign argument as tempCoverUrl.
     */
    private static class AvatarSyncCallback implements ActionTask.ResultCallback<UserResponseBean>{

        public AvatarSyncCallback(ActionTask.ResultCallback<UserResponseBean> callback, Context context, String tempCoverUrl) {
            this.callback = callback;
            this.context = context;
            this.tempCoverUrl = tempCoverUrl;
        }
        ActionTask.ResultCallback<UserResponseBean> callback;
        Context context;
        String tempCoverUrl;

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
            if (!response.isSuccess() || result==null || !result.isSuccess()) {
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
                return;
            }

            // handleLoginSuccess runs before the upload, so the new session is in ContextManager
            // when uploadTempCoverAsMine is called.
            LoginManager.getInstance().handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
            ContextManager.getInstance().resetUriAs(context, null, false);
            ContextManager.getInstance().uploadTempCoverAsMine(context, tempCoverUrl, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Used by requestHwRegist. It differs from LoginResultCallback only in calling
     * handleRegistSuccess, so the delayed stat recovery and the other login follow-ups are not
     * started. It also receives the full sign value as the cover, even when the request itself was
     * sent without it.
     */
    private static class HwRegistCallback implements ActionTask.ResultCallback<UserResponseBean>{

        public HwRegistCallback(ActionTask.ResultCallback<UserResponseBean> callback, Context context, String tempCoverUrl) {
            this.callback = callback;
            this.context = context;
            this.tempCoverUrl = tempCoverUrl;
        }
        ActionTask.ResultCallback<UserResponseBean> callback;
        Context context;
        String tempCoverUrl;

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
            if (!response.isSuccess() || result==null || !result.isSuccess()) {
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
                return;
            }

            // Registration finish: token, user, VIP check, startUp(false) and the registration
            // time, followed by NOTIFICATION_REGIST.
            LoginManager.getInstance().handleRegistSuccess(context, result.getUser(), result.getUser().getToken());
            ContextManager.getInstance().resetUriAs(context, null, false);
            ContextManager.getInstance().uploadTempCoverAsMine(context, tempCoverUrl, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Used by requestMiRegist. Same flow as HwRegistCallback: failures are passed through, success
     * runs handleRegistSuccess, then the URI reset and the cover upload, whose outcome is what the
     * caller finally receives.
     */
    private static class MiRegistCallback implements ActionTask.ResultCallback<UserResponseBean>{

        public MiRegistCallback(ActionTask.ResultCallback<UserResponseBean> callback, Context context, String tempCoverUrl) {
            this.callback = callback;
            this.context = context;
            this.tempCoverUrl = tempCoverUrl;
        }
        ActionTask.ResultCallback<UserResponseBean> callback;
        Context context;
        String tempCoverUrl;

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
            if (!response.isSuccess() || result==null || !result.isSuccess()) {
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
                return;
            }

            LoginManager.getInstance().handleRegistSuccess(context, result.getUser(), result.getUser().getToken());
            ContextManager.getInstance().resetUriAs(context, null, false);
            ContextManager.getInstance().uploadTempCoverAsMine(context, tempCoverUrl, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Used by requestWxLogin. Same flow as LoginResultCallback, with the sign argument of the
     * WeChat login uploaded as the cover once the user is logged in.
     */
    private static class WxLoginCallback implements ActionTask.ResultCallback<UserResponseBean>{

        public WxLoginCallback(ActionTask.ResultCallback<UserResponseBean> callback, Context context, String tempCoverUrl) {
            this.callback = callback;
            this.context = context;
            this.tempCoverUrl = tempCoverUrl;
        }
        ActionTask.ResultCallback<UserResponseBean> callback;
        Context context;
        String tempCoverUrl;

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
            if (!response.isSuccess() || result==null || !result.isSuccess()) {
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
                return;
            }

            LoginManager.getInstance().handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
            ContextManager.getInstance().resetUriAs(context, null, false);
            ContextManager.getInstance().uploadTempCoverAsMine(context, tempCoverUrl, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Used by requestTVLogin. On success it stores the token, tries to bind this device to the
     * account, logs the user in and waits for queryPrimaryInfo. It then hands the original login
     * request, response and result to the caller. No cover upload happens on this path.
     */
    private static class TokenBindCallback implements ActionTask.ResultCallback<UserResponseBean>{

        public TokenBindCallback(ActionTask.ResultCallback<UserResponseBean> callback, Context context) {
            this.callback = callback;
            this.context = context;
        }
        ActionTask.ResultCallback<UserResponseBean> callback;
        Context context;

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean result) {
            if (!response.isSuccess() || result==null || !result.isSuccess()) {
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
                return;
            }

            // The token goes into ContextManager before the bind attempts run. handleLoginSuccess
            // sets it again a few lines later, together with the user.
            ContextManager.getInstance().setToken(result.getUser().getToken());
            // bind the device to the account, with a few retries
            for (int i = 5; i >= 0; i--) {
                // The loop counts i from 5 down to 0, giving at most six attempts. executeSync
                // returns each response before it is checked, and the loop stops at the first
                // non-null successful one. If all six fail, the login still continues without the
                // binding.
                ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                if (bindResponse != null && bindResponse.isSuccess()) {
                    break;
                }
            }

            LoginManager.getInstance().handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
            // isNew is false here. The Runnable has no parameters of its own, so the caller gets
            // the login's request, response and result once every query started by
            // queryPrimaryInfo has answered.
            LoginManager.getInstance().queryPrimaryInfo(context, false, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Loop callback used by tvQrLoopLogin4StreetDance. It returns false for each reply that lacks
     * a successful result with a user. It returns true after running the token, device-bind and
     * login sequence. The caller's callback is typed to ResponseBean, so the TvQRCodeResponseBean
     * is passed up as its supertype.
     */
    private static class TvQrLoginCallback implements RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>{

        public TvQrLoginCallback(ActionTask.ResultCallback<ResponseBean> callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        ActionTask.ResultCallback<ResponseBean> callback;
        Context context;

        @Override
        public boolean onLoopRequestFinish(ActionRequest request, ActionResponse response, TvQRCodeResponseBean result) {
            // ResponseBean.isSuccess is evaluated first, so getUser is only read on a result it
            // accepts; a null user also yields false.
            if (!ResponseBean.isSuccess(result) || result.getUser() == null) {
                return false;
            }
            ContextManager.getInstance().setToken(result.getUser().getToken());
            // bind the device to the account, with a few retries
            for (int i = 5; i >= 0; i--) {
                ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                if (bindResponse != null && bindResponse.isSuccess()) {
                    break;
                }
            }

            LoginManager.getInstance().handleLoginSuccess(context, result.getUser(), result.getUser().getToken());

            // Only starts queryPrimaryInfo; the true below is returned at once, and the caller's
            // callback runs later when the primary queries have all answered.
            LoginManager.getInstance().queryPrimaryInfo(context, false, new Runnable() {
                @Override
                public void run() {
                    if(callback!=null){
                        callback.actionFinished(request, response, result);
                    }
                }
            });

            return true;
        }
    }

    /**
     * Hashes the password with CommonUtils.getMD5 and sends it as a mobile login. Unlike
     * requestLogin, it saves no login record and sends the reply through TokenBindCallback, so the
     * device bind is tried before handleLoginSuccess. Any username is treated as a mobile number
     * here; there is no email branch.
     */
    public void requestTVLogin(final Context context, String username, String password, final ActionTask.ResultCallback<UserResponseBean> callback){
        final String md5 = CommonUtils.getMD5(password);
        ActionTask.execute(new MobileLoginRequest(context, username, md5), UserResponseBean.class, new TokenBindCallback(callback, context));
    }

    private boolean loginInProgress = false;

    /**
     * Overwritten by queryPrimaryInfo from the current user each time it runs. It decides whether
     * the program-history and structured-training loads are added.
     */
    private boolean firstLogin = false;

    /**
     * Last login type with its mobile number or email. initImpl replaces it when a stored copy
     * parses; saveLoginRecord mutates it in place and persists it again.
     */
    LoginRecord loginRecord = new LoginRecord();

    /**
     * Callers use type 1 for a mobile login with the number, 2 for an email login with the
     * address, and 3 for a QQ login with neither. All three fields are rewritten each time, so a
     * QQ login after an email login leaves both mobile and email null. The JSON is saved under
     * KETST_O_LOGIN_RECORD, the same key initImpl reads.
     */
    private void saveLoginRecord(int loginType, String mobile, String email){
        loginRecord.setLoginType(loginType);
        loginRecord.setMobile(mobile);
        loginRecord.setEmail(email);
        PersistentCache.getInstance().putString("KETST_O_LOGIN_RECORD", JsonUtil.toJsonString(loginRecord)).save();
    }

    /**
     * Shared finishing step for all logins. It stores the token and user and persists them, then
     * starts follow-up loads, none of which is awaited here. Two groups are deferred through
     * TaskScheduler and the rest are started directly, so the method returns before any of them
     * completes. Callers that need primary data loaded call queryPrimaryInfo afterwards.
     */
    public void handleLoginSuccess(final Context context, UserBean user, String token){

        // Cleared on both login and registration, before the new session is stored.
        AppHelper.active = false;

        // Token and user are set and stored before any follow-up is started or scheduled.
        ContextManager.getInstance().setToken(token);
        ContextManager.getInstance().setUser(user);
        ContextManager.getInstance().store(context);

        // Video and program stats recovery and the new-message check are deferred with a 5000L
        // delay. The week-train query below uses the shorter 3000L delay.
        TaskScheduler.schedule(new ScheduledTask(){
            @Override
            public void run() {
                ProgramManager.getInstance().recoverUserVideoStats(context, null);

                ProgramManager.getInstance().recoverUserProgramStats(context, null);

                MessageManager.getInstance().checkNewMessage(context);
            }
        }, 5000L);

        TaskScheduler.schedule(new ScheduledTask(){
            @Override
            public void run() {
                ProgramManager.getInstance().queryFollowsWeekTrain(context, null);
            }
        }, 3000L);

        // Device token upload, user state, profile and VIP checks start right away without a
        // delay. startUp receives true here, while handleRegistSuccess passes false.
        ContextManager.getInstance().uploadDeviceToken(context);

        ContextManager.getInstance().updateUserState(context, null);

        ContextManager.getInstance().queryMyProfile(context, null);
        ContextManager.getInstance().checkVip(context, null);

        ContextManager.getInstance().startUp(context, true, null);

        // Listeners of NOTIFICATION_LOGIN are notified only after every follow-up above has been
        // started or scheduled; a null payload is sent.
        NotificationCenter.getInstance().notify("NOTIFICATION_LOGIN", null);

    }

    /**
     * Registration counterpart of handleLoginSuccess, with the same token and user storage. Only
     * checkVip and startUp(false) follow: there is no delayed stat recovery, device-token upload,
     * state update or profile query. It records the registration time and broadcasts
     * NOTIFICATION_REGIST instead of NOTIFICATION_LOGIN.
     */
    public void handleRegistSuccess(final Context context, UserBean user, String token){
        AppHelper.active = false;

        ContextManager.getInstance().setToken(token);
        ContextManager.getInstance().setUser(user);
        ContextManager.getInstance().store(context);

        ContextManager.getInstance().checkVip(context, null);

        ContextManager.getInstance().startUp(context, false, null);

        // KEYSC_L_REGIST_TIME takes System.currentTimeMillis() at this moment, and the cache is
        // written through saveAsync.
        SimpleCache.getInstance().putLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis());
        SimpleCache.getInstance().saveAsync();

        NotificationCenter.getInstance().notify("NOTIFICATION_REGIST", null);
    }

    /**
     * Eager singleton created during class initialisation; getInstance returns this object on
     * every call.
     */
    private static final LoginManager instance = new LoginManager();

    /** Set by the older sign-up screens: the new user's profile is still to be completed. */
    private boolean needCompleteProfile;

    public boolean isNeedCompleteProfile() {
        return needCompleteProfile;
    }

    public void setNeedCompleteProfile(boolean needCompleteProfile) {
        this.needCompleteProfile = needCompleteProfile;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Reads the JSON saved by saveLoginRecord. When the lookup or parse gives null, the empty
     * LoginRecord from the field initialiser stays in place.
     */
    @Override
    protected void initImpl(Context context) {
        LoginRecord r = JsonUtil.fromJsonString(PersistentCache.getInstance().getString("KETST_O_LOGIN_RECORD"), LoginRecord.class);
        if(r!=null){
            loginRecord = r;
        }
    }

    /**
     * Reports initialised unconditionally, independent of whether initImpl has run.
     */
    @Override
    protected boolean isInitialized() {
        return true;
    }

    /**
     * If no one is logged in, the callback is answered at once with a null request and no network
     * call. Otherwise the server logout is sent and, on any outcome, local state is cleared
     * through AppHelper.logoutNotRoboot. In both branches the caller receives a new CachedAction
     * and a ResponseBean built from "1", never the server's own reply or error.
     */
    public void logout(final Context context, final ActionTask.ResultCallback<ResponseBean> callback){
        if(!ContextManager.getInstance().isLoggedIn()){
            if(callback!=null){
                callback.actionFinished(null, new CachedAction(), new ResponseBean("1"));
            }
            return;
        }
        ActionTask.execute(new LogoutRequest(context), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                // Runs even when the response failed or the bean is null, so the local logout
                // never depends on the server. The application context is used rather than the one
                // passed in.
                AppHelper.logoutNotRoboot(context.getApplicationContext());
                if(callback!=null){
                    callback.actionFinished(request, new CachedAction(), new ResponseBean("1"));
                }
            }
        });
    }

    /**
     * validateCode is MD5-hashed before sending, as passwords are elsewhere in this class. Success
     * is judged by ResponseBean.isSuccess(bean) alone. A success always goes through
     * handleLoginSuccess, not handleRegistSuccess, then logs an event and waits for
     * queryPrimaryInfo before calling back. A failure is passed straight to the callback.
     */
    public void mobileRegisterOrLogin(final Context context, String mobile, String validateCode, String inviteCode, Long activetyId, final ActionTask.ResultCallback<UserResponseBean> callback) {
        String md5 = CommonUtils.getMD5(validateCode);
        ActionTask.execute(new MobileRegisterOrLoginRequest(context, mobile, md5, inviteCode, activetyId), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>(){
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    LoginManager.this.handleLoginSuccess(context, bean.getUser(), bean.getUser().getToken());
                    EventLogger.logEvent("0__2009_1");
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, bean);
                            }
                        }
                    });
                }else{
                    if(callback!=null){
                        callback.actionFinished(request, response, bean);
                    }
                }
            }
        });

    }

    /**
     * Sends the login token and uuid to the TV QR endpoint and passes the reply through unchanged;
     * no local state is read or written.
     */
    public void notifyTVLogin(Context context, String loginToken, String uuid, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new TvNotifyLoginQrCodeRequest(context, loginToken, uuid), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Forwards uuid in a TvNotifyWxLoginQrCodeRequest and relays the reply unchanged. The
     * 4StreetDance and 4YogaTv variants below build exactly the same request.
     */
    public void notifyWxLoginQrCode(Context context, String uuid, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new TvNotifyWxLoginQrCodeRequest(context, uuid), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Same request and relay as notifyWxLoginQrCode.
     */
    public void notifyWxLoginQrCode4StreetDance(Context context, String uuid, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new TvNotifyWxLoginQrCodeRequest(context, uuid), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Same request and relay as notifyWxLoginQrCode.
     */
    public void notifyWxLoginQrCode4YogaTv(Context context, String uuid, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new TvNotifyWxLoginQrCodeRequest(context, uuid), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Starts the post-login data loads and runs onComplete once all of them have answered, using
     * ai as a countdown. Each pending load takes one slot in ai and calls runnable when it
     * finishes. The call that brings ai down to zero runs onComplete. Results of the loads are
     * ignored here, so a failed load still counts as answered.
     */
    public void queryPrimaryInfo(final Context context, boolean isNew, final Runnable onComplete){
        try {
            // Reads the user that handleLoginSuccess or handleRegistSuccess has just stored, so
            // callers must store the user before calling this method, as every caller here does.
            firstLogin = UserBean.isFirstLogin(ContextManager.getInstance().getCurrentUser());
            final AtomicInteger ai = new AtomicInteger();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Each slot is added once and released once, so the count reaches zero on
                    // exactly one call and onComplete runs once.
                    if (ai.decrementAndGet() <= 0) {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                }
            };
            // Two slots: one for the programs-then-recommends chain and one for the runnable.run()
            // at the end of this method. That last slot keeps the count above zero while loads are
            // still being added, even if a callback fires before the later increments. Example for
            // a returning user: the count goes 2, then 4 after both increments below; three
            // callbacks bring it to 1 and the closing call to 0.
            ai.incrementAndGet();
            ai.incrementAndGet();
            ProgramManager.getInstance().queryPrograms(context, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean bean) {
                    // Recommends are requested only after programs answer, whatever the programs
                    // outcome; the pair counts as one slot.
                    TrainManager.getInstance().queryRecommends(context, new ActionTask.ResultCallback<TrainingRecommendsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, TrainingRecommendsResponseBean bean) {
                            runnable.run();
                        }
                    });
                }
            });
            // A first login skips program history and structured trainings, leaving the count at
            // 2: the chain and the closing call.
            if (!firstLogin) {
                ai.incrementAndGet();
                ProgramManager.getInstance().queryProgramHistory(context, new ActionTask.ResultCallback<ProgramHistoryResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ProgramHistoryResponseBean bean) {
                        runnable.run();
                    }
                });
                ai.incrementAndGet();
                MovementManager.getInstance().queryMyStructuredTraings(context, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean bean) {
                        runnable.run();
                    }
                });
            }
            // Releases the method's own slot; if every load has already answered, this is the call
            // that runs onComplete.
            runnable.run();
        }catch(Exception ex){
            // Any exception while starting the loads runs onComplete directly, so the caller's
            // callback is still reached.
            if(onComplete!=null){
                onComplete.run();
            }
        }
    }


    /**
     * On success, sets the email on the in-memory current user and stores it. The listener is
     * called on every outcome. getCurrentUser is dereferenced without a check, so a user must be
     * logged in when a success arrives.
     */
    public void requestBindEmail(final Context context, final String email, String verifyCode, final ActionTask.ResultCallback<ResponseBean> listener){

        ActionTask.execute(new BindEmail(context, email, verifyCode), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(response.isSuccess() && bean!=null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setEmail(email);
                    ContextManager.getInstance().store(context);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Same pattern as requestBindEmail. Only miUid is saved locally; sessionId is sent with the
     * request but not kept.
     */
    public void requestBindMi(final Context context, final String miUid, String sessionId, final ActionTask.ResultCallback<ResponseBean> listener){
        ActionTask.execute(new BindMi(context, miUid, sessionId), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(response.isSuccess() && bean!=null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setMiUid(miUid);
                    ContextManager.getInstance().store(context);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * inviteCode is MD5-hashed when present and passed on as pswd; a null inviteCode stays null
     * and is not hashed. A success stores the mobile and then posts
     * NOTIFICATION_BIND_MOBILE_STATE_UPDATE. The listener is called on every outcome.
     */
    public void requestBindMobile(final Context context, final String mobile, String verifyCode, Long activityId, String inviteCode, final ActionTask.ResultCallback<ResponseBean> listener){
        String pswd = inviteCode != null? CommonUtils.getMD5(inviteCode) : null;
        ActionTask.execute(new BindMobile(context, mobile, verifyCode, activityId, pswd), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(response.isSuccess() && bean!=null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setMobile(mobile);
                    ContextManager.getInstance().store(context);
                    NotificationCenter.getInstance().notify("NOTIFICATION_BIND_MOBILE_STATE_UPDATE", null);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * On success, stores both the QQ openId and qqName on the current user; the listener is called
     * on every outcome.
     */
    public void requestBindQQ(final Context context, final String openId, final String qqName, final ActionTask.ResultCallback<ResponseBean> listener){
        ActionTask.execute(new BindQq(context, openId, qqName), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (response.isSuccess() && bean != null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setQqId(openId);
                    u.setQqName(qqName);
                    ContextManager.getInstance().store(context);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * On success, stores the Weibo openId as sinaId together with sinaName; the listener is called
     * on every outcome.
     */
    public void requestBindWeibo(final Context context, final String openId, final String sinaName, final ActionTask.ResultCallback<ResponseBean> listener){
        ActionTask.execute(new BindSina(context, openId, sinaName), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (response.isSuccess() && bean != null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setSinaId(openId);
                    u.setSinaName(sinaName);
                    ContextManager.getInstance().store(context);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * unionId is sent in both the first and third request positions. On success it is stored as
     * both wxId and wxUnionId, with openId as wxOpenId and wxName as the name.
     */
    public void requestBindWeixin(final Context context, final String openId, final String unionId, final String wxName, final ActionTask.ResultCallback<ResponseBean> listener){
        ActionTask.execute(new BindWx(context, unionId, openId, unionId, wxName), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (response.isSuccess() && bean != null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setWxId(unionId);
                    u.setWxOpenId(openId);
                    u.setWxUnionId(unionId);
                    u.setWxName(wxName);
                    ContextManager.getInstance().store(context);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }


    /**
     * Sets the same three WeChat id fields as requestBindWeixin, leaving the stored wxName as it
     * was.
     */
    public void requestBindWeixinFix(final Context context, final String openId, final String unionId, final ActionTask.ResultCallback<ResponseBean> listener){
        ActionTask.execute(new FixWxBind(context, openId, unionId), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if (response.isSuccess() && bean != null && bean.isSuccess()) {
                    UserBean u = ContextManager.getInstance().getCurrentUser();
                    u.setWxId(unionId);
                    u.setWxOpenId(openId);
                    u.setWxUnionId(unionId);
                    ContextManager.getInstance().store(context);
                }
                if(listener!=null){
                    listener.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * gender is boxed with Integer.valueOf for the request. On success the current session is
     * logged out locally, the returned user is marked and logged in, and the listener waits for
     * queryPrimaryInfo. A failure goes straight to the listener without any logout.
     */
    public void requestBindWithOldUser(final Context context, long userId, String qqId, String sinaId,String wxId, String wxOpenId, String wxUnionId,  String nickname, final String avatar, String sign, int gender, final ActionTask.ResultCallback<UserResponseBean> listener){
        ActionTask.execute(new BindWithOldUser(context, userId, qqId, sinaId, wxId, wxOpenId, wxUnionId, nickname, avatar, sign, Integer.valueOf(gender)), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final UserResponseBean result) {
                if (ResponseBean.isSuccess(result)){
                    // Runs before handleLoginSuccess, so the returned user is stored after the old
                    // session has been cleared.
                    AppHelper.logoutNotRoboot(context);

                    UserBean u = result.getUser();
                    // Set before handleLoginSuccess stores this user, so queryPrimaryInfo's
                    // UserBean.isFirstLogin check reads the edited object.
                    u.setFirstTimeLogin(0);

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null){
                                listener.actionFinished(request, response, result);
                            }
                        }
                    });
                }else{
                    if(listener!=null){
                        listener.actionFinished(request, response, result);
                    }
                }
            }
        });

    }

    /**
     * Only the new password is MD5-hashed; mobile, email and verifyCode are sent as given. The
     * reply is relayed unchanged and no local state is touched.
     */
    public void requestChangePassword(final Context context, final String mobile, final String email, final String newPswd, final String verifyCode, final ActionTask.ResultCallback<ResponseBean> callback) {
        final String md5 = CommonUtils.getMD5(newPswd);
        ActionTask.execute(new ChangePassword(context, mobile, email, md5, verifyCode), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    public void requestCheckVerifyCode(final Context context, String username, String verifyCode, final ActionTask.ResultCallback<ResponseBean> callback){
        String mobile = CommonUtils.isPhoneNum(username) ? username : null;
        String email = CommonUtils.isEmailAddress(username) ? username : null;
        ActionTask.execute(new CheckVerifyCodeRequest(context, mobile, email, verifyCode), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Success is judged by ResponseBean.isSuccess alone. No login record is saved and no cover is
     * uploaded for this login type.
     */
    public void requestFBLogin(final Context context, String fbId, String token, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new FbLoginRequest(context, fbId, token), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                if (ResponseBean.isSuccess(result)) {

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                }else{
                    if(callback!=null){
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Same login-then-primary-info flow as requestFBLogin, but it checks the transport response
     * and the bean separately.
     */
    @Deprecated
    public void requestLoginByUid(final Context context, String uid, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new UidLoginRequest(context, uid), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                if (response.isSuccess() && result!=null && result.isSuccess()) {
                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                } else {
                    if(callback!=null){
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * The sign argument doubles as the cover address that AvatarSyncCallback uploads after login,
     * and the caller hears back only after that upload.
     */
    public void requestHwLogin(final Context context, String hwUnionId, String sign, String nikeName, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new HwLoginRequest(context, hwUnionId, sign, nikeName), UserResponseBean.class, new AvatarSyncCallback(callback, context, sign));
    }

    /**
     * Unlike requestHwLogin, this uploads no cover and answers only after queryPrimaryInfo
     * completes.
     */
    public void requestHwLoginV2(final Context context, String hwUnionId, String accessToken, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new HwLoginOnlyRequest(context, hwUnionId, accessToken), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                if (ResponseBean.isSuccess(result)) {

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                }else{
                    if(callback!=null){
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Registers through handleRegistSuccess by way of HwRegistCallback, which uploads the cover
     * afterwards.
     */
    public void requestHwRegist(final Context context, String hwUnionId, String gender, String adcode, String sign, String nikeName, String birthday, String weight, String code, final ActionTask.ResultCallback<UserResponseBean> callback){
        HwRegisterRequest r;
        // only an http address is sent along as the avatar
        r = new HwRegisterRequest(context, hwUnionId, gender, adcode, sign != null && sign.startsWith("http") ? sign : null, nikeName, birthday, weight, code);

        // The request itself carries sign only when it starts with "http". A value such as a local
        // file path is sent as null, yet HwRegistCallback still receives the full sign and uploads
        // it as the cover.
        ActionTask.execute(r, UserResponseBean.class, new HwRegistCallback(callback, context, sign));
    }


    /**
     * The password is MD5-hashed once, then the username's shape picks the email or mobile
     * endpoint; any string that is not an email address goes to the mobile one. On success the
     * login record is saved before handleLoginSuccess, and the callback waits for
     * queryPrimaryInfo.
     */
    public void requestLogin(final Context context, final String username, String password, final ActionTask.ResultCallback<UserResponseBean> callback){
        final String md5 = CommonUtils.getMD5(password);

        if(CommonUtils.isEmailAddress(username)){
            ActionTask.execute(new EmailLoginRequest(context, username, md5), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean bean) {
                    if (response.isSuccess() && bean!=null && bean.isSuccess()) {
                        // Type 2 keeps the email address and clears the mobile in the stored
                        // record.
                        saveLoginRecord(2, null, username);

                        LoginManager.this.handleLoginSuccess(context, bean.getUser(), bean.getUser().getToken());

                        LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null){
                                    callback.actionFinished(request, response, bean);
                                }
                            }
                        });

                    } else {
                        if(callback!=null){
                            callback.actionFinished(request, response, bean);
                        }
                    }
                }
            });
        }else{
            ActionTask.execute(new MobileLoginRequest(context, username, md5), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean bean) {
                    if (response.isSuccess() && bean!=null && bean.isSuccess()) {

                        // Type 1 keeps the number and clears the email in the stored record.
                        saveLoginRecord(1, username, null);

                        LoginManager.this.handleLoginSuccess(context, bean.getUser(), bean.getUser().getToken());

                        LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null){
                                    callback.actionFinished(request, response, bean);
                                }
                            }
                        });

                    } else {
                        if(callback!=null){
                            callback.actionFinished(request, response, bean);
                        }
                    }
                }
            });
        }
    }

    /**
     * On success, saves login type 3 with no mobile or email, then runs the usual login and
     * primary-info wait before calling back.
     */
    public void requestQQLogin(final Context context, String openId, String nickname, String sign, String gender, String birthday, String adcode, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new QqLogin(context, openId, nickname, sign, gender, birthday, adcode), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                if (response.isSuccess() && result!=null && result.isSuccess()) {

                    saveLoginRecord(3, null, null);

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                } else {
                    if(callback!=null){
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * No login record and no cover upload for this type; success is judged by
     * ResponseBean.isSuccess alone.
     */
    public void requestMiLogin(final Context context, String miUid, String sign, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new MiLoginRequest(context, miUid, sign), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                }else{
                    if(callback!=null){
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * sign becomes the cover address that LoginResultCallback uploads, and the caller hears back
     * only after that upload.
     */
    public void requestWbLogin(final Context context, String weiboId, String nickname, String sign, String gender, String birthday, String adcode, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new SinaLoginRequest(context, weiboId, nickname, sign, gender, birthday, adcode), UserResponseBean.class, new LoginResultCallback(callback, context, sign));
    }

    /**
     * Same as requestWbLogin with the extra wxOpenId and wxUnionId, through WxLoginCallback.
     */
    public void requestWxLogin(final Context context, String openId, String nickname, String sign, String gender, String birthday, String adcode, String wxOpenId, String wxUnionId, final ActionTask.ResultCallback<UserResponseBean> callback){
        ActionTask.execute(new WxLoginRequest(context, openId, nickname, sign, gender, birthday, adcode, wxOpenId, wxUnionId), UserResponseBean.class, new WxLoginCallback(callback, context, sign));
    }

    /**
     * As in requestHwRegist, the request carries sign only when it starts with "http", while
     * MiRegistCallback receives and uploads the full value.
     */
    public void requestMiRegist(final Context context, String openId, String gender, String adcode, String sign, String nickname, String birthday, final ActionTask.ResultCallback<UserResponseBean> callback){
        MiRegisterRequest r;
        // only an http address is sent along as the avatar
        r = new MiRegisterRequest(context, openId, gender, adcode, sign != null && sign.startsWith("http") ? sign : null, nickname, birthday);

        ActionTask.execute(r, UserResponseBean.class, new MiRegistCallback(callback, context, sign));
    }

    /**
     * validateCode is MD5-hashed and the value's shape picks email or mobile registration; code is
     * passed unhashed. Success runs handleRegistSuccess and then queryPrimaryInfo with isNew true.
     * The user stored at that point decides which loads run.
     */
    public void requestRegist(final Context context, String mobileNumber, String validateCode, String code, final ActionTask.ResultCallback<UserResponseBean> callback){
        final String md5 = CommonUtils.getMD5(validateCode);

        if(CommonUtils.isEmailAddress(mobileNumber)){
            ActionTask.execute(new EmailRegisterRequest(context, mobileNumber, md5,  code), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {

                        LoginManager.this.handleRegistSuccess(context, result.getUser(), result.getUser().getToken());

                        LoginManager.this.queryPrimaryInfo(context, true, new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null){
                                    callback.actionFinished(request, response, result);
                                }
                            }
                        });
                    } else {
                        if(callback!=null){
                            callback.actionFinished(request, response, result);
                        }
                    }
                }
            });
        }else {
            ActionTask.execute(new MobileRegister(context, mobileNumber, md5, code), UserResponseBean.class, new ActionTask.ResultCallback<UserResponseBean>() {
                @Override
                public void actionFinished(final ActionRequest request, final ActionResponse response, final UserResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {

                        LoginManager.this.handleRegistSuccess(context, result.getUser(), result.getUser().getToken());

                        LoginManager.this.queryPrimaryInfo(context, true, new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null){
                                    callback.actionFinished(request, response, result);
                                }
                            }
                        });
                    } else {
                        if(callback!=null){
                            callback.actionFinished(request, response, result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears qqId and qqName on the current user and stores it, only when the reply succeeds. The
     * callback is called on every outcome.
     */
    public void requestUnBindQQ(final Context context, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new QqUnbindRequest(context), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(ResponseBean.isSuccess(bean)){
                    ContextManager.getInstance().getCurrentUser().setQqId(null);
                    ContextManager.getInstance().getCurrentUser().setQqName(null);
                    ContextManager.getInstance().store(context);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * On success, clears only the stored email; mobile, email and verifyCode are sent as given.
     */
    public void requestUnBindEmail(final Context context, final String mobile, final String email, String verifyCode, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new UnbindEmailRequest(context, mobile, email, verifyCode), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(ResponseBean.isSuccess(bean)){
                    ContextManager.getInstance().getCurrentUser().setEmail(null);
                    ContextManager.getInstance().store(context);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * On success, clears only the stored mobile; the other fields stay as they were.
     */
    public void requestUnBindMobile(final Context context, final String mobile, final String email, String verifyCode, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new UnbindMobileRequest(context, mobile, email, verifyCode), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(ResponseBean.isSuccess(bean)){
                    ContextManager.getInstance().getCurrentUser().setMobile(null);
                    ContextManager.getInstance().store(context);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * On success, clears wxId and wxName on the current user; wxOpenId and wxUnionId are left as
     * they were.
     */
    public void requestUnBindWeiXin(final Context context, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new WxUnbindRequest(context), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(ResponseBean.isSuccess(bean)){
                    ContextManager.getInstance().getCurrentUser().setWxId(null);
                    ContextManager.getInstance().getCurrentUser().setWxName(null);
                    ContextManager.getInstance().store(context);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * On success, clears sinaId and sinaName on the current user and stores it.
     */
    public void requestUnBindWeibo(final Context context, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new SinaUnbindRequest(context), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(ResponseBean.isSuccess(bean)){
                    ContextManager.getInstance().getCurrentUser().setSinaId(null);
                    ContextManager.getInstance().getCurrentUser().setSinaName(null);
                    ContextManager.getInstance().store(context);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * An email address goes in the email slot and any other value in the mobile slot. The hcaptcha
     * slot is null here, unlike the overload at the end of the class. check is forwarded
     * unchanged.
     */
    public void requestVerifyCode(Context context, String username, boolean check, final ActionTask.ResultCallback<ResponseBean> callback){
        if(CommonUtils.isEmailAddress(username)){
            ActionTask.execute(new GetVerifyCodeRequest(context, null, username, null, check), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    if(callback!=null){
                        callback.actionFinished(request, response, bean);
                    }
                }
            });
        }else{
            ActionTask.execute(new GetVerifyCodeRequest(context, username, null, null, check), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    if(callback!=null){
                        callback.actionFinished(request, response, bean);
                    }
                }
            });
        }
    }


    /**
     * Confirms a scanned QR code with qrCodeId and relays the reply as received; no local state
     * changes.
     */
    public void sendQrCodeLogin(Context context, String qrCodeId, final ActionTask.ResultCallback<ResponseBean> callback){
        ActionTask.execute(new QrCodeLogin(context, qrCodeId), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                if(response.isSuccess() && bean!=null){
                    bean.isSuccess();
                }

                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });

    }

    /**
     * Requests the QR login payload for uuid and passes the TvQrLoginResponseBean on as received,
     * whether it succeeded or not.
     */
    public void tvOneSongYogaQrLogin(Context context, String uuid, final ActionTask.ResultCallback<TvQrLoginResponseBean> callback){
        ActionTask.execute(new RequestWxLoginQr(context, uuid), TvQrLoginResponseBean.class, new ActionTask.ResultCallback<TvQrLoginResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TvQrLoginResponseBean bean) {
                ResponseBean.isSuccess(bean);
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Starts a RequestLooper on CheckWxUserLogin and returns it to the caller. Each reply without
     * a successful result and a user gives false. The first reply with a user sets the token,
     * tries the device bind up to six times, logs in and returns true. The callback is called
     * later, after queryPrimaryInfo.
     */
    public RequestLooper tvOneSongYogaQrCheckUserLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new CheckWxUserLogin(context, uuid), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });

                    // Returned as soon as queryPrimaryInfo has been started, not after it
                    // completes.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same handling as tvOneSongYogaQrCheckUserLogin, with CheckWxjwUserLogin as the request the
     * looper sends.
     */
    public RequestLooper tvStreetDanceQrCheckUserLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new CheckWxjwUserLogin(context, uuid), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same handling as tvOneSongYogaQrCheckUserLogin, with WxygCheckUserLoginRequest as the
     * request the looper sends.
     */
    public RequestLooper tvYogaQrCheckUserLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new WxygCheckUserLoginRequest(context, uuid), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same handling as tvOneSongYogaQrCheckUserLogin, with CheckWxUserLoginFtuser as the request
     * the looper sends.
     */
    public RequestLooper tvQrCheckUserLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new CheckWxUserLoginFtuser(context, uuid), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same handling as tvOneSongYogaQrCheckUserLogin, with WxCheckUserLoginRequest as the request
     * the looper sends.
     */
    public RequestLooper tvDanceQrCheckUserLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new WxCheckUserLoginRequest(context, uuid), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same relay as tvOneSongYogaQrLogin, requesting the payload through RequestWxLoginQrFtuser.
     */
    public void tvQrLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQrLoginResponseBean> callback){
        ActionTask.execute(new RequestWxLoginQrFtuser(context, uuid), TvQrLoginResponseBean.class, new ActionTask.ResultCallback<TvQrLoginResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TvQrLoginResponseBean bean) {
                ResponseBean.isSuccess(bean);
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Same relay as tvOneSongYogaQrLogin, requesting the payload through WxLoginQrRequest.
     */
    public void tvDanceQrLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQrLoginResponseBean> callback){
        ActionTask.execute(new WxLoginQrRequest(context, uuid), TvQrLoginResponseBean.class, new ActionTask.ResultCallback<TvQrLoginResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TvQrLoginResponseBean bean) {
                ResponseBean.isSuccess(bean);
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Same relay as tvOneSongYogaQrLogin, requesting the payload through WxygLoginQrRequest.
     */
    public void tvYogaQrLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQrLoginResponseBean> callback){
        ActionTask.execute(new WxygLoginQrRequest(context, uuid), TvQrLoginResponseBean.class, new ActionTask.ResultCallback<TvQrLoginResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TvQrLoginResponseBean bean) {
                ResponseBean.isSuccess(bean);
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Same relay as tvOneSongYogaQrLogin, requesting the payload through RequestWxjwLoginQr.
     */
    public void tvStreetDanceQrLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQrLoginResponseBean> callback){
        ActionTask.execute(new RequestWxjwLoginQr(context, uuid), TvQrLoginResponseBean.class, new ActionTask.ResultCallback<TvQrLoginResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TvQrLoginResponseBean bean) {
                ResponseBean.isSuccess(bean);
                if(callback!=null){
                    callback.actionFinished(request, response, bean);
                }
            }
        });
    }

    /**
     * Hands TvQueryTvQrCodeRequest, built with true as its third argument, to RequestLooper.start.
     * A reply with a user goes through the same token, device-bind, login and primary-info
     * sequence as the check-user-login loops.
     */
    public RequestLooper tvQrLoopLogin(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new TvQueryTvQrCodeRequest(context, uuid, true), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());

                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same request as tvQrLoopLogin, but the sequence runs in TvQrLoginCallback and the caller's
     * callback takes a plain ResponseBean.
     */
    public RequestLooper tvQrLoopLogin4StreetDance(final Context context, String uuid, final ActionTask.ResultCallback<ResponseBean> callback){
        return RequestLooper.start(new TvQueryTvQrCodeRequest(context, uuid, true), TvQRCodeResponseBean.class, new TvQrLoginCallback(callback, context));
    }

    /**
     * Same request and handling as tvQrLoopLogin, with its own anonymous loop callback.
     */
    public RequestLooper tvQrLoopLogin4YogaTv(final Context context, String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback){
        return RequestLooper.start(new TvQueryTvQrCodeRequest(context, uuid, true), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(final ActionRequest request, final ActionResponse response, final TvQRCodeResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getUser() != null) {
                    ContextManager.getInstance().setToken(result.getUser().getToken());
                    // bind the device to the account, with a few retries
                    for (int i = 5; i >= 0; i--) {
                        ActionResponse bindResponse = ActionTask.executeSync(new BindUserWithDeviceAction(context));
                        if (bindResponse != null && bindResponse.isSuccess()) {
                            break;
                        }
                    }

                    LoginManager.this.handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    LoginManager.this.queryPrimaryInfo(context, false, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Splits a single username into mobile or email, as requestCheckVerifyCode does, then passes
     * it to the main requestChangePassword, which hashes password. A username matching neither
     * shape sends both as null.
     */
    public void requestChangePassword(final Context context, String username, String password, String validateCode, final ActionTask.ResultCallback<ResponseBean> callback){
        requestChangePassword(context, CommonUtils.isPhoneNum(username) ? username : null, CommonUtils.isEmailAddress(username) ? username : null, password, validateCode, callback);
    }

    /**
     * Same email-or-mobile routing as the other requestVerifyCode overload, with the hcaptcha
     * token added to the request in both branches.
     */
    public void requestVerifyCode(Context context, String username, String hcaptcha, boolean check, final ActionTask.ResultCallback<ResponseBean> callback){
        if(CommonUtils.isEmailAddress(username)){
            ActionTask.execute(new GetVerifyCodeRequest(context, null, username, hcaptcha, check), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    if(callback!=null){
                        callback.actionFinished(request, response, bean);
                    }
                }
            });
        }else{
            ActionTask.execute(new GetVerifyCodeRequest(context, username, null, hcaptcha, check), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    if(callback!=null){
                        callback.actionFinished(request, response, bean);
                    }
                }
            });
        }
    }
}
