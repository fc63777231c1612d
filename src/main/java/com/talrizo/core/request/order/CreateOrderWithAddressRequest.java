/*
 * Creates an order through "/order/cmd/createWithAddress" from cart entries, an optional address
 * id and a hidden flag. The entries are serialized when prepareParams runs, not in the
 * constructor, so edits to the held list still reach the request.
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class CreateOrderWithAddressRequest extends MallActionBase {

    List<ShopCart.ShopCartEntry> cartEntries;

    boolean hidden;

    String addressId;

    public CreateOrderWithAddressRequest(Context context, List<ShopCart.ShopCartEntry> cartEntries, boolean hidden, String addressId) {
        super(context);
        this.cartEntries = cartEntries;
        this.hidden = hidden;
        this.addressId = addressId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "entry", JsonUtil.toJsonString(cartEntries));
        // The flag is sent only as "1" when true; false leaves the parameter out instead of
        // sending "0".
        if(hidden) ActionRequest.addToParames(params, "hidden", "1");
        if(this.addressId!=null) ActionRequest.addToParames(params, "address_id", this.addressId);
        // Name, mobile and detail are always sent, each as an empty string, whatever addressId
        // holds.
        ActionRequest.addToParames(params, "name", "");
        ActionRequest.addToParames(params, "mobile", "");
        ActionRequest.addToParames(params, "detail", "");
    }

    @Override
    public String getSubUrl() {
        return "/order/cmd/createWithAddress";
    }
}
