package com.talrizo.core.network.action;

import java.io.File;

/**
 * LargeDataFileStore under the lifecycle names of IPersistentLargeDataStore, for UrlCacheManager:
 * initialize opens it, store flushes the current page, cleanupMemory drops the pages held in memory.
 */
public class AndroidLargeDataFileStore extends LargeDataFileStore implements IPersistentLargeDataStore {

    public AndroidLargeDataFileStore(int storeType, File directory, String fileName, short maxPages, short cacheSize,
                                     int pageSize) {
        super(storeType, directory, fileName, maxPages, cacheSize, pageSize);
    }

    @Override
    public void initialize() {
        open();
    }

    @Override
    public void store() {
        flush();
    }

    @Override
    public void cleanupMemory() {
        trimToSize();
    }
}
