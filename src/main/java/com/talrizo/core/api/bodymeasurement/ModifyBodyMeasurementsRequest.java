/*
 * Builds a partial update of body measurements. The constructor keeps ten values in boxed fields,
 * and prepareParams adds a parameter only for each field that is not null. A caller can therefore
 * send just the values it has, and the /modifyBodyMeasurements fragment names the call.
 */
package com.talrizo.core.api.bodymeasurement;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ModifyBodyMeasurementsRequest extends ServiceRequestWithCache {
    /**
     * The fields are boxed so that null can mean not supplied; with primitives, an unset field
     * could not be told apart from a real reading of zero.
     */
    Integer weight;
    Integer bodyFatRatio;
    Integer bust;
    Integer waist;
    Integer hips;
    Integer upperArm;
    Integer thigh;
    Integer shin;
    String photoId;
    Long date;

    public ModifyBodyMeasurementsRequest(Context context, Integer weight, Integer bodyFatRatio, Integer bust, Integer waist, Integer hips, Integer upperArm, Integer thigh, Integer shin, String photoId, Long date) {
        super(context);
        this.weight = weight;
        this.bodyFatRatio = bodyFatRatio;
        this.bust = bust;
        this.waist = waist;
        this.hips = hips;
        this.upperArm = upperArm;
        this.thigh = thigh;
        this.shin = shin;
        this.photoId = photoId;
        this.date = date;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // Each check guards one key. With weight 60, waist 70 and every other field null, only
        // weight=60 and waist=70 are added. A value of 0 is still sent, because only null is
        // skipped. Some keys differ from the field names: bfr, upper_arm and photo_id.
        if (weight!=null)
        ActionRequest.addToParames(paramsSet, "weight", ""+this.weight);
        if (bodyFatRatio!=null)
        ActionRequest.addToParames(paramsSet, "bfr", ""+this.bodyFatRatio);
        if (bust!=null)
        ActionRequest.addToParames(paramsSet, "bust", ""+this.bust);
        if (waist!=null)
        ActionRequest.addToParames(paramsSet, "waist", ""+this.waist);
        if (hips!=null)
        ActionRequest.addToParames(paramsSet, "hips", ""+this.hips);
        if (upperArm!=null)
        ActionRequest.addToParames(paramsSet, "upper_arm", ""+this.upperArm);
        if (thigh!=null)
        ActionRequest.addToParames(paramsSet, "thigh", ""+this.thigh);
        if (shin!=null)
        ActionRequest.addToParames(paramsSet, "shin", ""+this.shin);
        // photoId is already a String, so the concatenation leaves it unchanged.
        if (photoId!=null)
        ActionRequest.addToParames(paramsSet, "photo_id", ""+this.photoId);
        if (date!=null)
        ActionRequest.addToParames(paramsSet, "date", ""+this.date);
    }

    @Override
    public String getSubUrl() {
        return "/modifyBodyMeasurements";
    }
}
