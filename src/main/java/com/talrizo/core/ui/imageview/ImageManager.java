/*
 * Singleton loader and in-memory cache for LazyLoadingImageView bitmaps. register lets at most
 * three URLs be fetched at once, queues further URLs in pendingUrls, and groups views that wait on
 * the same URL. actionFinished decodes the response, posts the result to each waiting view on the
 * app handler, and promotes one pending URL. putBitmap and decreaseCache keep a cache that evicts
 * oldest first, bounded by total pixel area, with limits set from the screen size in init.
 * onLowMemory empties the cache and lowers the limit.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.WindowManager;

import com.talrizo.core.app.App;
import com.talrizo.core.network.GeneralHttpGetRequest;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.core.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class ImageManager extends NetworkTask.IActionListener {
	final static int MAX_REQUEST_NUM = 3;
	private static ImageManager manager = new ImageManager();
	public static ImageManager getInstance() {
		return manager;
	}
	
	/**
	 * URLs with a request in flight, each mapped to the views to update when it finishes; its size
	 * is what MAX_REQUEST_NUM caps.
	 */
	private HashMap<String, ArrayList<LazyLoadingImageView>> requestingUrls = new HashMap<String, ArrayList<LazyLoadingImageView>>();
	/**
	 * URLs waiting for a free request slot, each with its waiting views.
	 */
	private HashMap<String, ArrayList<LazyLoadingImageView>> pendingUrls = new HashMap<String, ArrayList<LazyLoadingImageView>>();
	
	Hashtable<String, Bitmap> bitmapImages = new Hashtable<String, Bitmap>();
	/**
	 * Cache insertion order; decreaseCache evicts from its head, oldest first.
	 */
	ArrayList<String> bitmapKeys = new ArrayList<String>();
	
	private ImageManager() {
	}
	
	private boolean hasInited = false;
	public void init(Context context) {
		// Only the first call measures the screen; later calls are ignored.
		if (hasInited) return;
		
		hasInited = true;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Integer division: a 1080-pixel-wide non-TV screen gives 1080/320 = 3.
		LazyLoadingImageView.scaleFactor = App.currentApp().isTV()?(point.x/720):(point.x/320);
		// Example: a 1080x1920 screen gives MIN = 2073600 >> 1 = 1036800 pixels and MAX = 1036800
		// << 2 = 4147200 pixels.
		MIN_BITMAP_AREA = point.x*point.y>>1;
		MAX_BITMAP_AREA = MIN_BITMAP_AREA<<2;
	}
	
	static int MAX_BITMAP_AREA;
	static int MIN_BITMAP_AREA;
	/**
	 * Running sum of width*height of cached bitmaps, reduced as entries are evicted.
	 */
	private static int currentBitmapArea;

	public synchronized void clear(){
		requestingUrls.clear();
		pendingUrls.clear();
		bitmapImages.clear();
		bitmapKeys.clear();
		currentBitmapArea = 0;
	}
	
	synchronized void register(Context context, String url, LazyLoadingImageView imageview) {
		// Already in flight: only attach this view, skipping it if it is already attached.
		if (requestingUrls.containsKey(url)) {
			ArrayList<LazyLoadingImageView> list = requestingUrls.get(url);
			if (!list.contains(imageview))
				list.add(imageview);
		} else if (requestingUrls.size()>=MAX_REQUEST_NUM) {
			ArrayList<LazyLoadingImageView> list = pendingUrls.get(url);
			if (list == null){
				list = new ArrayList<LazyLoadingImageView>();
				list.add(imageview);
				pendingUrls.put(url, list);
			} else {
				list.add(imageview);
			}
		} else {
			// Free slot: record the view and start the fetch right away.
			ArrayList<LazyLoadingImageView> list = new ArrayList<LazyLoadingImageView>();
			list.add(imageview);
			requestingUrls.put(url, list);
			sendImageRequest(context, url);
		}
	}
	
	public void sendImageRequest(Context context, String url) {
		// A null context sends nothing.
		if (context!=null){		
		GeneralHttpGetRequest request = new GeneralHttpGetRequest(context, url);		
		request.setCachePolicy(HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED);
		request.setIsCommonRequest(false);
		NetworkTask.execute(request, this);
		}
	}
	
	synchronized void unregister(String url, LazyLoadingImageView imageview) {
		// Only queued views are removed; views waiting on an in-flight request still receive its
		// result.
		if (pendingUrls.containsKey(url)) {
			ArrayList<LazyLoadingImageView> list = pendingUrls.get(url);
			list.remove(imageview);
			if (list.size()==0) {
				pendingUrls.remove(url);
			}
		} 
	}
	
	@Override
	public synchronized void actionFinished(HttpRequest request, HttpResponse response) {

		
		final String url = request.getCacheKey();
		final ArrayList<LazyLoadingImageView> list = requestingUrls.get(url);
		if (list!=null && list.size()>0) {
			Bitmap bitmapTmp = null;
			byte[] data = response.getResponse();
			if (data!=null){
				try{
					// URLs containing "small" are downsampled to fit 60dp, "medium" to 360dp, and
					// others decode at full size; a failed decode leaves the bitmap null, which is
					// still delivered.
					if(url != null && url.contains("small")){
						final int _60dp = ViewUtil.dipToPx(App.currentApp().getApplicationContext(), 60.0f);
						bitmapTmp = getBitmapByBytes(data,_60dp,_60dp);
					} else if (url != null && url.contains("medium")) {
						final int _360dp = ViewUtil.dipToPx(App.currentApp().getApplicationContext(), 360.0f);
						bitmapTmp = getBitmapByBytes(data,_360dp,_360dp);
					}else{
						bitmapTmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch(Throwable ex){
				}
			}
			final Bitmap bitmap = bitmapTmp;
			// Views are updated on the app handler; an OutOfMemoryError there empties the cache
			// through onLowMemory.
			final Runnable run = new Runnable() {

				@Override
				public void run() {
					try {
						for (int i=0;i<list.size();i++) {
							LazyLoadingImageView view = list.get(i);
							view.setLoadingResult(bitmap, url, false);
						}
					} catch(OutOfMemoryError ex){
						ImageManager.this.onLowMemory();
					}catch(Throwable ex){
						
					}
				}
			};
			App.currentApp().getHandler().post(run);
		}
		// Both maps drop the URL, so a later register starts a new fetch.
		requestingUrls.remove(url);
		pendingUrls.remove(url);
			
		
		// Promotes one pending URL, in HashMap iteration order rather than arrival order, to
		// refill the freed slot.
		if (pendingUrls.size() > 0) {
			Iterator<String> it = pendingUrls.keySet().iterator();
			if (it.hasNext()) {
				String nextUrl = it.next();
				sendImageRequest(request.getContext(), nextUrl);
				requestingUrls.put(nextUrl, pendingUrls.remove(nextUrl));
			}
		}	
	}
	
	public Bitmap getBitmap(String imageUrl){
		return imageUrl==null?null:bitmapImages.get(imageUrl);
	}
	
	public void putBitmap(String imageUrl, Bitmap image){
		if (imageUrl == null || image == null) {
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();

		currentBitmapArea += (w*h);
		
		bitmapImages.put(imageUrl, image);
		bitmapKeys.add(imageUrl);
		decreaseCache();
	}
	
	private void decreaseCache() {
		// Evicts the oldest keys until the total fits; with MAX 4147200 and 2000000 pixels cached,
		// adding a 2000x1500 (3000000) bitmap makes 5000000, so entries go until the total is at
		// or below 4147200.
		while(currentBitmapArea > MAX_BITMAP_AREA && bitmapKeys.size() > 0) {
			String key = bitmapKeys.remove(0);
			Bitmap tempBmp = bitmapImages.remove(key);
			if (null != tempBmp) {
				int w = tempBmp.getWidth();
				int h = tempBmp.getHeight();
				currentBitmapArea -= (w*h);
			}
		}
	}
	
	public void onLowMemory() {
		// From here on the cap stays at the smaller limit, a quarter of the original.
		MAX_BITMAP_AREA = MIN_BITMAP_AREA;
		bitmapKeys.clear();
		bitmapImages.clear();
		currentBitmapArea = 0;
		System.gc();
	}
	

	public static Bitmap getBitmapByBytes(byte[] bytes,int width,int height){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the dimensions, no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		int bitmapHeight = opts.outHeight;
		int bitmapWidth = opts.outWidth;
		
		int sampleSize = 1;
		// Doubles the sample size until both sides fit; a 1000x800 image into 360x360 goes 1, 2,
		// then 4, decoding at 250x200.
		while (bitmapHeight / sampleSize > height|| bitmapWidth / sampleSize > width) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
	
}
