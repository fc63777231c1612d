/*
 * Asks /delMessage to delete one message, sending its id under the key id; the id is sent as
 * given, with no check for zero or negative values.
 */
package com.talrizo.core.action.message;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class DelMessage extends SnsPlainAction {
	private long messageId;
	
	public DelMessage(Context context, long messageId) {
		super(context);
		this.messageId = messageId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("id", ""+messageId));
	}
	
	@Override
	public String getSubUrl() {
		return "/delMessage";
	}

}
