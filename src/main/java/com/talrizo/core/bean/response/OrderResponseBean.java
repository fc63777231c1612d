package com.talrizo.core.bean.response;

public class OrderResponseBean extends ResponseBean {

    private String order;

    public OrderResponseBean() {
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
