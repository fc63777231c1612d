package com.talrizo.core.bean.struct;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.JsonUtil;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnore;

public class StructuredTrainBean extends BaseBean {

    private String content;

    public StructuredTrainBean() {
    }

    /** The items of the content JSON. */
    @JsonIgnore
    public List<StructuredTrainItemBean> getContentObj() {
        return JsonUtil.fromJsonStringToList(content, StructuredTrainItemBean.class);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
