/*
 * Builds the "/hwRegister" registration call from a union id, the profile fields username, avatar,
 * gender, adcode and sign, and a mobile number with its code. The constructor stores all eight
 * strings. prepareParams adds each non-null one, so any subset may be sent.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class HwRegisterRequest extends ServiceRequestWithCache {

    public HwRegisterRequest(Context context, String hwUnionId, String mobile, String gender, String avatar, String username, String sign, String adcode,
                      String code) {
        super(context);
        this.hwUnionId = hwUnionId;
        this.mobile = mobile;
        this.gender = gender;
        this.avatar = avatar;
        this.username = username;
        this.sign = sign;
        this.adcode = adcode;
        this.code = code;

    }

    /**
     * These fields are package-private and declared after the constructor. Declaration order has
     * no effect on the assignments above.
     */
    String hwUnionId, mobile, gender, avatar, username, sign, adcode, code;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // The union id goes out as "hw_union_id", in snake case, while HwLoginOnlyRequest sends it
        // as "hwUnionId". Each call keeps its own key.
        if (hwUnionId != null) {
            set.add(new EntryBean<>("hw_union_id", hwUnionId));
        }
        if (username != null) {
            set.add(new EntryBean<>("username", username));
        }
        if (avatar != null) {
            set.add(new EntryBean<>("avatar", avatar));
        }
        if (gender != null) {
            set.add(new EntryBean<>("gender", gender));
        }
        if (adcode != null) {
            set.add(new EntryBean<>("adcode", adcode));
        }
        if (sign != null) {
            set.add(new EntryBean<>("sign", sign));
        }

        if (mobile != null) {
            set.add(new EntryBean<>("mobile", mobile));
        }
        if (code != null) {
            set.add(new EntryBean<>("code", code));
        }
    }

    @Override
    public String getSubUrl() {
        return "/hwRegister";
    }
}
