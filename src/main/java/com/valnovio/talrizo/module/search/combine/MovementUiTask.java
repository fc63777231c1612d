/*
 * Replaces the keyword's stored movements on the main thread, then passes the same list, null
 * included, to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import java.util.List;

class MovementUiTask implements Runnable {
    final MovementCallback owner;
    final List list;

    MovementUiTask(MovementCallback owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
        // Cleared every time, so a null result empties the cache instead of keeping the old
        // movements.
        cache.movements.clear();
        if (list != null) {
            cache.movements.addAll(list);
        }

        if (owner.callback != null) {
            owner.callback.callback(list);
        }
    }
}
