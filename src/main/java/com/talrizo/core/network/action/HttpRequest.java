/*
 * Base for every request. It holds the caller's context weakly, along with a base URL, retry
 * count, cache policy, common-request flag and a parameter set that subclasses fill in
 * prepareParams. getUrl joins the base and sub URL, and getCacheKey appends the current params as
 * a query, so the cache key changes with the params. getPersistenceBean snapshots these settings,
 * and from rebuilds a GET or POST request from such a snapshot.
 */
package com.talrizo.core.network.action;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.HttpGetRequest;
import com.talrizo.core.network.HttpPostRequest;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public abstract class HttpRequest {
	//- common constant
	public static final int CACHE_POLICY_NO_CACHE = 0;
	public static final int CACHE_POLICY_LOCAL_CACHE_PREFERRED = 1;
	public static final int CACHE_POLICY_NETWORK_RESPONSE_PREFERRED = 2;

    
	/**
	 * Held weakly, so getContext returns null once the context is collected; Action2 then ends
	 * without calling back.
	 */
	protected WeakReference<Context> contextWeakReference;
    protected int cachePolicy = CACHE_POLICY_NO_CACHE;
      
    private String baseUrl;
    private int retryTimes;
    
    /**
     * Empty until prepareParams runs; getParams returns this same live set, not a copy.
     */
    private Set<EntryBean<String, String>> params = new HashSet<EntryBean<String, String>>();

    /** 是否通用请求 */
    private boolean isCommonRequest = true;

    public HttpRequest(Context context) {
		contextWeakReference = new WeakReference<Context>(context);
	}
    
    public Context getContext() {
		return contextWeakReference.get();
	}

    public int getCachePolicy() {
		return cachePolicy;
	}

	public void setCachePolicy(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	public abstract String getSubUrl();

	protected String getUrl() {
		return getBaseUrl() + getSubUrl();
	}
	
	public String getCacheKey() {
		return addSuffixToUrl(getUrl(), params);
	}
    
    protected String getBaseUrl() {
		return baseUrl;
	}
    
    public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

    protected boolean needToken() {
        return true;
    }

    
	public final Set<EntryBean<String, String>> getParams() {
		return params;
	}

	protected abstract void prepareParams(Set<EntryBean<String, String>> params);

	/**
	 * Fills the shared set through the subclass hook; entries added by earlier calls stay in it.
	 */
	public void prepareParams() {
		prepareParams(params);
	}

	/**
	 * Takes alternating keys and values: ("a","1","b","2") adds a=1 and b=2. A null or odd-length
	 * array adds nothing, not even its complete pairs.
	 */
	protected static void addToParames(Set<EntryBean<String, String>> params, String... kv) {
		if (kv != null && kv.length % 2 == 0) {
			for (int i = 0; i < kv.length; i += 2) {
				String k = kv[i];
				String v = kv[i + 1];
				params.add(new EntryBean<String, String>(k, v));
			}
		}
	}

	/**
	 * Puts ? before a pair only while the URL has none yet, and & otherwise; for example, u with
	 * a=1 and b=2 gives u?a=1&b=2 in set order.
	 */
	private String addSuffixToUrl(String url, Set<EntryBean<String, String>> params) {
		for (EntryBean<String, String> en : params) {
			String k = en.getKey();
			String v = getEncodedParameter(en.getValue());
			if (url.indexOf('?') < 0)
				url += "?" + k + "=" + v;
			else
				url += "&" + k + "=" + v;
		}
		return url;
	}

	protected String getEncodedParameter(String parameter) {
		String encodedParameter = null;
		try {
			encodedParameter = URLEncoder.encode(parameter, "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encodedParameter;
	}

    public boolean isCommonRequest() {
        return isCommonRequest;
    }

    /**
     * 如果为false, GET请求(post不受影响)<br>
     * getParams中的参数不会自动编码添加到url上，需要自己添加<br>
     */
    public void setIsCommonRequest(boolean isCommonRequest) {
        this.isCommonRequest = isCommonRequest;
    }
    
    
    
	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}
	
	/**
	 * Runs prepareParams first so the snapshot holds the filled params. It then copies them into a
	 * new set, so later changes to this request's set don't reach the bean.
	 */
	public RequestPersistenceBean getPersistenceBean() {
		prepareParams();
		RequestPersistenceBean bean = new RequestPersistenceBean();
		bean.setBaseUrl(getBaseUrl());
		bean.setSubUrl(getSubUrl());
		
		bean.setCachePolicy(getCachePolicy());
		bean.setIsCommonRequest(isCommonRequest());
		bean.setParams(new HashSet<EntryBean<String,String>>(getParams()));
		bean.setNeedToken(needToken());
		bean.setRetryTimes(getRetryTimes());
		bean.setIsPost(this instanceof HttpPostRequest);
		return bean;
	}
	
	/**
	 * Only the isPost flag picks the class. No binary body or content type is kept in the bean, so
	 * a restored POST sends its params form-encoded.
	 */
	public static HttpRequest from(Context context, RequestPersistenceBean persistence) {
		return persistence.isPost() ? new DefaultHttpPostRequest(context, persistence) : new DefaultHttpGetRequest(context, persistence);
	}


	/**
	 * Restores the settings in the constructor and reads the sub URL, token need and params from
	 * the bean on demand; params arrive only when prepareParams runs.
	 */
	static final class DefaultHttpPostRequest extends HttpPostRequest {
		RequestPersistenceBean persistence;

		public DefaultHttpPostRequest(Context context, RequestPersistenceBean p) {
			super(context);
			persistence = p;
			setBaseUrl(p.getBaseUrl());
			setRetryTimes(p.getRetryTimes());
			setIsCommonRequest(p.isCommonRequest());
			setCachePolicy(p.getCachePolicy());
		}

		@Override
		protected boolean needToken() {
			return persistence.isNeedToken();
		}

		@Override
		public String getSubUrl() {
			return persistence.getSubUrl();
		}

		@Override
		protected void prepareParams(Set<EntryBean<String, String>> params) {
			params.addAll(persistence.getParams());
 		}
	}

	/**
	 * GET counterpart of DefaultHttpPostRequest, restored the same way.
	 */
	static final class DefaultHttpGetRequest extends HttpGetRequest {
		RequestPersistenceBean persistence;

		public DefaultHttpGetRequest(Context context, RequestPersistenceBean p) {
			super(context);
			persistence = p;
			setBaseUrl(p.getBaseUrl());
			setRetryTimes(p.getRetryTimes());
			setIsCommonRequest(p.isCommonRequest());
			setCachePolicy(p.getCachePolicy());
		}

		@Override
		protected boolean needToken() {
			return persistence.isNeedToken();
		}

		@Override
		public String getSubUrl() {
			return persistence.getSubUrl();
		}

		@Override
		protected void prepareParams(Set<EntryBean<String, String>> params) {
			params.addAll(persistence.getParams());
 		}
	}

}
