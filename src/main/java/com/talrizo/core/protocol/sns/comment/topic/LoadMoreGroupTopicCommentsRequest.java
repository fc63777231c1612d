/*
 * Builds the GET request to /loadMoreGroupTopicComments, which fetches further comments of one
 * topic. It works from a last comment id and a page size instead of a page number.
 */
package com.talrizo.core.protocol.sns.comment.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreGroupTopicCommentsRequest extends BaseSnsGetRequest {

        private long topicId;
        /**
         * Sent as last_id together with page_size. Unlike the page-indexed request, no page number
         * is involved.
         */
        private long lastId;
        private int  pageSize;

        public LoadMoreGroupTopicCommentsRequest(Context context, long topicId, long lastId, int pageSize) {
            super(context);
            this.topicId = topicId;
            this.lastId = lastId;
            this.pageSize = pageSize;
        }

        public String getSubUrl() {
            return "/loadMoreGroupTopicComments";
        }

        @Override
        protected void prepareParams(Set<EntryBean<String, String>> bindData) {
            // All three fields are primitives, so every parameter is always sent. A 0 passed by
            // the caller goes out as "0".
            bindData.add(new EntryBean<String, String>("topic_id", "" + topicId));
            bindData.add(new EntryBean<String, String>("last_id", "" + lastId));
            bindData.add(new EntryBean<String, String>("page_size", "" + pageSize));
        }

    }
