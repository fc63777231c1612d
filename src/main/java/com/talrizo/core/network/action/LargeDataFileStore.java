/*
 * Keeps byte arrays under long keys, or under string keys through their hash code, in a ring of
 * fixed-size page files plus one index file on disk. It also holds a sorted in-memory index and a
 * small round-robin cache of loaded pages. put appends data to the in-memory current page and
 * records a packed page/start/length position under the key; when that page is full, flush writes
 * the index file and the page file, advances the page cursor modulo maxPages and drops the entries
 * of the page it will overwrite next. get binary-searches the index, decodes the position and
 * copies the bytes from the current page, a cached page or a page loaded from disk. open must run
 * before any put or get, since readIndexFile is what creates the current page, the index arrays
 * and newPageKeys. pageMapping and newPageKeys tie every index entry to the page holding it, so
 * reusing a page removes exactly that page's keys.
 */
package com.talrizo.core.network.action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every public method that touches the index, cursors or page cache is synchronized on the
 * instance, so these are changed under one lock.
 */
public class LargeDataFileStore implements ResponseCache {
    /**
     * The type of the store: 0 recycles old pages, 1 ignores new data when the
     * store is full, 2 resets the whole store when it is full.
     */
    private int storeType;
    /**
     * 
     * The directory for store the cached data.
     * 
     */
    private File directory;
    /**
     * Base name for the files in directory: page n is stored as fileName_n and the index as
     * fileName_index.
     */
    private String fileName;
    /**
     * The maximum number of StorePage that we are going to save data.
     */
    private short maxPages;
    /**
     * The number of pages ahead of the cursor that are deleted at each cleanup
     * of a recycling store.
     */
    int recycleCount = 10;
    /**
     * The slot of memoryPages that the next loaded page goes into.
     */
    private int memoryCursor = 0;
    /**
     * The size of each StorePage; an item must fit into a single page.
     */
    private int pageSize;

    /**
     * The index file, named fileName + "_index", holds:
     * 1. the page cursor to continue from, int;
     * 2. the number of index entries, int;
     * 3. the entries, each a key (long) and a position (long).
     * A position keeps the page number from bit 48 on, the start inside the
     * page in bits 24 to 47 and the length in the low 24 bits.
     */
    private short pageCursor;
    /**
     * Number of live entries at the front of indexKeys and indexPositions; the slots after it are
     * spare capacity.
     */
    private int indexCount;
    /**
     * The index arrays grow by this many slots when full, and are allocated with this much
     * headroom when loaded.
     */
    static int indexGrowthSize = 256;
    /**
     * An index file claiming more entries than this is treated as damaged, and the store starts
     * empty.
     */
    static int maxIndexEntries = 100000;
    /**
     * Sorted ascending with no duplicate keys in [0, indexCount); the binary searches in
     * getPosition, deleteIndex and put depend on this order.
     */
    private long[] indexKeys;
    /**
     * Parallel to indexKeys: indexPositions[i] is the packed position of indexKeys[i]. A position
     * of 0 from getPosition is read as a miss by its callers.
     */
    private long[] indexPositions;
    /**
     * 将每一页的新数据的key保存在newPageKeys，当添加的时候直接将新数据key填入，不用遍历，当翻转到旧页的时候，就利用保存的key值快速删除；
     */
    private Vector newPageKeys;
    /**
     * The page put writes into; after open, flush or a reset its number equals pageCursor, and
     * only flush saves it to disk.
     */
    private StorePage currentPage;
    /**
     * Time in milliseconds of the last failed page load or save. getPage skips disk loads for 30 s
     * after it and put rejects data for 60 s; its initial 0 imposes no delay.
     */
    private long lastFailureTime;

    /**
     * Only records settings and allocates a page cache with cacheSize slots; the index and the
     * current page are built later by open.
     */
    public LargeDataFileStore(int storeType, File directory, String fileName, short maxPages, short cacheSize,
            int pageSize) {
        // start and length are packed into 24 bits each in a position, so a page must stay below
        // 0x00FFFFFF bytes.
        if (pageSize >= 0x00FFFFFF)
            throw new IllegalArgumentException("The page size must not exceed 0x00FFFFFF.");

        this.log("create store name=" + fileName + ",type=" + storeType + ",maxPage=" + maxPages
                + ",maxPageInMemory=" + cacheSize + ",sizeOfEachPage=" + pageSize);
        this.storeType = storeType;
        this.directory = directory;
        this.fileName = fileName;
        this.maxPages = maxPages;
        this.pageSize = pageSize;
        // pageMapping is map of pageNumber and key list.
        this.pageMapping = new Hashtable();
        this.memoryPages = new StorePage[cacheSize];
        // Cleanup deletes recycleCount pages ahead of the cursor, so the count is capped at half
        // the ring; with maxPages 8 it becomes 4.
        if (this.recycleCount > maxPages / 2) {
            this.recycleCount = maxPages / 2;
        }
    }

