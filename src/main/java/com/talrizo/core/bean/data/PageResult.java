/*
 * Carries one page's data; build fills all three fields in a single call instead of three setter
 * calls.
 */
package com.talrizo.core.bean.data;

import java.util.List;

/**
 * One loaded page of a list: its index, its items and whether more pages follow.
 */
public class PageResult<T> {

    private int pageIndex;
    private List<T> items;
    private boolean hasMore;

    public PageResult() {
    }

    /**
     * Stores the given list itself, not a copy, and takes hasMore from the caller rather than
     * deriving it from the items, so an empty or null list with hasMore true is accepted.
     */
    public static <T> PageResult<T> build(int pageIndex, List<T> items, boolean hasMore) {
        PageResult<T> p = new PageResult<T>();
        p.pageIndex = pageIndex;
        p.items = items;
        p.hasMore = hasMore;
        return p;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
