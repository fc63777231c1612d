/*
 * Common base for the response bodies: it carries a string status code compared against the
 * constants here, a message, newly earned medals, point details and a last-page flag. The static
 * helpers accept a null bean and return false for it, and hasMore decides paging from either the
 * last flag or the page size.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.PointBean;
import com.talrizo.core.util.JsonUtil;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 通用的返回消息体
 *
 */
public class ResponseBean extends BaseBean {

    public static final String STATUS_REJECT = "-10000";  //被拒绝

    public static final String STATUS_FAIL = "0";

	public static final String STATUS_INVAILD_TOKEN = "-999";

    public static final String STATUS_SUCCESS = "1";

    /**
     * Protected so subclasses can read it directly; compared as text, so "1" counts as success and
     * "01" does not.
     */
    protected String status; // 返回状态

    private List<MedalBean> medals; // 新增的勋章列表

    private String message; // 返回信息

    private String pointDesc;

    private PointBean pointBean;

    private Boolean last; // 是否最后一页

    public ResponseBean() {
    }

    public ResponseBean(String status) {
        this.status = status;
    }

    /**
     * The last flag wins when present; otherwise a full page implies more. Example: last null and
     * pageSize 20, then 20 items gives true, 19 gives false, and a null list also gives false.
     */
    public static boolean hasMore(Boolean last, List list, int pageSize) {
        if (last != null) {
            return !last;
        } else if (list != null) {
            if (list.size() >= pageSize) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 返回消息是否包含被拒绝的消息
     */
    public static boolean isReject(ResponseBean responseBean) {
        return responseBean != null && STATUS_REJECT.equals(responseBean.getStatus());
    }

    public static boolean isSuccess(ResponseBean rb) {
        return rb == null ? false : rb.isSuccess();
    }

    public static boolean isStatusMatch(ResponseBean rb, String status) {
        return rb == null ? false : rb.isStatusMatch(status);
    }

    public static boolean isTokenInvaild(ResponseBean rb){
        return rb != null && rb.getStatus() != null && rb.getStatus().equals(STATUS_INVAILD_TOKEN);
    }

    public List<MedalBean> getMedals() {
        return medals;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Left out of JSON through the annotation, since the value is derived from pointDesc by
     * setPointDesc.
     */
    @JsonIgnore
    public PointBean getPointBean() {
        return pointBean;
    }

    public String getPointDesc() {
        return pointDesc;
    }

    public String getStatus() {
        return status;
    }

    public Boolean isLast() {
        return last;
    }

    @JsonIgnore
    public boolean isStatusMatch(String status) {
        return this.status != null && this.status.equalsIgnoreCase(status);
    }

    @JsonIgnore
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(this.status) ? true : false;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setMedals(List<MedalBean> medals) {
        this.medals = medals;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
        // Parses pointDesc as JSON into pointBean; a parse failure is swallowed and pointBean
        // keeps its previous value.
        try {
            this.pointBean = JsonUtil.fromJsonString(pointDesc, PointBean.class);
        } catch (Exception e) {
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
