/*
 * Action response whose isSuccess always reports false, whatever it holds.
 */
package com.talrizo.core.api;

import com.talrizo.core.network.action.ActionResponse;

public class PlainAction extends ActionResponse{

	@Override
	public boolean isSuccess() {
		return false;
	}
}
