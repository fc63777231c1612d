/*
 * Decides whether a request path should go through the server-side authorization flow: a fixed set
 * of account-binding, login/registration and user-info paths is checked, but only while the app
 * manager reports server auth as enabled.
 */
package com.talrizo.core.api;

import com.talrizo.core.app.AppManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 接口权限白名单
 */
@Deprecated
public class AuthWhitelist {

    /**
     * Matching is exact string equality on the set, so a path with a query string or host prefix
     * does not match.
     */
    static Set<String> authPaths = new HashSet<String>(Arrays.asList(
            //账号绑定
            "/bindEmail",
            "/bindMobile",
            "/qqBind",
            "/sinaBind",
            "/wxBindFix",
            "/wxBind",
            "/changePassword",
            "/checkVerifyCode",  //验证码校验
            //注册登录
            "/emailLogin",
            "/emailRegister",
            "/getVerifyCode",
            "/mobileLogin",
            "/mobileRegister",
            "/qqLogin",
            "/qrCodeLogin",
            "/uidLogin",
            "/unbindEmail",
            "/unbindMobile",
            "/qqUnbind",
            "/sinaUnbind",
            "/wxUnbind",
            "/sinaLogin",
            "/wxLogin",
            //用户信息
            "/getUserByIds",
            "/getUserByMobile",
            "/loadMyUser",
            "/update"
    ));

    /**
     * 是否应该走权限接口
     */
    public static boolean userToAuth(String url){
        // Both conditions must hold; with server auth off every path returns false, listed or not.
        if(AppManager.getInstance().isServerAuthEnabled() && authPaths.contains(url)){
            return true;
        }
        return false;
    }
}