    /**
     * Keys are stored as boxed Long values so that removeElement in put can match them by value.
     */
    private void addToPageMappingList(Vector v, long id) {
        v.addElement(new Long(id));
    }

    /**
     * Removes each given key from the sorted index by binary search, shifting later entries of
     * both arrays one slot left; a key not found is skipped. Example: keys [3, 7, 9], removing 7
     * finds mid 1, copies [9] over it and leaves [3, 9] with indexCount 2.
     */
    private void deleteIndex(long[] keys) {
        for (int i = 0; i < keys.length; i++) {

            int min = 0;
            int max = this.indexCount - 1;
            int mid = 0;

            while (min <= max) {
                mid = min + (max - min) / 2;

                if (this.indexKeys[mid] < keys[i]) {
                    min = mid + 1;
                } else if (this.indexKeys[mid] > keys[i]) {
                    max = mid - 1;
                } else {// found
                    System.arraycopy(this.indexKeys, mid + 1, this.indexKeys, mid, this.indexCount - mid - 1);
                    System.arraycopy(this.indexPositions, mid + 1, this.indexPositions, mid, this.indexCount - mid - 1);
                    --this.indexCount;
                    break;
                }
            }
        }
    }

    /**
     * With highLightDestoryFlag set, any in-memory cached copy of the page is dropped as well. The
     * page's key list is then taken out of pageMapping and those keys are removed from the index;
     * a page with no key list is left alone.
     */
    private void deletePage(Short number, boolean highLightDestoryFlag) {
        if (highLightDestoryFlag) {

            for (int i = 0; i < this.memoryPages.length; i++) {
                if (this.memoryPages[i] != null && this.memoryPages[i].pageNumber == number.shortValue()) {
                    this.log("remove memory cache for page " + number);
                    this.memoryPages[i] = null;
                }
            }
        }

        if (this.pageMapping.containsKey(number)) {
            this.log("delete page " + number);
            Vector ids = (Vector) this.pageMapping.remove(number);
            if (ids.size() > 0) {
                long[] ls = new long[ids.size()];
                for (int i = 0; i < ls.length; ++i) {
                    ls[i] = ((Long) ids.elementAt(i)).longValue();
                }
                this.deleteIndex(ls);
            }
        }
    }

    /**
     * Searches the current page, then the cache, then loads from disk into slot memoryCursor,
     * evicting whatever page was there. The cursor advances only after a successful load, so slots
     * are reused round-robin. Returns null when a failure is under 30 s old or when the load
     * fails.
     */
    private StorePage getPage(short pageNumber) {
        if (this.currentPage.pageNumber == pageNumber) {
            return this.currentPage;
        }
        for (int i = 0; i < this.memoryPages.length; i++) {
            if (this.memoryPages[i] != null && this.memoryPages[i].pageNumber == pageNumber) {
                return this.memoryPages[i];
            }
        }
        if (this.isRecentlyFailed(30000)) {
            this.log("there is an IO exception in last 30 seconds, we won't load page "
                    + pageNumber + " for now.");
            return null;
        }

        // A reused slot keeps its buffer; load overwrites it from the page file.
        if (this.memoryPages[this.memoryCursor] == null) {
            this.memoryPages[this.memoryCursor] = new StorePage(pageNumber);
        } else {
            this.memoryPages[this.memoryCursor].pageNumber = pageNumber;
            this.memoryPages[this.memoryCursor].usedLength = 0;
        }
        if (this.memoryPages[this.memoryCursor].load()) {
            StorePage page = this.memoryPages[this.memoryCursor];
            this.memoryCursor = (this.memoryCursor + 1) % this.memoryPages.length;
            return page;
        } else {
            // Clearing the slot after a failed load keeps a half-read page from being served
            // later.
            this.memoryPages[this.memoryCursor] = null;
            return null;
        }
    }

    /**
     * Binary search over the sorted keys; returns 0 for an absent key, which callers treat as a
     * miss.
     */
    private long getPosition(long key) {
        int min = 0;
        int max = this.indexCount - 1;
        int mid = 0;

        while (min <= max) {
            mid = min + (max - min) / 2;

            if (this.indexKeys[mid] < key) {
                min = mid + 1;
            } else if (this.indexKeys[mid] > key) {
                max = mid - 1;
            } else {
                // found
                return this.indexPositions[mid];
            }
        }
        return 0;
    }

