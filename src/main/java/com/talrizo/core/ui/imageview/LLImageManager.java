/*
 * Loads bitmaps by URL for IImageListener callbacks, holding listeners and decoded bitmaps only
 * through weak references. request registers the listener, then either answers from the cache at
 * once or queues the URL. sendReqeust keeps at most three fetches in flight; each completion
 * decodes the bytes, notifies and drops that URL's listeners, and starts the next pending URL.
 * Listeners run on the thread that delivers actionFinished, or on the caller's thread for a cache
 * hit.
 */
package com.talrizo.core.ui.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrizo.core.app.App;
import com.talrizo.core.network.GeneralHttpGetRequest;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LLImageManager {
	public final static LLImageManager instance = new LLImageManager();
	
	public static interface IImageListener { 
		public void onImageGot(Bitmap bitmap);
	}
	
	public static LLImageManager getInstance() {
		return instance;
	}
	
	/**
	 * Weak values: a bitmap stays cached only while something else holds it, and a recycled bitmap
	 * counts as a miss.
	 */
	private final Map<String, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap();
	private final Map<String, List<WeakReference<IImageListener>>> listeners = new ConcurrentHashMap<String, List<WeakReference<IImageListener>>>();
	/**
	 * requestingUrls holds in-flight URLs; pendingUrls is the first-in, first-out queue waiting
	 * for a slot.
	 */
	private final LinkedList<String> requestingUrls = new LinkedList<String>(); 
	private final LinkedList<String> pendingUrls = new LinkedList<String>(); 
	
	public void request(String url, IImageListener listener){
		if (url==null || url.length()==0) return;
		
		synchronized (this) {
			List<WeakReference<IImageListener>> listenerRefs = listeners.get(url);
			if (listenerRefs==null) {
				listenerRefs = new ArrayList<WeakReference<IImageListener>>();
				listeners.put(url, listenerRefs);
			}
			
			// Compares by identity, so one listener is not added twice for the same URL.
			boolean contains = false;
			for(WeakReference<IImageListener> res : listenerRefs){
				if (res.get() == listener) contains=true;
			}
			if (!contains){
				listenerRefs.add(new WeakReference<LLImageManager.IImageListener>(listener));
			}
		}
		
		Bitmap cache = getBitmapInCache(url);
		// A cache hit notifies at once and removes every listener for the URL, including ones
		// added earlier.
		if (cache==null){
			addRequst(url);
		} else {
			notifyBitmapGot(url, cache);
		}
	}
	
	public void removeRequest(String url, IImageListener listener){
		if (url==null || url.length()==0) return;
		
		List<WeakReference<IImageListener>> refs = listeners.get(url);
		if (refs!=null) {
			synchronized(this) {
				for(int i=0;i<refs.size(); i++){
					WeakReference<IImageListener> ref = refs.get(i);
					if (ref!=null && ref.get() == listener) {
						refs.remove(i);
					}
				}
			}
		}
	}
	
	private Bitmap getBitmapInCache(String url) {
		WeakReference<Bitmap> bitmapRef = bitmapCache.get(url);
		Bitmap bitmap = bitmapRef == null ? null : bitmapRef.get();
		if (bitmap!=null){
			if (bitmap.isRecycled()){
				bitmap = null;
			}
		}
		return bitmap;
	}

	private void notifyBitmapGot(String url, Bitmap bitmap){
		List<WeakReference<IImageListener>> listenerRefs = listeners.get(url);
		if (listenerRefs!=null) {
			for(WeakReference<IImageListener> ref : listenerRefs){
				IImageListener listener = ref.get();
				if (listener!=null){
					listener.onImageGot(bitmap);
				}
			}
		}
		// Listeners are one-shot: after any result, bitmap or null, they must call request again.
		listeners.remove(url);
	}
	
	private final static int MAX_REQUEST_NUM = 3;
	
	private synchronized void addRequst(String url){
		// A URL already queued or in flight is not fetched again; its new listener is already
		// registered.
		if (requestingUrls.contains(url) || pendingUrls.contains(url)) return;
		
		pendingUrls.add(url);
		sendReqeust();
	}
	
	private void sendReqeust(){
		String url = null;
		// Starts at most one fetch per call; each completion calls back in to start the next.
		if (requestingUrls.size()<MAX_REQUEST_NUM){
			if (pendingUrls.size()>0) url = pendingUrls.removeFirst();
			if (url!=null){
				requestingUrls.add(url);
				GeneralHttpGetRequest request = new GeneralHttpGetRequest(App.currentApp().getApplicationContext(), url);		
				request.setCachePolicy(HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED);
				final String u = url;
				NetworkTask.execute(request, new NetworkTask.IActionListener() {
					
					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {
						requestingUrls.remove(u);
						// A missing or non-OK response is passed on as null data, so listeners
						// still hear back with a null bitmap.
						onImageGot(u, (response==null || !response.isStatusOK())?null:response.getResponse());
						sendReqeust();
					}
				});
			}
		}
	}

	private void onImageGot(String url, byte[] data){
		// Empty data, a decode that throws, or a decode that returns null all notify listeners
		// with null.
		if (data==null || data.length<=0) {
			notifyBitmapGot(url, null);
			return;
		}
		try{
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap!=null) {
				bitmapCache.put(url, new WeakReference(bitmap));
				
			}
			notifyBitmapGot(url, bitmap);
			return;
		}catch(Exception ex){
		}
		notifyBitmapGot(url, null);
	}
	
}
