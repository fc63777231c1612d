/*
 * Requests the newest page of messages from /refreshMessages, optionally filtered by types and a
 * minId, and attaches one stk value per signing signature of the app.
 */
package com.talrizo.core.action.message;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.AppUtil;

import java.util.List;
import java.util.Set;

public class RefreshMessages extends SnsBaseAction {
	private int pageSize;
	private int[] types;
	private Long minId ;

	public RefreshMessages(Context context, int pageSize, int[] types, Long minId) {
		super(context);
		 this.pageSize = pageSize;
		 this.types = types;
		 this.minId = minId; 
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("page_size", this.pageSize + ""));
		if (this.types != null) {
			int n = this.types.length;
			for (int i = 0; i < n; i++) {
				int t = this.types[i];
				ActionRequest.addToParames(params, "type", t + "");
			}
		}

		if (this.minId != null) {
			ActionRequest.addToParames(params, "minId", this.minId + "");
		}
		// Signatures come from the application context held by AppManager, not from the action's
		// own context.
		List<String> sigs = AppUtil.getAppSignsSha1(AppManager.getInstance().getAppContext());
		if (sigs.size() > 0)
			for (String sig : sigs) {
				if (sig.length() > 0) {
					// stk is the absolute hash of the signature string plus the absolute hash of
					// its first half (length >> 1, so 20 characters of a 40-character string). The
					// sum is held in a long, so adding the two int terms cannot overflow. Empty
					// strings are skipped.
					long stk = 0L;
					stk += Math.abs(sig.hashCode());
					stk += Math.abs(sig.substring(0, sig.length() >> 1).hashCode());

					params.add(new EntryBean<String, String>("stk", stk + ""));
				}
			}
	}

	@Override
	public String getSubUrl() {
		return "/refreshMessages";
	}
}
