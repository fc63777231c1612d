/*
 * Action response whose isSuccess always reports true, whatever it holds.
 */
package com.talrizo.core.api;

import com.talrizo.core.network.action.ActionResponse;

public class CachedAction extends ActionResponse{

	@Override
	public boolean isSuccess() {
		return true;
	}
}
