/*
 * Response holding a poster as a JSON string and decoding it on demand.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TvDakaBean;
import com.talrizo.core.util.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GetCurrentShownPosterResponseBean extends ResponseBean {
    String poster;

    public GetCurrentShownPosterResponseBean(){
    }

    public String getPoster() {
        return poster;
    }

    @JsonIgnore
    public TvDakaBean getTvDakaBean(){
        return JsonUtil.fromJsonString(poster, TvDakaBean.class);
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
