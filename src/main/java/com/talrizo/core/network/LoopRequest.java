/*
 * Polls one HttpRequest on a background thread until its listener returns true or stop is called.
 * A static start builds the poller and launches a LoopJobs runnable. Each pass runs the request
 * synchronously through NetworkTask, hands the response to the listener, then waits. The wait is
 * intervalHp for the first durationHp milliseconds after the thread starts and intervalLp after
 * that. These fields are read fresh on each pass, so setInterval also affects a running loop.
 */
package com.talrizo.core.network;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.util.JsonUtil;

public class LoopRequest {

	public static final LoopRequest start(HttpRequest request, ILoopListener loopListener) {
		return new LoopRequest(request, loopListener).start();
	}
	
	/**
	 * Adapts a typed listener: the response body is parsed as JSON into cls, and a null response
	 * gives a null bean.
	 */
	public static final <T extends ResponseBean> LoopRequest  start(HttpRequest request, final Class<T> cls, final ILoopResultListener<T> loopListener) {
		return start(request, new ILoopListener(){

			@Override
			public boolean onLoopRequestFinish(HttpRequest request, HttpResponse response) {
				T bean = response != null ? JsonUtil.fromJsonString(response.getResponseString(), cls) : null;
				return loopListener.onLoopRequestFinish(request, response, bean);
			}
			
		});
	}


	public interface ILoopListener {
		/**
		 * @param request
		 * @param response
		 * @return 为true则不再继续
		 */
		public boolean onLoopRequestFinish(HttpRequest request, HttpResponse response);
	}

	public interface ILoopResultListener<T extends ResponseBean> {
		/**
		 * @param request
		 * @param response
		 * @return 为true则不再继续
		 */
		public boolean onLoopRequestFinish(HttpRequest request, HttpResponse response, T result);
	}
	
    LoopJobs jobs;

    long intervalHp = 5000;
    long intervalLp = 30000;
    long durationHp = 360000;
    
    HttpRequest request;
    ILoopListener loopListener;
    
    private LoopRequest(HttpRequest request, ILoopListener loopListener) {
		super();
		this.request = request;
		this.loopListener = loopListener;
	}

	public LoopRequest setInterval(long intervalHp, long intervalLp, long durationHp) {
    	this.intervalHp = intervalHp;
    	this.intervalLp = intervalLp;
    	this.durationHp = durationHp;
    	return this;
    }

	private LoopRequest start() {
		jobs = new LoopJobs();
		new Thread(jobs).start();
		return this;
	}
	
	public LoopRequest stop() {
		try {
			if(jobs != null) {
				jobs.cancel();
				jobs = null;
			}
		} catch (Exception e) {
		}
		return this;
	}
	
	public LoopRequest release() {
		return stop();
	}

    private final class LoopJobs implements Runnable {
    	boolean isRunning = false;
    	boolean isCanceled = false;
    	
		@Override
		public void run() {
			isRunning = true;
			isCanceled = false;
			long t0 = System.currentTimeMillis();
			while(!isCanceled) {
				ILoopListener listener = loopListener;
				if(listener != null) {
					try {
						HttpResponse response = NetworkTask.executeSync(request);
						// Exceptions from the request or the listener are swallowed and polling
						// continues.
						isCanceled |= listener.onLoopRequestFinish(request, response);
					} catch (Exception ex) {}
				}
				
				// With the defaults, passes in the first 360000 ms wait 5000 ms and later passes
				// wait 30000 ms.
				long duration = (System.currentTimeMillis() - t0 < durationHp ? intervalHp : intervalLp);
				long t = System.currentTimeMillis();
				// Sleeps in 2500 ms steps, so a wait rounds up to the next multiple: 6000 ms takes
				// three steps, about 7500 ms. A cancel, including the listener returning true,
				// takes effect only after this wait ends.
				while(System.currentTimeMillis() - t < duration) { try { Thread.sleep(2500); } catch(Exception ex) {}; }
			}
			isRunning = false;
		}
		
		public void cancel() {
			isCanceled = true;
		}
    }
}
