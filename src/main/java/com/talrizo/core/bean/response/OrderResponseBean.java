/*
 * Response bean wrapping one DeviceOrderBean, named by its fully qualified type rather than
 * imported; it stays null until setOrder.
 */
package com.talrizo.core.bean.response;

public class OrderResponseBean extends ResponseBean {

    private com.talrizo.core.bean.DeviceOrderBean order;

    public OrderResponseBean() {
    }

    public com.talrizo.core.bean.DeviceOrderBean getOrder() {
        return order;
    }

    public void setOrder(com.talrizo.core.bean.DeviceOrderBean order) {
        this.order = order;
    }
}
