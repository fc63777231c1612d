/*
 * Builds the POST request for one page of a topic's comments, sent to /loadTopicCommentPage.
 * Paging uses a page index and a page size. The topic id and the hot flag are optional and are
 * sent only when non-null.
 */
package com.talrizo.core.protocol.sns.comment.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class GetGroupTopicCommentPageRequest extends BaseSnsPostRequest {

    private Long topicId;
    private int pageIndex;
    private int pageSize;

    /**
     * Value a caller can pass as hot. It is forwarded unchanged under the key "hot".
     */
    public static final String HOT_TRUE = "1";

    String hot;

    public GetGroupTopicCommentPageRequest(Context context, Long topicId, int pageIndex, int pageSize, String hot) {
        super(context);
        this.topicId = topicId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.hot = hot;
    }

    public String getSubUrl() {
        return "/loadTopicCommentPage";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // A null topicId leaves out topic_id instead of sending the text "null".
        if(topicId != null) {
            bindData.add(new EntryBean<String, String>("topic_id", "" + topicId));
        }
        // page_index and page_size are always sent as given. There is no range check here, so 0 or
        // negative values reach the server unchanged.
        bindData.add(new EntryBean<String, String>("page_index", "" + pageIndex));
        bindData.add(new EntryBean<String, String>("page_size", "" + pageSize));

        if(hot != null) {
            bindData.add(new EntryBean<String, String>("hot", hot));
        }
    }

}
