/*
 * Fetches system configuration from /systemConfig. On production servers it replaces the info
 * service base URL with the given host and allows retries that move to a fallback host; other
 * servers keep the inherited address.
 */
package com.talrizo.core.info.config;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.business.config.ServerManager;

import java.util.Set;

public class SystemConfigAction extends InfoBaseAction {

    private String fallbackHost;

    public SystemConfigAction(Context context, String host, String fallbackHost) {
        super(context);
        this.fallbackHost = fallbackHost;

        // Only a production server triggers the host override and the retry count; otherwise
        // neither setBaseUrl nor setRetryTimes is called here.
        ServerBean serverBean = ServerManager.getInstance().getCurrentServer();
        if (ServerBean.isProduction(serverBean)) {
            setBaseUrl("http://" + host + "/ftinfo");
            setRetryTimes(2);
        }
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {


    }

    /**
     * Each retry the base class prepares on production points at fallbackHost, because sequence is
     * not checked.
     */
    @Override
    protected void onPrepareRetry(int sequence, int maxRetryTimes) {
        ServerBean serverBean = ServerManager.getInstance().getCurrentServer();
        if (ServerBean.isProduction(serverBean)) {
            setBaseUrl("http://" + fallbackHost + "/ftinfo");
        }
    }

    @Override
    public String getSubUrl() {
        return "/systemConfig";
    }
}
