/*
 * Sends a list of address book records to /syncAddress together with an auto-follow flag. The
 * constructor stores both values, prepareParams turns them into string entries in the shared
 * parameter set, and getSubUrl supplies the endpoint path.
 */
package com.talrizo.core.http.request.address;

import android.content.Context;

import com.talrizo.core.bean.AddressBookRecordBean;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.List;
import java.util.Set;

public class SyncAddressRequest extends ServiceRequestWithCache {
    boolean autoFollow;
    List<AddressBookRecordBean> addressRecords;

    public SyncAddressRequest(Context context, List<AddressBookRecordBean> addressRecords, boolean autoFollow) {
        super(context);
        this.addressRecords = addressRecords;
        this.autoFollow = autoFollow;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null list leaves the data key out entirely, but the auto_follow flag below is still
        // sent.
        if(addressRecords !=null) {
            ActionRequest.addToParames(params, "data", JsonUtil.toJsonString(addressRecords));
        }
        // The boolean is sent as numeric text: true becomes "1" and false becomes "0".
        ActionRequest.addToParames(params, "auto_follow", (autoFollow ? 1 : 0) + "");

    }

    @Override
    public String getSubUrl() {
        return "/syncAddress";
    }
}
