/*
 * Blocking HTTP helpers built on HttpURLConnection. Every request except httpPostFile opens its
 * connection through buildConnection, which goes through the WAP proxy when the device is on a WAP
 * connection without Wi-Fi. The readAll overloads drain response bodies, and can also measure
 * throughput and stop on a shared cancel flag. SpeedTestJob uses both: it resolves the host,
 * streams the body without keeping it and publishes SpeedStats to its callback.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.Ref;
import com.talrizo.core.business.BiCallback;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

public class HttpUtil {

	/**
	 * Returns null when the URL is malformed or opening throws IOException; get and post then
	 * report that as a failure from inside their try blocks. A proxy is used only when the
	 * connection is WAP, Wi-Fi is off and the proxy string splits into exactly a host and a port;
	 * otherwise the connection is direct.
	 */
	public static HttpURLConnection buildConnection(Context context, String urlString) {
		try {
			URL url = new URL(urlString);

			if(DeviceNetworkUtils.isWapConnection(context) && !DeviceNetworkUtils.isWiFiConnected(context)) {
				String wapProxy = DeviceNetworkUtils.getWapProxy(context);
				String[] hp = DeviceNetworkUtils.parseHostAndPort(wapProxy);
				if(hp!=null && hp.length==2) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hp[0], Integer.parseInt(hp[1])));
					return (HttpURLConnection) url.openConnection(proxy);
				}else {
					return (HttpURLConnection) url.openConnection();
				}
			} else{
				return (HttpURLConnection) url.openConnection();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Joins pairs as key=value with & in list order and appends values as given, so callers must
	 * encode them. For example, [(a,1),(b,2)] gives a=1&b=2, and a null or empty list gives an
	 * empty string.
	 */
	private static String buildParams(List<EntryBean<String, String>> params) {
		StringBuffer sb = new StringBuffer();
		if(params!=null && params.size()>0) {
			for(EntryBean<String, String> p : params) {
				if(sb.length()>0) {
					sb.append("&");
				}
				sb.append(p.getKey());
				sb.append("=");
				sb.append(p.getValue());
			}
		}
		return sb.toString();
	}

	public static SpeedTestJob createTestSpeedJob(Context context, String testUrl, int timeout, Callback2<SpeedTestJob> callback) {
		SpeedTestJob job = new SpeedTestJob(context, testUrl, timeout);
		job.callback = callback;
		return job;
	}


	public static void get(Context context, String url, List<EntryBean<String, String>> params, HttpCallback callback) {
		try {
			String finalURl = url + (url.contains("?") ? "&" : "?") + buildParams(params);
			HttpURLConnection conn = buildConnection(context, finalURl);
			int responseCode = conn.getResponseCode();
			byte[] data = readAll(conn.getInputStream());
			if (callback != null) {
				callback.onFinish(data != null ? responseCode : 1000, data);
			}
		}catch(Exception ex) {
			if (callback != null) {
				callback.onFinish(1000, null);
			}
		}
	}

	/**
	 * Sends everything read from in as one multipart part named file, and returns the response
	 * body only for status 200; any other status or exception returns null. The stream in is not
	 * closed here, and the finally block disconnects the connection on every path.
	 */
	public static byte[] httpPostFile(String url, InputStream in, String fileName) {
		HttpURLConnection conn = null;
		try {
			URL urlObj = new URL(url);
			conn = (HttpURLConnection) urlObj.openConnection();

			conn.setDoOutput(true);

			String boundary = "----------" + System.currentTimeMillis();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			OutputStream os = conn.getOutputStream();

			StringBuffer sb = new StringBuffer();
			sb.append("--" + boundary).append("\r\n");
			sb.append("Content-Disposition:form-data;name=\"file\";filename=\"").append(fileName).append("\""
					+ "\r\n");
			sb.append("Content-Type:application/octet-stream" + "\r\n" + "\r\n");

			byte[] head = sb.toString().getBytes("utf-8");

			// 输出表头
			os.write(head);

			int cnt = 0;
			// 读取文件数据
			byte[] buf = new byte[1024];
			while ((cnt = in.read(buf, 0, buf.length)) != -1) {
				os.write(buf, 0, cnt);
			}

			// 结尾部分
			byte[] foot = ("\r\n" + "--" + boundary + "--" + "\r\n")
					.getBytes("utf-8");// 定义最后数据分隔线

			os.write(foot);

			int code = conn.getResponseCode();

			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				return HttpUtil.readAll(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only for status exactly 200; any other status or any exception, including a
	 * null connection or null data, gives false.
	 */
	public static boolean post(Context context, String finalURl, byte[] data) {
		try {
			HttpURLConnection conn = buildConnection(context, finalURl);
			conn.addRequestProperty("Content-Type", "application/octet-stream");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			int code = conn.getResponseCode();
			return code == HttpURLConnection.HTTP_OK;
		}catch(Exception ex) {
			return false;
		}
	}

	/**
	 * Resolves ip on a worker thread and passes the address and the lookup time in ms, or (null,
	 * null) on failure; a null callback schedules nothing. If the callback itself throws, it is
	 * called a second time with (null, null).
	 */
	public static final void queryIp(final String ip, final BiCallback<String, Long> callback) {

		if(callback!=null) {
			BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
				@Override
				public void run() {
					try {
						long t = System.currentTimeMillis();
						InetAddress address = InetAddress.getByName(ip);
						callback.callback(address.getHostAddress(), System.currentTimeMillis() - t);
					} catch (Exception ex) {
						callback.callback(null, null);
					}
				}
			});
		}
	}

	/**
	 * Works like queryIp, but takes the host from urlStr, so a malformed URL is also reported as
	 * (null, null).
	 */
	public static final void queryIpWithUrl(final String urlStr, final BiCallback<String, Long> callback) {
		if(callback!=null) {
			BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
				@Override
				public void run() {
					boolean resolved = false;
					try {
						long t = System.currentTimeMillis();
						InetAddress address = InetAddress.getByName(new URL(urlStr).getHost());
						resolved = true;
						callback.callback(address.getHostAddress(), System.currentTimeMillis() - t);
					} catch (Exception ex) {
						// only report failure when the lookup itself failed
						if(!resolved) {
							callback.callback(null, null);
						}
					}
				}
			});
		}
	}

	/**
	 * state goes 0 at construction, 4 before DNS, 3 before the download and 1 at the end. The
	 * callback fires at 4, after each progress report and at 1.
	 */
	public static class SpeedTestJob implements Runnable{
		private Context context;
		private String url;
		private int timeoutMs;

		Callback2<SpeedTestJob> callback;
		protected SpeedStats stats =  new SpeedStats();

		/**
		 * readAll polls this after each chunk; it is set by cancel(), which the timeout also
		 * calls.
		 */
		Ref<Boolean> cancelled = new Ref<Boolean>(false);
		private String resolvedHost;

		public SpeedTestJob(Context context, String url, int timeoutMs){
			this.context = context;
			this.url = url;
			this.timeoutMs = timeoutMs;
			stats.state = 0;
		}

		public void cancel(){
			stats.stopped = true;
			cancelled.setValue(true);
		}

		/**
		 * Blocks on network I/O, so run it off the main thread. The timeout covers DNS and
		 * download together. The delayed UI-thread task reaches the job through a WeakReference,
		 * so it does not keep the job reachable.
		 */
		@Override
		public void run() {
			// cancel the test once the timeout has elapsed
			final WeakReference<SpeedTestJob> weakSelf = new WeakReference<SpeedTestJob>(this);
			MainThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SpeedTestJob self = weakSelf.get();
					if(self!=null) {
						self.cancel();
					}
				}
			}, timeoutMs);

			stats.state = 4;
			if(callback!=null) {
				callback.callback(this);
			}
			try {
				InetAddress address = InetAddress.getByName( new URL(url).getHost() );
				resolvedHost = address.getHostAddress();
			}catch(Throwable ex) {
				ViewUtil.printError("NetUtil TestJob: 1", ex);
			}
			stats.state = 3;
			if(!cancelled.getValue()) {
				try{
					final HttpURLConnection conn = HttpUtil.buildConnection(context, url);
					conn.setConnectTimeout(timeoutMs);
					conn.setReadTimeout(timeoutMs);

					conn.getResponseCode();
					// readOnly=true only counts bytes, so the returned empty array is ignored.
					// Speeds arrive in bytes per second, and each report notifies the callback on
					// this thread.
					readAll(conn.getInputStream(), true, cancelled, new TriCallback<Long, Long, Long>() {
						@Override public void callback(Long total, Long speed, Long averageSpeed) {
							stats.setSpandTime(averageSpeed);
							stats.setSpeedNow(speed);
							stats.setSpeedAvg(averageSpeed);
							if(callback!=null) {
								callback.callback(SpeedTestJob.this);
							}
						}
					});
					// Disconnect runs on its own thread, so run reaches state 1 without waiting
					// for the connection to close.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								conn.disconnect();
							}catch(Throwable ex) {
								ViewUtil.printError("NetUtil disconnect", ex);
							}
						}
					}).start();
				}catch(Throwable ex) {
					ViewUtil.printError("NetUtil TestJob: 2", ex);
				}
			}
			stats.state = 1;
			if(callback!=null) {
				callback.callback(this);
			}
		}

		public void setCallback(Callback2<SpeedTestJob> callback) {
			this.callback = callback;
		}
	}

	public final static class SpeedStats {

		private long startTime;
		private long spandTime;
		private long speedNow;
		private long speedAvg;
		private long speedMax;

		int state;
		boolean stopped = false;

		public void setSpandTime(long spandTime) {
			this.spandTime = spandTime;
		}


		public void setSpeedAvg(long speedAvg) {
			this.speedAvg = speedAvg;
		}


		/**
		 * speedMax is the highest speedNow ever set on this object.
		 */
		public void setSpeedNow(long speedNow) {
			this.speedNow = speedNow;
			this.speedMax = Math.max(speedNow, speedMax);
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
	}

	public static byte[] readAll(InputStream in) {
		return readAll(in, null, null);
	}

	public static byte[] readAll(InputStream in, Ref<Boolean> cancel, TriCallback<Long, Long, Long> callback) {
		return readAll(in, false, cancel, callback);
	}

	// Reports (total bytes, current speed, average speed) roughly once per second.
	public static byte[] readAll(InputStream in, boolean readOnly, Ref<Boolean> cancel, TriCallback<Long, Long, Long> callback) {
		// Reads 400 KiB at a time and checks cancel after each read; once it is true, the chunk
		// just read is neither stored nor counted and reading stops. With readOnly the bytes are
		// counted but an empty array is returned. Speeds are bytes per second: 500000 bytes over
		// 1250 ms gives 500000 * 1000 / 1250 = 400000.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			int len;
			long t = System.currentTimeMillis();
			byte[] buffer = new byte[1024 * 400];
			long lastT = t;
			long lastSum = 0;
			long tempSum = 0;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				Boolean b = cancel!=null ? cancel.getValue() : null;
				if(b==null || !b) {
					if(!readOnly) {
						byteOut.write(buffer, 0, len);
					}
				}else{
					break;
				}
				tempSum += len;
				long now = System.currentTimeMillis();
				long time = now - lastT;
				// A report is made only once at least 1000 ms have passed since the last one. The
				// current speed uses the bytes since that report, and the average uses all bytes
				// since the loop began.
				if (time >= 1000) {
					lastSum += tempSum;
					if(callback!=null) {
						callback.callback(lastSum, (time>0 ? tempSum * 1000 / time : 0), (lastSum>0 ? 1000 * lastSum / (now-t) : 0));
					}
					lastT = now;
					tempSum = 0;
				}
			}
			// Reports bytes that arrived after the last full-second report, so the final total
			// covers every counted byte.
			if(tempSum>0) {
				long now = System.currentTimeMillis();
				long time = now - lastT;
				lastSum += tempSum;
				if(callback!=null) {
					callback.callback(lastSum, (time>0 ? tempSum * 1000 / time : 0), (lastSum>0 ? 1000 * lastSum / (now-t) : 0));
				}
			}
		}catch(Exception ex) {
			return null;
		}
		// A read error returns null instead of the bytes collected so far.
		return byteOut.toByteArray();
	}

	public void getAsync(final Context context, final String url, final List<EntryBean<String, String>> params, final HttpCallback callback) {
		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				HttpUtil.get(context, url, params, callback);
			}
		});
	}
	public void postAsync(final Context context, final String url, final List<EntryBean<String, String>> params, final HttpCallback callback) {
		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				HttpUtil.post(context, url, params, callback);
			}
		});
	}

	/**
	 * Writes the joined params as the UTF-8 body and reports like get: status and body, or 1000
	 * and null on any exception.
	 */
	public static void post(Context context, String url, List<EntryBean<String, String>> params, HttpCallback callback) {
		try {
			HttpURLConnection conn = buildConnection(context, url);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(buildParams(params).getBytes("UTF-8"));
			int responseCode = conn.getResponseCode();
			byte[] data = readAll(conn.getInputStream());
			if (callback != null) {
				callback.onFinish(data != null ? responseCode : 1000, data);
			}
		}catch(Exception ex) {
			if (callback != null) {
				callback.onFinish(1000, null);
			}
		}

	}

	/**
	 * state is an HTTP status or 1000; data is null only with state 1000.
	 */
	interface HttpCallback{
		void onFinish(int state, byte[] data);
	}
}