    /**
     * Parses the layout written by getWrapperedContent and returns a copy of the value only if the
     * stored key string equals key. Different strings with the same hashCode share one index slot,
     * so this check turns a match for another string into a miss. Example: for key "ab" in a
     * 10-byte slice, the key length is 2 and the value is the last 10 - 4 - 2 = 4 bytes.
     */
    private byte[] getRealContent(PageSlice reference, String key) {

        ByteArrayInputStream bis = new ByteArrayInputStream(reference.data, reference.offset,
                reference.length);

        DataInputStream dis = new DataInputStream(bis);

        try {
            int keylength = dis.readInt();
            // A key length outside (0, pageSize] cannot come from a valid record, so the slice is
            // treated as a miss before anything is allocated from it.
            if (keylength > this.pageSize || keylength <= 0)
                return null;
            byte[] trueKey = new byte[keylength];
            dis.read(trueKey);
            if (key.equals(new String(trueKey))) {
                // 截取出真正的value
                int contentLength = reference.length - keylength - 4;
                byte[] trueData = new byte[contentLength];
                System.arraycopy(reference.data, reference.offset + 4 + keylength, trueData, 0, contentLength);
                return trueData;
            }
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Same lookup as get(long), but returns a view into the page buffer instead of a copy. That
     * buffer can be refilled by a later getPage, so get(String) reads the slice at once under the
     * same lock.
     */
    private PageSlice getReferenceResult(long id) {
        long position = getPosition(id);
        if (position == 0) {
            return null;
        }

        short pageNumber = getPageFromPosition(position);
        int start = getStartFromPosition(position);
        int length = getLengthFromPosition(position);

        StorePage page = getPage(pageNumber);
        if (page == null)
            return null;
        PageSlice r = new PageSlice();
        r.data = page.data;
        r.offset = start;
        r.length = length;
        return r;
    }

    /**
     * add a key prefix to convert the byte[] data to a wrappered data format
     * with key and cooresponding data.
     * <p>
     * 数据格式为: {key的整形长度}{key对应的byte数组}{value对应的byte数组}
     */
    private byte[] getWrapperedContent(String key, byte[] data) {
        // Writes a 4-byte big-endian key length through DataOutputStream, the key bytes in the
        // platform default charset, and then the value. Example: key "ab" with 3 value bytes gives
        // 4 + 2 + 3 = 9 bytes. Any failure returns null, which put(String) turns into a rejected
        // write.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] r = null;
        byte[] keyB = key.getBytes();
        try {
            dos.writeInt(keyB.length);
            dos.write(keyB);
            dos.write(data);
            r = bos.toByteArray();
        } catch (final Throwable e) {
            r = null;
        } finally {
            try {
                bos.close();
            } catch (final IOException ex) {
            }
        }
        return r;
    }

    /**
     * True while fewer than duration milliseconds have passed since the last load or save failure.
     */
    private boolean isRecentlyFailed(long duration) {
        return System.currentTimeMillis() - this.lastFailureTime < duration;
    }

    /**
     * Clears the recycleCount pages after the cursor, wrapping around the ring. With pageCursor 9,
     * recycleCount 10 and maxPages 50, pages 10 through 19 lose their index entries and cached
     * copies.
     */
    private void deleteRecyclePages() {
        for (int i = 1; i <= this.recycleCount; ++i) {
            int pn = (this.pageCursor + i) % this.maxPages;
            this.deletePage(new Short((short) pn), true);
        }
    }

    /**
     * Loads the index file and rebuilds the page mapping from it.
     */
    private void readIndexFile() {
        RandomAccessFile raf = null;
        try {
            LargeDataFileStore.this.log("loading " + LargeDataFileStore.this.directory.getAbsolutePath() + "/"
                    + fileName + "_index");

            File indexFile = new File(directory, LargeDataFileStore.this.fileName + "_index");

            if (indexFile.exists()) {
                LargeDataFileStore.this.log("index exists");
                //读取索引文件！
                raf = new RandomAccessFile(indexFile, "r");
                // Header fields are little-endian ints decoded by readInt, matching what writeInt
                // produces in saveImpl.
                byte[] temp = new byte[4];
                raf.read(temp);
                // The stored cursor is the page after the last one saved, because saveImpl writes
                // pageCursor + 1 before flush advances the cursor.
                LargeDataFileStore.this.pageCursor = (short) LargeDataFileStore.this.readInt(temp, 0);
                // In a resetting store, a saved cursor of 0 means writing starts over at page 0,
                // so the stored entries are not loaded.
                if (pageCursor == 0 && storeType == 2) {
                    LargeDataFileStore.this.indexKeys = new long[indexGrowthSize];
                    LargeDataFileStore.this.indexPositions = new long[indexGrowthSize];
                } else {
                    raf.read(temp);

                    LargeDataFileStore.this.indexCount = LargeDataFileStore.this.readInt(temp, 0);

                    // An oversized count is taken as a damaged file, and the store starts empty at
                    // page 0.
                    if (LargeDataFileStore.this.indexCount > LargeDataFileStore.maxIndexEntries) {
                        pageCursor = 0;
                        indexCount = 0;
                        LargeDataFileStore.this.indexKeys = new long[indexGrowthSize];
                        LargeDataFileStore.this.indexPositions = new long[indexGrowthSize];
                    } else {

                        // The extra indexGrowthSize slots let the first puts insert without
                        // regrowing the arrays.
                        LargeDataFileStore.this.indexKeys = new long[LargeDataFileStore.this.indexCount
                                + LargeDataFileStore.indexGrowthSize];
                        LargeDataFileStore.this.indexPositions = new long[LargeDataFileStore.this.indexCount
                                + LargeDataFileStore.indexGrowthSize];

                        // each entry is a key and a position, 8 bytes each
                        byte[] indices = new byte[LargeDataFileStore.this.indexCount * 16];
                        // Entries were written in sorted order, so the loaded arrays keep the
                        // index invariant without sorting.
                        raf.read(indices);
                        int offset = 0;
                        for (int i = 0; i < LargeDataFileStore.this.indexCount; ++i) {
                            LargeDataFileStore.this.indexKeys[i] = LargeDataFileStore.this.readLong(indices,
                                    offset);
                            LargeDataFileStore.this.indexPositions[i] = LargeDataFileStore.this.readLong(
                                    indices, offset + 8);
                            // Rebuilds each page's key list so that reusing a page later removes
                            // exactly its entries.
                            LargeDataFileStore.this.updatePageMapping(LargeDataFileStore.this.indexKeys[i],
                                    LargeDataFileStore.this.indexPositions[i], false);
                            offset += 16;
                        }
                    }
                }

            } else {
                LargeDataFileStore.this.log("index does not exist, create new");
                LargeDataFileStore.this.indexKeys = new long[LargeDataFileStore.indexGrowthSize];
                LargeDataFileStore.this.indexPositions = new long[LargeDataFileStore.indexGrowthSize];
            }
            // asign page for cursor
            LargeDataFileStore.this.currentPage = new StorePage(LargeDataFileStore.this.pageCursor);
            newPageKeys = new Vector();
            // drop the old keys of the page the cursor points at.
            LargeDataFileStore.this.deletePage(LargeDataFileStore.this.pageCursor, false);
            LargeDataFileStore.this.log("done");
        } catch (final Exception e) {
            LargeDataFileStore.this.log("loading index failed, e=" + e.toString());
            LargeDataFileStore.this.indexCount = 0;
            LargeDataFileStore.this.pageCursor = 0;
            LargeDataFileStore.this.indexKeys = new long[LargeDataFileStore.indexGrowthSize];
            LargeDataFileStore.this.indexPositions = new long[LargeDataFileStore.indexGrowthSize];
            LargeDataFileStore.this.pageMapping.clear();
            LargeDataFileStore.this.currentPage = new StorePage(LargeDataFileStore.this.pageCursor);
            newPageKeys = new Vector();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (final Exception ee) {
                }
            }
        }
    }

    /**
     * A recycling store (type 0) wraps and never has a last page; other types are at their end
     * when the cursor is on page maxPages - 1.
     */
    private boolean isLastPage() {
        if (this.storeType == 0) {
            return false;
        } else {
            return this.pageCursor == this.maxPages - 1;
        }
    }

    /**
     * Only recycling stores clean up, once every recycleCount pages: with recycleCount 10 that
     * happens when the cursor is 9, 19, 29 and so on.
     */
    private boolean isCleanupTime() {
        if (this.storeType == 0) {
            return this.pageCursor % this.recycleCount == this.recycleCount - 1;
        } else {
            return false;
        }
    }

    /**
     * Empties the index and page mapping in memory, restarts writing at page 0 and drops every
     * cached page. Unsaved data on the current page is discarded, the arrays keep their capacity,
     * and no files on disk are touched.
     */
    private void resetStore() {
        this.indexCount = 0;
        this.pageCursor = 0;
        this.currentPage.pageNumber = 0;
        this.currentPage.usedLength = 0;

        this.newPageKeys.removeAllElements();

        this.pageMapping.clear();

        this.trimToSize();
    }

    /**
     * Cuts the index file to zero length; a later open then reads a cursor and count of 0 and
     * starts with an empty index. A failure here is only logged.
     */
    private void truncateIndexFile() {
        RandomAccessFile raf = null;
        try {
            LargeDataFileStore.this.log("truncate " + LargeDataFileStore.this.directory.getAbsolutePath() + "/"
                    + fileName + "_index");
            File indexFile = new File(LargeDataFileStore.this.directory, LargeDataFileStore.this.fileName
                    + "_index");

            raf = new RandomAccessFile(indexFile, "rw");
            raf.setLength(0);
            LargeDataFileStore.this.log("done");
        } catch (final Exception e) {
            LargeDataFileStore.this.log("truncate index file failed, e=" + e.toString());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (final Exception ee) {
                }
            }
        }
    }

