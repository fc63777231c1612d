/*
 * Requests every stored address from the getAll path. prepareParams is empty, so this class adds
 * no parameters of its own.
 */
package com.talrizo.core.api.mall.address;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class AddressList extends MallRequest {

    public AddressList(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/address/getAll";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
    }
}
