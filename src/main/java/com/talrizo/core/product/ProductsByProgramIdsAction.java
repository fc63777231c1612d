/*
 * Fetches the products linked to given program ids from /getProductByProgramIds, sending one
 * program_id field per element.
 */
package com.talrizo.core.product;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class ProductsByProgramIdsAction extends EcBaseRequest {

    Collection<Integer> programIds;

    public ProductsByProgramIdsAction(Context context, Collection<Integer> programIds) {
        super(context);
        this.programIds = programIds;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null collection adds nothing. Each element adds one program_id, so [5, 9] gives
        // program_id=5 and program_id=9, and a null element is sent as "null".
        if (programIds != null) {
            for (Integer programId : programIds) {
                ActionRequest.addToParames(params, "program_id", "" + programId);
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getProductByProgramIds";
    }
}
