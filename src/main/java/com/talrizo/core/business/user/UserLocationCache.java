/*
 * Caches user location entries by entry id with the same least-recently-used order and two-day
 * expiry as the user cache. put and get keep users and ids in step under mutex, evicting the
 * oldest id above 2000 entries, and search collects every entry that belongs to a given user id.
 * The getters and setters expose both structures as bean properties, and set adopts another
 * instance's structures.
 */
package com.talrizo.core.business.user;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.response.UserLoactionBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserLocationCache extends BaseBean {

    private static final int MAX = 2000;

    private static final long effectiveDuration = 24 * 60 * 60 * 1000 * 2l;

    private static class Wrapper extends BaseBean {

        private UserLoactionBean user;

        private long expireTime;

        public long getExpireTime() {
            return expireTime;
        }

        public UserLoactionBean getUser() {
            return user;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setUser(UserLoactionBean user) {
            this.user = user;
        }
    }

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
    public UserLoactionBean get(long id) {
        UserLoactionBean user = null;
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
    public void put(UserLoactionBean user) {
        // Any id of -1 or below is rejected, so 0 is a valid id here.
        if (user == null || user.getId() <= -1) {
            return;
        }

        Wrapper w = new Wrapper();
        w.setUser(user);
        w.setExpireTime(System.currentTimeMillis() + effectiveDuration);

        synchronized (mutex) {
            // Re-putting an id replaces its entry with a fresh two-day expiry and moves the id to
            // the tail.
            this.users.put(Long.valueOf(user.getId()), w);
            this.ids.remove(Long.valueOf(user.getId()));
            this.ids.add(Long.valueOf(user.getId()));
            if (this.ids.size() > MAX) {
                Long id = this.ids.removeFirst();
                this.users.remove(id);
            }
        }
    }

    /**
     * Scans a snapshot of all entries rather than using get, so recency is not updated; entries
     * whose own user id is null are skipped. userId is unboxed, so it must not be null. For
     * example, with entries owned by 5, 8 and 5, search(5) returns both entries owned by 5.
     */
    public List<UserLoactionBean> search(Long userId) {

       List<UserLoactionBean> list = new ArrayList<UserLoactionBean>();

        Collection<Wrapper> wrappers = null;
        synchronized (mutex) {
            wrappers = new ArrayList<Wrapper>(this.users.values());
        }
        for (Wrapper wrapper : wrappers) {
            UserLoactionBean user = wrapper.getUser();
            if( user.getUserId()!=null&&user.getUserId().longValue() == userId.longValue()){
                list.add(wrapper.getUser());
            }

        }

        return list;
    }

    @JsonIgnore
    public void set(UserLocationCache c) {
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
