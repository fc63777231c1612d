/*
 * Runs one HttpRequest synchronously over HttpURLConnection and reports the outcome to a listener.
 * Under CACHE_POLICY_LOCAL_CACHE_PREFERRED, execute serves a cached body first; otherwise it
 * retries the network while the status stays STATUS_UNKNOWN_ERROR. Under either cache policy, a
 * 200 body is written to UrlCacheManager, and under CACHE_POLICY_NETWORK_RESPONSE_PREFERRED the
 * cached body is the fallback. GET params go into the URL; a POST carries params or bytes in the
 * body. The single HttpResponse field is filled in place and handed to the listener.
 */
package com.talrizo.core.network.action;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.BinaryHttpPostRequest;
import com.talrizo.core.network.HttpGetRequest;
import com.talrizo.core.network.HttpPostRequest;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class Action2 {
	protected HttpRequest request;
	protected NetworkTask.IActionListener listener;
	protected HttpResponse response = new HttpResponse();
    
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 20000;

    Action2(HttpRequest request, NetworkTask.IActionListener listener) {
    	this.request = request;
    	this.listener= listener;
    }
	
	/**
	 * Listener exceptions are swallowed. This call sits inside the loop's try, so a throw here
	 * would otherwise mark a successful call as failed and send it again.
	 */
	void actionFinished() {
		try{
			if (listener != null) listener.networkFinished(request, response);
		} catch(Exception ex) {}
	}

	void execute() {
		String cacheKey = request.getCacheKey();
		int cachePolicy = request.getCachePolicy();
		
		if(cachePolicy == HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED) {
			byte[] data = UrlCacheManager.getInstance().get(cacheKey);
			if(data != null) {
				response.setStatus(HttpResponse.STATUS_OK);
				response.setResponse(data);
				actionFinished();
				return;
			}
		}
		
		int retryTimes = request.getRetryTimes();

		// Seeding the sentinel makes the loop run at least once. A retryTimes of N allows N+1
		// attempts: with 2, attempts run at 2, 1 and 0. Any real HTTP status other than 200, such
		// as 404, ends the loop, because only the sentinel repeats it.
		response.setStatus(HttpResponse.STATUS_UNKNOWN_ERROR);
		
		// 网络出错重试模块
		while (retryTimes >= 0
				&& HttpResponse.STATUS_UNKNOWN_ERROR == response
						.getStatus()) {
			retryTimes--;
			
			String urlString = getFixedUrl();
			
			HttpURLConnection urlConnection = null;
			try{
				Context context = request.getContext();
				
				// 上下文已释放时直接结束，不通知监听器
				if(context == null) return;
				
				// A null connection from buildConnection makes the calls below throw. The catch
				// turns that into STATUS_UNKNOWN_ERROR, so the attempt counts toward the retries.
				urlConnection = buildConnection(request.getContext(), urlString);
					
				urlConnection.addRequestProperty("Accept-Encoding", "gzip");
				urlConnection.setRequestProperty("Charset", "utf-8");
				urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
				urlConnection.setReadTimeout(READ_TIMEOUT);
				
				if (request instanceof HttpPostRequest) {
					HttpPostRequest postAction = (HttpPostRequest) request;
					urlConnection.addRequestProperty("Content-Type", postAction.getContentType());
					urlConnection.setDoOutput(true);
					OutputStream os = urlConnection.getOutputStream();
					// Binary requests send their bytes as they are; other POSTs send their params
					// URL-encoded as UTF-8.
					os.write(request instanceof BinaryHttpPostRequest ? ((BinaryHttpPostRequest) request).getData() : buildParams(request.getParams()).getBytes("utf-8"));
				}
				int statusCode = urlConnection.getResponseCode();
				response.setStatus(statusCode);
				if (HttpResponse.STATUS_OK == statusCode) {
					InputStream is = urlConnection.getInputStream();
					// Gzip is requested above, but the stream is unwrapped only when the reply's
					// Content-Encoding says gzip, in any letter case.
					String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
					if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip"))
						is = new GZIPInputStream(is);
					byte[] data = readAll(is);
					switch (cachePolicy) {
					case HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED:
					case HttpRequest.CACHE_POLICY_NETWORK_RESPONSE_PREFERRED:
						UrlCacheManager.getInstance().put(cacheKey, data);
						break;
					}
					
					response.setResponse(data);
	
					actionFinished();
					return;
				}
			} catch (Throwable e) {
				response.setStatus(HttpResponse.STATUS_UNKNOWN_ERROR);
			} finally {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
				}
			}
			// 网络设备不稳定,休眠5秒
			try {
				// Runs after every attempt that did not return, including the last one and a
				// non-200 reply, so the listener hears five seconds later.
				Thread.sleep(5000);
			} catch (Exception e) {
			}
		}
		
		// This check runs whatever the final status was, so a cached body replaces a 404 as well
		// as a network failure, with the status reset to 200.
		if(cachePolicy == HttpRequest.CACHE_POLICY_NETWORK_RESPONSE_PREFERRED) {
			byte[] data = UrlCacheManager.getInstance().get(cacheKey);
			if(data != null) {
				response.setStatus(HttpResponse.STATUS_OK);
				response.setResponse(data);
			}
		}

		actionFinished();
	}
	
	private static HttpURLConnection buildConnection(Context context, String urlString) {
        try {
        	OkHostnameVerifier.INSTANCE.verify((String) null, (java.security.cert.X509Certificate) null);
		} catch (Throwable e) {
		}

    	HttpURLConnection urlConnection = null;
    	try {
        	URL url = new URL(urlString);
			// On a WAP link without WiFi, the device proxy is used when it parses into exactly a
			// host and a port; otherwise the connection is direct. An IOException leaves the
			// result null.
			if(DeviceNetworkUtils.isWapConnection(context) && !DeviceNetworkUtils.isWiFiConnected(context)) {
				String proxy = DeviceNetworkUtils.getWapProxy(context);
				String[] proxyParams = DeviceNetworkUtils.parseHostAndPort(proxy);
				if(proxyParams != null && proxyParams.length == 2) {
					Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyParams[0], Integer.parseInt(proxyParams[1])));
					urlConnection = (HttpURLConnection)url.openConnection(p);
				}
			} 
			if(urlConnection == null) urlConnection = (HttpURLConnection)url.openConnection();
		} catch (IOException e) {
		}
    	return urlConnection;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while(true) {
			int n = is.read(buffer, 0, buffer.length);
			if(n == -1) break;
			baos.write(buffer, 0, n);
		}
		return baos.toByteArray();
	}

	private String getFixedUrl() {
		String url = request.getUrl();
		// Only common GET requests get params appended, joined with & when the URL already has a
		// query and with ? otherwise; for example, a?x=1 with y=2 becomes a?x=1&y=2.
		if (request instanceof HttpGetRequest && request.isCommonRequest()) {
			if (url.contains("?"))
				url += "&" + buildParams(request.getParams());
			else
				url += "?" + buildParams(request.getParams());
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
	
	/**
	 * 把参数集合编码成为String
	 */
	private String buildParams(Set<EntryBean<String, String>> params) {
		// Keys are written raw and only values are encoded. Pairs follow the Set's iteration
		// order, which a HashSet leaves unspecified.
		StringBuffer ret = new StringBuffer();
		for (EntryBean<String, String> en : params) {
			if (ret.length() > 0)
				ret.append("&");
			String k = en.getKey();
			String v = getEncodedParameter(en.getValue());
			ret.append(k);
			ret.append("=");
			ret.append(v);
		}
		return ret.toString();
	}


}
