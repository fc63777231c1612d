/*
 * Subclasses PayBillBean without adding fields, methods or overrides.
 */
package com.talrizo.core.bean;

public class DevicePayBillBean extends PayBillBean {
}
