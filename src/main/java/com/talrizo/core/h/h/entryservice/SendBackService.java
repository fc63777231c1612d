/*
 * Posts the return shipment for an entry service to /entry/service/sendback. The constructor
 * stores the courier, tracking number, contact name, mobile and address parts, and prepareParams
 * sends each one as its own param.
 */
package com.talrizo.core.h.h.entryservice;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SendBackService  extends MallActionBase {

    String serialId;
    String expressCompany;
    String trackingNo;
    String name;
    String mobile;
    String province;
    String city;
    String region;
    String detail;

    public SendBackService(Context context, String serialId, String expressCompany, String trackingNo, String name, String mobile, String province, String city, String region, String detail) {
        super(context);
        this.serialId = serialId;
        this.expressCompany = expressCompany;
        this.trackingNo = trackingNo;
        this.name = name;
        this.mobile = mobile;
        this.province = province;
        this.city = city;
        this.region = region;
        this.detail = detail;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The first five fields are passed through as given, with no null check, while the four
        // address fields below get a default.
        ActionRequest.addToParames(params, "serial_id", this.serialId);
        ActionRequest.addToParames(params, "express_company", this.expressCompany);
        ActionRequest.addToParames(params, "tracking_no", this.trackingNo);
        ActionRequest.addToParames(params, "name", this.name);
        ActionRequest.addToParames(params, "mobile", this.mobile);
        // A null address part is sent as an empty string, so the province, city, region and detail
        // keys are always present; for example, a null city yields city="".
        ActionRequest.addToParames(params, "province", this.province == null ? "" : this.province);
        ActionRequest.addToParames(params, "city", this.city == null ? "" : this.city);
        ActionRequest.addToParames(params, "region", this.region == null ? "" : this.region);
        ActionRequest.addToParames(params, "detail", this.detail == null ? "" : this.detail);
    }

    @Override
    public String getSubUrl() {
        return "/entry/service/sendback";
    }
}
