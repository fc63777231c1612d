package com.talrizo.core.base;

import android.content.Context;

import com.talrizo.core.network.action.ActionRequest;

/**
 * A POST request: RequestExecutor writes the parameters as the body, key=value pairs joined with
 * '&', and sends getContentType() as its Content-Type.
 */
public abstract class FormRequest extends ActionRequest {

    public FormRequest(Context context) {
        super(context);
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }
}
