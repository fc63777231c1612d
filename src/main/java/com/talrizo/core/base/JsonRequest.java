package com.talrizo.core.base;

import android.content.Context;

/**
 * A POST request whose parameters RequestExecutor writes as one JSON object.
 */
public abstract class JsonRequest extends FormRequest {

    public JsonRequest(Context context) {
        super(context);
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
