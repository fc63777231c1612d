/*
 * Empty superclass with only a no-argument constructor; every bean here extends it.
 */
package com.talrizo.core.bean;

public class BaseBean {

    public BaseBean() {
    }
}
