/*
 * Keeps movement beans in a key-value cache by id and sorts the visible ones into two pools, male
 * and female, each a Movs holding ordered ids, part and instrument categories and a part-to-ids
 * index. setMovMale and setMovFemale feed a pool through setMovs, which also fills the lookup maps
 * keyed by a bean's data URL and its video file name, while putMovs only adds to the cache. The
 * two public search methods run on a background queue, walk a pool's ids with a Matcher2 built
 * from pinyin comparisons, and call the callback from that background thread.
 */
package com.talrizo.core.business.movement;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.data.KVCache;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MovementCache extends KVCache<Long, MovementBean> {

    /**
     * The part and instrument search treats this value, like unlimited, as a wildcard that accepts
     * any bean.
     */
    public static final String all = "全部";

    public static final String femaleCoach = "女教练";

    public static final String maleCoach = "男教练";

    public static final String unlimited = "不限";

    /**
     * Walks the pool's ids in stored order, loads each bean from this cache and keeps those the
     * matcher accepts; a pool holds ids only, so a bean is found only if it was put into this
     * cache.
     */
    private List<MovementBean> search(Movs movs, Matcher2<MovementBean> toBeMatched) {
        List<MovementBean> mos = new ArrayList<MovementBean>();
        UniqueList<Long> keys = movs.movIds;
        for (Long key : keys) {
            MovementBean b = get(key);
            boolean match = toBeMatched.isMatch(b);
            if (match) {
                mos.add(b);
            }
        }
        return mos;
    }

    /**
     * Rebuilds one pool from a fresh list: every bean is cached, hidden ones too, but only
     * non-hidden beans enter the pool's ids, the two lookup maps and the part index. The category
     * lists keep the caller's order and drop entries no visible bean carries; e.g. parts [A, B, C]
     * with visible beans covering only C and A give [A, C].
     */
    private void setMovs(Movs movs, List<MovementBean> mos, List<String> parts, List<String> instruments) {
        UniqueList<Long> mvis = new UniqueList<Long>();
        Map<String, UniqueList<Long>> partResult = new HashMap<String, UniqueList<Long>>();
        UniqueList<String> caverParts = new UniqueList<String>();
        UniqueList<String> caverInstruments = new UniqueList<String>();
        // A null list skips the loop and leaves the pool empty, but parts and instruments are
        // iterated below regardless and so must not be null.
        if (mos != null)
            for (MovementBean m : mos) {
                put(m.getId(), m);
                if (!MovementBean.isHidden(m)) {
                    mvis.add(m.getId());
                    caverParts.addAll(m.getParts());
                    caverInstruments.addAll(m.getInstruments());
                    // Data value to id for getMovementByDataUrl; a later bean with the same data
                    // overwrites the earlier entry.
                    fileUrlCache.put(m.getData(), m.getId());
                    // Keyed by the video's file name, as getMovementByDataName reads this map.
                    fileNameCache.put(DownloadManager.getInstance().getStVideoName(m.getData()), m.getId());
                    // The first bean carrying a given part creates that part's id list; later
                    // beans append to it.
                    for (String p : m.getParts()) {
                        UniqueList<Long> moves = partResult.get(p);
                        if (moves == null) {
                            moves = new UniqueList<Long>();
                            partResult.put(p, moves);
                        }
                        moves.add(m.getId());
                    }
                }
            }

        List<String> matchedParts = new ArrayList<String>();
        for (String s : parts) {
            if (caverParts.contains(s)) {
                matchedParts.add(s);
            }
        }
        movs.setPartCats(matchedParts);

        List<String> matchedInstruments = new ArrayList<String>();
        for (String s : instruments) {
            if (caverInstruments.contains(s)) {
                matchedInstruments.add(s);
            }
        }
        movs.setInstrumentCats(matchedInstruments);

        // The setters copy into the pool's own collections, so earlier ids are dropped, yet cache
        // entries and lookup-map keys from earlier calls stay.
        movs.setMovIds(mvis);
        movs.setPartMovements(partResult);
    }


    public Map<String, Long> getFileNameCache() {
        return fileNameCache;
    }

    public Map<String, Long> getFileUrlCache() {
        return fileUrlCache;
    }

    public Movs getFemale() {
        return female;
    }

    public Movs getMale() {
        return male;
    }

    /**
     * JsonIgnore keeps these id-based accessors out of the properties Jackson sees, unlike
     * getMale, getFemale and the two map getters.
     */
    @JsonIgnore
    public MovementBean getMovement(long id) {
        return get(id);
    }

    @JsonIgnore
    public MovementBean getMovementByDataName(String dataName) {
        Long id = fileNameCache.get(dataName);
        if (id != null) {
            return get(id);
        } else {
            return null;
        }
    }

    @JsonIgnore
    public MovementBean getMovementByDataUrl(String dataUrl) {
        Long id = fileUrlCache.get(dataUrl);
        if (id != null) {
            return get(id);
        } else {
            return null;
        }
    }

    @JsonIgnore
    public void putMovs(List<MovementBean> movs) {
        if (movs != null)
            for (MovementBean m : movs) {
                put(m.getId(), m);
            }
    }

    public void setFemale(Movs female) {
        this.female = female;
    }

    public void setFileNameCache(Map<String, Long> fileNameCache) {
        this.fileNameCache = fileNameCache;
    }

    public void setFileUrlCache(Map<String, Long> fileUrlCache) {
        this.fileUrlCache = fileUrlCache;
    }

    public void setMale(Movs male) {
        this.male = male;
    }

    @JsonIgnore
    public void setMovFemale(List<MovementBean> mos, List<String> parts, List<String> instruments) {
        setMovs(female, mos, parts, instruments);
    }

    @JsonIgnore
    public void setMovMale(List<MovementBean> mos, List<String> parts, List<String> instruments) {
        setMovs(male, mos, parts, instruments);
    }

    /**
     * Keyword search over both pools. A null callback does nothing; a blank keyword calls back at
     * once on the caller's thread with an empty list; anything else runs on the multi-thread
     * queue.
     */
    public void search(final String keyword, final boolean includeHidden, final Callback2<List<MovementBean>> callback) {
        if (callback == null) {
            return;
        }
        if (keyword == null || keyword.trim().length() == 0) {
            callback.callback(new ArrayList<MovementBean>());
            return;
        }
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // Matching is two-way containment in lowercase pinyin against title, then part,
                // then instrument; e.g. keyword pinyin "abc" matches a title whose pinyin is
                // "xabcx" and also one whose pinyin is "ab".
                final String keywordPinyin = PinyinUtil.getPinyin(keyword).toLowerCase();
                List<MovementBean> result = new ArrayList<MovementBean>();
                Matcher2<MovementBean> matcher2 = new Matcher2<MovementBean>() {
                    @Override
                    public boolean isMatch(MovementBean movementBean) {
                        if (!includeHidden && MovementBean.isHidden(movementBean)) {
                            return false;
                        }
                        //名字匹配
                        String pinyin = PinyinUtil.getPinyin(movementBean.getTitle()).toLowerCase();
                        if (keywordPinyin.contains(pinyin) || pinyin.contains(keywordPinyin)) {
                            return true;
                        }
                        //部位匹配
                        String partPinyin = PinyinUtil.getPinyin(movementBean.getPart()).toLowerCase();
                        if (keywordPinyin.contains(partPinyin) || partPinyin.contains(keywordPinyin)) {
                            return true;
                        }
                        //器械匹配
                        String ins = PinyinUtil.getPinyin(movementBean.getInstrument()).toLowerCase();
                        if (keywordPinyin.contains(ins) || ins.contains(keywordPinyin)) {
                            return true;
                        }
                        return false;
                    }
                };
                // Male results come first, then female, each in pool order.
                result.addAll(search(male, matcher2));
                result.addAll(search(female, matcher2));
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    /**
     * Filter search over one pool: a bean matches only when both its part and its instrument
     * match, each through the all or unlimited wildcard or through two-way pinyin containment.
     * gender 2 picks the female pool and any other value the male pool; a blank part calls back at
     * once with an empty list.
     */
    public void search(final String part, final String instrument, final int gender, final boolean includeHidden, final Callback2<List<MovementBean>> callback) {
        if (callback == null) {
            return;
        }
        if (part == null || part.trim().length() == 0) {
            callback.callback(new ArrayList<MovementBean>());
            return;
        }

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                //将搜索条件转换为拼音
                final String partPinyin = PinyinUtil.getPinyin(part).toLowerCase();
                final String instrumentPinyin = PinyinUtil.getPinyin(instrument).toLowerCase();

                List<MovementBean> result = new ArrayList<MovementBean>();
                Matcher2<MovementBean> matcher2 = new Matcher2<MovementBean>() {
                    @Override
                    public boolean isMatch(MovementBean movementBean) {
                        if (!includeHidden && MovementBean.isHidden(movementBean)) {
                            return false;
                        }
                        int matchedCount = 0;
                        // The wildcard check compares the raw argument, not its pinyin; e.g. part
                        // equal to all plus a matching instrument gives a count of 2 and a match,
                        // while a part match alone gives 1 and none.
                        String pinyin = PinyinUtil.getPinyin(movementBean.getPart()).toLowerCase();
                        if (part.equals(unlimited) || part.equals(all) || partPinyin.contains(pinyin) || pinyin.contains(partPinyin)) {
                            matchedCount ++;
                        }
                        String ins = PinyinUtil.getPinyin(movementBean.getInstrument()).toLowerCase();
                        if (instrument.equals(unlimited) || instrument.equals(all) ||instrumentPinyin.contains(ins) || ins.contains(instrumentPinyin)) {
                            matchedCount ++;
                        }
                        if (matchedCount >= 2) return true;
                        return false;
                    }
                };
                if (gender == 2) {
                    result.addAll(search(female, matcher2));
                } else {
                    result.addAll(search(male, matcher2));
                }
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    /**
     * Replaced whole by setMale and setFemale, refilled in place by setMovs.
     */
    Movs male = new Movs();
    Movs female = new Movs();

    /**
     * Filled only by setMovs and never cleared in this class.
     */
    Map<String, Long> fileUrlCache = new HashMap<String, Long>();

    Map<String, Long> fileNameCache = new HashMap<String, Long>();

    /**
     * Holds one pool's ids and categories. Every setter clears and refills its own collection
     * rather than storing the argument, so references to these collections stay valid across
     * updates and a null argument simply empties it.
     */
    public static final class Movs extends BaseBean {

        public UniqueList<Long> getMovIds() {
            return movIds;
        }

        public List<String> getPartCats() {
            return partCats;
        }

        public List<String> getInstrumentCats() {
            return instrumentCats;
        }

        public Map<String, UniqueList<Long>> getPartMovements() {
            return partMovements;
        }

        public void setInstrumentCats(List<String> instrumentCats) {
            this.instrumentCats.clear();
            if (instrumentCats != null) {
                this.instrumentCats.addAll(instrumentCats);
            }
        }

        public void setMovIds(UniqueList<Long> movIds) {
            this.movIds.clear();
            if (movIds != null) {
                this.movIds.addAll(movIds);
            }
        }

        public void setPartCats(List<String> partCats) {
            this.partCats.clear();
            if (partCats != null) {
                this.partCats.addAll(partCats);
            }
        }

        public void setPartMovements(Map<String, UniqueList<Long>> partMovements) {
            this.partMovements.clear();
            if (partMovements != null) {
                this.partMovements.putAll(partMovements);
            }
        }

        private UniqueList<Long> movIds = new UniqueList<Long>();

        private List<String> partCats = new ArrayList<String>();
        private List<String> instrumentCats = new ArrayList<String>();

        /**
         * putAll copies the entries but shares the id lists with the map passed in.
         */
        private Map<String, UniqueList<Long>> partMovements = new HashMap<String, UniqueList<Long>>();
    }

}
