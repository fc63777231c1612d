/*
 * Checks the purchase state of a training plan at /checkTrainingPlanPurchase. It sends tp_id, the
 * debug-only is_tv flag, and one stk per non-empty app signature string.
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
 * 课程购买情况
 */
public class TrainingPlanPurchaseCheck extends EcRequest {

	private int trainingPlanId;
	
	public TrainingPlanPurchaseCheck(Context context, int trainingPlanId) {
		super(context);
		this.trainingPlanId = trainingPlanId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The plan id goes out under tp_id, whereas the program check uses the key id.
		ActionRequest.addToParames(params, "tp_id", "" + trainingPlanId);

		//如果是debug模式,则自动加上此标识
		if(AppManager.getInstance().isDebugMode()){
			ActionRequest.addToParames(params, "is_tv","1");
		}

		List<String> signList= AppUtil.getAppSignsSha1(AppManager.getInstance().getAppContext());
		// Each non-empty string s yields one stk equal to |hash(s)| + |hash(first half of s)|,
		// summed in a long; empty strings are skipped.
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
		return "/checkTrainingPlanPurchase";
	}

}
