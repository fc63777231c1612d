/*
 * Response wrapping a single DeviceOrderBean; getDeviceOrder returns null until setDeviceOrder is
 * called, then returns the stored reference as set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.DeviceOrderBean;

public class DeviceOrderResponseBean extends ResponseBean {

	public DeviceOrderResponseBean() {
		super();
	}
	
	private DeviceOrderBean deviceOrder;

	public DeviceOrderBean getDeviceOrder() {
		return deviceOrder;
	}

	public void setDeviceOrder(DeviceOrderBean deviceOrder) {
		this.deviceOrder = deviceOrder;
	}
}
