/*
 * Posts a list of address book records to "/syncAddress". JsonUtil serialises the whole list into
 * one "data" parameter rather than sending one parameter per record.
 */
package com.talrizo.core.protocol.user.addressbook;

import android.content.Context;

import com.talrizo.core.bean.AddressBookRecordBean;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class SyncAddressBookRequest extends BaseUserPostRequest {

	List<AddressBookRecordBean> addressbook;
	
	public SyncAddressBookRequest(Context context, List<AddressBookRecordBean> addressbook) {
		super(context);
		this.addressbook = addressbook;
	}

	@Override
	public String getSubUrl() {
		return "/syncAddress";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null list adds no data parameter at all. An empty list is still serialised and sent.
		if(addressbook != null){
			addToParames(params, "data", JsonUtil.toJsonString(addressbook));
		}
	}

}
