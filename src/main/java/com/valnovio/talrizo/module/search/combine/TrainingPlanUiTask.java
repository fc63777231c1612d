/*
 * Replaces the keyword's stored training plan templates on the main thread, then passes the list,
 * possibly null, to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import java.util.List;

class TrainingPlanUiTask implements Runnable {
    final TrainingPlanSearchTask owner;
    final List list;

    TrainingPlanUiTask(TrainingPlanSearchTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
        // Cleared unconditionally, so a null list leaves tps empty.
        cache.tps.clear();
        if (list != null) {
            cache.tps.addAll(list);
        }

        if (owner.callback != null) {
            owner.callback.callback(list);
        }
    }
}