    /**
     * With add set, the key belongs to the current page and goes into newPageKeys, after any old
     * key list for that page number has been cleared. Otherwise, as during loading, the key is
     * appended to that page's list in pageMapping, and the list is created on first use.
     */
    private void updatePageMapping(long key, long position, boolean add) {
        Short pageNumber = new Short(getPageFromPosition(position));
        if (add) {
            // have to delete the page first.delete all the index related to
            // this page.
            this.deletePage(pageNumber, false);
            this.addToPageMappingList(this.newPageKeys, key);
        } else {
            Vector v;
            if (this.pageMapping.containsKey(pageNumber)) {
                v = (Vector) this.pageMapping.get(pageNumber);
            } else {
                v = new Vector();
                this.pageMapping.put(pageNumber, v);
            }
            this.addToPageMappingList(v, key);
        }
    }

    /**
     * Reads the index file on a separate thread and waits for it with join, so the call returns
     * only after loading ends; it must come before any put or get.
     */
    @Override
    public synchronized void open() {
        Thread t = new Thread() {
            @Override
            public void run() {

                LargeDataFileStore.this.readIndexFile();
            }
        };
        t.start();
        try {
            t.join();
        } catch (final InterruptedException ex) {
        }
    }

    /**
     * Saves the current page if it holds data and moves the cursor to the next page of the ring.
     * On success the page's keys become its pageMapping entry and the next page is cleared; on
     * failure the whole store is reset and the index file emptied.
     */
    @Override
    public synchronized void flush() {
        this.log("store() start");
        // flush cached page, to save the data to file system.

        if (this.currentPage == null || this.currentPage.usedLength <= 0) {
            return;
        }

        this.log("new data do exist, go on");
        // Cleanup runs before saving, so the index written by save already lacks the recycled
        // pages.
        if (this.isCleanupTime()) {
            this.log("pageCursor=" + this.pageCursor + ",it's time to cleanup next " + this.recycleCount + " pages");
            long b = System.currentTimeMillis();
            this.deleteRecyclePages();
            this.log("cleanupRoom4Recycle, using time=" + (System.currentTimeMillis() - b));
        }

        if (this.currentPage.save()) {
            // flush page data. flush index info.
            this.log("new page saved successfully");
            // Cached copies of this page number hold its previous contents and would be returned
            // instead of the new data once the cursor moves on.
            for (int i = 0; i < this.memoryPages.length; i++) {
                if (this.memoryPages[i] != null && this.memoryPages[i].pageNumber == this.currentPage.pageNumber) {
                    this.memoryPages[i] = null;
                }

            }
            this.pageMapping.put(new Short(this.currentPage.pageNumber), this.newPageKeys);

            // Example: with maxPages 5 and cursor 4, the next page is 0.
            this.pageCursor = (short) ((this.pageCursor + 1) % this.maxPages);

            this.currentPage.pageNumber = this.pageCursor;

            this.currentPage.usedLength = 0;
            this.newPageKeys = new Vector();
            // The page now under the cursor will be overwritten, so its old keys and cached copy
            // are dropped before new data arrives.
            this.deletePage(this.pageCursor, true);
            return;
        }

        // save page failed.
        this.log("failed to save page, for robust, reset the whole store");
        this.resetStore();
        this.truncateIndexFile();
    }

