package com.talrizo.core.business.movement;

import com.talrizo.core.bean.MovementBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The movement library by body part, read from the movement cache each time (both coaches'
 * movements): a part's movements grouped by instrument, "全部" holding all of them. The part "全部"
 * stands for the whole library.
 */
public class MovementCatalog {

    public static class MovementCat {
        private final String part;
        private final Map<String, List<MovementBean>> movs;

        MovementCat(String part, Map<String, List<MovementBean>> movs) {
            this.part = part;
            this.movs = movs;
        }

        public String getPart() {
            return part;
        }

        /** Instrument to movements, in catalog order, "全部" first. */
        public Map<String, List<MovementBean>> getMovs() {
            return movs;
        }
    }

    private final MovementCache cache;

    MovementCatalog(MovementCache cache) {
        this.cache = cache;
    }

    private List<MovementBean> visibleMovements() {
        Set<Long> ids = new LinkedHashSet<Long>(cache.getMale().getMovIds());
        ids.addAll(cache.getFemale().getMovIds());
        List<MovementBean> movements = new ArrayList<MovementBean>();
        for (Long id : ids) {
            MovementBean m = cache.getMovement(id);
            if (m != null && !MovementBean.isHidden(m)) {
                movements.add(m);
            }
        }
        return movements;
    }

    /** "全部", then the parts of the cached movements; empty while nothing is cached. */
    public List<String> getPartCats() {
        Set<String> parts = new LinkedHashSet<String>();
        for (MovementBean m : visibleMovements()) {
            parts.add(MovementCache.all);
            parts.addAll(m.getParts());
        }
        return new ArrayList<String>(parts);
    }

    /** The part's movements by instrument, or null when no cached movement is in that part. */
    public MovementCat getCat(String part) {
        Map<String, List<MovementBean>> movs = new LinkedHashMap<String, List<MovementBean>>();
        List<MovementBean> all = new ArrayList<MovementBean>();
        movs.put(MovementCache.all, all);
        for (MovementBean m : visibleMovements()) {
            if (!MovementCache.all.equals(part) && !m.getParts().contains(part)) {
                continue;
            }
            all.add(m);
            for (String instrument : m.getInstruments()) {
                List<MovementBean> list = movs.get(instrument);
                if (list == null) {
                    list = new ArrayList<MovementBean>();
                    movs.put(instrument, list);
                }
                list.add(m);
            }
        }
        return all.isEmpty() ? null : new MovementCat(part, movs);
    }
}
