/*
 * Replaces the keyword's stored programs on the main thread, then hands the same list, possibly
 * null, to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import java.util.List;

class ProgramUiTask implements Runnable {
    final ProgramSearchTask owner;
    final List list;

    ProgramUiTask(ProgramSearchTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
        // Always cleared first, so a null result leaves the programs empty.
        cache.programs.clear();
        if (list != null) {
            cache.programs.addAll(list);
        }

        if (owner.callback != null) {
            owner.callback.callback(list);
        }
    }
}