    /**
     * Frees only the loaded page copies; the current page and the index stay.
     */
    @Override
    public synchronized void trimToSize() {
        // drop all pages cached in memory.
        for (int i = 0; i < this.memoryPages.length; i++) {
            this.memoryPages[i] = null;
        }
    }

    /**
     * Only empties the index file; the in-memory index and the page files stay as they are.
     */
    @Override
    public synchronized void destroy() {
        this.truncateIndexFile();
    }

    /**
     * Returns a copy of the stored bytes, or null when the key is absent or its page cannot be
     * loaded.
     */
    @Override
    public synchronized byte[] get(long id) {
        //id 为key ,通过id来进行索引获得，根据索引找到position,获得pageNumber，start，length
        // 通过position来进行搜寻document
        long position = this.getPosition(id);
        if (position == 0)
            return null;

        short pageNumber = this.getPageFromPosition(position);
        int start = this.getStartFromPosition(position);
        int length = this.getLengthFromPosition(position);

        StorePage page = this.getPage(pageNumber);
        if (page == null)
            return null;
        // Copying detaches the result from the page buffer, which getPage may later refill with
        // another page.
        byte[] data = new byte[length];
        System.arraycopy(page.data, start, data, 0, length);
        return data;
    }

    /**
     * Every log line goes to standard output with a fixed prefix.
     */
    void log(String s) {
        System.out.println("AndroidLargeDataFileStore: " + s);
    }

