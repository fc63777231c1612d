/*
 * Builds the form parameters for adding an address to the mall service, using the ShopAddress
 * given at construction. prepareParams turns the address fields into key/value pairs, and
 * getSubUrl names the add path.
 */
package com.talrizo.core.api.mall.address;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AddressAdd extends MallActionBase {
    ShopAddress address;

    public AddressAdd(Context context, ShopAddress address) {
        super(context);
        this.address=address;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // A null address adds no parameters at all.
        if(address!=null){
            // name, mobile and detail are left out when null. province, city and region are always
            // sent, as an empty string when null.
            if(address.getName()!=null) ActionRequest.addToParames(parames, "name", "" + address.getName());
            if(address.getMobile()!=null) ActionRequest.addToParames(parames, "mobile", "" + address.getMobile());
            ActionRequest.addToParames(parames, "province", address.getProvince()!=null?"" + address.getProvince():"");
            ActionRequest.addToParames(parames, "city", address.getCity()!=null?"" + address.getCity():"");
            ActionRequest.addToParames(parames, "region", address.getRegion()!=null?"" + address.getRegion():"");
            if(address.getDetail()!=null) ActionRequest.addToParames(parames, "detail", "" + address.getDetail());
            // default is always sent, as the string form of getIsDefault.
            ActionRequest.addToParames(parames, "default", "" + address.getIsDefault());
        }
    }

    @Override
    public String getSubUrl() {
        return "/address/add";
    }
}
