/*
 * Checks whether the user has bought a program package at /checkProgramPurchase. It sends the
 * program id, an is_tv flag in debug mode, and stk values derived from the app's signature SHA-1
 * strings.
 */
package com.talrizo.core.api.commerce.purchase;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.AppUtil;

import java.util.List;
import java.util.Set;

/**
 * 套餐购买情况
 */
public class ProgramPurchaseCheck extends EcRequest {

	int programId;
	
	public ProgramPurchaseCheck(Context context, int programId) {
		super(context);
		this.programId = programId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "id", ""+programId);

		//如果是debug模式,则自动加上此标识
		if(AppManager.getInstance().isDebugMode()){
			// Only added in debug mode; otherwise no is_tv key is sent.
			ActionRequest.addToParames(params, "is_tv","1");
		}


		List<String> signList=AppUtil.getAppSignsSha1(AppManager.getInstance().getAppContext());
		// Same derivation as the other purchase checks: the absolute hash of the whole string plus
		// that of its first length>>1 chars, so a 7-char string uses its first 3.
		if(signList.size()>0){
			for(String s:signList){
				if(s.length()>0){
					long l=0;
					l+=Math.abs(s.hashCode());
					l+=Math.abs(s.substring(0, s.length()>>1).hashCode());
					params.add(new EntryBean<>("stk", ""+l));
				}
			}
		}


    }

	@Override
	public String getSubUrl() {
		return "/checkProgramPurchase";
	}

}
