/*
 * Sends a feedback entry to /feedback. The entry is built from text, optional topic and feed ids,
 * a numeric type, an image with its description, a list of URLs and a ping string. Three
 * constructors fill different subsets of the shared private fields. prepareParams adds content in
 * every case and adds each other field only when it is not null.
 */
package com.talrizo.core.api.feedback;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class FeedbackRequest extends ServiceRequestWithCache {

    /**
     * Text feedback: type is fixed to 6, and the ids, image fields and URL list stay null, so they
     * are left out.
     */
    public FeedbackRequest(Context context, String content, String ping) {
        super(context);
        this.content = content;
        this.ping = ping;
        type = (int)6;
    }

    /**
     * URL report: type is fixed to 1001 and content stays null. The raw collection is stored in a
     * Collection<String> field, so its elements must be Strings, or the loop in prepareParams
     * fails with a ClassCastException.
     */
    public FeedbackRequest(Context context, Collection badUrls, String ping) {
        super(context);
        this.badUrls = badUrls;
        this.ping = ping;
        type = (int) 1001;
    }

    public FeedbackRequest(Context context, String content, Long topicId, Long feedId, Integer type, String image, String imageDesc, Collection<String> badUrls, String ping) {
        super(context);
        this.content = content;
        this.topicId = topicId;
        this.feedId = feedId;
        this.type = type;
        this.image = image;
        this.imageDesc = imageDesc;
        this.badUrls = badUrls;
        this.ping = ping;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        paramsSet.add(new EntryBean("content", content));
        if (topicId != null) paramsSet.add(new EntryBean("topic_id", "" + topicId));
        if (feedId != null) paramsSet.add(new EntryBean("feed_id", "" + feedId));
        if (type != null) paramsSet.add(new EntryBean("type", "" + type));
        if (image!=null) ActionRequest.addToParames(paramsSet, "image", image);
        if (imageDesc!=null) ActionRequest.addToParames(paramsSet, "image_desc", imageDesc);
        // The URLs are joined into one bad_url value. A comma goes in only once str holds text, so
        // ["a","b"] becomes "a,b". An empty collection still sends bad_url as an empty string.
        if (badUrls!=null) {
            String str = "";
            for(String u : badUrls) {
                if (str.length()>0) str += ",";
                str += u;
            }
            ActionRequest.addToParames(paramsSet, "bad_url", str);
        }
        if (ping!=null) ActionRequest.addToParames(paramsSet, "ping", ping);
    }

    @Override
    public String getSubUrl() {
        return "/feedback";
    }

    private String content;
    private Long topicId;
    private Long feedId;
    private Integer type;
    private String image;
    private String imageDesc;
    private Collection<String> badUrls;
    private String ping;
}
