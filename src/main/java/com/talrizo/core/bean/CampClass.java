/*
 * Declares no fields or methods beyond its no-argument constructor.
 */
package com.talrizo.core.bean;

public class CampClass extends BaseBean {

    public CampClass() {
    }
}
