/*
 * Creates a structured training through /addStructuredTraining, sending its title, countdown,
 * repeat count and the item list serialized to JSON. The items are converted to a string in the
 * constructor, so later changes to the list don't reach the request. Optional fields are sent only
 * when set.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class AddStructuredTrainingAction extends ServiceRequestWithCache {

    private String title;
    private int repeat;
    private int countDown;
    private String content;
    private Long parentId;
    private Integer status;
    private Long fromDriver;
    private boolean wantBeDriver;

    /**
     * countDown comes before repeat in the arguments but after it in the fields; both are ints, so
     * swapping them still compiles.
     */
    public AddStructuredTrainingAction(Context context, String title, int countDown, int repeat, List<StructuredTrainingItem> items, Long parentId, Integer status, Long fromDriver, boolean wantBeDriver){
        super(context);
        this.title = title;
        this.countDown = countDown;
        this.content = JsonUtil.toJsonString(items);
        this.repeat = repeat;
        this.parentId = parentId;
        this.status = status;
        this.fromDriver = fromDriver;
        this.wantBeDriver = wantBeDriver;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "title", title);
        ActionRequest.addToParames(params, "count_down", "" + countDown);
        ActionRequest.addToParames(params, "content", content);
        ActionRequest.addToParames(params, "repeat", "" + repeat);
        // The null check must run first because the 0L comparison unboxes the Long; parentId 0
        // sends no parent_id, just like null, and fromDriver follows the same rule.
        if(parentId != null && parentId != 0L) ActionRequest.addToParames(params, "parent_id", "" + parentId);
        if(status != null) ActionRequest.addToParames(params, "status", "" + status);
        if(fromDriver != null && fromDriver != 0L) ActionRequest.addToParames(params, "from_driver", "" + fromDriver);
        // Only true is sent, as "1"; false is shown by leaving the key out.
        if(wantBeDriver) ActionRequest.addToParames(params, "want_be_driver", "1");
    }

    @Override
    public String getSubUrl() {
        return "/addStructuredTraining";
    }
}
