/*
 * Notifies /tvNotifyDakaQRCode about the QR code named by uuid and sends uthid along with it as
 * text.
 */
package com.talrizo.core.http.request.qrcode.tvscan;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

public class TvNotifyDakaQrCodeRequest extends ServiceRequestWithCache {
    private long uthid;
    private String uuid;

    /**
     * The arguments come as uuid and then uthid, the reverse of the field order above.
     */
    public TvNotifyDakaQrCodeRequest(Context context, String uuid, long uthid) {
        super(context);
        this.uuid = uuid;
        this.uthid = uthid;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // One call lists key and value strings in turn: "uuid" with uuid, then "uthid" with the
        // long converted to text.
        ActionRequest.addToParames(params, "uuid", uuid, "uthid", uthid + "");
    }

    @Override
    public String getSubUrl() {
        return "/tvNotifyDakaQRCode";
    }
}
