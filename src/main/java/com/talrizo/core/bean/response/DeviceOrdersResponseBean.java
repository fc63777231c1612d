/*
 * Response carrying a list of DeviceOrderBean; the list is null until setOrders stores one, and it
 * is kept by reference.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.DeviceOrderBean;

import java.util.List;

public class DeviceOrdersResponseBean extends ResponseBean {

	public DeviceOrdersResponseBean() {
		super();
	}
	
	private List<DeviceOrderBean> orders;

	public List<DeviceOrderBean> getOrders() {
		return orders;
	}

	public void setOrders(List<DeviceOrderBean> orders) {
		this.orders = orders;
	}
	
	
}
