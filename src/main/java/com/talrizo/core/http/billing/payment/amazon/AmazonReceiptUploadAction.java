/*
 * Carries the two strings that identify an Amazon purchase from the constructor into the request
 * parameters, and names the upload path that the request is sent to.
 */
package com.talrizo.core.http.billing.payment.amazon;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Uploads the receipt of an Amazon in-app purchase so that the server can verify it.
 */
public class AmazonReceiptUploadAction extends EcRequest {

    String amazonUserId;
    String receiptId;

    public AmazonReceiptUploadAction(Context context, String amazonUserId, String receiptId) {
        super(context);
        this.amazonUserId = amazonUserId;
        this.receiptId = receiptId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // Both keys and values go into one call, each key followed by its value. The strings are
        // passed as given, with no conversion or null check in this class.
        ActionRequest.addToParames(entries, "amazon_user_id", amazonUserId, "receipt_id", receiptId);
    }

    @Override
    public String getSubUrl() {
        return "/uploadAmazonReceipt";
    }
}
