/*
 * Posts a content string to "/backupFavInfo" along with two lists of info ids, one of ids added
 * and one of ids cancelled. Each id is sent as its own repeated parameter.
 */
package com.talrizo.core.protocol.user.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.List;
import java.util.Set;

public class BackupFavInfoRequest extends BaseUserPostRequest {

	private String content;
	private List<Integer> idAdd, idCancel;
	
	public BackupFavInfoRequest(Context context, String content, List<Integer> idAdd, List<Integer> idCancel) {
		super(context);
		this.content = content;
		this.idAdd = idAdd;
		this.idCancel = idCancel;
	}

	@Override
	public String getSubUrl() {
		return "/backupFavInfo";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The content entry is always sent, and a null list is skipped. Lists [4, 5] and [9] give
		// info_id_add=4, info_id_add=5 and info_id_cancel=9.
		params.add(new EntryBean<String, String>("content", content));
		if(idAdd != null) {
			// Each Integer is unboxed to int here, so a null element in either list throws
			// NullPointerException.
			for(int i : idAdd)
				params.add(new EntryBean<String, String>("info_id_add", i+""));
		}
		if(idCancel != null) {
			for(int i : idCancel)
				params.add(new EntryBean<String, String>("info_id_cancel", i+""));
		}
	}

}
