/*
 * Process-wide holder of one ResponseCache, built lazily by init as a disk store under the
 * external cache directory, with the internal cache directory as fallback. Every access tolerates
 * a missing cache: get returns null, and put, flush, trim and destroy do nothing. Callers can
 * therefore use it before init and after releaseCache.
 */
package com.talrizo.core.network.action;

import android.content.Context;

import com.talrizo.core.app.AppManager;

import java.io.File;

public class CacheManager {

    private static CacheManager INSTANCE = new CacheManager();

    private ResponseCache cache;

    public static CacheManager getInstance() {
        return CacheManager.INSTANCE;
    }

    private CacheManager() {
    }

    private void initStore(Context context) {
        File f = new File(context.getExternalCacheDir(), "TalriZo/cache");
        try {
            if (!f.exists()) {
                f.mkdirs();
            }
            // The external store is used only if the directory exists after mkdirs and is
            // writable. Otherwise, or if construction throws, cache stays null and the internal
            // directory is used with 10 in place of 20 as the fourth argument.
            if (f.exists() && f.canWrite()) {
                // The last argument is 1024*128 in debug mode and 1024*64 otherwise.
                cache = new LargeDataFileStore(0, f, "TalriZo/cache", (short) 20, (short) 2, AppManager.getInstance().isDebugMode() ? 1024 * 128 : 1024 * 64);
            }

        } catch (Exception e) {
        }

        if (cache == null) {
            f = context.getCacheDir();
            cache = new LargeDataFileStore(0, f, "TalriZo/cache", (short) 10, (short) 2, AppManager.getInstance().isDebugMode() ? 1024 * 128 : 1024 * 64);
        }
        cache.open();
    }

    public synchronized void trimCache() {
        if (cache != null) {
            cache.trimToSize();
        }
    }

    public synchronized void destroyCache() {
        try {
            if (cache != null) {
                cache.destroy();
            }
        } catch (Exception ex) {
        }
    }

    public synchronized void releaseCache() {
        if (cache != null) {
            cache.release();
        }
        // Cleared so that a later init builds a new store.
        cache = null;
    }

    public void flushCache() {
        try {
            if (cache != null) {
                cache.flush();
            }
        } catch (Throwable ex) {
        }
    }

    public byte[] get(String id) {
        try {
            if (cache == null) {
                return null;
            }
            return cache.get(id);
        } catch (Throwable ex) {
            return null;
        }
    }

    public synchronized void init(Context context) {
        if (cache == null) {
            initStore(context);
        }
    }

    public void put(String id, byte[] data) {
        try {
            if (cache != null) {
                cache.put(id, data);
            }
        } catch (Throwable ex) {
        }
    }
}
