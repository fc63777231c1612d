/*
 * An HttpResponse whose isStatusOK reports failure whatever its content.
 */
package com.talrizo.core.protocol;

import com.talrizo.core.network.action.HttpResponse;

public class SimpleFailResponse extends HttpResponse {
    @Override
    public boolean isStatusOK() {
        return false;
    }
}
