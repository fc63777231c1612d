/*
 * Enum of two payment ways. getCode gives each one's code, and getPayWayDesc turns a code into a
 * Chinese label.
 */
package com.talrizo.core.bean.shop;

public enum ShopPayWay {

	Ali, Wechat;
	
	public static final String getPayWayDesc(String code) {
		if (code!=null) {
			if(code.equals("Alipay")) {
				return "支付宝支付";
			}else if (code.equals("Wechat")) {
				return "微信支付";
			}
		}
		// Null or unknown codes come back unchanged.
		return code;
	}
	
	public String getCode() {
		switch(this) {
		case Ali : return "Alipay";
		case Wechat : return "Wechat";
		}
		return "";
	}
}
