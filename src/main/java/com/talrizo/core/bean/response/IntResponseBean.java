/*
 * Response bean carrying one int result, which reads 0 until setResult is called.
 */
package com.talrizo.core.bean.response;

public class IntResponseBean extends ResponseBean {

    private int result;

    public IntResponseBean() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
