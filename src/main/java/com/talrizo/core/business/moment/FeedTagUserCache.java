/*
 * Cache of feed-tag-user links, indexed both by user id and by tag id. Each index maps a key to a
 * list of link ids, and the beans themselves live in cache. The lookups turn id lists back into
 * beans and skip ids with no bean. setTagUsers and setUserTags fill one index each while also
 * filling cache.
 */
package com.talrizo.core.business.moment;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.FeedTagUserBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedTagUserCache
        extends BaseBean {
    /**
     * Maps a user id to the link ids filled by setTagUsers.
     */
    private Map<Long, List<Long>> userFeedTagUsers = new ConcurrentHashMap();
    /**
     * Maps a tag id to the link ids filled by setUserTags.
     */
    private Map<Long, List<Long>> tagFeedTagUsers = new ConcurrentHashMap();
    /**
     * Insertion-ordered set of link ids added through setTagUsers.
     */
    private LinkedHashSet<Long> feedTagUserIds = new LinkedHashSet();
    /**
     * Maps each link id to its bean; both indexes resolve through this map.
     */
    private Map<Long, FeedTagUserBean> cache = new ConcurrentHashMap();

    public void clear() {
        this.userFeedTagUsers.clear();
        this.tagFeedTagUsers.clear();
        this.feedTagUserIds.clear();
        this.cache.clear();
    }

    public FeedTagUserBean getFeedTagUserById(long feedTagUserId) {
        return this.cache.get(Long.valueOf(feedTagUserId));
    }

    /**
     * Always returns a new list, empty for an unknown tag or an empty index, so callers may modify
     * it freely.
     */
    public List<FeedTagUserBean> getFeedTagUsersByTagId(long tagId) {
        List<FeedTagUserBean> users = new ArrayList();
        synchronized (this) {
            List<Long> feedTagUsers = this.tagFeedTagUsers.get(Long.valueOf(tagId));
            if (feedTagUsers != null && feedTagUsers.size() > 0) {
                for (Long id : feedTagUsers) {
                    FeedTagUserBean b = this.cache.get(id);
                    if (b != null) {
                        users.add(b);
                    }
                }
            }
        }
        return users;
    }

    public List<FeedTagUserBean> getFeedTagUsersByUserId(long userId) {
        List<FeedTagUserBean> users = new ArrayList();
        synchronized (this) {
            List<Long> feedTagUsers = this.userFeedTagUsers.get(Long.valueOf(userId));
            if (feedTagUsers != null && feedTagUsers.size() > 0) {
                for (Long id : feedTagUsers) {
                    FeedTagUserBean b = this.cache.get(id);
                    if (b != null) {
                        users.add(b);
                    }
                }
            }
        }
        return users;
    }

    public void put(FeedTagUserBean feedTagUser) {
        if (feedTagUser != null) {
            synchronized (this) {
                // Adds only to cache; neither index nor feedTagUserIds changes, so the bean shows
                // up in lookups only if an index already lists its id.
                this.cache.put(Long.valueOf(feedTagUser.getId()), feedTagUser);
            }
        }
    }

    public void setAll(FeedTagUserCache cache) {
        synchronized (this) {
            this.cache.clear();
            this.userFeedTagUsers.clear();
            this.tagFeedTagUsers.clear();
            if (cache != null) {
                // Map.putAll copies the entries, so the id lists themselves are shared with the
                // source cache. feedTagUserIds is neither cleared nor copied here.
                this.userFeedTagUsers.putAll(cache.userFeedTagUsers);
                this.tagFeedTagUsers.putAll(cache.tagFeedTagUsers);
                this.cache.putAll(cache.cache);
            }
        }
    }

    /**
     * With clear false, ids are appended to the user's existing list, so a repeated call can list
     * an id twice. For example, list [4] plus users with ids 4 and 9 gives [4, 4, 9]. With clear
     * true the same call gives [4, 9]. A null users list changes nothing.
     */
    public void setTagUsers(List<FeedTagUserBean> users, long userId, boolean clear) {
        if (users != null) {
            synchronized (this) {
                List<Long> feedTagUsers = this.userFeedTagUsers.get(Long.valueOf(userId));
                if (feedTagUsers != null) {
                    if (clear) {
                        feedTagUsers.clear();
                    }
                } else {
                    feedTagUsers = new ArrayList();
                }
                for (FeedTagUserBean user : users) {
                    // Beans for other users are dropped entirely and are not cached either.
                    if (user.getUserId() == userId) {
                        feedTagUsers.add(Long.valueOf(user.getId()));
                        this.cache.put(Long.valueOf(user.getId()), user);
                        if (!this.feedTagUserIds.contains(Long.valueOf(user.getId()))) {
                            this.feedTagUserIds.add(Long.valueOf(user.getId()));
                        }
                    }
                }
                // The put is needed when the list was newly created; for an existing list it
                // stores the same object again.
                this.userFeedTagUsers.put(Long.valueOf(userId), feedTagUsers);
            }
        }
    }

    /**
     * Same steps as setTagUsers but keyed by tag id, keeping only beans whose tagId matches and
     * filling tagFeedTagUsers.
     */
    public void setUserTags(List<FeedTagUserBean> users, long tagId, boolean clear) {
        if (users != null) {
            synchronized (this) {
                List<Long> feedTagUsers = this.tagFeedTagUsers.get(Long.valueOf(tagId));
                if (feedTagUsers != null) {
                    if (clear) {
                        feedTagUsers.clear();
                    }
                } else {
                    feedTagUsers = new ArrayList();
                }
                for (FeedTagUserBean user : users) {
                    if (user.getTagId() == tagId) {
                        feedTagUsers.add(Long.valueOf(user.getId()));
                        this.cache.put(Long.valueOf(user.getId()), user);
                        if (this.feedTagUserIds.contains(Long.valueOf(user.getId()))) {
                            this.feedTagUserIds.add(Long.valueOf(user.getId()));
                        }
                    }
                }
                this.tagFeedTagUsers.put(Long.valueOf(tagId), feedTagUsers);
            }
        }
    }
}
