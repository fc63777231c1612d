/*
 * Response type that adds nothing to ResponseBean beyond a public no-argument constructor.
 */
package com.talrizo.core.bean.response;

public class CoocaaTvPaymentInfoResponseBean extends ResponseBean {

    public CoocaaTvPaymentInfoResponseBean() {
    }
}
