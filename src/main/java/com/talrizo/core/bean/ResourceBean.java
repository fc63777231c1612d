/*
 * Adds no fields or behaviour to BaseBean and serves only as a distinct type.
 */
package com.talrizo.core.bean;

public class ResourceBean extends BaseBean {

    public ResourceBean() {
    }
}
