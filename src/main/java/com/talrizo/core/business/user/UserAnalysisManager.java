/*
 * Loads analysis entries once from the bundled asset analysis_report.json into a list on one
 * shared instance, then answers lookups by gender, BMI level and training goal; initImpl fills the
 * list, hasInited reports whether it is non-empty, and getMatchedAnalysis scans it.
 */
package com.talrizo.core.business.user;

import android.content.Context;

import com.talrizo.core.bean.UserAnalysisBean;
import com.talrizo.core.business.AbstractManager;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserAnalysisManager extends AbstractManager {
	
	private static final UserAnalysisManager instance = new UserAnalysisManager();
	
	public static UserAnalysisManager getInstance(){
		return instance;
	}

	/**
	 * Stays empty if the asset cannot be read or parsed, because initImpl catches every exception;
	 * hasInited then keeps returning false.
	 */
	List<UserAnalysisBean> userAnalysis = new ArrayList<UserAnalysisBean>();
	
	@Override
	protected boolean hasInited() {
		return userAnalysis.size() > 0;
	}
	
	@Override
	protected void initImpl(Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open("analysis_report.json");
			byte[] data = FileUtil.load(is);
			String s = new String(data, "utf-8");
			List<UserAnalysisBean> analysisList = JsonUtil.fromJsonStringToList(s, UserAnalysisBean.class);
			userAnalysis.addAll(analysisList);
		}catch(Exception e){
		}finally{
			if(is != null){try{
				is.close();
			}catch(Exception ex){}}
		}
	}


	/**
	 * Returns the first entry in file order that matches, or null when none matches or nothing was
	 * loaded.
	 */
	public UserAnalysisBean getMatchedAnalysis(int gender , int bmiLevel , String trainGoal){
		for(UserAnalysisBean bean:userAnalysis){
			if(UserAnalysisBean.isAnalysisMath(bean, gender, bmiLevel, trainGoal))return bean;
		}
		return null;
	}
	
}
