/*
 * Sends the user's ten notification and privacy switches to the server path /updateUserConfig. The
 * constructor stores every flag in a final field. prepareParams later turns each flag into a
 * decimal string under its own flag_* key, so the values can't change between building the request
 * and sending it.
 */
package com.talrizo.core.api.general.userconfig;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Saves the user's notification and privacy switches (UserConfigBean.FLAG_ON / FLAG_OFF each).
 * QueryUserConfigRequest reads them back.
 */
public class UpdateUserConfigRequest extends ServiceRequestWithCache {

    /**
     * Each field holds the int passed to the constructor unchanged; no range check is made here.
     */
    private final int flagPraise, flagAt, flagComment, flagFollow, flagSystem, flagAddress, flagSina, flagNearby,
            flagStranger, flagCustomize;

    public UpdateUserConfigRequest(Context context, int flagPraise, int flagAt, int flagComment, int flagFollow,
                                   int flagSystem, int flagAddress, int flagSina, int flagNearby, int flagStranger,
                                   int flagCustomize) {
        super(context);
        this.flagPraise = flagPraise;
        this.flagAt = flagAt;
        this.flagComment = flagComment;
        this.flagFollow = flagFollow;
        this.flagSystem = flagSystem;
        this.flagAddress = flagAddress;
        this.flagSina = flagSina;
        this.flagNearby = flagNearby;
        this.flagStranger = flagStranger;
        this.flagCustomize = flagCustomize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Each value is joined to an empty string to get its decimal text, so a flagPraise of 1
        // goes out as flag_praise=1. Keys and values alternate in the argument list, so adding a
        // flag means adding both a key and its value, in that order.
        ActionRequest.addToParames(params, "flag_praise", "" + flagPraise, "flag_at", "" + flagAt,
                "flag_comment", "" + flagComment, "flag_follow", "" + flagFollow, "flag_system", "" + flagSystem,
                "flag_address", "" + flagAddress, "flag_sina", "" + flagSina, "flag_nearby", "" + flagNearby,
                "flag_stranger", "" + flagStranger, "flag_customize", "" + flagCustomize);
    }

    @Override
    public String getSubUrl() {
        return "/updateUserConfig";
    }
}
