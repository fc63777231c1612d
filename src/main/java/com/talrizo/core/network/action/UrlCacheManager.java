/*
 * Holds one process-wide cache of byte arrays keyed by URL, backed by a store that init creates
 * lazily. store, cleanupMemory and destroy pass through to the store and do nothing before init.
 * get and put need init to have run first. release drops the store, so a later init builds a new
 * one.
 */
package com.talrizo.core.network.action;

import android.content.Context;
import android.os.Environment;

import com.talrizo.core.app.App;

import java.io.File;

public class UrlCacheManager {
	
	private static UrlCacheManager manager = new UrlCacheManager();
	
	
	private IPersistentLargeDataStore store;

	private UrlCacheManager() {
		
	}
	
	public static UrlCacheManager getInstance() {
		return manager;
	}
	
	
	private static final String folderName = "TalriZo/cache";
	
	/**
	 * Later calls do nothing until release clears the store.
	 */
	public void init(Context context) {
		if(store == null) {
			initStore(context);
		}
	}

	public void store() {
		if(store != null) {
			store.store();
		}
	}
	public void cleanupMemory() {
		if(store != null) {
			store.cleanupMemory();
		}
	}

	public void destroy() {
		if(store != null) {
			store.destroy();
		}
	}

	public void release() {
		if(store != null) {
			store.release();
		}
		store = null;
	}

	/**
	 * Requires init; before it, or after release, store is null and this throws
	 * NullPointerException.
	 */
	public byte[] get(String url) {
		return store.get(url);
	}
	
	public void put(String url, byte[] data) {
		store.put(url, data);
	}
	
	// prefer external storage, fall back to the app cache dir with a smaller size
	private void initStore(Context context) {
		// An exception on the external path is swallowed and leaves store null, which triggers the
		// fallback below. Both branches use a last argument of 1024*512 on TV and 1024*256
		// otherwise.
		File sdcard = new File(Environment.getExternalStorageDirectory(), folderName);
		try {
			if(!sdcard.exists()) sdcard.mkdirs();
			if(sdcard.exists() && sdcard.canWrite()) {
				store = new AndroidLargeDataFileStore(0, sdcard, folderName, (short) 200, (short) 2, App.currentApp().isTV() ?1024*512:1024*256);
			}
		} catch(Exception ee) {
		}
		
		if(store == null) {
			sdcard = context.getCacheDir();
			store = new AndroidLargeDataFileStore(0, sdcard, folderName, (short) 10, (short) 2, App.currentApp().isTV() ?1024*512:1024*256);
		}
		store.initialize();
	}
}
