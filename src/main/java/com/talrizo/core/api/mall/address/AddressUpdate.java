/*
 * Sends an edited ShopAddress to the mall update path as form parameters. It follows the same
 * field rules as AddressAdd, plus the record id.
 */
package com.talrizo.core.api.mall.address;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopAddress;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AddressUpdate extends MallActionBase {

    ShopAddress address;

    public AddressUpdate(Context context, ShopAddress address) {
        super(context);
        this.address = address;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // A null address produces no parameters, not even id.
        if(address!=null){
            // Unlike AddressAdd, id is always sent so the service knows which address to change.
            ActionRequest.addToParames(parames, "id", "" + address.getId());
            if(address.getName()!=null) ActionRequest.addToParames(parames, "name", "" + address.getName());
            if(address.getMobile()!=null) ActionRequest.addToParames(parames, "mobile", "" + address.getMobile());
            // province, city and region go out as empty strings when null, while name, mobile and
            // detail are simply left out.
            ActionRequest.addToParames(parames, "province", address.getProvince()!=null?"" + address.getProvince():"");
            ActionRequest.addToParames(parames, "city", address.getCity()!=null?"" + address.getCity():"");
            ActionRequest.addToParames(parames, "region", address.getRegion()!=null?"" + address.getRegion():"");
            if(address.getDetail()!=null) ActionRequest.addToParames(parames, "detail", "" + address.getDetail());
            ActionRequest.addToParames(parames, "default", "" + address.getIsDefault());
        }
    }

    @Override
    public String getSubUrl() {
        return "/address/update";
    }
}
