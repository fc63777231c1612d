/*
 * In-memory cache of users by id with least-recently-used eviction and a two-day lifetime per
 * entry. users maps id to a wrapped user plus expiry, and ids records access order from oldest at
 * the head to newest at the tail; put and get keep both in step under mutex. The getters and
 * setters expose both structures as bean properties, and set swaps in another instance's
 * structures wholesale. searchAll and searchFromHints filter by keywords and put users from the
 * given id lists first.
 */
package com.talrizo.core.business.user;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.UserBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserCache extends BaseBean {

    /**
     * Once put pushes the entry count past this, the least recently used id is evicted.
     */
    private static final int MAX = 2000;

    /**
     * 24*60*60*1000 = 86,400,000 fits in int; the final multiply by 2l is done in long, giving
     * 172,800,000 ms, two days.
     */
    private static final long effectiveDuration = 24 * 60 * 60 * 1000 * 2l;

    private static class Wrapper extends BaseBean {

        private UserBean user;

        private long expireTime;

        public long getExpireTime() {
            return expireTime;
        }

        public UserBean getUser() {
            return user;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * Must hold exactly the keys of users, or eviction would remove the wrong entries or none.
     */
    private LinkedList<Long> ids = new LinkedList<Long>();

    private Map<Long, Wrapper> users = new ConcurrentHashMap<Long, Wrapper>();

    private Object mutex = new Object();

    @JsonIgnore
    public void clear() {
        synchronized (mutex) {
            this.users.clear();
            this.ids.clear();
        }
    }

    @JsonIgnore
    public UserBean get(long id) {
        // The id is removed from ids first and re-added at the tail only for a live entry, so a
        // miss or an expired entry leaves it out of both structures.
        UserBean user = null;
        synchronized (mutex) {
            ids.remove(Long.valueOf(id));
            Wrapper w = users.get(Long.valueOf(id));
            if (w != null) {
                if (w.getExpireTime() < System.currentTimeMillis()) {
                    users.remove(Long.valueOf(id));
                } else {
                    user = w.getUser();
                    ids.add(Long.valueOf(id));
                }
            }
        }
        return user;
    }

    public LinkedList<Long> getIds() {
        return ids;
    }

    public Map<Long, Wrapper> getUsers() {
        return users;
    }

    @JsonIgnore
    public void put(UserBean user) {
        // A null user or id 0 is ignored, so such users are never cached.
        if (user == null || user.getId() == 0) {
            return;
        }

        Wrapper w = new Wrapper();
        w.setUser(user);
        // Expiry counts from this put, so putting the same user again extends its lifetime.
        w.setExpireTime(System.currentTimeMillis() + effectiveDuration);

        synchronized (mutex) {
            this.users.put(Long.valueOf(user.getId()), w);
            // Remove-then-add moves an existing id to the tail instead of duplicating it; since
            // each put adds at most one id, one eviction is enough to stay at MAX.
            this.ids.remove(Long.valueOf(user.getId()));
            this.ids.add(Long.valueOf(user.getId()));
            if (this.ids.size() > MAX) {
                Long id = this.ids.removeFirst();
                this.users.remove(id);
            }
        }
    }

    /**
     * Hinted ids are fetched through get, which refreshes their recency and drops expired ones,
     * and matches are added in hint order; orderIdSet skips an id repeated across lists. The
     * remaining cached users follow in the map's unspecified iteration order.
     */
    public List<UserBean> searchAll(String keywords, List<Long>... orderIds) {
        List<UserBean> list = new LinkedList<UserBean>();
        Set<Long> orderIdSet = new HashSet<Long>();
        if (orderIds != null && orderIds.length > 0) {
            for (List<Long> ids : orderIds) {
                if (ids != null && ids.size() > 0) {
                    for (Long id : ids) {
                        if (id == null || orderIdSet.contains(id)) {
                            continue;
                        }

                        UserBean user = get(id.longValue());
                        if (UserBean.isMatchKeywords(user, keywords)) {
                            list.add(user);
                            orderIdSet.add(id);
                        }
                    }
                }
            }
        }

        Collection<Wrapper> wrappers = null;
        synchronized (mutex) {
            // The values are copied under the lock so the match loop runs without holding it.
            wrappers = new ArrayList<Wrapper>(this.users.values());
        }
        for (Wrapper wrapper : wrappers) {
            UserBean user = wrapper.getUser();
            if (orderIdSet.contains(user.getId())) {
                continue;
            }

            if (UserBean.isMatchKeywords(user, keywords)) {
                list.add(user);
                orderIdSet.add(user.getId());
            }
        }

        return new ArrayList<UserBean>(list);
    }

    /**
     * Same as the first pass of searchAll: only the hinted ids are searched, never the rest of the
     * cache.
     */
    public List<UserBean> searchFromHints(String keywords, List<Long>... orderIds) {
        List<UserBean> list = new LinkedList<UserBean>();

        Set<Long> orderIdSet = new HashSet<Long>();
        if (orderIds != null && orderIds.length > 0) {
            for (List<Long> ids : orderIds) {
                if (ids != null && ids.size() > 0) {
                    for (Long id : ids) {
                        if (id == null || orderIdSet.contains(id)) {
                            continue;
                        }

                        UserBean user = get(id.longValue());
                        if (UserBean.isMatchKeywords(user, keywords)) {
                            list.add(user);
                            orderIdSet.add(id);
                        }
                    }
                }
            }
        }

        return new ArrayList<UserBean>(list);
    }

    @JsonIgnore
    public void set(UserCache c) {
        if (c == null) {
            return;
        }
        if (c.getUsers() == null || c.getIds() == null) {
            return;
        }

        synchronized (mutex) {
            this.users = c.getUsers();
            this.ids = c.getIds();
        }
    }

    public void setIds(LinkedList<Long> ids) {
        this.ids = ids;
    }

    public void setUsers(Map<Long, Wrapper> users) {
        this.users = users;
    }
}
