/*
 * Keeps one shared, in-memory cache of discussion groups, their members and stats, topics,
 * comments, praises and partake pages, and fills it from server actions. Most request methods
 * follow the same pattern. They build an action and run it through ActionTask.execute. The
 * callback updates the cache maps, sometimes writes a file through FileUtil, and may post a
 * NotificationCenter event. The caller's callback is invoked after those updates. Topic and
 * comment listings are kept as ordered id lists, and the getCached* readers resolve them through
 * the groupTopics and topicComments maps. initImpl restores a subset of caches from files, and
 * release empties every cache.
 */
package com.talrizo.core.business.group;

import android.content.Context;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.request.topiccomment.CancelCommentPraiseRequest;
import com.talrizo.core.request.topiccomment.DeleteTopicCommentRequest;
import com.talrizo.core.request.topiccomment.GetTopicCommentsByIdsRequest;
import com.talrizo.core.request.topiccomment.LoadMoreTopicCommentsRequest;
import com.talrizo.core.request.topiccomment.LoadTopicCommentPageRequest;
import com.talrizo.core.request.topiccomment.PostTopicCommentRequest;
import com.talrizo.core.request.topiccomment.PraiseTopicCommentRequest;
import com.talrizo.core.request.topiccomment.RefreshTopicCommentsRequest;
import com.talrizo.core.network.group.GetAllGroups;
import com.talrizo.core.network.group.GetGroupStat;
import com.talrizo.core.network.group.GetJoinedGroups;
import com.talrizo.core.network.group.JoinGroup;
import com.talrizo.core.network.group.LeaveGroup;
import com.talrizo.core.network.group.topic.CancelPraiseTopic;
import com.talrizo.core.network.group.topic.GetTopicById;
import com.talrizo.core.network.group.topic.GetTopicByIds;
import com.talrizo.core.network.group.topic.LoadGroupTopicPage;
import com.talrizo.core.network.group.topic.LoadMorePraiseTopic;
import com.talrizo.core.network.group.topic.LoadPartakeTopics;
import com.talrizo.core.network.group.topic.PraiseTopic;
import com.talrizo.core.network.group.topic.PublishGroupTopic;
import com.talrizo.core.network.group.topic.RefreshPraiseTopic;
import com.talrizo.core.network.group.topic.ThankPraiseTopic;
import com.talrizo.core.network.group.topic.VoteGroupTopic;
import com.talrizo.core.action.group.LoadMoreGroupUsers;
import com.talrizo.core.action.group.RefreshGroupUsers;
import com.talrizo.core.praise.GetPraiseTopicByIdsRequest;
import com.talrizo.core.praise.GetPraiseTopicCommentByIdsRequest;
import com.talrizo.core.praise.ThankPraiseTopicCommentRequest;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupStateBean;
import com.talrizo.core.bean.GroupTopicArticleBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.GroupUserBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.PraiseTopicCommentBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.GroupStatResponseBean;
import com.talrizo.core.bean.response.GroupStatsResponseBean;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.GroupUsersResponseBean;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.JoinGroupResponseBean;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.bean.response.PraiseTopicCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.response.VoteResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.request.RequestManager.RequestItem;
import com.talrizo.core.business.request.RequestManager.RequestResult;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupManager extends InitOnceBusiness {

    /**
     * One loaded page of a topic listing, held as a page index plus ordered topic ids. The ids are
     * resolved through groupTopics when a screen needs the beans. Lists of these pages back the
     * hot, per-group and elite listings. Each new page is appended as its own entry, and a reload
     * of page 0 clears the list first.
     */
    public static class TopicPageCache extends BaseBean {
        private int pageIndex;
        private List<Long> topics;

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public List<Long> getTopics() {
            return topics;
        }

        public void setTopics(List<Long> topics) {
            this.topics = topics;
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null. Every caller shares
     * the same cache maps through it.
     */
    private static final GroupManager sInstance = new GroupManager();

    public static GroupManager getInstance() {
        return sInstance;
    }

    /**
     * Cached group list in server order. It is a plain ArrayList, so writers and readers lock on
     * this list itself. hotGroupIds is also changed under that same lock.
     */
    private List<GroupBean> groups;
    private List<Long> hotGroupIds;
    /**
     * Member lists keyed by group id. The current user's own entry is moved to the front on join
     * and removed on leave.
     */
    private Map<Long, List<GroupUserBean>> groupUsers;
    /**
     * Group memberships keyed by user id. Only the current user's entry is written to disk;
     * entries for other users loaded by queryJoinedGroup stay in memory.
     */
    private Map<Long, List<GroupUserBean>> joinedGroups;
    private Map<Long, GroupStateBean> groupStates;
    /**
     * Per-group topic pages filled by loadMoreGroupTopic when no real user id is given. They are
     * not persisted.
     */
    private Map<Long, List<TopicPageCache>> groupTopicPages;
    /**
     * Topic id pages of each user's own posts. Locally published topics are inserted at the front
     * of the first page, but only when that page has already been loaded.
     */
    private Map<Long, List<PageResult<Long>>> userTopicPages;
    /**
     * Central topic store keyed by topic id. Every topic listing in this class holds ids only, and
     * the beans are looked up here. An id whose bean is missing is silently skipped by the
     * readers.
     */
    private Map<Long, GroupTopicBean> groupTopics;
    /**
     * Ordered comment ids per topic, with package visibility. New local comments go to index 0,
     * while loaded pages are appended at the end.
     */
    Map<Long, List<Long>> topicCommentIds;
    /**
     * Ids from the hot-comment listing per topic. They share the bean store topicComments with the
     * normal list, so one comment bean can be reachable from both.
     */
    private Map<Long, List<Long>> hotCommentIds;
    Map<Long, GroupTopicCommentBean> topicComments;
    /**
     * Praise records per topic and per user. These are live lists handed out directly by the
     * getters, not copies.
     */
    private Map<Long, List<PraiseTopicBean>> topicPraises;
    private Map<Long, List<PraiseTopicBean>> userPraiseTopics;
    private Map<Long, PraiseTopicBean> praiseTopics;
    private Map<Long, PraiseTopicCommentBean> praiseComments;
    private List<TopicPageCache> hotTopics;
    private Map<Long, List<TopicPageCache>> eliteTopics;

    /**
     * Partake pages per user id, kept in memory only. The pages for a null user id go to
     * allPartakeTopics instead, and that list is persisted.
     */
    Map<Long, List<PageResult<PartakeTopicBean>>> partakeTopicPages;
    List<PageResult<PartakeTopicBean>> allPartakeTopics;

    /**
     * Ids of the listing loaded with neither a group nor a real user. Access is guarded by locking
     * on this list.
     */
    private List<Long> recentTopicIds;

    /**
     * Map caches use ConcurrentHashMap so that callbacks on other threads can put and get keys.
     * Plain ArrayLists need explicit locking, and the code does that around the lists it treats as
     * shared.
     */
    public GroupManager() {
        groups = new ArrayList<GroupBean>();
        hotGroupIds = new ArrayList<Long>();
        groupUsers = new ConcurrentHashMap<Long, List<GroupUserBean>>();
        joinedGroups = new ConcurrentHashMap<Long, List<GroupUserBean>>();
        groupStates = new ConcurrentHashMap<Long, GroupStateBean>();
        groupTopicPages = new ConcurrentHashMap<Long, List<TopicPageCache>>();
        userTopicPages = new ConcurrentHashMap<Long, List<PageResult<Long>>>();
        groupTopics = new ConcurrentHashMap<Long, GroupTopicBean>();
        topicCommentIds = new ConcurrentHashMap<Long, List<Long>>();
        hotCommentIds = new ConcurrentHashMap<Long, List<Long>>();
        topicComments = new ConcurrentHashMap<Long, GroupTopicCommentBean>();
        topicPraises = new ConcurrentHashMap<Long, List<PraiseTopicBean>>();
        userPraiseTopics = new ConcurrentHashMap<Long, List<PraiseTopicBean>>();
        praiseTopics = new ConcurrentHashMap<Long, PraiseTopicBean>();
        praiseComments = new ConcurrentHashMap<Long, PraiseTopicCommentBean>();
        hotTopics = new ArrayList<TopicPageCache>();
        eliteTopics = new ConcurrentHashMap<Long, List<TopicPageCache>>();
        partakeTopicPages = new ConcurrentHashMap<Long, List<PageResult<PartakeTopicBean>>>();
        allPartakeTopics = new ArrayList<PageResult<PartakeTopicBean>>();
        recentTopicIds = new ArrayList<Long>();
    }

    private void storeGroupUsers(Context ctx) {
        // Writes every group's member list, not just the changed group.
        FileUtil.save(ctx, "KEY_FILE_GROUP_USERS", groupUsers);
    }

    private void storeGroups(Context ctx) {
        FileUtil.save(ctx, "KEY_FILE_GROUPS", groups);
        FileUtil.save(ctx, "KEY_FILE_GROUPS_HOT", hotGroupIds);
    }

    private void storeJoinedGroups(Context ctx) {
        // Only the current user's memberships are written, wrapped in a single-entry map. initImpl
        // reads this back into joinedGroups as a map of the same shape.
        long id = ContextManager.getInstance().getCurrentUser().getId();
        List<GroupUserBean> list = joinedGroups.get(id);
        Map<Long, List<GroupUserBean>> map = new ConcurrentHashMap<Long, List<GroupUserBean>>();
        map.put(id, list);
        FileUtil.save(ctx, "KEY_FILE_GROUP_USER_JOIN", map);
    }

    /**
     * Entry point used after posting a comment. It simply rewrites the topic cache file with the
     * pruned contents.
     */
    final void storeJoinedTopic(Context ctx) {
        storeTopicCache(ctx);
    }

    // Saves only the topics still referenced; falls back to every cached topic when collecting the ids fails.
    private void storeTopicCache(Context ctx) {
        // Collects the ids of every topic that must survive a restart. These are the current
        // user's partake topics followed by every hot-topic page. Duplicates do no harm because
        // they are later used as map keys.
        List<Long> needCache = new ArrayList<Long>();

        boolean isSrcSaveAll = false;

        try {
            List<PageResult<PartakeTopicBean>> list = getCachedPartakeTopic(ContextManager.getInstance().getCurrentUser().getId());
            if (list != null) {
                for (PageResult<PartakeTopicBean> pageResult : list) {
                    if (pageResult.getItems() != null) {
                        for (PartakeTopicBean it : pageResult.getItems()) {
                            needCache.add(it.getTopicId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            isSrcSaveAll = true;
        }

        // The hot pages are added only while the partake step succeeded. A failure anywhere
        // switches the method to saving the whole groupTopics map.
        if (!isSrcSaveAll && !hotTopics.isEmpty())
            try {
                for (TopicPageCache p : hotTopics) {
                    if (p.getTopics() != null)
                        for (Long topicId : p.getTopics()) {
                            needCache.add(topicId);
                        }
                }
            } catch (Exception ex) {
                isSrcSaveAll = true;
            }
        if (isSrcSaveAll) {
            FileUtil.save(ctx, "KEY_FILE_GROUP_TOPIC_CACHE", groupTopics);
        } else {
            // When no id was collected and nothing failed, the topic cache file is not rewritten,
            // so the previous file stays on disk. The hot list below is still saved.
            if (needCache.size() > 0) {
                Map<Long, GroupTopicBean> newCacheList = new ConcurrentHashMap<Long, GroupTopicBean>();
                for (Long topicId : needCache) {
                    // Ids with no cached bean are dropped, so the saved map may be smaller than
                    // needCache. For example, ids [4, 9, 4] with only 4 cached produce a
                    // single-entry map.
                    GroupTopicBean topic = groupTopics.get(topicId);
                    if (topic != null) newCacheList.put(topicId, topic);
                }
                FileUtil.save(ctx, "KEY_FILE_GROUP_TOPIC_CACHE", newCacheList);
            }
        }

        // The hot pages are saved on every call, including the fallback path. initImpl restores
        // them together with the topic map so their ids can be resolved.
        FileUtil.save(ctx, "KEY_FILE_TOPIC_HOT", hotTopics);
    }

    private boolean uploadPhotos(Context ctx, String s) {
        // A null or blank string counts as success, so a comment without images goes straight to
        // posting.
        if (s != null && s.trim().length() > 0) {
            // The image field is a comma-separated list of local names. For "a.jpg,,b.jpg", a.jpg
            // is uploaded, the empty piece is skipped, and then b.jpg is uploaded.
            String[] sArr = s.split(",");
            if (sArr != null) {
                for (String photoName : sArr) {
                    if (photoName != null && photoName.length() > 0) {
                        photoName = PhotoUtil.getFixedLocalImageName(photoName);
                        // The first missing file or failed upload ends the loop with false, and
                        // later images are not tried. Files uploaded before that point are not
                        // undone.
                        if (!MediaFileUtil.isMediaFileExists(ctx, photoName) || !PhotoUtil.uploadPhoto(photoName, MediaFileUtil.getMediaFilePath(ctx, photoName))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Article variant of the upload step: only sections whose type is 1 and that carry a non-empty
     * image name are uploaded. All other sections are ignored, and an empty or null section list
     * returns true.
     */
    private boolean uploadPhotos(Context ctx, List<GroupTopicArticleBean.ArticleContent> sections) {
        if (sections != null && sections.size() > 0) {
            for (GroupTopicArticleBean.ArticleContent content : sections) {
                if (content.getType() == 1 && content.getImage() != null && content.getImage().length() > 0) {
                    String s = PhotoUtil.getFixedLocalImageName(content.getImage());
                    if (!MediaFileUtil.isMediaFileExists(ctx, s) || !PhotoUtil.uploadPhoto(s, MediaFileUtil.getMediaFilePath(ctx, s))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void release() {
        // The superclass release runs first, then every cache is emptied in place. The same
        // collection objects are kept, so locks taken on them stay valid.
        super.release();

        recentTopicIds.clear();

        groups.clear();

        hotGroupIds.clear();
        groupUsers.clear();
        joinedGroups.clear();
        groupStates.clear();
        groupTopicPages.clear();
        userTopicPages.clear();
        groupTopics.clear();
        topicCommentIds.clear();
        hotCommentIds.clear();
        topicComments.clear();
        topicPraises.clear();
        userPraiseTopics.clear();
        praiseTopics.clear();
        praiseComments.clear();
        hotTopics.clear();
        eliteTopics.clear();
        partakeTopicPages.clear();
        allPartakeTopics.clear();

        // Resetting the flag makes isInitialized report false again after a release.
        ready = false;
    }

    /**
     * Set at the start of initImpl and cleared by release; isInitialized returns it.
     */
    private boolean ready = false;

    @Override
    protected boolean isInitialized() {
        return ready;
    }

    @Override
    protected void initImpl(Context ctx) {
        // Restores only the groups, hot ids, group members, current user's memberships, topic
        // cache, hot pages and the all-user partake pages. Comment, praise, stats, elite and
        // per-user topic caches start empty after a restart.
        ready = true;

        {
            List<GroupBean> list = (List<GroupBean>) FileUtil.loadList(ctx, "KEY_FILE_GROUPS", GroupBean.class);
            if (list != null) {
                groups.clear();
                groups.addAll(list);
            }
        }
        {
            List<Long> list = (List<Long>) FileUtil.loadList(ctx, "KEY_FILE_GROUPS_HOT", Long.class);
            if (list != null) {
                hotGroupIds.clear();
                hotGroupIds.addAll(list);
            }
        }
        {
            // Stored member lists come back untyped, so each element that is a Map is converted
            // with JsonUtil.fromJsonMap. Non-map elements and failed conversions are dropped.
            Map<Long, List> map = (Map<Long, List>) FileUtil.loadMap(ctx, "KEY_FILE_GROUP_USERS", Long.class, List.class);
            if (map != null) {
                for (Map.Entry<Long, List> e : map.entrySet()) {
                    List list = e.getValue();
                    if (list != null) {
                        List<GroupUserBean> list2 = new ArrayList<GroupUserBean>();
                        for (Object o : list) {
                            if (o instanceof Map) {
                                GroupUserBean u = JsonUtil.fromJsonMap((Map) o, GroupUserBean.class);
                                if (u != null) list2.add(u);
                            }
                        }
                        groupUsers.put(e.getKey(), list2);
                    }
                }
            }
        }
        {
            Map<Long, List> map = (Map<Long, List>) FileUtil.loadMap(ctx, "KEY_FILE_GROUP_USER_JOIN", Long.class, List.class);
            if (map != null) {
                for (Map.Entry<Long, List> e : map.entrySet()) {
                    List list = e.getValue();
                    if (list != null) {
                        List<GroupUserBean> list2 = new ArrayList<GroupUserBean>();
                        for (Object o : list) {
                            if (o instanceof Map) {
                                GroupUserBean u = JsonUtil.fromJsonMap((Map) o, GroupUserBean.class);
                                if (u != null) list2.add(u);
                            }
                        }
                        joinedGroups.put(e.getKey(), list2);
                    }
                }
            }
        }
        {
            // Topics are merged into groupTopics, so beans put there before initImpl runs stay
            // unless the file has the same id.
            Map<Long, GroupTopicBean> map = (Map<Long, GroupTopicBean>) FileUtil.loadMap(ctx, "KEY_FILE_GROUP_TOPIC_CACHE", Long.class, GroupTopicBean.class);
            if (map != null) {
                groupTopics.putAll(map);
            }
        }
        if (true) {
            List<TopicPageCache> list = FileUtil.loadList(ctx, "KEY_FILE_TOPIC_HOT", TopicPageCache.class);
            if (list != null) {
                hotTopics.addAll(list);
            }
        }
        if (true) {
            // Partake pages come back as raw PageResult objects whose items are maps. Each page is
            // rebuilt with its index and hasMore flag, and its items are converted into
            // PartakeTopicBean.
            List list = FileUtil.loadList(ctx, "KEY_FILE_ALL_PARTAKE_TOPICS", PageResult.class);
            if (list != null && list.size() > 0) {
                List<PageResult<PartakeTopicBean>> newList = new ArrayList<PageResult<PartakeTopicBean>>();
                for (Object o : list) {
                    PageResult<PartakeTopicBean> newPageResult = new PageResult<PartakeTopicBean>();
                    PageResult originPage = (PageResult) o;
                    newPageResult.setPageIndex(originPage.getPageIndex());
                    newPageResult.setHasMore(originPage.isHasMore());
                    newPageResult.setItems(new ArrayList<PartakeTopicBean>());

                    // Only items that are maps are converted and added; every page is kept, even
                    // when it ends up with no items.
                    if (originPage.getItems().size() > 0) {
                        for (Object i : originPage.getItems()) {
                            if (i instanceof Map) {
                                newPageResult.getItems().add((PartakeTopicBean) JsonUtil.fromJsonMap((Map) i, PartakeTopicBean.class));
                            }
                        }
                    }
                    newList.add(newPageResult);
                }
                allPartakeTopics.addAll(newList);
            }
        }
    }

    /**
     * Has three outcomes: null when nothing is cached for the current user (unknown), false when
     * the list has no entry for the group, and the status test otherwise. For example, an entry
     * with status 0 gives true, while an entry with status 1 gives false.
     */
    public Boolean isCurrentUserJoinedGroup(Context ctx, long groupId) {
        List<GroupUserBean> list = joinedGroups.get(ContextManager.getInstance().getCurrentUser().getId());
        if (list != null) {
            for (GroupUserBean item : list) {
                if (item.getGroupId().longValue() == groupId) {
                    return item.getStatus() == 0;
                }
            }
            // The first matching entry decides the result, and later entries for the same group
            // are never looked at.
            return false;
        } else {
            return null;
        }
    }

    /**
     * Sends the join request. After a successful reply that carries the new membership record, it
     * updates both membership caches, bumps the member count, and notifies listeners before the
     * caller's callback runs.
     */
    public void joinGroup(final Context ctx, final long groupId, final ActionTask.ResultCallback<JoinGroupResponseBean> callback) {
        JoinGroup a = new JoinGroup(ctx, groupId);
        ActionTask.ResultCallback<JoinGroupResponseBean> cb = new ActionTask.ResultCallback<JoinGroupResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, JoinGroupResponseBean result) {
                // A failed reply, or one without a membership record, leaves the caches untouched,
                // but the callback below is still invoked.
                if (result != null && result.isSuccess() && result.getGroupUser() != null) {
                    // Each cache update sits in its own try block, so a failure in one does not
                    // stop the other, the count change or the notification.
                    try {
                        List<GroupUserBean> list = joinedGroups.get(ContextManager.getInstance().getCurrentUser().getId());
                        if (list == null) {
                            list = new ArrayList<GroupUserBean>();
                            joinedGroups.put(ContextManager.getInstance().getCurrentUser().getId(), list);
                        }
                        // Walking backwards lets entries be removed by index without skipping the
                        // element that slides into the freed slot. This removes every old record
                        // for the group, so at most one remains after the insert.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i).getGroupId().longValue() == groupId) list.remove(i);
                        }
                        // The fresh record goes to index 0, so the newest membership is listed
                        // first.
                        list.add(0, result.getGroupUser());
                        storeJoinedGroups(ctx);
                    } catch (Exception ex) {
                    }
                    try {
                        List<GroupUserBean> list = groupUsers.get(groupId);
                        if (list == null) {
                            list = new ArrayList<GroupUserBean>();
                            groupUsers.put(groupId, list);
                        }
                        for (int i = list.size() - 1; i >= 0; i--) {
                            // Here the current user's old records are removed by user id, then the
                            // returned record is put at the front of the group's member list.
                            if (list.get(i).getUserId() == ContextManager.getInstance().getCurrentUser().getId()) list.remove(i);
                        }
                        list.add(0, result.getGroupUser());
                        storeGroupUsers(ctx);
                    } catch (Exception ex) {
                    }

                    // The count changes only when stats for the group were cached earlier by
                    // queryAllGroups or requestGroupStates. Nothing is fetched here.
                    GroupStateBean bean = getCachedGroupState(groupId);
                    if (bean != null) {
                        bean.setMemberCount(bean.getMemberCount() + 1);
                    }

                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_JOIN_UPDATE", null);
                }
                // The callback runs on every outcome and always after the cache changes.
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, JoinGroupResponseBean.class, cb);
    }

    /**
     * Mirror of joinGroup. It needs only a successful reply, not a returned record, and it drops
     * the current user from both caches.
     */
    public void leaveGroup(final Context ctx, final long groupId, final ActionTask.ResultCallback<JoinGroupResponseBean> callback) {
        LeaveGroup a = new LeaveGroup(ctx, groupId);
        ActionTask.ResultCallback<JoinGroupResponseBean> cb = new ActionTask.ResultCallback<JoinGroupResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, JoinGroupResponseBean result) {
                if (result != null && result.isSuccess()) {

                    try {
                        List<GroupUserBean> list = joinedGroups.get(ContextManager.getInstance().getCurrentUser().getId());
                        if (list != null) {
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i).getGroupId().longValue() == groupId) list.remove(i);
                            }
                        }
                        // The memberships file is written even when no list was cached for the
                        // current user.
                        storeJoinedGroups(ctx);
                    } catch (Exception ex) {
                    }
                    try {
                        List<GroupUserBean> list = groupUsers.get(groupId);
                        if (list != null) {
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i).getUserId() == ContextManager.getInstance().getCurrentUser().getId()) list.remove(i);
                            }
                            storeGroupUsers(ctx);
                        }
                    } catch (Exception ex) {
                    }

                    GroupStateBean bean = getCachedGroupState(groupId);
                    if (bean != null) {
                        // The count is clamped at zero, so leaving a group whose cached count is 0
                        // keeps it at 0.
                        bean.setMemberCount(Math.max(0, bean.getMemberCount() - 1));
                    }

                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_JOIN_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, JoinGroupResponseBean.class, cb);
    }

    /**
     * Replaces the whole group list and hot ids, and merges any stats that came with the reply.
     */
    public void queryAllGroups(final Context ctx, final ActionTask.ResultCallback<GroupsResponseBean> callback) {
        GetAllGroups a = new GetAllGroups(ctx);
        ActionTask.ResultCallback<GroupsResponseBean> cb = new ActionTask.ResultCallback<GroupsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupsResponseBean result) {
                if (result != null && result.isSuccess() && result.getGroups() != null) {
                    // Locking on groups keeps the clear and addAll together, so readers such as
                    // getCachedGroup or getHotGroups never see a half-filled list.
                    synchronized (groups) {
                        groups.clear();
                        groups.addAll(result.getGroups());
                        hotGroupIds.clear();
                        // A reply without hot ids leaves hotGroupIds empty rather than keeping the
                        // old ones.
                        if (result.getHotIds() != null) hotGroupIds.addAll(result.getHotIds());
                    }
                    // Stats are merged by group id. Groups missing from the reply keep their older
                    // stats, and stats are not written to disk.
                    if (result.getGroupStats() != null) {
                        List<GroupStateBean> list = result.getGroupStats();
                        for (GroupStateBean gs : list) {
                            groupStates.put(gs.getGroupId(), gs);
                        }
                    }
                    // Only the group list and hot ids are persisted.
                    storeGroups(ctx);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupsResponseBean.class, cb);
    }

    /**
     * Posts a comment in three steps. Its images are uploaded on a background queue, the comment
     * action is run, and on success the comment is cached and the topic's count is raised.
     */
    public void commentGroupTopicRequest(final Context ctx, final long topicId, final CommentBean c, final Long toUserId, final long commentId, final ActionTask.ResultCallback<IdResponseBean> callback) {
        // The author and time are written into the caller's bean before any upload. A later
        // failure does not undo them.
        c.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        c.setCreateTime(System.currentTimeMillis());
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {

            @Override
            public void run() {
                // The upload runs on the background queue, and the action is only started after
                // every image is in place.
                if (uploadPhotos(ctx, c.getImage())) {
                    PostTopicCommentRequest a = new PostTopicCommentRequest(ctx, c.getComment(), toUserId, topicId, c.getImage(), c.getImageDesc(), c.getToUserId(), c.getToCommentId(), commentId, c.getExtra());
                    ActionTask.ResultCallback<IdResponseBean> cb = new ActionTask.ResultCallback<IdResponseBean>() {

                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean result) {
                            if (result != null && result.isSuccess()) {
                                // The cached comment is a copy of the caller's bean, with the
                                // topic id and the server-assigned id added.
                                GroupTopicCommentBean cc = JsonUtil.copyBean(c, GroupTopicCommentBean.class);
                                cc.setTopicId(topicId);
                                GroupTopicBean gb = getCachedGroupTopic(topicId);
                                if (gb != null) {
                                    gb.setCommentCount(gb.getCommentCount() + 1);
                                }
                                cc.setId(result.getId());
                                topicComments.put(result.getId(), cc);
                                List<Long> list = topicCommentIds.get(topicId);
                                if (list == null) {
                                    list = new ArrayList<Long>();
                                    topicCommentIds.put(cc.getTopicId(), list);
                                }
                                // The new id goes to the front of the topic's list, so
                                // getCachedTopicComments shows it first. Comments loaded later are
                                // appended after it.
                                list.add(0, result.getId());
                                // The topic file is rewritten only when the topic itself is
                                // cached. storeTopicCache then keeps it only if the topic is
                                // referenced by partake or hot pages.
                                if (gb != null) {
                                    storeJoinedTopic(ctx);
                                }
                                NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE", null);
                            }

                            if (callback != null) {
                                callback.actionFinished(request, response, result);
                            }
                        }
                    };
                    ActionTask.execute(a, IdResponseBean.class, cb);
                } else {
                    // An upload failure is reported with a null request, a PlainAction response
                    // and a null result. Callers have to tolerate a null result here.
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }
                }
            }
        });
    }

    /**
     * Sends a vote on one option of a topic. On success it records the chosen option on the
     * caller's topic bean and caches any comment the server created with the vote.
     */
    public void publishVote(final Context ctx, final GroupTopicBean topic, final GroupTopicArticleBean.ArticleVoteItem item, final String comment, final ActionTask.ResultCallback<VoteResponseBean> callback) {
        VoteGroupTopic a = new VoteGroupTopic(ctx, topic.getId(), null, topic.getGroupId(), topic.getUserId(), item.getId());
        ActionTask.ResultCallback<VoteResponseBean> cb = new ActionTask.ResultCallback<VoteResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, VoteResponseBean result) {
                if (result != null && result.isSuccess()) {
                    // The choice is stored as the option id turned into a string, for example id 3
                    // becomes "3".
                    topic.setChoice(item.getId() + "");

                    if (result.getGroupTopicComment() != null) {
                        List<Long> list = topicCommentIds.get(topic.getId());
                        if (list == null) {
                            list = new ArrayList<Long>();
                            topicCommentIds.put(topic.getId(), list);
                        }
                        topicComments.put(result.getGroupTopicComment().getId(), result.getGroupTopicComment());
                        // The list is locked while the vote comment's id is inserted at the front.
                        // Unlike posting a comment, this neither raises the topic's count nor
                        // posts a notification.
                        synchronized (list) {
                            list.add(0, result.getGroupTopicComment().getId());
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, VoteResponseBean.class, cb);
    }

    /**
     * Publishes a topic. Article images are uploaded on a background queue, the article is
     * serialized to JSON, and on success a topic bean is built locally from that same JSON.
     */
    public void publishGroupTopic(final Context ctx, final long groupId, final GroupTopicArticleBean article, final ActionTask.ResultCallback<ResponseBean> callback) {
        // The user id is read on the calling thread before the work is queued, and the later
        // insert into userTopicPages uses this captured value.
        final long userId = ContextManager.getInstance().getCurrentUser().getId();
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {

            @Override
            public void run() {
                try {
                    if (uploadPhotos(ctx, article.getSections())) {
                        // The JSON string is built once and used both as the request body and as
                        // the cached bean's content. That way the local copy matches what was
                        // sent.
                        final String jsonString = JsonUtil.toJsonString(article);
                        PublishGroupTopic a = new PublishGroupTopic(ctx, groupId, jsonString);
                        ActionTask.ResultCallback<IdResponseBean> cb = new ActionTask.ResultCallback<IdResponseBean>() {

                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean result) {
                                // Both the transport response and the parsed body must report
                                // success before anything is cached.
                                if (response.isSuccess() && result != null && result.isSuccess()) {
                                    GroupTopicBean bean = new GroupTopicBean();
                                    bean.setGroupId(groupId);
                                    bean.setContent(jsonString);
                                    bean.setId(result.getId());
                                    bean.setCreateTime(System.currentTimeMillis());
                                    bean.setUserId(userId);
                                    // A topic is cached only when the server returned a positive
                                    // id. The notification is posted even when the id is not
                                    // positive.
                                    if (bean.getId() > 0) {
                                        List<PageResult<Long>> list = userTopicPages.get(userId);
                                        if (list == null) {
                                            list = new ArrayList<PageResult<Long>>();
                                            userTopicPages.put(userId, list);
                                        }
                                        PageResult<Long> pageBean = null;
                                        if (list.size() > 0) pageBean = list.get(0);
                                        // The id is put at the front of the user's first page only
                                        // when that page already exists. Otherwise it lives in
                                        // groupTopics alone until the user's topics are loaded
                                        // again.
                                        if (pageBean != null && pageBean.getItems() != null) {
                                            pageBean.getItems().add(0, bean.getId());
                                        }
                                        groupTopics.put(bean.getId(), bean);
                                    }

                                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_TOPIC_UPDATE", null);
                                }
                                if (callback != null) {
                                    callback.actionFinished(request, response, result);
                                }
                            }
                        };
                        ActionTask.execute(a, IdResponseBean.class, cb);
                    } else {
                        if (callback != null) {
                            callback.actionFinished(null, new PlainAction(), null);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception during upload, serialization or setup is reported the same way
                    // as an upload failure: a null request, a PlainAction response and a null
                    // result.
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }
                }
            }
        });
    }

    /**
     * Loads the groups a user has joined and replaces that user's cached membership list.
     */
    public void queryJoinedGroup(final Context ctx, final long userId, final ActionTask.ResultCallback<GroupUsersResponseBean> callback) {
        GetJoinedGroups a = new GetJoinedGroups(ctx, userId);
        ActionTask.ResultCallback<GroupUsersResponseBean> cb = new ActionTask.ResultCallback<GroupUsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupUsersResponseBean result) {
                if (result != null && result.isSuccess()) {
                    joinedGroups.put(userId, result.getGroupUsers());
                    // Only the current user's list is persisted; lookups for other users stay in
                    // memory.
                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) storeJoinedGroups(ctx);
                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_JOIN_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupUsersResponseBean.class, cb);
    }

    /**
     * Replaces the group's member list with a fresh first page, then loads the profiles of those
     * members before answering.
     */
    public void refreshGroupUsers(final Context ctx, final long groupId, final int pageSize, final ActionTask.ResultCallback<GroupUsersResponseBean> callback) {
        RefreshGroupUsers a = new RefreshGroupUsers(ctx, groupId, pageSize);
        ActionTask.ResultCallback<GroupUsersResponseBean> cb = new ActionTask.ResultCallback<GroupUsersResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final GroupUsersResponseBean result) {
                // Success is judged only by the presence of a member list here, not by isSuccess.
                if (result != null && result.getGroupUsers() != null) {
                    groupUsers.put(groupId, result.getGroupUsers());
                    storeGroupUsers(ctx);

                    // An empty page skips the profile lookup and answers at once.
                    if (result.getGroupUsers().isEmpty()) {
                        if (callback != null) {
                            callback.actionFinished(request, response, result);
                        }
                    } else {
                        List<Long> list = new ArrayList<Long>();
                        for (GroupUserBean user : result.getGroupUsers()) {
                            list.add(user.getUserId());
                        }
                        // Collects the user id of every member on the page, then asks UserManager
                        // for their profiles. The outcome of that lookup is ignored.
                        UserManager.getInstance().queryUsers(ctx, list, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean usersResult) {
                                if (callback != null) {
                                    // The caller gets the request and response of the profile
                                    // lookup, but the group-members result from the first call.
                                    callback.actionFinished(request, response, result);
                                }
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        };
        ActionTask.execute(a, GroupUsersResponseBean.class, cb);
    }

    /**
     * Appends the next page of members after the cached ones. Like refreshGroupUsers, it then
     * loads the profiles for the new page.
     */
    public void loadMoreGroupUsers(final Context ctx, final long groupId, final long lastId, final int pageSize, final ActionTask.ResultCallback<GroupUsersResponseBean> callback) {
        LoadMoreGroupUsers a = new LoadMoreGroupUsers(ctx, groupId, lastId, pageSize);
        ActionTask.ResultCallback<GroupUsersResponseBean> cb = new ActionTask.ResultCallback<GroupUsersResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final GroupUsersResponseBean result) {
                if (result != null && result.getGroupUsers() != null) {
                    List<GroupUserBean> list = groupUsers.get(groupId);
                    if (list == null) {
                        list = new ArrayList<GroupUserBean>();
                        groupUsers.put(groupId, list);
                    }
                    // The list lock matches the one getCachedGroupUser takes while copying.
                    synchronized (list) {
                        list.addAll(result.getGroupUsers());
                    }
                    storeGroupUsers(ctx);

                    if (!result.getGroupUsers().isEmpty()) {
                        List<Long> list2 = new ArrayList<Long>();
                        for (GroupUserBean user : result.getGroupUsers()) {
                            list2.add(user.getUserId());
                        }
                        UserManager.getInstance().queryUsers(ctx, list2, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean usersResult) {
                                if (callback != null) {
                                    callback.actionFinished(request, response, result);
                                }
                            }
                        });
                        // Returning here stops the shared callback call below from running a
                        // second time. The caller is answered from inside the profile lookup
                        // instead.
                        return;
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupUsersResponseBean.class, cb);
    }

    /**
     * Loads one page of a group's elite listing. The topics go into groupTopics and the page of
     * ids is appended to eliteTopics, and none of it is persisted.
     */
    public void loadEliteTopics(final Context ctx, final long groupId, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        // The literal "1" is passed in the seventh argument; loadMoreGroupTopic passes null there.
        LoadGroupTopicPage a = new LoadGroupTopicPage(ctx, null, groupId, null, pageIndex, pageSize, "1", null);
        ActionTask.ResultCallback<GroupTopicsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {
                    List<TopicPageCache> list = eliteTopics.get(groupId);
                    if (list == null) {
                        list = new ArrayList<TopicPageCache>();
                        eliteTopics.put(groupId, list);
                    }
                    // Page 0 clears the earlier pages first, so a pull-to-refresh does not leave
                    // stale pages behind.
                    if (pageIndex == 0) {
                        synchronized (list) {
                            list.clear();
                        }
                    }
                    // A successful reply with no topics adds no page.
                    if (result.getGroupTopics() != null) {
                        TopicPageCache data = new TopicPageCache();
                        data.setPageIndex(pageIndex);
                        data.setTopics(new ArrayList<Long>());
                        for (GroupTopicBean topic : result.getGroupTopics()) {
                            groupTopics.put(topic.getId(), topic);
                            data.getTopics().add(topic.getId());
                        }
                        synchronized (list) {
                            list.add(data);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicsResponseBean.class, cb);
    }

    /**
     * Loads a page of topics and files the ids into one of three listings, chosen by the group and
     * user arguments. The topic beans always go into groupTopics first.
     */
    public void loadMoreGroupTopic(final Context ctx, final Long userId, final Long groupId, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        LoadGroupTopicPage a = new LoadGroupTopicPage(ctx, userId, groupId, null, pageIndex, pageSize, null, null);
        ActionTask.ResultCallback<GroupTopicsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {

                    if (result.getGroupTopics() != null) {
                        for (GroupTopicBean topic : result.getGroupTopics()) {
                            groupTopics.put(topic.getId(), topic);
                        }
                    }

                    // A group listing is chosen when a group is given and the user is null, 0 or
                    // Long.MAX_VALUE. For example, groupId 7 with userId 0 fills groupTopicPages
                    // for group 7, while groupId 7 with userId 5 goes to the user branch.
                    if (groupId != null && (userId == null || userId.longValue() == 0 || userId.longValue() == Long.MAX_VALUE)) {

                        List<TopicPageCache> list = groupTopicPages.get(groupId);
                        if (list == null) {
                            list = new ArrayList<TopicPageCache>();
                            groupTopicPages.put(groupId, list);
                        }
                        if (pageIndex == 0) {
                            synchronized (list) {
                                list.clear();
                            }
                        }
                        if (result.getGroupTopics() != null) {
                            TopicPageCache data = new TopicPageCache();
                            data.setPageIndex(pageIndex);
                            data.setTopics(new ArrayList<Long>());
                            for (GroupTopicBean topic : result.getGroupTopics()) {
                                data.getTopics().add(topic.getId());
                            }
                            synchronized (list) {
                                list.add(data);
                            }
                        }
                    } else if (userId != null && userId.longValue() != Long.MAX_VALUE && userId.longValue() != 0) {
                        // This branch also covers a real user with a null group, for example
                        // userId 5 and groupId null.
                        List<PageResult<Long>> list = userTopicPages.get(userId);
                        if (list == null) {
                            list = new ArrayList<PageResult<Long>>();
                            userTopicPages.put(userId, list);
                        }
                        if (pageIndex == 0) {
                            list.clear();
                        }
                        PageResult<Long> data = new PageResult<Long>();
                        data.setPageIndex(pageIndex);
                        // The hasMore flag is computed from the reply's last flag, the fetched
                        // topics and the page size. Getters that read these pages can use it to
                        // tell whether another page can be requested.
                        data.setHasMore(ResponseBean.hasMore(result.isLast(), result.getGroupTopics(), pageSize));
                        data.setItems(new ArrayList<Long>());
                        if (result.getGroupTopics() != null) {
                            for (GroupTopicBean topic : result.getGroupTopics()) {
                                data.getItems().add(topic.getId());
                            }
                        }
                        list.add(data);
                    } else {
                        // The recent branch is taken when neither a group nor a real user is
                        // given, for example both null or userId Long.MAX_VALUE. Its ids replace
                        // or extend recentTopicIds under that list's lock.
                        synchronized (recentTopicIds) {
                            if (pageIndex == 0) {
                                recentTopicIds.clear();
                            }
                            if (result.getGroupTopics() != null)
                            for (GroupTopicBean topic : result.getGroupTopics()) {
                                recentTopicIds.add(topic.getId());
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicsResponseBean.class, cb);
    }

    /**
     * Replaces a topic's comment ids with a fresh first page and may correct the topic's comment
     * count.
     */
    public void refreshGroupTopicComments(final Context ctx, final long topicId, final int pageSize, final ActionTask.ResultCallback<GroupTopicCommentsResponseBean> callback) {
        RefreshTopicCommentsRequest a = new RefreshTopicCommentsRequest(ctx, topicId, pageSize);
        ActionTask.ResultCallback<GroupTopicCommentsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                if (result != null && result.isSuccess() && result.getComments() != null) {
                    List<Long> ids = new ArrayList<Long>();
                    for (GroupTopicCommentBean c : result.getComments()) {
                        ids.add(c.getId());
                        topicComments.put(c.getId(), c);
                    }
                    // The id list is replaced, not merged, so locally inserted ids that are not on
                    // the fresh page disappear from the list. Their beans stay in topicComments.
                    topicCommentIds.put(topicId, ids);

                    GroupTopicBean topic = getCachedGroupTopic(topicId);
                    if (topic != null) {
                        long count = result.getComments().size();
                        // The count is set to the page length when the cached count is lower, or
                        // when the page is short, which means every comment fit. With pageSize 20:
                        // cached 35 and 12 fetched gives 12; cached 5 and 20 fetched gives 20;
                        // cached 35 and 20 fetched keeps 35.
                        if (topic.getCommentCount() < count || count < pageSize) topic.setCommentCount(count);
                    }

                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                } else {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        };
        ActionTask.execute(a, GroupTopicCommentsResponseBean.class, cb);
    }

    /**
     * Appends the next page of comments after the ones already cached. The last-seen comment id
     * tells the server where to continue.
     */
    public void loadMoreGroupTopicComments(final Context ctx, final long topicId, final long commentId, final int pageSize, final ActionTask.ResultCallback<GroupTopicCommentsResponseBean> callback) {
        LoadMoreTopicCommentsRequest a = new LoadMoreTopicCommentsRequest(ctx, topicId, commentId, pageSize);
        ActionTask.ResultCallback<GroupTopicCommentsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                if (result != null && result.isSuccess() && result.getComments() != null) {
                    List<Long> ids = topicCommentIds.get(topicId);
                    if (ids == null) {
                        ids = new ArrayList<Long>();
                        topicCommentIds.put(topicId, ids);
                    }
                    // Appending under the list lock matches the copy taken in
                    // getCachedTopicComments.
                    synchronized (ids) {
                        for (GroupTopicCommentBean c : result.getComments()) {
                            try {
                                topicComments.put(c.getId(), c);
                                ids.add(c.getId());
                            } catch (Exception ex) {
                            }
                        }
                    }

                    GroupTopicBean topic = getCachedGroupTopic(topicId);
                    if (topic != null) {
                        // The correction here uses the total number of cached ids, not the page
                        // length. For example, 20 ids held plus 7 fetched with pageSize 20 makes
                        // 27 ids, and because 7 < 20 the count becomes 27.
                        long count = ids.size();
                        long fetchCount = result.getComments().size();
                        if (topic.getCommentCount() < count || fetchCount < pageSize) topic.setCommentCount(count);
                    }

                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                } else {
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            }
        };
        ActionTask.execute(a, GroupTopicCommentsResponseBean.class, cb);
    }

    /**
     * Searches topics by keyword, with no group or user filter, and caches the returned beans.
     */
    public void searchTopics(final Context ctx, final String keyword, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        LoadGroupTopicPage a = new LoadGroupTopicPage(ctx, null, null, keyword, pageIndex, pageSize, null, null);
        ActionTask.ResultCallback<GroupTopicsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess() && result.getGroupTopics() != null) {
                    for (GroupTopicBean topic : result.getGroupTopics()) {
                        groupTopics.put(topic.getId(), topic);
                    }
                    // The save keeps only topics referenced by partake or hot pages, so search
                    // results reach disk only through those lists or through the fallback save.
                    storeTopicCache(ctx);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicsResponseBean.class, cb);
    }

    /**
     * Loads one page of a topic's hot comments, passing "1" as the last request argument. The
     * beans go into the shared comment store, and the ids go into hotCommentIds.
     */
    public void loadHotCommentPage(final Context ctx, final Long topicId, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<GroupTopicCommentsResponseBean> callback) {
        LoadTopicCommentPageRequest a = new LoadTopicCommentPageRequest(ctx, topicId, pageIndex, pageSize, "1");
        ActionTask.ResultCallback<GroupTopicCommentsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (topicId != null && result.getComments() != null) {
                        List<Long> ids = hotCommentIds.get(topicId);
                        if (ids == null) {
                            ids = new ArrayList<Long>();
                            hotCommentIds.put(topicId, ids);
                        }
                        // Page 0 clears the earlier hot ids, so reloading from the start does not
                        // leave duplicates.
                        if (pageIndex == 0) {
                            ids.clear();
                        }

                        List<Long> ids2 = new ArrayList<Long>();
                        for (GroupTopicCommentBean c : result.getComments()) {
                            ids2.add(c.getId());
                            topicComments.put(c.getId(), c);
                        }
                        synchronized (ids) {
                            ids.addAll(ids2);
                        }

                        try {
                            GroupTopicBean topic = getCachedGroupTopic(topicId);
                            if (topic != null) {
                                long count = ids.size();
                                // The count is only ever raised here, never lowered. For example,
                                // 25 hot ids against a cached count of 18 sets it to 25, while 10
                                // ids leave 18.
                                if (count > topic.getCommentCount()) topic.setCommentCount(count);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicCommentsResponseBean.class, cb);
    }

    /**
     * Sends a thank for a topic praise. On success it marks the caller's praise bean with thank
     * set to 1, and no cache map is touched.
     */
    public void thankPraiseTopic(final Context ctx, final PraiseTopicBean praise, final ActionTask.ResultCallback<ResponseBean> callback) {
        ThankPraiseTopic a = new ThankPraiseTopic(ctx, praise.getId(), praise.getTopicId(), praise.getUserId());
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (result != null && result.isSuccess()) {
                    praise.setThank(1);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Sends a praise for a topic. On success it marks the caller's topic bean as praised and
     * raises its count by one.
     */
    public void praiseTopic(final Context ctx, final GroupTopicBean topic, final ActionTask.ResultCallback<ResponseBean> callback) {
        PraiseTopic a = new PraiseTopic(ctx, topic.getId(), topic.getUserId());
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (result != null && result.isSuccess()) {
                    topic.setPraised(true);
                    topic.setPraiseCount(topic.getPraiseCount() + 1);

                    // The topic's praise list is created on demand so that the local record has
                    // somewhere to go.
                    List<PraiseTopicBean> list = topicPraises.get(topic.getId());
                    if (list == null) {
                        list = new ArrayList<PraiseTopicBean>();
                        topicPraises.put(topic.getId(), list);
                    }
                    PraiseTopicBean pt = new PraiseTopicBean();
                    pt.setCreateTime(new Date());
                    pt.setTopicId(topic.getId());
                    pt.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                    // The locally built record has no server id and is appended at the end of the
                    // list. It is not added to praiseTopics, which is keyed by id.
                    list.add(pt);

                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Withdraws the current user's praise from a topic. On success it clears the caller's praised
     * flag and lowers the count, clamped at zero.
     */
    public void cancelPraiseTopic(final Context ctx, final GroupTopicBean topic, final ActionTask.ResultCallback<ResponseBean> callback) {
        CancelPraiseTopic a = new CancelPraiseTopic(ctx, topic.getId());
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (result != null && result.isSuccess()) {
                    topic.setPraised(false);
                    topic.setPraiseCount(Math.max(0, topic.getPraiseCount() - 1));

                    List<PraiseTopicBean> list = topicPraises.get(topic.getId());
                    if (list != null && list.size() > 0) {
                        // Only the first entry of the praise list is checked, and it is removed
                        // only when it belongs to the current user. Other entries are left as they
                        // are.
                        if (list.get(0).getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                            list.remove(0);
                        }
                    }

                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Fetches praise records by id and caches each one under its own id for getCachedPraiseTopic.
     */
    public void queryPraiseTopics(final Context ctx, final Collection<Long> list, final ActionTask.ResultCallback<PraiseTopicsResponseBean> callback) {
        GetPraiseTopicByIdsRequest a = new GetPraiseTopicByIdsRequest(ctx, list);
        ActionTask.ResultCallback<PraiseTopicsResponseBean> cb = new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseTopicsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getPraiseTopics() != null) {
                        for (PraiseTopicBean p : result.getPraiseTopics()) {
                            praiseTopics.put(p.getId(), p);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, PraiseTopicsResponseBean.class, cb);
    }

    /**
     * Appends the next page of praise records to the topic's list, the user's list, or both when
     * both ids are given. Every record is also cached by id.
     */
    public void loadMorePraiseTopic(final Context ctx, final Long topicId, final Long userId, final long id, final int pageSize, final ActionTask.ResultCallback<PraiseTopicsResponseBean> callback) {
        LoadMorePraiseTopic a = new LoadMorePraiseTopic(ctx, topicId, userId, id, pageSize);
        ActionTask.ResultCallback<PraiseTopicsResponseBean> cb = new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {
                    if (topicId != null) {
                        List<PraiseTopicBean> list = topicPraises.get(topicId);
                        if (list == null) {
                            list = new ArrayList<PraiseTopicBean>();
                            topicPraises.put(topicId, list);
                        }
                        if (result.getPraiseTopics() != null) {
                            list.addAll(result.getPraiseTopics());
                        }
                    }
                    if (userId != null) {
                        List<PraiseTopicBean> list = userPraiseTopics.get(userId);
                        if (list == null) {
                            list = new ArrayList<PraiseTopicBean>();
                            userPraiseTopics.put(userId, list);
                        }
                        if (result.getPraiseTopics() != null) {
                            list.addAll(result.getPraiseTopics());
                        }
                    }
                    if (result.getPraiseTopics() != null) {
                        for (PraiseTopicBean p : result.getPraiseTopics()) {
                            praiseTopics.put(p.getId(), p);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, PraiseTopicsResponseBean.class, cb);
    }

    /**
     * First-page variant of loadMorePraiseTopic. Each given key's list is replaced with the
     * returned list itself, so the topic list and the user list can be the same object.
     */
    public void refreshPraiseTopic(final Context ctx, final Long topicId, final Long userId, final int pageSize, final ActionTask.ResultCallback<PraiseTopicsResponseBean> callback) {
        RefreshPraiseTopic a = new RefreshPraiseTopic(ctx, topicId, userId, pageSize);
        ActionTask.ResultCallback<PraiseTopicsResponseBean> cb = new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {
                    if (topicId != null) {
                        topicPraises.put(topicId, result.getPraiseTopics());
                    }
                    if (userId != null) {
                        userPraiseTopics.put(userId, result.getPraiseTopics());
                    }
                    if (result.getPraiseTopics() != null) {
                        for (PraiseTopicBean p : result.getPraiseTopics()) {
                            praiseTopics.put(p.getId(), p);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, PraiseTopicsResponseBean.class, cb);
    }

    /**
     * Fetches stats for several groups and merges them into groupStates by group id. Nothing is
     * written to disk.
     */
    public void requestGroupStates(final Context ctx, final List<Long> groupIds, final ActionTask.ResultCallback<GroupStatsResponseBean> callback) {
        GetGroupStat a = new GetGroupStat(ctx, groupIds);
        ActionTask.ResultCallback<GroupStatsResponseBean> cb = new ActionTask.ResultCallback<GroupStatsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupStatsResponseBean result) {
                if (result != null && result.isSuccess() && result.getGroupStats() != null) {
                    List<GroupStateBean> list = result.getGroupStats();
                    for (GroupStateBean gs : list) {
                        groupStates.put(gs.getGroupId(), gs);
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupStatsResponseBean.class, cb);
    }

    public void requestGroupState(final Context ctx, final long groupId, final ActionTask.ResultCallback<GroupStatResponseBean> callback) {
        // Single-group form that reuses the list request. The reply is adapted so the caller's
        // callback always gets a non-null object.
        requestGroupStates(ctx, Arrays.asList(groupId), new ActionTask.ResultCallback<GroupStatsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupStatsResponseBean result) {
                if (callback != null) {
                    // When the list reply is null, the adapter is passed on empty. Otherwise it
                    // copies the status and message, plus the first stat when there is one.
                    GroupStatResponseBean r = new GroupStatResponseBean();
                    if (result != null) {
                        r.setStatus(result.getStatus());
                        if (result.getGroupStats() != null && result.getGroupStats().size() > 0) r.setGroupStat(result.getGroupStats().get(0));
                        r.setMessage(result.getMessage());
                    }
                    callback.actionFinished(request, response, r);
                }
            }
        });
    }

    /**
     * Returns topics for the given ids. Cached topics are used as they are, and only the missing
     * ones are asked from the server.
     */
    public void fetchTopics(final Context ctx, final Collection<Long> topicIds, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        final List<Long> queryIds = new ArrayList<Long>();
        final List<GroupTopicBean> localTopics = new ArrayList<GroupTopicBean>();
        if (topicIds != null && topicIds.size() > 0) {
            for (Long topicId : topicIds) {
                GroupTopicBean topic = getCachedGroupTopic(topicId);
                if (topic == null) queryIds.add(topicId);
                else localTopics.add(topic);
            }
        }
        // When every id is cached, or the input is null or empty, the callback runs right away on
        // the calling thread. It gets a CachedAction response and a locally built result.
        if (queryIds.size() == 0) {
            if (callback != null) {
                GroupTopicsResponseBean r = new GroupTopicsResponseBean();
                // The local result gets status "1" and the cached topics in input order; an empty
                // input gives an empty list.
                r.setStatus("1");
                r.setGroupTopics(localTopics);
                callback.actionFinished(null, new CachedAction(), r);
            }
        } else {
            queryTopics(ctx, queryIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {

                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                    // On success the fetched topics are appended after the cached ones, so the
                    // order is not the input order. For ids [3, 8, 5] with only 8 cached, the
                    // result is 8 followed by 3 and 5 in server order.
                    if (ResponseBean.isSuccess(result)) {
                        if (result.getGroupTopics() != null) localTopics.addAll(result.getGroupTopics());
                        result.setGroupTopics(localTopics);
                    }
                    // On failure the server result is passed on unchanged, without the cached
                    // topics.
                    if (callback != null) {
                        callback.actionFinished(request, response, result);
                    }
                }
            });
        }
    }

    /**
     * Sends a thank for a comment praise. This method alone also requires the transport response
     * to report success before it sets thank to 1 on the caller's bean.
     */
    public void requestThankPraiseTopicComment(final Context ctx, final PraiseTopicCommentBean praiseComment, final ActionTask.ResultCallback<ResponseBean> callback) {
        ThankPraiseTopicCommentRequest a = new ThankPraiseTopicCommentRequest(ctx, praiseComment.getId(), praiseComment.getCommentId(), praiseComment.getUserId());
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    praiseComment.setThank(1);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Parses the topic JSON kept in the request item's add-on and uploads its image sections,
     * using the same rule as the article upload helper. It returns false at the first missing file
     * or failed upload.
     */
    public boolean prepareRequest(Context ctx, RequestItem requestItem) {
        GroupTopicBean topic = JsonUtil.fromJsonString(requestItem.getAddOn(), GroupTopicBean.class);
        List<GroupTopicArticleBean.ArticleContent> list = topic.getContentArticele().getSections();
        if (list != null && list.size() > 0) {
            for (GroupTopicArticleBean.ArticleContent content : list) {
                if (content.getType() == 1 && content.getImage() != null && content.getImage().length() > 0) {
                    String s = PhotoUtil.getFixedLocalImageName(content.getImage());
                    if (!MediaFileUtil.isMediaFileExists(ctx, s) || !PhotoUtil.uploadPhoto(s, MediaFileUtil.getMediaFilePath(ctx, s))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies the reply to a topic posted through a request item. It reads the new id and rebuilds
     * the topic from the item's add-on, then caches it the same way publishGroupTopic does.
     */
    public void handleResponse(Context ctx, RequestItem requestItem, RequestResult result) {
        if (result.getResponse().isSuccess()) {
            IdResponseBean bean;
            // A typed IdResponseBean is used directly when present; otherwise the response body
            // string is parsed into one.
            if (result.getResult() instanceof IdResponseBean) bean = (IdResponseBean) result.getResult();
            else bean = JsonUtil.fromJsonString(result.getResponse().getBodyString(), IdResponseBean.class);
            if (bean != null) {
                long userId = ContextManager.getInstance().getCurrentUser().getId();
                GroupTopicBean topic = JsonUtil.fromJsonString(requestItem.getAddOn(), GroupTopicBean.class);
                topic.setId(bean.getId());
                topic.setCreateTime(System.currentTimeMillis());
                topic.setUserId(userId);
                // Only a positive id puts the topic into groupTopics and at the front of the
                // user's first page. The notification is posted whenever an id bean was obtained.
                if (topic.getId() > 0) {
                    List<PageResult<Long>> list = userTopicPages.get(userId);
                    if (list == null) {
                        list = new ArrayList<PageResult<Long>>();
                        userTopicPages.put(userId, list);
                    }
                    PageResult<Long> pageBean = null;
                    if (list.size() > 0) pageBean = list.get(0);
                    if (pageBean != null && pageBean.getItems() != null) {
                        pageBean.getItems().add(0, topic.getId());
                    }
                    groupTopics.put(topic.getId(), topic);
                }

                NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_TOPIC_UPDATE", null);

            }
        }
    }

    public GroupStateBean getCachedGroupState(long groupId) {
        return groupStates.get(groupId);
    }

    public GroupBean getCachedGroup(long groupId) {
        // Linear scan under the list lock. It returns the first group with the id, or null when
        // none matches.
        synchronized (groups) {
            for (GroupBean b : groups) {
                if (b.getId() == groupId) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Snapshot copy taken under the lock, so callers can iterate it while queryAllGroups replaces
     * the cache.
     */
    public List<GroupBean> getAllCachedGroupCopy() {
        synchronized (groups) {
            return new ArrayList<GroupBean>(groups);
        }
    }

    public List<GroupBean> getHotGroups() {
        List<GroupBean> hots = new ArrayList<GroupBean>();
        // The order follows hotGroupIds, and hot ids missing from the group list are skipped.
        // getCachedGroup takes the same lock again, which Java allows for the thread already
        // holding it.
        if (hotGroupIds.size() > 0) {
            synchronized (groups) {
                if (hotGroupIds.size() > 0) {
                    for (Long id : hotGroupIds) {
                        GroupBean b = getCachedGroup(id.longValue());
                        if (b != null) hots.add(b);
                    }
                }
            }
        }
        return hots;
    }

    /**
     * Returns the live cached list, or null when nothing is known for that user. That null is what
     * isCurrentUserJoinedGroup reports as unknown.
     */
    public List<GroupUserBean> getCachedJoinedGroups(long userId) {
        return joinedGroups.get(userId);
    }

    /**
     * Flattens every cached page of the user's topics in page order, skipping ids with no cached
     * bean. It returns an empty list, never null.
     */
    public List<GroupTopicBean> getCachedUserGroupTopic(long userId) {
        List<GroupTopicBean> topics = new ArrayList<GroupTopicBean>();
        List<PageResult<Long>> list = userTopicPages.get(userId);
        if (list != null) {
            for (PageResult<Long> page : list) {
                if (page.getItems() != null) {
                    for (Long id : page.getItems()) {
                        GroupTopicBean topic = groupTopics.get(id);
                        if (topic != null) {
                            topics.add(topic);
                        }
                    }
                }
            }
        }
        return topics;
    }

    /**
     * Copies only the outer page list, under its lock. The pages and their id lists are still
     * shared with the cache.
     */
    public List<TopicPageCache> getCachedGroupTopics(long groupId) {
        List<TopicPageCache> list = groupTopicPages.get(groupId);
        if (list != null) {
            synchronized (list) {
                return new ArrayList<TopicPageCache>(list);
            }
        }
        return null;
    }

    public List<TopicPageCache> getCachedGroupEliteTopics(long groupId) {
        List<TopicPageCache> list = eliteTopics.get(groupId);
        if (list != null) {
            synchronized (list) {
                return new ArrayList<TopicPageCache>(list);
            }
        }
        return null;
    }

    public GroupTopicBean getCachedGroupTopic(long topicId) {
        return groupTopics.get(topicId);
    }

    /**
     * Returns a copy of the member list, or null when the group has none cached.
     */
    public List<GroupUserBean> getCachedGroupUser(long groupId) {
        List<GroupUserBean> list = groupUsers.get(groupId);
        if (list != null) {
            synchronized (list) {
                return new ArrayList<GroupUserBean>(list);
            }
        }
        return list;
    }

    public List<GroupTopicCommentBean> getCachedTopicComments(long topicId) {
        List<Long> list = topicCommentIds.get(topicId);
        // Returns null both when the topic has no list and when the list is empty. The ids are
        // copied under the lock and then resolved outside it.
        if (list != null && list.size() > 0) {
            List<Long> listCopy;
            synchronized (list) {
                listCopy = new ArrayList<Long>(list);
            }
            List<GroupTopicCommentBean> comments = new ArrayList<GroupTopicCommentBean>();
            for (Long id : listCopy) {
                GroupTopicCommentBean b = topicComments.get(id);
                if (b != null) comments.add(b);
            }
            return comments;
        }
        return null;
    }

    public List<GroupTopicCommentBean> getCachedHotComments(long topicId) {
        List<Long> list = hotCommentIds.get(topicId);
        // Unlike the normal comment list, an empty hot list gives an empty result rather than
        // null, and the ids are resolved while the lock is held.
        if (list != null) {
            List<GroupTopicCommentBean> comments = new ArrayList<GroupTopicCommentBean>();
            synchronized (list) {
                for (Long id : list) {
                    GroupTopicCommentBean b = topicComments.get(id);
                    if (b != null) comments.add(b);
                }
            }
            return comments;
        }
        return null;
    }

    /**
     * Praise getters below return the live cached list or bean, or null when none is cached.
     */
    public List<PraiseTopicBean> getCachedPraiseTopicsUsers(long topicId) {
        return topicPraises.get(topicId);
    }

    public List<PraiseTopicBean> getCachedUserPraiseTopics(long userId) {
        return userPraiseTopics.get(userId);
    }

    public GroupTopicCommentBean getCacheTopicComment(long commentId) {
        return topicComments.get(commentId);
    }

    public PraiseTopicCommentBean getCachedPraisedTopicComment(long id) {
        return praiseComments.get(id);
    }

    public PraiseTopicBean getCachedPraiseTopic(long id) {
        return praiseTopics.get(id);
    }

    /**
     * Fetches comment praise records by id and caches each under its own id for
     * getCachedPraisedTopicComment.
     */
    public void queryPraiseTopicComments(final Context ctx, Collection<Long> ids, final ActionTask.ResultCallback<PraiseTopicCommentsResponseBean> callback) {
        GetPraiseTopicCommentByIdsRequest a = new GetPraiseTopicCommentByIdsRequest(ctx, ids);
        ActionTask.ResultCallback<PraiseTopicCommentsResponseBean> cb = new ActionTask.ResultCallback<PraiseTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseTopicCommentsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getPraises() != null) {
                        for (PraiseTopicCommentBean p : result.getPraises()) {
                            praiseComments.put(p.getId(), p);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, PraiseTopicCommentsResponseBean.class, cb);
    }

    /**
     * Praises a comment. On success it changes only the caller's bean, setting praised and raising
     * the count by one, and then notifies listeners.
     */
    public void praiseTopicComment(final Context ctx, final long topicId, final CommentBean comment, final ActionTask.ResultCallback<ResponseBean> callback) {
        PraiseTopicCommentRequest a = new PraiseTopicCommentRequest(ctx, topicId, comment.getId(), comment.getUserId());
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    comment.setPraised(true);
                    comment.setPraiseCount(comment.getPraiseCount() + 1);
                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Withdraws a comment praise. On success it clears the flag on the caller's bean and lowers
     * its count, clamped at zero.
     */
    public void cancelPraiseTopicComment(final Context ctx, final CommentBean comment, final ActionTask.ResultCallback<ResponseBean> callback) {
        CancelCommentPraiseRequest a = new CancelCommentPraiseRequest(ctx, comment.getId());
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    comment.setPraised(false);
                    comment.setPraiseCount(Math.max(0, comment.getPraiseCount() - 1));
                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Fetches comments by id into the shared comment store. No per-topic id list changes, so they
     * appear in listings only if their ids are already there.
     */
    public void queryGroupTopicCommentByIds(final Context ctx, final Collection<Long> commentIds, final ActionTask.ResultCallback<GroupTopicCommentsResponseBean> callback) {
        GetTopicCommentsByIdsRequest a = new GetTopicCommentsByIdsRequest(ctx, commentIds);
        ActionTask.ResultCallback<GroupTopicCommentsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                if (result != null && result.isSuccess() && result.getComments() != null) {
                    for (GroupTopicCommentBean c : result.getComments()) {
                        topicComments.put(c.getId(), c);
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicCommentsResponseBean.class, cb);
    }

    /**
     * Caches the returned topic under the requested id rather than the id inside the reply.
     */
    public void queryTopic(final Context ctx, final long topicId, final ActionTask.ResultCallback<GroupTopicResponseBean> callback) {
        GetTopicById a = new GetTopicById(ctx, topicId);
        ActionTask.ResultCallback<GroupTopicResponseBean> cb = new ActionTask.ResultCallback<GroupTopicResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                if (result != null && result.isSuccess()) {
                    groupTopics.put(topicId, result.getGroupTopic());
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicResponseBean.class, cb);
    }

    /**
     * Fetches topics by id and merges them into groupTopics. fetchTopics and loadPartakeTopics
     * both rely on this to fill missing beans.
     */
    public void queryTopics(final Context ctx, final Collection<Long> topicIds, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        GetTopicByIds a = new GetTopicByIds(ctx, topicIds);
        ActionTask.ResultCallback<GroupTopicsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getGroupTopics() != null) {
                        for (GroupTopicBean topic : result.getGroupTopics()) {
                            groupTopics.put(topic.getId(), topic);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicsResponseBean.class, cb);
    }

    /**
     * Deletes a comment. On success it lowers the topic's count, clamped at zero, and removes the
     * id from the topic's comment list.
     */
    public void requestDeleteComment(final Context ctx, final long topicId, final long commentId, final ActionTask.ResultCallback<ResponseBean> callback) {
        DeleteTopicCommentRequest a = new DeleteTopicCommentRequest(ctx, topicId, commentId);
        ActionTask.ResultCallback<ResponseBean> cb = new ActionTask.ResultCallback<ResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    try {
                        GroupTopicBean topic = getCachedGroupTopic(topicId);
                        if (topic != null) topic.setCommentCount(Math.max(0L, topic.getCommentCount() - 1));

                        List<Long> list = topicCommentIds.get(topicId);
                        // Boxing with Long.valueOf makes this call List.remove(Object), which
                        // removes the matching id. A raw long would call remove(int) and treat the
                        // id as an index. The bean stays in topicComments and hot lists are not
                        // touched.
                        if (list != null) list.remove(Long.valueOf(commentId));
                    } catch (Exception ex) {
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, ResponseBean.class, cb);
    }

    /**
     * Synchronized on the manager, the same lock loadPartakeTopics holds while changing
     * allPartakeTopics. The copy is therefore never taken halfway through a page swap.
     */
    public synchronized List<PageResult<PartakeTopicBean>> getAllUserCachedPartakeTopic() {
        return new ArrayList<PageResult<PartakeTopicBean>>(allPartakeTopics);
    }

    /**
     * Loads one page of hot topics, caches the beans and appends the page of ids to hotTopics.
     * After every page it saves the topic cache.
     */
    public void loadHotTopics(final Context ctx, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        LoadGroupTopicPage a = new LoadGroupTopicPage(ctx, null, null, null, pageIndex, pageSize, null, "1");//1表示热门
        ActionTask.ResultCallback<GroupTopicsResponseBean> cb = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {
                    // Page 0 clears the earlier pages under the list lock before the new page is
                    // added.
                    if (pageIndex == 0) {
                        synchronized (hotTopics) {
                            hotTopics.clear();
                        }
                    }
                    if (result.getGroupTopics() != null) {
                        TopicPageCache cache = new TopicPageCache();
                        cache.setPageIndex(pageIndex);
                        cache.setTopics(new ArrayList());

                        for (GroupTopicBean topic : result.getGroupTopics()) {
                            groupTopics.put(topic.getId(), topic);
                            cache.getTopics().add(topic.getId());
                        }

                        synchronized (hotTopics) {
                            hotTopics.add(cache);
                        }
                        // Saving here keeps the hot pages and the topics they reference in step on
                        // disk, so initImpl can restore both together.
                        storeTopicCache(ctx);
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        };
        ActionTask.execute(a, GroupTopicsResponseBean.class, cb);
    }

    public List<TopicPageCache> getHotTopics() {
        synchronized (hotTopics) {
            return new ArrayList<TopicPageCache>(hotTopics);
        }
    }

    /**
     * Takes the ids as a snapshot under their lock, then resolves them. Ids without a cached bean
     * are skipped.
     */
    public List<GroupTopicBean> getRecentTopics() {
        List<GroupTopicBean> list = new ArrayList<GroupTopicBean>();

        List<Long> copyList;
        synchronized (recentTopicIds) {
            copyList = new ArrayList<Long>(recentTopicIds);
        }
        for (Long id : copyList) {
            GroupTopicBean b = getCachedGroupTopic(id);
            if (b != null) list.add(b);
        }
        return list;
    }

    /**
     * Loads a page of topics a user took part in. Topics not yet cached are fetched first, then
     * the page is stored, filtered to entries whose topic bean is now cached.
     */
    public void loadPartakeTopics(final Context ctx, final Long userId, final int pageIndex, final int pageSize, final ActionTask.ResultCallback<PartakeTopicsResponseBean> callback) {
        LoadPartakeTopics a = new LoadPartakeTopics(ctx, userId, pageIndex, pageSize);
        ActionTask.ResultCallback<PartakeTopicsResponseBean> cb = new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, final ActionResponse response, final PartakeTopicsResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {

                    // Kept in a Runnable so the same storing step can run either right away or
                    // after the missing topics arrive.
                    final Runnable addRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (bean.getPartakeTopics() != null)
                            for (int i = bean.getPartakeTopics().size() - 1; i >= 0; i--) {
                                PartakeTopicBean topic = bean.getPartakeTopics().get(i);
                                if (getCachedGroupTopic(topic.getTopicId()) == null) {
                                    bean.getPartakeTopics().remove(i);
                                }
                            }

                            // With a user id, the page goes into that user's in-memory pages, and
                            // page 0 replaces the earlier ones.
                            if (userId != null) {
                                List<PageResult<PartakeTopicBean>> list = partakeTopicPages.get(userId);
                                if (list == null) {
                                    list = new ArrayList<PageResult<PartakeTopicBean>>();
                                    partakeTopicPages.put(userId, list);
                                }
                                if (pageIndex == 0) {
                                    list.clear();
                                }
                                PageResult<PartakeTopicBean> pageResult = PageResult.build(pageIndex, bean.getPartakeTopics(), ResponseBean.hasMore(bean.isLast(), bean.getPartakeTopics(), pageSize));
                                list.add(pageResult);
                            } else {
                                // A null user id stores the page in allPartakeTopics under the
                                // manager lock. The whole list is then written to the file that
                                // initImpl restores.
                                synchronized (GroupManager.this) {
                                    if (pageIndex == 0) {
                                        allPartakeTopics.clear();
                                    }
                                    PageResult<PartakeTopicBean> pageResult = PageResult.build(pageIndex, bean.getPartakeTopics(), ResponseBean.hasMore(bean.isLast(), bean.getPartakeTopics(), pageSize));
                                    allPartakeTopics.add(pageResult);
                                }

                                FileUtil.save(ctx, "KEY_FILE_ALL_PARTAKE_TOPICS", allPartakeTopics);
                            }
                        }
                    };

                    // Collects the topic ids that are not cached yet, so only those are asked from
                    // the server.
                    List<Long> queryTopicIds = new ArrayList<Long>();
                    if (bean.getPartakeTopics() != null) {
                        for (PartakeTopicBean topic : bean.getPartakeTopics()) {
                            if (getCachedGroupTopic(topic.getTopicId()) == null) {
                                queryTopicIds.add(topic.getTopicId());
                            }
                        }
                    }
                    if (queryTopicIds.size() > 0) {
                        queryTopics(ctx, queryTopicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse topicsResponse, GroupTopicsResponseBean result) {
                                // When the topic fetch fails, the page is not stored, but the
                                // caller is still answered with the unfiltered reply.
                                if (ResponseBean.isSuccess(result)) {
                                    addRunnable.run();
                                }

                                if (callback != null) {
                                    // The caller gets the partake reply and its response, along
                                    // with the request object of the topic fetch.
                                    callback.actionFinished(request, response, bean);
                                }
                            }
                        });
                    } else {
                        // When nothing needs fetching, the page is stored and the caller answered
                        // on this same callback thread.
                        addRunnable.run();

                        if (callback != null) {
                            callback.actionFinished(request, response, bean);
                        }
                    }


                } else {
                    if (callback != null) {
                        callback.actionFinished(request, response, bean);
                    }
                }
            }
        };
        ActionTask.execute(a, PartakeTopicsResponseBean.class, cb);
    }

    /**
     * Returns the live page list for the user, or null. storeTopicCache reads the current user's
     * pages through this method.
     */
    public List<PageResult<PartakeTopicBean>> getCachedPartakeTopic(long userId) {
        return partakeTopicPages.get(userId);
    }

}