    /**
     * Stores data under id and returns data. It returns null when data is larger than a page, when
     * a load or save failed in the last 60 seconds, or when a full type 1 store is on its last
     * page. Putting an existing key again points the key at the new copy; the old bytes stay in
     * their page but are no longer indexed.
     */
    @Override
    public synchronized byte[] put(long id, byte[] data) {
        if (data.length > this.pageSize) {
            return null;
        }
        if (this.isRecentlyFailed(60000)) {
            this.log("there is an IO exception in last 60 seconds, ignore put id=" + id);
            return null;
        }

        if (!this.currentPage.isRoomEnough(data)) {
            this.log("new page in memory is full");
            // At the last page, type 1 refuses the data and type 2 restarts from an empty store;
            // before the last page, the full page is saved and the next one is started.
            if (this.isLastPage()) {
                if (this.storeType == 1) {
                    this.log("store is full, ignore new incoming data");
                    return null;
                }
                if (this.storeType == 2) {
                    this.log("store is full, reset the whole store now, all historical data will be lost");
                    this.resetStore();
                }
            } else {
                this.flush();
            }
        }

        // start and length are taken before add, so the position points at the bytes just
        // appended. Example: on page 3 with 100 bytes used, 50 new bytes give start 100, length 50
        // and position (3 << 48) | (100 << 24) | 50.
        int start = this.currentPage.usedLength;
        int length = data.length;
        this.currentPage.add(data);

        long position = this.constructPosition(currentPage.pageNumber, start, length);

        int min = 0;
        int max = this.indexCount - 1;
        int mid = 0;

        // Binary search for id; when the key is absent, min ends at the slot that keeps the keys
        // sorted.
        while (min <= max) {
            mid = min + (max - min) / 2;

            if (this.indexKeys[mid] < id) {
                min = mid + 1;
            } else if (this.indexKeys[mid] > id) {
                max = mid - 1;
            } else {
                // found
                Vector oldKeys = (Vector) this.pageMapping.get(new Short(this.getPageFromPosition(this.indexPositions[mid])));
                // a key put twice on one page is listed there twice
                while (oldKeys != null && oldKeys.removeElement(new Long(id))) {
                }
                // id was taken out of its old page's key list above, so recycling that page later
                // cannot delete this newer entry.
                this.indexPositions[mid] = position;
                this.updatePageMapping(id, position, true);
                return data;
            }
        }

        // Growing and inserting happen in one pass: entries before min are copied in place, and
        // the rest move one slot right in new arrays that are indexGrowthSize slots longer.
        if (this.indexCount >= this.indexKeys.length) {
            long[] newIndexKeys = indexKeys;
            long[] newIndexPositions = indexPositions;

            this.indexKeys = new long[newIndexKeys.length + indexGrowthSize];
            this.indexPositions = new long[newIndexPositions.length + indexGrowthSize];

            System.arraycopy(newIndexKeys, 0, this.indexKeys, 0, min);
            System.arraycopy(newIndexPositions, 0, this.indexPositions, 0, min);
            System.arraycopy(newIndexKeys, min, this.indexKeys, min + 1, newIndexKeys.length - min);
            System.arraycopy(newIndexPositions, min, this.indexPositions, min + 1, newIndexPositions.length - min);
        } else {
            // With spare room, entries from min on shift one slot right to open the insertion
            // slot.
            System.arraycopy(indexKeys, min, indexKeys, min + 1, indexCount - min);
            System.arraycopy(indexPositions, min, indexPositions, min + 1, indexCount - min);
        }

        this.indexKeys[min] = id;
        this.indexPositions[min] = position;

        this.indexCount = this.indexCount + 1;
        // Recording the key in newPageKeys lets flush hand the page's keys to pageMapping as one
        // group.
        this.updatePageMapping(id, position, true);
        return data;
    }

    /**
     * Little-endian: bytes {1,0,0,0} give 1 and {0,1,0,0} give 256. The top byte needs no mask,
     * because the shift by 24 pushes its sign-extended bits out.
     */
    public int readInt(byte[] bytes, int offset) {
        return (bytes[offset + 0] & 0xff) //
                | ((bytes[offset + 1] & 0xff) << 8) //
                | ((bytes[offset + 2] & 0xff) << 16) //
                | (bytes[offset + 3] << 24);
    }

    /**
     * Little-endian over eight bytes; only the last byte is left signed, so its sign becomes the
     * sign of the result.
     */
    public long readLong(byte[] bytes, int offset) {
        long n = 0;
        int i = 0;

        for (i = 0; i < 7; i++) {
            n += ((long) (bytes[offset + i] & 0xff)) << (i * 8);
        }
        n += ((long) (bytes[offset + i])) << (i * 8);
        return n;
    }

