/*
 * Response with one string under data. The field is package-private, so code in this package can
 * bypass the accessors.
 */
package com.talrizo.core.bean.response;

public class VideoUrlResponseBean extends ResponseBean {
    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
