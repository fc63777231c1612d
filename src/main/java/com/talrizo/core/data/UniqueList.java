/*
 * Keeps elements in insertion order without duplicates by pairing an ArrayList, which gives order
 * and index access, with a HashSet, which gives fast membership checks. Mutations keep the two in
 * step and run under the lock on the list itself, while size, isEmpty and contains read only the
 * set. Index-based helpers clamp or ignore out-of-range positions, or return null or false,
 * instead of throwing.
 */
package com.talrizo.core.data;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered collection that holds each element at most once.
 */
public class UniqueList<T> implements Collection<T> {

    /**
     * items and uniqueItems must hold the same elements; changing one without the other makes
     * size, contains and iteration disagree.
     */
    private ArrayList<T> items = new ArrayList<>();
    private HashSet<T> uniqueItems = new HashSet<>();

    public UniqueList() {
    }

    /**
     * Null elements are skipped and repeats collapse: ("a", "b", "a") gives [a, b].
     */
    public UniqueList(T... items) {
        if (items != null) {
            for (T item : items) {
                if (item != null) add(item);
            }
        }
    }

    public UniqueList(Collection<T> list) {
        if (list != null) {
            addAll(list);
        }
    }

    @Override
    public synchronized void clear() {
        items.clear();
        uniqueItems.clear();
    }

    @Override
    public synchronized boolean isEmpty() {
        return uniqueItems.isEmpty();
    }

    @Override
    public synchronized boolean contains(Object o) {
        return uniqueItems.contains(o);
    }


    @NonNull
    @Override
    public synchronized Iterator<T> iterator() {
        // A live view, not a copy: the returned iterator runs outside the lock, and only its
        // remove takes the lock again to drop the element from both structures.
        final Iterator<T> it = items.iterator();
        return new Iterator<T>() {
            private T last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                last = it.next();
                return last;
            }

            @Override
            public void remove() {
                synchronized (UniqueList.this) {
                    it.remove();
                    uniqueItems.remove(last);
                }
            }
        };
    }


    @NonNull
    @Override
    public synchronized Object[] toArray() {
        return items.toArray();
    }


    @NonNull
    @Override
    public synchronized <T> T[] toArray(@NonNull T[] a) {
        return items.toArray(a);
    }

    /**
     * Returns true even when item was already present and nothing changed.
     */
    @Override
    public boolean add(T item) {
        synchronized (this) {
            if (!uniqueItems.contains(item)) {
                uniqueItems.add(item);
                items.add(item);
            }
        }
        return true;
    }

    /**
     * An existing item is removed first, and idx then applies to the shortened list; past the end
     * appends, negative inserts at the front: [a, b, c] with add(2, a) becomes [b, c], then [b, c,
     * a].
     */
    public void add(int idx, T itemInput) {
        if (contains(itemInput)) remove(itemInput);
        synchronized (this) {
            uniqueItems.add(itemInput);
            if (idx >= items.size()) items.add(itemInput);
            else if (idx < 0) items.add(0, itemInput);
            else items.add(idx, itemInput);
        }
    }

    /**
     * Inserts from last to first at the same index so the block keeps its order: [x] with
     * addAll(0, [a, b]) gives [b, x], then [a, b, x].
     */
    public void addAll(int i, Collection<T> collection) {
        if(collection!=null){
            synchronized (this) {
                List<T> list = new ArrayList<>(collection);
                for (int j = list.size() - 1; j >= 0; j--) {
                    add(i, list.get(j));
                }
            }
        }
    }

    @Override
    public synchronized boolean remove(Object o) {
        uniqueItems.remove(o);
        items.remove(o);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        if (c != null) for(T item : c) add(item);
        return true;
    }

    @Override
    public synchronized boolean containsAll(@NonNull Collection<?> c) {
        return uniqueItems.containsAll(c);
    }

    /**
     * Null gives -1 and null entries are skipped; an entry matches by identity or equals.
     */
    public int getIndex(T item) {
        if (item == null) return -1;
        synchronized (this) {
            for (int i = 0; i < items.size(); i++) {
                T t = items.get(i);
                if (t == null) continue;
                if (t == item || t.equals(item)) return i;
            }
        }
        return -1;
    }

    /**
     * Collects the elements of c that are not in this list, keeping c's order and repeats; a null
     * c gives an empty list.
     */
    public Collection<T> getUnRetains(Collection<? extends T> c) {
        List<T> list = new ArrayList<>();
        if(c == null) return list;
        for(T t : c) if(!contains(t)) list.add(t);
        return list;
    }

    @Override
    public synchronized boolean removeAll(@NonNull Collection<?> c) {
        uniqueItems.removeAll(c);
        items.removeAll(c);
        return true;
    }

    @Override
    public synchronized boolean retainAll(@NonNull Collection<?> c) {
        items.retainAll(c);
        return uniqueItems.retainAll(c);
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public T get(int i) {
        synchronized (this) {
            if (i >= 0 && i < items.size()) return items.get(i);
        }
        return null;
    }

    /**
     * If item already sits at another index, that copy is dropped after the replacement, so the
     * list shrinks: [a, b, c] with set(0, c) becomes [c, b, c], then [c, b]. Out-of-range indexes
     * change nothing.
     */
    public void set(int index, T item) {
        synchronized (this) {
            if (index >= 0 && index < items.size()) {
                int other = items.indexOf(item);
                uniqueItems.remove(items.get(index));
                uniqueItems.add(item);
                items.set(index, item);
                if (other >= 0 && other != index) items.remove(other);
            }
        }
    }

    public synchronized boolean remove(int index) {
        try {
            if (index >= 0 && index < items.size()) {
                uniqueItems.remove(items.remove(index));
                return true;
            }
        }catch (Exception ex){
            // treated as not removed
        }
        return false;
    }

    @Override
    public synchronized int size() {
        return uniqueItems.size();
    }

    /**
     * Only reorders items; the set holds no order and needs no change.
     */
    public synchronized void sort(Comparator<T> comparator){
        Collections.sort(items, comparator);
    }

}
