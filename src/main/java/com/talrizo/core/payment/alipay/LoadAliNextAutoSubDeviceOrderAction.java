package com.talrizo.core.payment.alipay;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * Loads the next Alipay auto-subscription device order and sends no parameters of its own.
 */
public class LoadAliNextAutoSubDeviceOrderAction extends EcBaseRequest {
    public LoadAliNextAutoSubDeviceOrderAction(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/loadAliNextAutoSubDeviceOrder";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
    }
}
