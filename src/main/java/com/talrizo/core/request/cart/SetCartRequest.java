/*
 * Sends a list of cart entries to the "/cart/set" sub URL as one JSON string under the "entry"
 * parameter.
 */
package com.talrizo.core.request.cart;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class SetCartRequest extends MallActionBase {

    /**
     * Held by reference and serialized only when prepareParams runs, so changes made to the list
     * after construction are still sent.
     */
    List<ShopCart.ShopCartEntry> cartEntries;

    public SetCartRequest(Context context, List<ShopCart.ShopCartEntry> cartEntries) {
        super(context);
        this.cartEntries = cartEntries;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "entry", JsonUtil.toJsonString(cartEntries));
    }

    @Override
    public String getSubUrl() {
        return "/cart/set";
    }
}
