/*
 * Wraps the MiCommplatform game SDK: a device-brand check, SDK initialisation, account login and
 * payment. init reports through an async listener that sets the shared static initialized flag, so
 * isInitialized and isMiAvailable stay false until that listener has run. Login stores the account
 * uid in static state, which miPay only logs. Login and pay results reach the caller through
 * weakly referenced callbacks, so a callback that has already been collected gets no result.
 */
package com.talrizo.libmiuni;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class MiUniHelper {

    /**
     * Written only by init's listener: true only for code -2001, and a later failing init sets it
     * back to false.
     */
    private static boolean initialized;

    /**
     * Uid from the last successful login that still had a live callback; null until then.
     */
    private static String uid;

    /**
     * Case-insensitive substring test of BRAND, then MANUFACTURER, then MODEL, with a null field
     * skipped; the first hit returns true. A MODEL of "ABC-MI2" lowercases to "abc-mi2", which
     * contains "mi".
     */
    public static boolean isMiDevice() {
        String[] candidates = {"mi"};
        String s;
        s = android.os.Build.BRAND;
        for (String candidate : candidates) {
            if(s!=null && s.toLowerCase().indexOf(candidate)>=0) return true;
        }
        s = android.os.Build.MANUFACTURER;
        for (String candidate : candidates) {
            if(s!=null && s.toLowerCase().indexOf(candidate)>=0) return true;
        }
        s = android.os.Build.MODEL;
        for (String candidate : candidates) {
            if(s!=null && s.toLowerCase().indexOf(candidate)>=0) return true;
        }
        return false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isMiAvailable() {
        return isInitialized() && isMiDevice();
    }

    /**
     * Returns at once. On success the listener also turns off the SDK's alert dialogs and toasts,
     * then passes the flag to the optional callback.
     */
    public final static void init(Context context, String appId, String appKey, Consumer<Boolean> callback) {
        MiAppInfo miAppInfo = new MiAppInfo();
        miAppInfo.setAppId(appId);
        miAppInfo.setAppKey(appKey);
        MiCommplatform.Init(context, miAppInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(int code, @Nullable String message) {
                initialized = (code == -2001);
                if(initialized) {
                    MiCommplatform.getInstance().setAlertDialogDisplay(false);
                    MiCommplatform.getInstance().setToastDisplay(false);
                }
                if(callback!=null) callback.accept(initialized);
            }
        });
    }

    public static interface LoginCallback {
        public void onMiUniLogin(boolean success, String uid, String token, String nickname, String remoteIconUrl);
    }

    /**
     * showAccount selects mode argument 0 when true and 2 when false. The callback is checked
     * first, so if it is null or collected, even a successful login leaves uid unchanged.
     */
    public final static void login(Activity activity, boolean showAccount, WeakReference<LoginCallback> callback) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, @Nullable MiAccountInfo miAccountInfo) {
                LoginCallback loginCallback;
                if(callback==null || (loginCallback = callback.get())==null) return;
                // Only -3007 counts as success. Any other code reports failure with whatever
                // account fields came back, each null when there is no account info.
                if(code == -3007){
                    uid = miAccountInfo.getUid();
                    loginCallback.onMiUniLogin(true, miAccountInfo.getUid(), miAccountInfo.getSessionId(), miAccountInfo.getNickName(), miAccountInfo.getHeadImg());
                } else{
                    loginCallback.onMiUniLogin(false, miAccountInfo!=null ? miAccountInfo.getUid() : null, miAccountInfo!=null ? miAccountInfo.getSessionId() : null, miAccountInfo!=null ? miAccountInfo.getNickName() : null, miAccountInfo!=null ? miAccountInfo.getHeadImg() : null);
                }
            }
        }, showAccount ? 0 : 2, "mi_sdk", null);
    }

    public static interface PayCallback {
        void onMiUniPay(boolean success, String cpOrderId, Map<String, String> cpUserInfo);
    }

    /**
     * A cpUserInfo map {level=3} becomes the JSON string {"level":"3"}, and a null map sets no
     * user info. The callback gets the same cpOrderId and map, so the caller can match the result
     * to its order.
     */
    public final static void miPay(Activity activity, String cpOrderId, int feeValue, Map<String, String> cpUserInfo, WeakReference<PayCallback> callback) {
        System.out.println("Mi Pay->" + uid + "/" +cpOrderId);
        final MiBuyInfo mMiBuyInfo = new MiBuyInfo();
        mMiBuyInfo.setCpOrderId(cpOrderId);
        if(cpUserInfo!=null) mMiBuyInfo.setCpUserInfo(JSONObject.wrap(cpUserInfo).toString());
        mMiBuyInfo.setFeeValue(feeValue);
        MiCommplatform.getInstance().miUniPay(activity, mMiBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int i, @Nullable String s) {
                PayCallback payCallback;
                if(callback==null || (payCallback = callback.get())==null) return;
                // Only -4006 counts as paid; every other code is reported as failure.
                switch (i) {
                    case -4006:
                        //完成支付，支付成功
                        payCallback.onMiUniPay(true, cpOrderId, cpUserInfo);
                        break;
                    default:
                        payCallback.onMiUniPay(false, cpOrderId, cpUserInfo);
                        break;
                }
            }
        });
    }
}
