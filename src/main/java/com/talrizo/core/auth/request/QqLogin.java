/*
 * Builds a /qqLogin request from QQ profile data. Each of the six fields is added only when it is
 * non-null, so callers may pass null for any value they lack.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class QqLogin extends ServiceRequestWithCache {
	
	 private String qqId;
	    
	    private String username;
	    
	    private String avatar;
	    
	    private String sign;
	    
	    /**
	     * Gender is kept as a String, so it is sent exactly as passed rather than converted from a
	     * number.
	     */
	    private String gender;
	    
	    private String adcode;
	    

	    public QqLogin(Context context, String qqId, String username, String avatar, String sign, String gender, String adcode) {
			super(context);
			this.qqId = qqId;
			this.username = username;
			this.avatar = avatar;
			this.sign = sign;
			this.gender = gender;
			this.adcode = adcode;
		}

		@Override
		protected void prepareParams(Set<EntryBean<String, String>> params) {
	    	// Every field is checked the same way; for example, giving only qqId and username
	    	// yields just "qq_id" and "username".
	    	if(qqId!=null){
	    		params.add(new EntryBean<String, String>("qq_id", qqId));
	    	}
	    	if(username!=null){
	    		params.add(new EntryBean<String, String>("username", username));
	    	}
	    	if(avatar!=null){
	    		params.add(new EntryBean<String, String>("avatar", avatar));
	    	}
	    	if(sign!=null){
	    		params.add(new EntryBean<String, String>("sign", sign));
	    	}
	    	if(gender!=null){
	    		params.add(new EntryBean<String, String>("gender", gender));
	    	}
	    	if(adcode!=null){
	    		params.add(new EntryBean<String, String>("adcode", adcode));
	    	}
		}
		
		@Override
		public String getSubUrl() {
			return "/qqLogin";
		}
}
