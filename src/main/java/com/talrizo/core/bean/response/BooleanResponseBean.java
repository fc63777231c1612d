/*
 * Response bean holding a single boolean result, which reads false until setResult is called.
 */
package com.talrizo.core.bean.response;

public class BooleanResponseBean extends ResponseBean {

    private boolean result;

    public BooleanResponseBean() {
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
