/*
 * Builds the "/sinaLogin" call from a sina id and the profile fields username, avatar, sign,
 * gender and adcode, all stored by the constructor. prepareParams adds each non-null value under
 * its own key, so missing profile data simply leaves keys out.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class SinaLoginRequest extends ServiceRequestWithCache {

    public SinaLoginRequest(Context context, String sinaId, String username, String avatar, String sign, String gender, String adcode) {
        super(context);
        this.sinaId = sinaId;
        this.username = username;
        this.avatar = avatar;
        this.sign = sign;
        this.gender = gender;
        this.adcode = adcode;
    }

    /**
     * These fields are declared after the constructor and in a different order from its
     * parameters. Only the named assignments matter.
     */
    private String avatar, sinaId, username, sign, gender, adcode;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // For example, with only sinaId and username set, the set gains sina_id and username and
        // nothing else.
        if (sinaId != null) {
            set.add(new EntryBean<>("sina_id", sinaId));
        }
        if (username != null) {
            set.add(new EntryBean<>("username", username));
        }
        if (avatar != null) {
            set.add(new EntryBean<>("avatar", avatar));
        }
        if (sign != null) {
            set.add(new EntryBean<>("sign", sign));
        }
        if (gender != null) {
            set.add(new EntryBean<>("gender", gender));
        }
        if (adcode != null) {
            set.add(new EntryBean<>("adcode", adcode));
        }
    }

    @Override
    public String getSubUrl() {
        return "/sinaLogin";
    }
}