    /**
     * Drops the index, the page mapping, the cached pages and the current page; flush then returns
     * at once, and only open rebuilds this state.
     */
    @Override
    public synchronized void release() {
        this.trimToSize();

        this.indexKeys = null;
        this.indexPositions = null;

        this.pageMapping.clear();

        this.currentPage = null;
    }

    /**
     * Inverse of readInt: val is shifted in place, so each byte takes the next 8 bits. Example:
     * 0x01020304 is written as 04 03 02 01.
     */
    public void writeInt(byte[] bytes, int val, int offset) {
        bytes[offset] = (byte) (val & 0xff);
        bytes[offset + 1] = (byte) ((val >>= 8) & 0xff);
        bytes[offset + 2] = (byte) ((val >>= 8) & 0xff);
        bytes[offset + 3] = (byte) (val >> 8 & 0xff);
    }

    /**
     * Eight bytes, lowest first, matching readLong.
     */
    public void writeLong(byte[] bytes, long val, int offset) {
        for (int i = 0; i < 8; i++) {
            bytes[offset + i] = (byte) (val & 0xff);
            val >>= 8;
        }
    }

    /**
     * A cache page, used to cache a segment of recent data in question. If we
     * have to find a old data, we may have to relocate the cache page.
     */
    class StorePage {
        /**
         * 实际显示页码
         */
        short pageNumber;
        /**
         * Bytes filled from the start of data; new items are appended here, and the count returns
         * to 0 when the page is reused.
         */
        int usedLength;
        /**
         * Set by the save thread and read after join, which makes the thread's write visible to
         * save.
         */
        boolean saved;
        /**
         * Allocated once with pageSize bytes and never replaced, so a reused page keeps its
         * buffer.
         */
        byte[] data;

        StorePage(short pageNumber) {
            this.pageNumber = pageNumber;
            this.data = new byte[LargeDataFileStore.this.pageSize];
        }

        /**
         * Any error is logged and its time recorded, which makes getPage and put back off for a
         * while.
         */
        boolean load() {
            try {
                this.loadImpl();
                return true;
            } catch (final Exception e) {
                LargeDataFileStore.this.log("failed, e=" + e);
                LargeDataFileStore.this.lastFailureTime = System.currentTimeMillis();
                return false;
            }
        }

        /**
         * Callers must check isRoomEnough first; the bytes are appended after usedLength.
         */
        void add(byte[] b) {
            System.arraycopy(b, 0, this.data, this.usedLength, b.length);
            this.usedLength += b.length;
        }

