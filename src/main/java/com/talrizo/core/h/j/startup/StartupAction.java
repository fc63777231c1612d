/*
 * Builds a ServiceRequestWithCache request for "/startup" that adds one "stk" number for each
 * SHA-1 signature string of the app. The signature strings come from AppUtil, using the
 * application context held by AppManager rather than the context passed in.
 */
package com.talrizo.core.h.j.startup;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.util.AppUtil;

import java.util.List;
import java.util.Set;

public class StartupAction extends ServiceRequestWithCache {
    public StartupAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        List<String> shas = AppUtil.getAppSignsSha1(AppManager.getInstance().getAppContext());
        // An empty signature list adds no "stk" parameter.
        if(shas.size() > 0) {
            for(String sha : shas) {
                int l = sha.length();
                // Empty strings are skipped, which also keeps substring from working on a
                // zero-length value.
                if(l > 0) {
                    // value derived from the signature hash and the hash of its first half
                    long a = 0x0L;
                    // The sum is kept in a long, so adding two int-sized absolute values cannot
                    // overflow the way an int sum could.
                    a += Math.abs(sha.hashCode());
                    // l >> 1 halves the length and rounds down: a 40-character string uses its
                    // first 20 characters, and a 41-character one also uses 20.
                    a += Math.abs(sha.substring(0, l >> 1).hashCode());

                    // Each non-empty signature adds its own "stk" entry, so two signatures give
                    // two entries under the same key.
                    params.add(new EntryBean("stk", "" + a));
                }
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/startup";
    }
}
