/*
 * Cache of feed tags that can be found by numeric id or by tag text, and that can be listed in the
 * order their ids were first added. Three structures are kept in step: an ordered id set, a
 * text-to-id map and an id-to-bean map. The getters and setters for these three form the JSON
 * shape. The @JsonIgnore helpers do the reads and writes, and the helpers that write to ids hold
 * the object's monitor.
 */
package com.talrizo.core.business.moment;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.FeedTagBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class FeedTagCache
        extends BaseBean {
    /**
     * Insertion-ordered, so getAll lists tags in first-add order. Adding an id that is already
     * present does not move it.
     */
    private LinkedHashSet<Long> ids;
    /**
     * Maps tag text to id. If an id is put again with different text, the old text still maps to
     * that id.
     */
    private Map<String, Long> tagKeyMap;
    private Map<Long, FeedTagBean> allCache;

    public FeedTagCache() {
        this.ids = new LinkedHashSet();
        this.tagKeyMap = new ConcurrentHashMap();
        this.allCache = new ConcurrentHashMap();
    }

    @JsonIgnore
    public void clear() {
        this.ids.clear();
        this.tagKeyMap.clear();
        this.allCache.clear();
    }

    @JsonIgnore
    public FeedTagBean get(long id) {
        return this.allCache.get(Long.valueOf(id));
    }

    @JsonIgnore
    public List<FeedTagBean> getAll() {
        List<FeedTagBean> list = new ArrayList();
        // Ids with no bean in allCache are skipped, so the result can be shorter than ids.
        synchronized (this) {
            for (Long id : this.ids) {
                FeedTagBean b = this.allCache.get(id);
                if (b != null) {
                    list.add(b);
                }
            }
        }
        return list;
    }

    public Map<Long, FeedTagBean> getAllCache() {
        return this.allCache;
    }

    public LinkedHashSet<Long> getIds() {
        return this.ids;
    }

    public Map<String, Long> getTagKeyMap() {
        return this.tagKeyMap;
    }

    @JsonIgnore
    public void put(FeedTagBean tag) {
        if (tag != null) {
            synchronized (this) {
                this.ids.add(tag.getId());
                this.allCache.put(tag.getId(), tag);
                // A duplicate id replaces the bean in allCache but keeps its original place in
                // ids.
                this.tagKeyMap.put(tag.getTag(), tag.getId());
            }
        }
    }

    @JsonIgnore
    public void putAll(List<FeedTagBean> tags) {
        if (tags != null) {
            synchronized (this) {
                for (FeedTagBean tag : tags) {
                    this.ids.add(tag.getId());
                    this.allCache.put(tag.getId(), tag);
                    this.tagKeyMap.put(tag.getTag(), tag.getId());
                }
            }
        }
    }

    @JsonIgnore
    public void setAll(FeedTagCache cache) {
        synchronized (this) {
            this.ids.clear();
            this.allCache.clear();
            this.tagKeyMap.clear();
            // A null source leaves this cache empty. The contents are copied into this cache's own
            // collections, not shared by reference.
            if (cache != null) {
                this.ids.addAll(cache.ids);
                this.allCache.putAll(cache.allCache);
                this.tagKeyMap.putAll(cache.tagKeyMap);
            }
        }
    }

    public void setAllCache(Map<Long, FeedTagBean> allCache) {
        this.allCache = allCache;
    }

    public void setIds(LinkedHashSet<Long> ids) {
        this.ids = ids;
    }

    public void setTagKeyMap(Map<String, Long> tagKeyMap) {
        this.tagKeyMap = tagKeyMap;
    }

    @JsonIgnore
    public FeedTagBean get(String sTag) {
        // A null tag or unknown text returns null; no lookup is made on null.
        if (sTag != null) {
            Long lTag = this.tagKeyMap.get(sTag);
            if (lTag != null) {
                return this.allCache.get(lTag);
            }
        }
        return null;
    }

    @JsonIgnore
    public void setAll(List<FeedTagBean> tags) {
        synchronized (this) {
            this.allCache.clear();
            this.ids.clear();
            this.tagKeyMap.clear();
            // putAll locks the same monitor again, which Java allows because intrinsic locks are
            // reentrant. The clear and the refill therefore happen as one step.
            putAll(tags);
        }
    }
}
