/*
 * Holds the settings that describe a request: base and sub URL, parameters, POST flag,
 * common-request flag, cache policy, retry count, user agent and token flag. Every getter returns
 * its field unchanged and every setter assigns without checks. Two pairs of setters write the same
 * field: setCommonRequest and setIsCommonRequest, and setPost and setIsPost.
 */
package com.talrizo.core.network.action;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RequestPersistenceBean extends BaseBean {

    private String baseUrl;
    private String subUrl;
    /**
     * The setter keeps the caller's set by reference, so later changes to that set show here.
     */
    private Set<EntryBean<String, String>> params;
    private boolean isPost;
    private boolean isCommonRequest;
    private int cachePolicy;
    /**
     * Stays 0 until set.
     */
    private int retryTimes;
    private String ua;
    private boolean needToken;

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    public Set<EntryBean<String, String>> getParams() {
        return params;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public String getUa() {
        return ua;
    }

    public boolean isCommonRequest() {
        return isCommonRequest;
    }

    public boolean isNeedToken() {
        return needToken;
    }

    public boolean isPost() {
        return isPost;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * Writes the same field as setIsCommonRequest.
     */
    public void setCommonRequest(boolean commonRequest) {
        isCommonRequest = commonRequest;
    }

    public void setIsCommonRequest(boolean isCommonRequest) {
        this.isCommonRequest = isCommonRequest;
    }

    public void setIsPost(boolean isPost) {
        this.isPost = isPost;
    }

    public void setNeedToken(boolean needToken) {
        this.needToken = needToken;
    }

    public void setParams(Set<EntryBean<String, String>> params) {
        this.params = params;
    }

    /**
     * Writes the same field as setIsPost.
     */
    public void setPost(boolean post) {
        isPost = post;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setSubUrl(String subUrl) {
        this.subUrl = subUrl;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
