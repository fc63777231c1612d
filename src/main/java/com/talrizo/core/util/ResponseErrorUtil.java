package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;

public class ResponseErrorUtil {

    /** A toast with the server's message, or a network hint when there is no response. */
    public static void showError(Context context, ResponseBean response) {
        String message = response != null ? response.getMessage() : null;
        ViewUtil.showToast(context, message != null && message.length() > 0 ? message : "网络不给力，请稍后再试");
    }
}
