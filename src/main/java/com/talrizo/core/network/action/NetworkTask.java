/*
 * Sends HTTP requests either on a background task or on the calling thread, after filling in
 * shared request data. Both execute and executeSync first run prepareRequest, which sets a default
 * base URL and, for common requests, appends identity, device and location parameters before
 * calling prepareParams. Each request is wrapped in an Action2 and run. Asynchronous results reach
 * an IActionListener, whose final networkFinished first offers the response to the static common
 * handle that every task shares. The generic execute overload adds a step that turns the response
 * body from JSON into a class the caller gives.
 */
package com.talrizo.core.network.action;

import android.os.Build;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.thread.CommonAsyncTask;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.location.LocationManager;

public class NetworkTask extends CommonAsyncTask<Action2, Void, Void> {

    public interface INetworkListener<T> {
		public void actionFinished(HttpRequest request, HttpResponse response, T result);
	}

    public interface INetworkListener2<A, B> {
        public void actionFinished(HttpRequest request, HttpResponse response, A result, B other);
    }

    public interface INetworkCommonHandle {
        /**
         * Returning true marks the result as consumed, so networkFinished returns without calling
         * the listener's actionFinished.
         */
        boolean preHandleResult(HttpRequest request, HttpResponse response);
    }

    public static INetworkCommonHandle getCommonHandle() {
        return commonHandle;
    }

    public static void setCommonHandle(INetworkCommonHandle _commonHandle) {
        commonHandle = _commonHandle;
    }

    /**
     * One handler serves every request in the process; while it is null, responses go straight to
     * the listener.
     */
    private static INetworkCommonHandle commonHandle;

    /**
     * Instances are only made inside execute, one per asynchronous call.
     */
    private NetworkTask() {}


	public static abstract class IActionListener {
		public abstract void actionFinished(HttpRequest request, HttpResponse response);
		/**
		 * Final so that subclasses cannot skip the common handle check; they only implement
		 * actionFinished. The field is read once into a local so that a concurrent setCommonHandle
		 * cannot change it between the null check and the call.
		 */
		public final void networkFinished(HttpRequest request, HttpResponse response) {
		    // the common handle may consume the result before the listener sees it
		    INetworkCommonHandle _commonHandler = commonHandle;
            if (_commonHandler != null && _commonHandler.preHandleResult(request, response)) {
                return;
            }
		    actionFinished(request, response);
        }
	}

	public static void execute(HttpRequest request, IActionListener listener) {
        // Runs on the calling thread, so the parameters are complete before the background task
        // starts.
        prepareRequest(request);
		Action2 action = new Action2(request, listener);
		NetworkTask task = new NetworkTask();
		task.executeAsyncTask(new Action2[] { action });
	}

	/**
	 * Blocks the calling thread until the action has run, then returns its response; no listener
	 * is attached.
	 */
	public static HttpResponse executeSync(HttpRequest request) {
        prepareRequest(request);
        Action2 action = new Action2(request, null);
        action.execute();
        return action.response;
    }



    private static void prepareRequest(HttpRequest request) {
        String baseUrl = request.getBaseUrl();
        // A blank base URL, such as "  ", is replaced by the current server's base; any non-blank
        // value set by the caller or by a request constructor is kept.
        if(baseUrl==null || baseUrl.trim().length() == 0) {
            request.setBaseUrl(ServerManager.getInstance().getCurrentServer().getBase());
        }

        // Only common requests get the extra parameters and the prepareParams call; other requests
        // go out with just their own parameters.
        if  (request.isCommonRequest()) {
            String token = ContextManager.getInstance().getToken();
            // A null or empty token adds no token parameter, while client, ver and device_id are
            // added in every case.
            if (token != null && token.length() > 0) {
                request.getParams().add(new EntryBean<String, String>("token", token));
            }
            request.getParams().add(new EntryBean<String, String>("client", App.currentApp().getClientName()));
            request.getParams().add(new EntryBean<String, String>("ver", App.currentApp().getCurrentVersion()));
            request.getParams().add(new EntryBean<String, String>("device_id", DeviceNetworkUtils.getDeviceId(App.currentApp().getApplicationContext())));
            final String channel = App.currentApp().getChannel();
            if (channel!=null) request.getParams().add(new EntryBean<String, String>("channel", App.currentApp().getChannel()));

            // Any exception while reading the build fields is swallowed so that it cannot stop the
            // request; parameters added before it stay.
            try {
                request.getParams().add(new EntryBean<String, String>("brand", Build.BRAND));
                request.getParams().add(new EntryBean<String, String>("model", Build.MODEL));
            } catch(Exception e) {

            }


            // Either key sets hasLat, so a caller who supplied only lon gets neither lat nor lon
            // from the last location.
            boolean hasLat = false, hasAdCode = false;
            for(EntryBean<String, String> entry : request.getParams()) {
                if("lat".equals(entry.getKey()) || "lon".equals(entry.getKey())) {
                    hasLat = true;
                } else if("adcode".equals(entry.getKey())) {
                    hasAdCode = true;
                }
            }
            // With no last location, the request goes out without coordinates.
            if(!hasLat) {
                LocationManager.LocationExt ext = LocationManager.getInstance().getLastLocation();
                if(ext != null) {

                    request.getParams().add(new EntryBean<String, String>("lat", ""+ext.getLocation().getLatitude()));
                    request.getParams().add(new EntryBean<String, String>("lon", ""+ext.getLocation().getLongitude()));
                }
            }


            // Adcode is taken first from the caller's params, then from the last location, then
            // from the current user; a value still blank after all three is not sent.
            String adCode = null;
            if(!hasAdCode) {
                LocationManager.LocationExt ext = LocationManager.getInstance().getLastLocation();
                if(ext != null) {
                    adCode = ext.getAdCode();
                }

                // fall back to the user's stored adcode
                if(adCode==null || adCode.trim().length() == 0) {
                    adCode = ContextManager.getInstance().getCurrentUser().getAdcode();
                }

                if(adCode != null && adCode.trim().length() > 0) {
                    request.getParams().add(new EntryBean<String, String>("adcode",adCode));
                }
            }

            // Runs after all shared parameters are appended, so it sees the full list.
            request.prepareParams();
        }
    }

    @Override
	protected Void doInBackground(Action2... params) {
		// Each Action2 is executed in array order on the background thread; execute passes exactly
		// one.
		int c = params.length;
		for (int i = 0; i < c; i++) {
			params[i].execute();
		}

		return null;
	}

	/**
	 * Wraps the typed listener in an IActionListener, so the common handle still sees the response
	 * first; a null listener means the body is never parsed.
	 */
	public static <T> void execute(HttpRequest request, final Class<T> responseClass, final INetworkListener<T> networkListener) {
        execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
                if(networkListener!=null) {
				    T result = JsonUtil.fromJsonString(response.getResponseString(), responseClass);
                    networkListener.actionFinished(request, response, result);
                }
			}
		});
	}

}
