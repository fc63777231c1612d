/*
 * Sends a user profile update POST whose parameters are whatever key/value pairs the caller puts
 * in the map; the KEY_S constants name the fields callers can set.
 */
package com.talrizo.core.protocol.user.update;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Map;
import java.util.Set;

public class UserInfoUpdateRequest extends BaseUserPostRequest {

    public final static String KEY_S_USERNAME = "username";
    public final static String KEY_S_GENDER = "gender";
    public final static String KEY_S_ADCODE = "adcode";
    public final static String KEY_S_SIGN = "sign";
    public final static String KEY_S_AVATAR = "avatar";
    public final static String KEY_S_AGE = "age";

    /**
     * The map is held by reference and read only in prepareParams, so any change made to it before
     * the parameters are built is sent.
     */
    private Map<String, String> params;

    public UserInfoUpdateRequest(Context context, Map<String, String> params) {
        super(context);
        this.params = params;
    }

    @Override
    public String getSubUrl() {
        return "/update";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // this.params is the stored map and the bare params is the outgoing set; a null map sends
        // nothing.
        if (this.params != null) {
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                params.add(new EntryBean<String, String>(entry.getKey(),
                        entry.getValue()));
            }
        }
    }
}
