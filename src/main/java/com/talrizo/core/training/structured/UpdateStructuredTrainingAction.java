/*
 * Sends a partial update of one structured training to /updateStructuredTraining. Three
 * constructors fill different subsets of fields: a full edit (title, countdown, items as JSON,
 * repeat, status), a status-only change, and a driver request with its own title and content.
 * prepareParams always sends id and adds every other field only when set, so fields a constructor
 * leaves untouched stay out of the request.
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

public class UpdateStructuredTrainingAction extends ServiceRequestWithCache {

    private long id;
    private String title;
    private Integer repeat;
    private Integer countDown;
    private String content;
    private Integer status;
    private boolean wantBeDriver;
    private String wbdTitle;
    private String wbdContent;


    /**
     * The items are serialized once here; later changes to the list don't affect the request.
     */
    public UpdateStructuredTrainingAction(Context context, long id, String title, Integer countDown, List<StructuredTrainingItem> items, Integer repeat, Integer status){
        super(context);
        this.id = id;
        this.title = title;
        this.countDown = countDown;
        this.content = JsonUtil.toJsonString(items);
        this.repeat = repeat;
        this.status = status;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "id", "" + id);
        if(title != null) ActionRequest.addToParames(params, "title", title);
        if(countDown != null) ActionRequest.addToParames(params, "count_down", "" + countDown);
        if(content != null) ActionRequest.addToParames(params, "content", content);
        if(repeat != null) ActionRequest.addToParames(params, "repeat", "" + repeat);
        if(status != null) ActionRequest.addToParames(params, "status", "" + status);
        // Example: the status-only constructor with id 8 and status 2 leaves the strings null and
        // wantBeDriver false, so only id=8 and status=2 are sent.
        if(wantBeDriver) ActionRequest.addToParames(params, "want_be_driver", "1");
        if(wbdTitle != null) ActionRequest.addToParames(params, "wbd_title", wbdTitle);
        if(wbdContent != null) ActionRequest.addToParames(params, "wbd_content", wbdContent);

    }

    /**
     * The boxed id is unboxed into the long field, so passing null fails here.
     */
    public UpdateStructuredTrainingAction(Context context, Long id, Integer status){
        super(context);
        this.id = id;
        this.status = status;
    }

    public UpdateStructuredTrainingAction(Context context, long id, boolean wantBeDriver, String wbdTitle, String wbdContent){
        super(context);
        this.id = id;
        this.wantBeDriver = wantBeDriver;
        this.wbdTitle = wbdTitle;
        this.wbdContent = wbdContent;
    }

    @Override
    public String getSubUrl() {
        return "/updateStructuredTraining";
    }
}
