package com.talrizo.core.base;

import android.content.Context;

/**
 * A GET whose reply the common handler does not read as a ResponseBean, like FixedUrlRequest.
 */
public abstract class ParamsRequest extends BaseActionRequest {

    public ParamsRequest(Context context) {
        super(context);
    }
}
