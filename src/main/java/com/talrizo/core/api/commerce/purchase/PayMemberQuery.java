/*
 * Requests a user's pay membership at /getPayMember. It sends the user id plus one stk value per
 * non-empty SHA-1 signature string of the app.
 */
package com.talrizo.core.api.commerce.purchase;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.AppUtil;

import java.util.List;
import java.util.Set;

public class PayMemberQuery extends EcBaseRequest {

	long userId;
	
	public PayMemberQuery(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "user_id", "" + userId);
		
		List<String> signList=AppUtil.getAppSignsSha1(AppManager.getInstance().getAppContext());
		// An empty list adds nothing. Each non-empty string s gives an stk of |hash(s)| +
		// |hash(first length>>1 chars)|, summed in a long; a 40-char string uses its first 20
		// chars.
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
		return "/getPayMember";
	}

}
