/*
 * Lists the topics the current user has taken part in. Participation records are loaded from cache
 * in the constructor or from the server page by page. fixData then maps each record, in order, to
 * its cached topic and drops records whose topic is not cached. Topics missing from the cache are
 * queried first, and fixData and the caller's callback run only after that query returns.
 * getFixedResult turns each server page into a GroupTopicsResponseBean holding only that page's
 * cached topics, so callers get the type the base class declares.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;

class ModelJoin extends Model {
    /**
     * Last page loaded; advanced only by a successful loadMore and reset to 0 by refresh.
     */
    int pageIndex;
    /**
     * Topics resolved from partakes by fixData, rebuilt from scratch each time.
     */
    List<GroupTopicBean> topics = new ArrayList<GroupTopicBean>();
    /**
     * All participation records loaded so far, in page order; fixData reads from this list.
     */
    List<PartakeTopicBean> partakes = new ArrayList<PartakeTopicBean>();

    ModelJoin() {
        // Cached pages of participation records for the current user; when null, the list stays
        // empty until refresh.
        List<PageResult<PartakeTopicBean>> joins = GroupManager.getInstance().getCachedPartakeTopic(ContextManager.getInstance().getCurrentUser().getId());
        if (joins != null) {
            for(PageResult<PartakeTopicBean> page : joins) {
                partakes.addAll(page.getItems());
            }
            fixData();
        }
    }

    @Override
    public List<GroupTopicBean> getTopics() {
        // Returns a copy, so callers are unaffected when fixData clears and refills the list.
        return new ArrayList<GroupTopicBean>(topics);
    }

    @Override
    public void refresh(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        GroupManager.getInstance().loadPartakeTopics(context, ContextManager.getInstance().getCurrentUser().getId(), 0, pageSize, new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PartakeTopicsResponseBean result) {
                // On success the first page replaces all earlier records and the index goes back
                // to 0.
                if (ResponseBean.isSuccess(result)) {
                    pageIndex = 0;
                    partakes.clear();
                    if (result.getPartakeTopics() != null) {
                        partakes.addAll(result.getPartakeTopics());
                    }

                    // Collects the ids of topics on this page that are not cached yet; duplicates
                    // are kept.
                    List<Long> unexist = new ArrayList<Long>();
                    if (result.getPartakeTopics() != null) {
                        for(PartakeTopicBean partake : result.getPartakeTopics()) {
                            final GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(partake.getTopicId());
                            if (topic == null) {
                                unexist.add(partake.getTopicId());
                            }
                        }
                    }
                    if (unexist.size()>0) {
                        // fixData runs whatever the query returns, so records whose topic still
                        // could not be loaded are left out.
                        GroupManager.getInstance().queryTopics(context, unexist, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result1) {
                                fixData();
                                if (callback != null) {
                                    // result1 is not used; the reply is rebuilt from the original
                                    // page now that the cache may hold its topics.
                                    callback.actionFinished(request, response, getFixedResult(result));
                                }
                            }
                        });
                    }
                    else {
                        fixData();

                        if (callback != null) {
                            callback.actionFinished(request, response, getFixedResult(result));
                        }
                    }
                }
                else {
                    // On failure partakes stay as they were, but fixData still runs and the
                    // callback gets a converted result. If result is null, that is an empty bean
                    // with no status or topics.
                    fixData();
                    if (callback != null) {
                        callback.actionFinished(request, response, getFixedResult(result));
                    }
                }
            }
        });
    }

    @Override
    public void loadMore(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        // Computed before the request and stored only on success, so a failed call repeats the
        // same page.
        final int nextIndex = pageIndex+1;
        GroupManager.getInstance().loadPartakeTopics(context, ContextManager.getInstance().getCurrentUser().getId(), nextIndex, pageSize, new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PartakeTopicsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    pageIndex = nextIndex;
                    if (result.getPartakeTopics() != null) {
                        // Appends this page to the earlier records; topics are then rebuilt from
                        // all of them.
                        partakes.addAll(result.getPartakeTopics());
                    }

                    List<Long> unexist = new ArrayList<Long>();
                    if (result.getPartakeTopics() != null) {
                        for(PartakeTopicBean partake : result.getPartakeTopics()) {
                            final GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(partake.getTopicId());
                            if (topic == null) {
                                unexist.add(partake.getTopicId());
                            }
                        }
                    }
                    if (unexist.size()>0) {
                        GroupManager.getInstance().queryTopics(context, unexist, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result1) {
                                fixData();
                                if (callback != null) {
                                    callback.actionFinished(request, response, getFixedResult(result));
                                }
                            }
                        });
                    }
                    else {
                        fixData();
                        if (callback != null) {
                            callback.actionFinished(request, response, getFixedResult(result));
                        }
                    }
                }
                else {
                    fixData();
                    if (callback != null) {
                        callback.actionFinished(request, response, getFixedResult(result));
                    }
                }
            }
        });
    }

    /**
     * Copies the status, message and last-page flag, then keeps only this page's topics that are
     * present in the cache, in server order. For example, a page of 20 records with 18 cached
     * topics gives 18 group topics. A null input gives an empty bean whose topic list is not set.
     */
    GroupTopicsResponseBean getFixedResult(PartakeTopicsResponseBean responseBean) {
        GroupTopicsResponseBean result = new GroupTopicsResponseBean();
        if (responseBean != null) {
            result.setStatus(responseBean.getStatus());
            result.setMessage(responseBean.getMessage());
            result.setLast(responseBean.isLast());
            result.setGroupTopics(new ArrayList<GroupTopicBean>());
            if (responseBean.getPartakeTopics()!=null) {
                for(PartakeTopicBean p : responseBean.getPartakeTopics()) {
                    GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(p.getTopicId());
                    if (topicBean!=null) {
                        result.getGroupTopics().add(topicBean);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds topics from all partakes, so it can be called after any change; it then starts an
     * author lookup through checkUsers with the application context.
     */
    private void fixData() {
        topics.clear();
        for (PartakeTopicBean p : partakes) {
            GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(p.getTopicId());
            if (topic!=null) {
                topics.add(topic);
            }
        }
        checkUsers(App.currentApp().getApplicationContext(), topics);
    }


}