        /**
         * Runs saveImpl on another thread and waits for it, returning true only if saveImpl
         * finished without an exception.
         */
        boolean save() {
            this.saved = false;
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        StorePage.this.saveImpl();
                        StorePage.this.saved = true;
                    } catch (final Exception e) {
                        LargeDataFileStore.this.lastFailureTime = System.currentTimeMillis();
                        LargeDataFileStore.this.log("Save index file failed, e=" + e.toString());
                    }
                }
            };
            t.start();
            try {
                t.join();
            } catch (final InterruptedException e) {
            }
            return this.saved;
        }

        /**
         * Room is measured against the buffer length, which equals pageSize.
         */
        boolean isRoomEnough(byte[] data) {
            return this.usedLength + data.length <= this.data.length;
        }

        /**
         * Opening the file read-only throws when the file is absent, so load reports a missing
         * page as a failure.
         */
        void loadImpl() throws Exception {
            RandomAccessFile raf = null;
            try {
                LargeDataFileStore.this.log("loading " + LargeDataFileStore.this.directory.getAbsolutePath() + "/"
                        + LargeDataFileStore.this.fileName + "_" + this.pageNumber);
                File pageFile = new File(LargeDataFileStore.this.directory, LargeDataFileStore.this.fileName + "_"
                        + this.pageNumber);
                raf = new RandomAccessFile(pageFile, "r");
                if (!pageFile.exists()) {
                    LargeDataFileStore.this.log("file does not exist");
                    throw new Exception(LargeDataFileStore.this.directory.getAbsolutePath() + "/"
                            + LargeDataFileStore.this.fileName + "_" + this.pageNumber
                            + "does not exist");
                }
                LargeDataFileStore.this.log("file exists");
                raf.read(this.data);
                LargeDataFileStore.this.log("done");
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (final Exception ee) {
                    }
                }
            }
        }

        /**
         * Writes the index file first and then this page's file. The index header stores the
         * cursor of the page after this one, so a reopened store continues there; saving page 4 of
         * 5 stores cursor 0.
         */
        void saveImpl() throws Exception {
            RandomAccessFile raf = null;
            try {
                LargeDataFileStore.this.log("Saving " + LargeDataFileStore.this.directory.getAbsolutePath() + "/"
                        + LargeDataFileStore.this.fileName + "_index");
                File indexFile = new File(LargeDataFileStore.this.directory, LargeDataFileStore.this.fileName
                        + "_index");

                // Create the file if it does not exist.
                if (!indexFile.exists()) {
                    try {
                        File directory = indexFile.getParentFile();
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        indexFile.createNewFile();
                    } catch (final Exception e) {
                    }
                }

                raf = new RandomAccessFile(indexFile, "rw");
                // The index is rewritten whole each time, so the file is cut to zero length before
                // writing.
                raf.setLength(0);

                byte[] temp = new byte[4];
                writeInt(temp, (LargeDataFileStore.this.pageCursor + 1) % LargeDataFileStore.this.maxPages, 0);

                raf.write(temp);

                writeInt(temp, LargeDataFileStore.this.indexCount, 0);
                raf.write(temp);

                // Each entry is a key followed by a position, 8 little-endian bytes each, which is
                // the layout readIndexFile expects.
                byte[] indices = new byte[8];
                for (int i = 0; i < LargeDataFileStore.this.indexCount; ++i) {
                    writeLong(indices, LargeDataFileStore.this.indexKeys[i], 0);
                    raf.write(indices);
                    writeLong(indices, LargeDataFileStore.this.indexPositions[i], 0);
                    raf.write(indices);
                }
                LargeDataFileStore.this.log("done");
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (final Exception ee) {
                    }
                }
            }

            try {
                LargeDataFileStore.this.log("Saving " + LargeDataFileStore.this.directory.getAbsolutePath() + "/"
                        + LargeDataFileStore.this.fileName + "_" + this.pageNumber);
                File pageFile = new File(LargeDataFileStore.this.directory, LargeDataFileStore.this.fileName + "_"
                        + this.pageNumber);

                // Create the file if it does not exist.
                if (!pageFile.exists()) {
                    try {
                        File directory = pageFile.getParentFile();
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        pageFile.createNewFile();
                    } catch (final Exception e) {
                    }
                }

                raf = new RandomAccessFile(pageFile, "rw");
                // The whole buffer is written, including unused bytes after usedLength, so load
                // reads each item back at the same offset.
                raf.write(this.data);
                LargeDataFileStore.this.log("done");
            } finally {
                try {
                    raf.close();
                } catch (final Exception ee) {
                }
            }
        }
    }

    /**
     * The part of a page's data that holds one item.
     */
    class PageSlice {
        /**
         * Refers to the page's own buffer, not a copy.
         */
        byte[] data;
        int offset;
        int length;
    }

    /**
     * Round-robin cache of loaded pages with cacheSize slots; a null slot is empty.
     */
    private StorePage[] memoryPages;

    // <Short Integer, Vector<Long>>
    private Hashtable pageMapping;

    @Override
    public synchronized byte[] get(Long id) {
        return this.get(id.longValue());
    }

    /**
     * Looks up the entry by the string's hashCode and returns the value only if the stored key
     * matches. Any exception empties the index file, but the in-memory index is kept.
     */
    @Override
    public synchronized byte[] get(String id) {
        if (id == null)
            return null;
        try {
            PageSlice reference = this.getReferenceResult(id.hashCode());
            if (reference != null) {
                return this.getRealContent(reference, id);
            }
        } catch (Exception ex) {
            this.destroy();
        }

        return null;

    }

    @Override
    public synchronized byte[] put(Long id, byte[] data) {
        return this.put(id.longValue(), data);
    }

    /**
     * Stores the value wrapped with its key under the key's hashCode, so a later put of a
     * different string with the same hash replaces it. On success it returns the wrapped bytes,
     * not data, and the page-size limit applies to the wrapped length.
     */
    @Override
    public synchronized byte[] put(String id, byte[] data) {
        if (id == null)
            return null;
        byte[] contentWithKye = this.getWrapperedContent(id, data);
        if (contentWithKye != null)
            return this.put(id.hashCode(), contentWithKye);
        return null;
    }

    /**
     * Example: page 2, start 16 and length 8 give 0x0002000010000008.
     */
    private long constructPosition(int pageNumber, int start, int length) {
        return (((long) pageNumber) << 48) | (((long) start) << 24) | length;
    }

    /**
     * Low 24 bits: 8 for the example above.
     */
    private int getLengthFromPosition(long position) {
        return (int) (position & 0x00FFFFFF);
    }

    /**
     * Bits 48 to 63, cast back to short: 2 for that example.
     */
    private short getPageFromPosition(long position) {
        return (short) ((position >> 48) & 0x0000FFFF);
    }

    /**
     * Bits 24 to 47: 16 for that example.
     */
    private int getStartFromPosition(long position) {
        return (int) ((position >> 24) & 0x00FFFFFF);
    }
}
