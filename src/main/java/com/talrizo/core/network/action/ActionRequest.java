/*
 * Describes one HTTP call: a base URL plus a subclass-supplied path, a set of key/value
 * parameters, retry and timeout settings, a cache policy and flags for automatic message handling.
 * Subclasses add their parameters in prepareParams when fillParams is called. getUrl then appends
 * every parameter to the URL as an encoded query string. The static factory from rebuilds a GET or
 * POST request from a RequestPersistenceBean. The context is held weakly, so getContext can return
 * null once nothing else references it.
 */
package com.talrizo.core.network.action;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.base.FormRequest;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ActionRequest {

    protected int cachePolicy = 0;
    /**
     * Parameters live in a HashSet, so the query string follows hash iteration order, not
     * insertion order.
     */
    private Set<EntryBean<String, String>> params = new HashSet<>();
    private boolean commonRequest = true;
    private boolean autoHandleSuccessMessage = true;
    private boolean autoHandlePopupMessage = true;
    /**
     * Held weakly, so a pending request does not keep the context reachable.
     */
    protected WeakReference<Context> contextRef;

    private String baseUrl;
    private int retryTimes;
    private int connectTimeOut;
    private int readTimeOut;
    private String userAgent;

    public ActionRequest(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    private String addSuffixToUrl(String url, Set<EntryBean<String, String>> params) {
        Iterator<EntryBean<String, String>> iterator = params.iterator();
        while(iterator.hasNext()) {
            EntryBean<String, String> bean = iterator.next();
            String key = bean.getKey();
            String value = getEncodedParameter(bean.getValue());
            int index = url.indexOf('?');
            if(index<0) {
                url = url + "?" + key + "=" + value;
            }
            else {
                url = url + "&" + key + "=" + value;
            }
        }
        return url;
    }
    /**
     * Reads kvs as alternating keys and values. A null or odd-length array adds nothing at all, so
     * ("a","1","b") is dropped entirely rather than partly added.
     */
    protected static void addToParames(Set<EntryBean<String, String>> params, String... kvs) {
        if(kvs == null || kvs.length%2 != 0) return;
        for(int i=0 ; i<kvs.length ; i+=2) {
            String key = kvs[i];
            String value = kvs[i+1];
            params.add(new EntryBean<String, String>(key, value));
        }
    }
    public static ActionRequest from(Context context, RequestPersistenceBean requestBean) {
        if (requestBean.isPost()) {
            return new PostRequest(context, requestBean);
        } else {
            return new GetRequest(context, requestBean);
        }
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getUa() {
        return userAgent;
    }

    protected String buildUrlPrefix() {
        return getBaseUrl() + getSubUrl();
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Rebuilt on each call from getBaseUrl, getSubUrl and the current parameter set, so fillParams
     * must run first for subclass parameters to appear.
     */
    public String getUrl() {
        String url = buildUrlPrefix();
        url = addSuffixToUrl(url, this.params);
        return url;
    }

    public abstract String getSubUrl();

    /**
     * Encodes as UTF-8 form data and returns null if encoding throws.
     */
    protected String getEncodedParameter(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        }catch(Exception ex) {
            return null;
        }
    }

    /**
     * Returns the live set, not a copy; ActionTask adds its common entries directly to it.
     */
    public final Set<EntryBean<String, String>> getParams() {
        return this.params;
    }

    public boolean isAutoHandlePopupMessage() {
        return autoHandlePopupMessage;
    }

    public boolean isAutoHandleSuccessMessage() {
        return autoHandleSuccessMessage;
    }

    public boolean isCommonRequest() {
        return commonRequest;
    }

    /**
     * Passes the same live set to prepareParams on every call and clears nothing first, so
     * repeated calls add to what is already there.
     */
    public void fillParams() {
        prepareParams(params);
    }
    protected abstract void prepareParams(Set<EntryBean<String, String>> params);

    public ActionRequest setAutoHandlePopupMessage(boolean autoHandlePopupMessage) {
        this.autoHandlePopupMessage = autoHandlePopupMessage;
        return this;
    }

    public void setAutoHandleSuccessMessage(boolean autoHandleSuccessMessage) {
        this.autoHandleSuccessMessage = autoHandleSuccessMessage;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setIsCommonRequest(boolean commonRequest) {
        this.commonRequest = commonRequest;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setRetryTimes(int retryTimes) {
        // Negative counts are clamped, e.g. -3 becomes 0.
        this.retryTimes = Math.max(0, retryTimes);
    }

    public void setUa(String ua) {
        this.userAgent = ua;
    }

    /**
     * Empty by default; overriding subclasses receive the number of attempts so far and the
     * configured total.
     */
    protected void onPrepareRetry(int triedTimes, int totalRetryTimes) {
    };


    /**
     * Timeouts, user agent and message-handling flags are not taken from the bean and keep their
     * defaults.
     */
    static final class GetRequest extends BaseActionRequest {
        RequestPersistenceBean requestBean;

        public GetRequest(Context context, RequestPersistenceBean bean) {
            super(context);
            this.requestBean = bean;

            setBaseUrl(bean.getBaseUrl());
            setRetryTimes(bean.getRetryTimes());
            setIsCommonRequest(bean.isCommonRequest());
            setCachePolicy(bean.getCachePolicy());
        }

        @Override
        public String getSubUrl() {
            return requestBean.getSubUrl();
        }

        @Override
        protected void prepareParams(Set<EntryBean<String, String>> params) {
            params.addAll(requestBean.getParams());
        }
    }

    /**
     * Copies the same four bean values as GetRequest but is built on FormRequest; the bean's
     * parameters are also added at fill time.
     */
    static final class PostRequest extends FormRequest {
        RequestPersistenceBean requestBean;

        public PostRequest(Context context, RequestPersistenceBean bean) {
            super(context);
            this.requestBean = bean;

            setBaseUrl(bean.getBaseUrl());
            setRetryTimes(bean.getRetryTimes());
            setIsCommonRequest(bean.isCommonRequest());
            setCachePolicy(bean.getCachePolicy());
        }

        @Override
        public String getSubUrl() {
            return requestBean.getSubUrl();
        }

        @Override
        protected void prepareParams(Set<EntryBean<String, String>> params) {
            params.addAll(requestBean.getParams());
        }
    }

}
