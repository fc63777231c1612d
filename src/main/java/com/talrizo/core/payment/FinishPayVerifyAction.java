/*
 * Builds the "/finishPayVerify" request for one order. It always sends order_id and adds the
 * current user's mi_uid and hw_union_id, each only when it is non-empty.
 */
package com.talrizo.core.payment;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class FinishPayVerifyAction extends EcRequest {

    long orderId;

    public FinishPayVerifyAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    /**
     * Lets callers read back which order this request was built for.
     */
    public long getOrderId() {
        return orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "order_id", "" + orderId);

        // The current user must exist here, because its getters are called without a null check.
        UserBean u = ContextManager.getInstance().getCurrentUser();
        if (u.getMiUid() != null && u.getMiUid().length() > 0) {
            ActionRequest.addToParames(entries, "mi_uid", u.getMiUid());
        }
        if (u.getHwUnionId() != null && u.getHwUnionId().length() > 0) {
            ActionRequest.addToParames(entries, "hw_union_id", u.getHwUnionId());
        }
    }

    @Override
    public String getSubUrl() {
        return "/finishPayVerify";
    }
}
