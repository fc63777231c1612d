package com.talrizo.core.base;

import android.content.Context;

import com.talrizo.core.network.action.ActionRequest;

/**
 * A GET request: RequestExecutor puts the parameters of a common request into the query string
 * and sends no body.
 */
public abstract class BaseActionRequest extends ActionRequest {

    public BaseActionRequest(Context context) {
        super(context);
    }
}
