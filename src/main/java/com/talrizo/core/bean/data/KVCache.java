/*
 * Key-value cache that keeps key order in a key list beside a ConcurrentHashMap holding the
 * values. Mutating methods and getValues are synchronized so the list and map change together,
 * while containKey, get and size each read one structure without that lock. ConcurrentHashMap
 * rejects null keys and values, so entries passed to put, putAll and set must be non-null.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.UniqueList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KVCache<Key, Value> extends BaseBean {
    private UniqueList<Key> keys = new UniqueList<Key>();
    private Map<Key, Value> map = new ConcurrentHashMap<Key, Value>();

    public synchronized void clear() {
        keys.clear();
        map.clear();
    }

    public boolean containKey(Key key) {
        return keys.contains(key);
    }

    public boolean containValue(Value value) {
        return map.containsValue(value);
    }

    public Value get(Key key) {
        return key != null ? map.get(key) : null;
    }

    public UniqueList<Key> getKeys() {
        return keys;
    }

    public Map<Key, Value> getMap() {
        return map;
    }

    /**
     * Values come out in key-list order; a key with no map entry is skipped.
     */
    public synchronized List<Value> getValues() {
        List<Value> values = new ArrayList<Value>();
        for (Key k : keys) {
            Value v = map.get(k);
            if (v != null)
                values.add(v);
        }
        return values;
    }

    /**
     * The index is clamped into 0..size, so with 4 keys an index of -3 inserts at the front and an
     * index of 10 appends at the end.
     */
    public synchronized void put(int index, Key k, Value v) {
        if (index < 0) {
            index = 0;
        } else if (index > keys.size()) {
            index = keys.size();
        }
        keys.add(index, k);
        map.put(k, v);
    }

    public synchronized void put(Key k, Value v) {
        keys.add(k);
        map.put(k, v);
    }

    /**
     * Keys are appended in the map's key-set order, which a plain HashMap does not fix; a null map
     * changes nothing.
     */
    public synchronized void putAll(Map<Key, Value> mp) {
        if (mp != null) {
            keys.addAll(mp.keySet());
            map.putAll(mp);
        }
    }

    public synchronized void remove(Key k) {
        if (k != null) {
            keys.remove(k);
            map.remove(k);
        }
    }

    /**
     * Clears this cache before copying the other's keys and values, so a null argument leaves it
     * empty.
     */
    public synchronized void set(KVCache<Key, Value> kvCache) {
        this.clear();
        if (kvCache != null) {
            keys.addAll(kvCache.keys);
            map.putAll(kvCache.map);
        }
    }

    public void setKeys(UniqueList<Key> keys) {
        this.keys = keys;
    }

    public void setMap(Map<Key, Value> map) {
        this.map = map;
    }

    public int size() {
        return keys.size();
    }

    public synchronized void set(Map<Key, Value> mp) {
        this.clear();
        this.putAll(mp);
    }


}
