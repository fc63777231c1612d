/*
 * Builds the "/hwLogin" call from a union id, a photo URL and a display name stored by the
 * constructor. Each is added to the parameter set only when it is non-null.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class HwLoginRequest extends ServiceRequestWithCache {

    public HwLoginRequest(Context context, String unionId, String photoUrl, String displayName) {
        super(context);
        this.unionId = unionId;
        this.photoUrl = photoUrl;
        this.displayName = displayName;
    }

    private String unionId, photoUrl, displayName;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        if (unionId != null) {
            set.add(new EntryBean<>("unionId", unionId));
        }
        if (photoUrl != null) {
            set.add(new EntryBean<>("photoUrl", photoUrl));
        }
        if (displayName != null) {
            // The key is sent exactly as "disPlayName", which is spelled differently from the
            // field. Changing it changes the parameter name that goes out.
            set.add(new EntryBean<>("disPlayName", displayName));
        }
    }

    @Override
    public String getSubUrl() {
        return "/hwLogin";
    }
}
