/*
 * Wraps the captcha library. initVerify builds a Captcha bound to the fixed captcha id and the
 * given listener, and must run before openVerifyView, which starts the check and validates.
 */
package com.valnovio.talrizo.business;

import android.content.Context;

import androidx.annotation.Keep;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;

@Keep
public class VerifyUtil {

    //网易易盾验证码
    private String captchaId = "YOUR_CAPTCHA_ID";
    private Captcha captcha;

    public void initVerify(Context context, CaptchaListener captchaListener){
        captcha = new Captcha(context);
        //设置一个验证码id
        captcha.setCaptchaId(captchaId);
        captcha.setCaListener(captchaListener);
    }

    public void openVerifyView(){
        captcha.start();
        captcha.Validate();
    }
}
