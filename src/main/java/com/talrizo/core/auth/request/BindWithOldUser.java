/*
 * Builds a /bindWithOldUser request that always carries the old user id and adds each profile or
 * account field only when it is non-null. The three WeChat fields travel as a group and are sent
 * only when both the open id and the union id are present.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindWithOldUser extends ServiceRequestWithCache {
	long oldUserId;
	String sinaId;
	String wxId;
	String wxOpenId;
	String wxUnionId;
	String qqId;
	String username;
	String avatar;
	String sign;
	Integer gender;

	public BindWithOldUser(Context context, long oldUserId, String sinaId, String wxId, String wxOpenId, String wxUnionId, String qqId, String username, String avatar, String sign,
			Integer gender) {
		super(context);
		this.oldUserId = oldUserId;
		this.sinaId = sinaId;
		this.wxId = wxId;
		this.wxOpenId = wxOpenId;
		this.wxUnionId = wxUnionId;
		this.qqId = qqId;
		this.username = username;
		this.avatar = avatar;
		this.sign = sign;
		this.gender = gender;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A primitive long cannot be null, so "old_user_id" is always sent; for example, 1001 goes
		// out as "1001".
		ActionRequest.addToParames(params, "old_user_id", "" + oldUserId);
		if (sinaId != null) {
			ActionRequest.addToParames(params, "sina_id", sinaId);
		}
		// With openId "o" and unionId "u" but a null wxId, wx_id is sent as "u", and a wxId given
		// without both of the others is dropped. The substitution writes to the field, so later
		// calls keep "u".
		if (wxOpenId != null && wxUnionId != null) {
			// Without a wx id the union id is sent in its place
			if (wxId == null) {
				wxId = wxUnionId;
			}
			ActionRequest.addToParames(params, "wx_id", wxId);
			ActionRequest.addToParames(params, "wx_open_id", wxOpenId);
			ActionRequest.addToParames(params, "wx_union_id", wxUnionId);
		}
		if (qqId != null) {
			ActionRequest.addToParames(params, "qq_id", qqId);
		}
		if (username != null) {
			ActionRequest.addToParames(params, "username", username);
		}
		if (avatar != null) {
			ActionRequest.addToParames(params, "avatar", avatar);
		}
		if (sign != null) {
			ActionRequest.addToParames(params, "sign", sign);
		}
		if (gender != null) {
			ActionRequest.addToParames(params, "gender", "" + gender);
		}
	}

	@Override
	public String getSubUrl() {
		return "/bindWithOldUser";
	}
}
