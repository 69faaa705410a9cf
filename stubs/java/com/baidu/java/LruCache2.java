/*
 * Stand-in for com.baidu.java.LruCache2, a cache class of the vendor's shared library, which is not
 * in this checkout. Only the members ImageManager calls are here. It keeps at most maxSize
 * entries, dropping the least recently used one first; every entry it drops (overflow, trim(),
 * evictAll()) is handed to recycleEldestEntry. trim() shrinks the cache to trimSize entries
 * (ImageManager calls it when memory runs low). remove() drops an entry without recycling it.
 */
package com.baidu.java;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<K, V> {

    private final LinkedHashMap<K, V> map;
    private final int maxSize;
    private final int trimSize;

    public LruCache2(int maxSize, int trimSize) {
        this.maxSize = maxSize;
        this.trimSize = trimSize;
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /** Called with each value the cache drops. */
    public void recycleEldestEntry(V value) {
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        V previous;
        synchronized (this) {
            previous = map.put(key, value);
        }
        trimToSize(maxSize);
        return previous;
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    public void trim() {
        trimToSize(trimSize);
    }

    public void evictAll() {
        trimToSize(0);
    }

    private void trimToSize(int size) {
        ArrayList<V> evicted = new ArrayList<V>();
        synchronized (this) {
            Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
            while (map.size() > size && it.hasNext()) {
                evicted.add(it.next().getValue());
                it.remove();
            }
        }
        for (V value : evicted) {
            recycleEldestEntry(value);
        }
    }
}
