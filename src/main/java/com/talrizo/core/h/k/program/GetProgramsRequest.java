/*
 * Requests the program list from "/getPrograms". It always sends status values 1 and 2, adds
 * "fee"="1" when paidOnly is set, and adds one "stk" entry for each SHA-1 signature string
 * reported for the app.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.AppUtil;

import java.util.List;
import java.util.Set;

public class GetProgramsRequest extends BaseVideoAction {
    private boolean paidOnly;
	public GetProgramsRequest(Context context, boolean paidOnly) {
		super(context);
        this.paidOnly = paidOnly;
	}
	@Override
	public String getSubUrl() {
		return "/getPrograms";
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (paidOnly) {
            ActionRequest.addToParames(params, new String[]{"fee", "1"});
        }

        ActionRequest.addToParames(params, new String[]{"status", "1", "status", "2"});
        List<String> signs = AppUtil.getAppSignsSha1(AppManager.getInstance().getAppContext());
        if (signs.size() > 0) {
            for (String sign : signs) {
                if (sign.length() > 0) {
                    // Each "stk" value is the absolute hash of the whole signature string plus the
                    // absolute hash of its first half. For a 40-character string, length>>1 is 20,
                    // so the first 20 characters are used; empty strings are skipped and add no
                    // entry.
                    long k = 0;
                    k += (long) Math.abs(sign.hashCode());
                    k += (long) Math.abs(sign.substring(0, sign.length()>>1).hashCode());
                    params.add(new EntryBean<String, String>("stk", ""+k));
                }
            }
        }
	}
}
