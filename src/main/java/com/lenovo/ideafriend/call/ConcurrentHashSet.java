package com.lenovo.ideafriend.call;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Set safe for use from several threads, backed by a ConcurrentHashMap (the loader threads add
 * requests on the UI thread and take them on their own).
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {
    private final ConcurrentHashMap<E, Boolean> mMap = new ConcurrentHashMap<E, Boolean>();

    @Override
    public boolean add(E e) {
        // put returns the earlier value, so null means the element was new. The map rejects null
        // elements.
        return mMap.put(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        return mMap.remove(o) != null;
    }

    @Override
    public boolean contains(Object o) {
        return mMap.containsKey(o);
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Iterator<E> iterator() {
        // Weakly consistent: iterating while other threads add or remove never throws.
        return mMap.keySet().iterator();
    }

    @Override
    public int size() {
        return mMap.size();
    }
}
