/*
 * Shows a user's points history as a list: one row per record with a timestamp, a signed point
 * amount, a title and an optional thumbnail. Records come in through setRecords or addRecords,
 * which store them and pass the new batch to checkData. checkData finds the users, feeds, topics
 * and infos the batch refers to and asks the managers to fetch any that are not cached. When a
 * fetch succeeds, the adapter reruns binding on the main thread, so rows that first showed generic
 * titles now show names, titles and images from the caches. Binding only reads the manager caches
 * and never starts a network request itself.
 */
package com.valnovio.talrizo.module.points.record;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.PointsRecordBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.textview.spannable.NoUnderlineClickableSpan;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps all loaded records in one list and reads the item count from its size. The related
 * entities are not held here; it reads them again from the shared managers on every bind.
 */
public class PointsRecordAdapter extends ItemAdapter<PointsRecordViewHolder> {

    /**
     * Holds records in the order they were added; addRecords appends each page at the end, and
     * setRecords clears the list first. Row positions index straight into this list.
     */
    List<PointsRecordBean> records = new ArrayList<PointsRecordBean>();
    /**
     * Holds the total passed to the last non-null addRecords call, or 0 after setRecords; it is
     * never derived from the list size.
     */
    int total;

    // Collects the users, feeds, topics and infos the records refer to and queries those not cached yet.
    private void checkData(List<PointsRecordBean> bs) {
        // A null or empty batch returns here, so it starts no lookups and no refresh.
        if (bs == null || bs.size() == 0) return;
        // Sets collapse duplicate ids, so records that share a user or a reference produce one
        // lookup each, not one per record.
        Set<Long> uids = new HashSet<Long>();
        Set<Long> fids = new HashSet<Long>();
        Set<Long> tids = new HashSet<Long>();
        Set<Integer> iids = new HashSet<Integer>();
        // Every record adds its own user id. The switch then routes its reference id to the feed
        // set or the topic set based on the template id; other templates add no reference.
        for (PointsRecordBean b : bs) {
            uids.add(b.getUserId());
            // The template id is cast to int only so it can be switched on. The groups here decide
            // which cache onBindViewHolder will read for that template, so a template added to one
            // switch must be added to the other as well.
            switch ((int) b.getTemplateId()) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 18:
                case 29:
                    fids.add(b.getReferenceId());
                    break;
                case 28:
                case 9:
                case 10:
                case 17:
                case 19:
                case 21:
                    tids.add(b.getReferenceId());
                    break;
                case 16:
                    // For this template the reference is inside the share object: its type picks
                    // the feed, topic or info set. Other types, or a missing share object, add
                    // nothing.
                    PointsRecordBean.RecordDataShare shareData = b.getRequireObjShare();
                    if (shareData != null) {
                        int type = shareData.getType();
                        switch (type) {
                            case 1:
                                fids.add(shareData.getId());
                                break;
                            case 2:
                                tids.add(shareData.getId());
                                break;
                            case 3:
                                iids.add((int) shareData.getId());
                                break;
                        }
                    }
                    break;
                // Sends its reference id to the feed set, the same as the first group; binding
                // reads the feed image for this template.
                case 20:
                    fids.add(b.getReferenceId());
                    break;
                default:
                    break;
            }
            // Adds the user carried in the record's payload, which some bind branches show as a
            // clickable name.
            PointsRecordBean.RecordData data = b.getRequireObj();
            if (data != null) {
                uids.add(data.getUserId());
            }
        }

        // Removes id 0 from the user, feed and topic sets so it is never looked up or queried. The
        // info set is not filtered this way.
        uids.remove(0l);
        fids.remove(0l);
        tids.remove(0l);

        // Each list gathers only the ids missing from the caches. queryUids and queryUstateIds are
        // checked on their own, so a user can be cached while their state is not.
        List<Long> queryUids = new ArrayList<Long>();
        List<Long> queryUstateIds = new ArrayList<Long>();
        List<Long> queryFids = new ArrayList<Long>();
        List<Long> queryTids = new ArrayList<Long>();
        List<Integer> queryIids = new ArrayList<Integer>();

        // Example: a batch with one record of template 4, reference 100 and user 7 gives fids
        // {100} and uids {7}. If feed 100 is cached, its author is added to uids here so that user
        // is looked up below. If it is not, feed 100 is queried, and checkFeedUsers handles its
        // author once the response arrives.
        for (Long fid : fids) {
            FeedBean feedBean = FeedManager.getInstance().getCachedFeed(fid);
            if (feedBean == null) {
                queryFids.add(fid);
            } else {
                uids.add(feedBean.getUserId());
            }
        }

        // Works like the feed loop: a cached topic adds its author to uids, and an uncached one is
        // queued for a query and has its author checked in the response callback.
        for (Long tid : tids) {
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(tid);
            if (topicBean == null) {
                queryTids.add(tid);
            } else {
                uids.add(topicBean.getUserId());
            }
        }


        // Infos add no users here; an info is only needed for its title and photo.
        for (Integer iid : iids) {
            InfoBean infoBean = InfoManager.getInstance().getCachedInfo(iid);
            if (infoBean == null) {
                queryIids.add(iid);
            }
        }


        // Runs after the feed and topic loops, so it also covers the authors those loops added
        // from cached entities.
        for (Long uid : uids) {
            if (UserManager.getInstance().getCachedUser(uid) == null) {
                queryUids.add(uid);
            }
            if (UserManager.getInstance().getCachedUserState(uid) == null) {
                queryUstateIds.add(uid);
            }
        }

        // Uses the application context, not an activity, for the queries; the anonymous callbacks
        // below capture this local.
        Context context = AppManager.getInstance().getAppContext();
        // Up to five queries may run at once. Each one that succeeds posts its own refresh, so one
        // batch can rebind the list several times. A failed response only skips its refresh;
        // nothing is retried.
        if (queryUids.size() > 0) {
            UserManager.getInstance().queryUsers(context, queryUids, new ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, UsersResponseBean response) {
                    if (ResponseBean.isSuccess(response)) {
                        postRefresh();
                    }
                }
            });
        }
        if (queryUstateIds.size() > 0) {
            UserManager.getInstance().queryUserStates(context, queryUstateIds, new ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, UserStatsResponseBean response) {
                    if (ResponseBean.isSuccess(response)) {
                        postRefresh();
                    }
                }
            });
        }
        // A feed response can bring in authors who were not known before, so after the refresh the
        // callback hands the fetched feeds to checkFeedUsers for a second round of user lookups.
        if (queryFids.size() > 0) {
            FeedManager.getInstance().queryFeedsByIds(context, queryFids, new ResultCallback<FeedsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, FeedsResponseBean response) {
                    if (ResponseBean.isSuccess(response)) {
                        postRefresh();
                        // Binding shows the feed image only, but the author's name is needed for
                        // the titles of share and reward rows, which is why this second round
                        // runs.
                        checkFeedUsers(context, response.getFeeds());
                    }
                }
            });
        }

        // Works like the feed query, but calls checkTopicsUsers with the topics returned.
        if (queryTids.size() > 0) {
            GroupManager.getInstance().queryTopics(context, queryTids, new ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, GroupTopicsResponseBean response) {
                    if (ResponseBean.isSuccess(response)) {
                        postRefresh();
                        checkTopicsUsers(context, response.getGroupTopics());
                    }
                }
            });
        }

        if (queryIids.size() > 0) {
            InfoManager.getInstance().queryInfos(context, queryIids, new ResultCallback<InfosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfosResponseBean response) {
                    if (ResponseBean.isSuccess(response)) {
                        postRefresh();
                    }
                }
            });
        }
    }
    /**
     * Second-round lookup of authors for feeds that just arrived. It checks the user cache and the
     * user-state cache on their own, and posts a refresh after each successful query. A null or
     * empty collection does nothing.
     */
    private void checkFeedUsers(Context context, Collection<FeedBean> feeds) {
        if (feeds != null && feeds.size() > 0) {
            // Sets are used because several fetched feeds can share one author; each missing id is
            // then queried once.
            Set<Long> queryUids = new HashSet<Long>();
            Set<Long> queryUstateIds = new HashSet<Long>();
            for (FeedBean feed : feeds) {
                if (UserManager.getInstance().getCachedUser(feed.getUserId())==null) {
                    queryUids.add(feed.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(feed.getUserId())==null) {
                    queryUstateIds.add(feed.getUserId());
                }
            }
            if (queryUids.size() > 0) {
                UserManager.getInstance().queryUsers(context, queryUids, new ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, UsersResponseBean response) {
                        if (ResponseBean.isSuccess(response)) {
                            postRefresh();
                        }
                    }
                });
            }
            if (queryUstateIds.size() > 0) {
                UserManager.getInstance().queryUserStates(context, queryUstateIds, new ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, UserStatsResponseBean response) {
                        if (ResponseBean.isSuccess(response)) {
                            postRefresh();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same second round as checkFeedUsers, but for the authors of fetched group topics.
     */
    private void checkTopicsUsers(Context context, Collection<GroupTopicBean> topics) {
        if (topics != null && topics.size() > 0) {
            Set<Long> queryUids = new HashSet<Long>();
            Set<Long> queryUstateIds = new HashSet<Long>();
            for (GroupTopicBean topic : topics) {
                if (UserManager.getInstance().getCachedUser(topic.getUserId())==null) {
                    queryUids.add(topic.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(topic.getUserId())==null) {
                    queryUstateIds.add(topic.getUserId());
                }
            }
            if (queryUids.size() > 0) {
                UserManager.getInstance().queryUsers(context, queryUids, new ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, UsersResponseBean response) {
                        if (ResponseBean.isSuccess(response)) {
                            postRefresh();
                        }
                    }
                });
            }
            if (queryUstateIds.size() > 0) {
                UserManager.getInstance().queryUserStates(context, queryUstateIds, new ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, UserStatsResponseBean response) {
                        if (ResponseBean.isSuccess(response)) {
                            postRefresh();
                        }
                    }
                });
            }
        }
    }

    /**
     * The result callbacks may run on any thread, so the data-changed notification is posted to
     * the main thread, where the RecyclerView must be updated. Every visible row is rebound, not
     * just the ones that changed.
     */
    private void postRefresh() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    /**
     * A null list leaves the records, the total and the caches unchanged. A non-null list, even an
     * empty one, replaces total and appends; checkData then returns at once if the list is empty.
     */
    public void addRecords(int total, List<PointsRecordBean> rs) {
        if (rs != null) {
            this.total = total;
            records.addAll(rs);
            // Only the new page is checked, since earlier pages already started their own lookups.
            // This call does not notify the adapter; the caller must do that, or wait for a
            // refresh from a query.
            checkData(rs);
        }
    }

    @Override
    public int getRowCount() {
        // The count is the loaded records only, which can be less than getTotal while more pages
        // are still to come.
        return records.size();
    }

    /**
     * Returns the value the caller last passed to addRecords, with no check against the number of
     * records loaded.
     */
    public int getTotal() {
        return total;
    }

    /**
     * Clears the list and total before adding. If records is null, the adapter is left empty with
     * a total of 0.
     */
    public void setRecords(List<PointsRecordBean> records) {
        this.records.clear();
        total = 0;
        // Passes 0 as the total, so getTotal stays 0 after this call until a later addRecords
        // provides one.
        addRecords(0, records);
    }

    @Override
    public PointsRecordBean getItem(int position) {
        // A position outside 0 to getRowCount()-1 throws from the list's bounds check.
        return records.get(position);
    }

    @Override
    public void onBindViewHolder(PointsRecordViewHolder holder, int position) {
        // Holders are recycled, so each path below must set the title and the icon's visibility
        // again, or values from a previous row would stay on screen.
        PointsRecordBean item = getItem(position);
        // Formats the create time with the year, month and day, then the hour and minute.
        holder.timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", item.getCreateTime()));
        // Builds the sign by hand and appends the absolute value: 5 gives "+5", -3 gives "-3" and
        // 0 gives "0".
        holder.pointView.setText("" + (item.getPoints() > 0 ? "+" : (item.getPoints() < 0 ? "-" : "")) + Math.abs(item.getPoints()));

        // Negative amounts get their own color; zero and positive amounts share the other one.
        holder.pointView.setTextColor(item.getPoints() < 0 ? 0xffff5566 : 0xff797c87);

        // A payload reason that is not blank takes priority over every template title and always
        // hides the icon. A reason of only spaces falls through to the template switch.
        PointsRecordBean.RecordData requireObj = item.getRequireObj();
        if (requireObj != null && requireObj.getReason() != null && requireObj.getReason().trim().length() > 0) {
            holder.titleView.setText(requireObj.getReason());
            holder.iconView.setVisibility(View.GONE);
        } else {
            // Each branch picks a title from the template id and, where a feed, video, program or
            // info is cached, a thumbnail. If the needed entity is not cached yet, the branch
            // shows a shorter fixed title and the row updates after checkData's refresh.
            switch ((int) item.getTemplateId()) {
                // Shows an empty title with no icon.
                case 1:
                    holder.titleView.setText("");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.titleView.setText("打开即刻运动(每天加1次)");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                // In the feed-based branches, the icon is visible only when the cached feed gives
                // a non-empty default image. A null or empty image hides it, so no empty frame is
                // left in the row.
                case 4:
                    holder.titleView.setText("训练打卡");
                    FeedBean feed4 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img4 = feed4 != null ? AppUtil.getImageDefault(feed4.getImage()) : null;
                    holder.iconView.setImageMedium(img4);
                    holder.iconView.setVisibility(img4 != null && img4.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case 5:
                    holder.titleView.setText("训练打卡");
                    FeedBean feed5 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img5 = feed5 != null ? AppUtil.getImageDefault(feed5.getImage()) : null;
                    holder.iconView.setImageMedium(img5);
                    holder.iconView.setVisibility(img5 != null && img5.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case 6:
                    holder.titleView.setText("训练打卡");
                    FeedBean feed6 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img6 = feed6 != null ? AppUtil.getImageDefault(feed6.getImage()) : null;
                    holder.iconView.setImageMedium(img6);
                    holder.iconView.setVisibility(img6 != null && img6.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case 7:
                    holder.titleView.setText("发布\"分享生活\"");
                    FeedBean feed7 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img7 = feed7 != null ? AppUtil.getImageDefault(feed7.getImage()) : null;
                    holder.iconView.setImageMedium(img7);
                    holder.iconView.setVisibility(img7 != null && img7.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case 8:
                    holder.titleView.setText("计时器打卡");
                    FeedBean feed8 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img8 = feed8 != null ? AppUtil.getImageDefault(feed8.getImage()) : null;
                    holder.iconView.setImageMedium(img8);
                    holder.iconView.setVisibility(img8 != null && img8.length() > 0 ? View.VISIBLE : View.GONE);
                    break;

                // Topic branches add the article title of the cached topic to the text, or show a
                // generic title when the topic is not cached; none of them show an icon.
                case 9:
                    GroupTopicBean topic9 = GroupManager.getInstance().getCachedGroupTopic(item.getReferenceId());
                    if (topic9 != null) {
                        holder.titleView.setText("发表了帖子\"" + topic9.getContentArticele().getTitle() + "\"");
                    } else {
                        holder.titleView.setText("发表帖子");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 10:
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(item.getReferenceId());
                    if (topic != null) {
                        holder.titleView.setText("你的帖子\"" + topic.getContentArticele().getTitle() + "\"被加为精华");
                    } else {
                        holder.titleView.setText("你的帖子被加为精华");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 11:
                    holder.titleView.setText("你的动态被推荐到\"动态－推荐\"");
                    FeedBean feed11 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img11 = feed11 != null ? AppUtil.getImageDefault(feed11.getImage()) : null;
                    holder.iconView.setImageMedium(img11);
                    holder.iconView.setVisibility(img11 != null && img11.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                // Works through three cache lookups: the program from the daily-program payload,
                // the daily video id inside that program, and then the video. If any step is
                // missing, the title has no video name. checkData does not fetch programs or
                // videos, so this row shows names only when other screens have already cached
                // them.
                case 12: {
                    VideoBean videoBean = null;
                    PointsRecordBean.RecordDataProgramDaily programDaily = item.getRequireObjProgramDaily();
                    ProgramBean program = programDaily != null ? ProgramManager.getInstance().getCachedProgram(programDaily.getProgramId()) : null;
                    // The null check on programDaily is repeated because program can only be
                    // non-null when programDaily was non-null; both guard getDailyVideoId.
                    Integer vid = (program != null && programDaily != null) ? ProgramBean.getDailyVideoId(program, programDaily.getProgramDailyId()) : null;
                    if (vid != null) {
                        videoBean = VideoManager.getInstance().getCachedVideo(vid);
                    }
                    if (videoBean != null) {
                        holder.titleView.setText("完成训练:" + videoBean.getTitle());
                    } else {
                        holder.titleView.setText("完成训练");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                }
                case 13:
                    VideoBean videoBean13 = VideoManager.getInstance().getCachedVideo((int) item.getReferenceId());
                    if (videoBean13 != null) {
                        holder.titleView.setText("完成训练:" + videoBean13.getTitle());
                    } else {
                        holder.titleView.setText("完成训练");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 14:
                    holder.titleView.setText("成功上传头像，成为有头有脸有趣的人");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 15:
                    holder.titleView.setText("完善个人健康信息");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                // Starts the title with a fixed prefix, then appends text based on the share type:
                // a clickable author and a suffix for a feed, the title for a topic, an info or a
                // program, and fixed text for a tag. For an unknown type, or a missing share
                // object, only the prefix is shown.
                case 16:
                    SpannableStringBuilder title16 = new SpannableStringBuilder("分享");
                    String img16 = null;
                    PointsRecordBean.RecordDataShare share16 = item.getRequireObjShare();
                    if (share16 != null) {
                        switch (share16.getType()) {
                            // Without the cached author, the clickable name is left out, but the
                            // feed suffix is still added as long as the feed itself is cached.
                            case 1: {
                                final FeedBean feed = FeedManager.getInstance().getCachedFeed(share16.getId());
                                if (feed != null) {
                                    UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
                                    if (user != null) {
                                        SpannableStringBuilder sp = new SpannableStringBuilder("@" + user.getUsername());
                                        // The span covers the whole "@name" text. A click opens
                                        // that author's profile, casting the current top activity
                                        // to ControllerHost when the click happens, not at bind
                                        // time.
                                        sp.setSpan(new NoUnderlineClickableSpan() {
                                            @Override
                                            public void onClick(View view) {
                                                FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), feed.getUserId());
                                            }
                                        }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        title16.append(sp);
                                        title16.append("的");
                                    }

                                    title16.append("动态");
                                }
                                // The image is computed and set even when the feed is missing; a
                                // null image hides the icon.
                                img16 = feed != null ? AppUtil.getImageDefault(feed.getImage()) : null;
                                holder.iconView.setImageMedium(img16);
                                holder.iconView.setVisibility(img16 != null && img16.length() > 0 ? View.VISIBLE : View.GONE);
                                break;
                            }
                            // Adds only the topic title; no icon is set in this type.
                            case 2: {
                                GroupTopicBean topic2 = GroupManager.getInstance().getCachedGroupTopic(share16.getId());
                                if (topic2 != null) {
                                    title16.append("了帖子\"" + topic2.getContentArticele().getTitle() + "\"");
                                }
                                break;
                            }
                            // The share id is cast to int because the info cache is keyed by int;
                            // this matches the int set that checkData filled for share type 3.
                            case 3: {
                                InfoBean info = InfoManager.getInstance().getCachedInfo((int) share16.getId());
                                if (info != null) {
                                    title16.append("了资讯\"" + info.getTitle() + "\"");
                                }
                                img16 = info != null ? info.getPhoto() : null;
                                holder.iconView.setImageMedium(img16);
                                holder.iconView.setVisibility(img16 != null && img16.length() > 0 ? View.VISIBLE : View.GONE);
                                break;
                            }
                            // Program and tag shares are resolved from the caches only; checkData
                            // does not queue them for any query.
                            case 4: {
                                ProgramBean prog = ProgramManager.getInstance().getCachedProgram((int) share16.getId());
                                if (prog != null) {
                                    title16.append("了训练\"" + prog.getTitle() + "\"");
                                }
                                img16 = prog != null ? prog.getPhoto() : null;
                                holder.iconView.setImageMedium(img16);
                                holder.iconView.setVisibility(img16 != null && img16.length() > 0 ? View.VISIBLE : View.GONE);
                                break;
                            }
                            case 5: {
                                FeedTagBean ftag = FeedManager.getInstance().getCachedFeedTag((int) share16.getId());
                                if (ftag != null) {
                                    title16.append("话题");
                                }
                                img16 = ftag != null ? ftag.getImage() : null;
                                holder.iconView.setImageMedium(img16);
                                holder.iconView.setVisibility(img16 != null && img16.length() > 0 ? View.VISIBLE : View.GONE);
                                break;
                            }
                        }
                    }
                    // The spannable title is set after the share switch so that every type, and
                    // the case with no share object, ends with a title.
                    holder.titleView.setText(title16);
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 17:
                    GroupTopicBean topic17 = GroupManager.getInstance().getCachedGroupTopic(item.getReferenceId());
                    if (topic17 != null) {
                        holder.titleView.setText("打赏了帖子\"" + topic17.getContentArticele().getTitle() + "\"");
                    } else {
                        holder.titleView.setText("打赏了帖子");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 18:
                    // Needs both the cached feed and its cached author to build the clickable
                    // name; otherwise the plain fixed title is shown. The feed image is handled on
                    // its own, so it can show even when the author is unknown.
                    FeedBean feed18 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    UserBean user18 = feed18 != null ? UserManager.getInstance().getCachedUser(feed18.getUserId()) : null;
                    if (user18 != null) {
                        SpannableStringBuilder sp = new SpannableStringBuilder("@" + user18.getUsername());
                        // feed18 is captured by the click handler; it is effectively final and
                        // non-null here, because user18 is non-null only when feed18 was found.
                        sp.setSpan(new NoUnderlineClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), feed18.getUserId());
                            }
                        }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder title = new SpannableStringBuilder();
                        title.append("打赏了");
                        title.append(sp);
                        title.append("的动态");
                        holder.titleView.setText(title);
                    } else {
                        holder.titleView.setText("打赏了动态");
                    }
                    String img18 = feed18 != null ? AppUtil.getImageDefault(feed18.getImage()) : null;
                    holder.iconView.setImageMedium(img18);
                    holder.iconView.setVisibility(img18 != null && img18.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                // The user comes from the record's payload, which checkData always adds to the
                // user lookups. The clickable name appears once that user is cached.
                case 19: {
                    UserBean user19 = null;
                    PointsRecordBean.RecordData record = item.getRequireObj();
                    if (record != null) {
                        user19 = UserManager.getInstance().getCachedUser(record.getUserId());
                    }
                    if (user19 != null) {
                        final UserBean user = user19;
                        SpannableStringBuilder sp = new SpannableStringBuilder("@" + user19.getUsername());
                        sp.setSpan(new NoUnderlineClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), user.getId());
                            }
                        }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder title = new SpannableStringBuilder();
                        title.append("收到");
                        title.append(sp);
                        title.append("的打赏");
                        holder.titleView.setText(title);
                    } else {
                        holder.titleView.setText("收到打赏");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                }
                // Builds the same title as the previous branch, but also shows the image of the
                // referenced feed, which checkData queues as a feed query for this template.
                case 20: {
                    UserBean user20 = null;
                    PointsRecordBean.RecordData record = item.getRequireObj();
                    if (record != null) {
                        user20 = UserManager.getInstance().getCachedUser(record.getUserId());
                    }
                    if (user20 != null) {
                        final UserBean user = user20;
                        SpannableStringBuilder sp = new SpannableStringBuilder("@" + user20.getUsername());
                        sp.setSpan(new NoUnderlineClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), user.getId());
                            }
                        }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder title = new SpannableStringBuilder();
                        title.append("收到");
                        title.append(sp);
                        title.append("的打赏");
                        holder.titleView.setText(title);
                    } else {
                        holder.titleView.setText("收到打赏");
                    }
                    // This feed lookup does not depend on the user lookup above, so the thumbnail
                    // can appear while the title is still generic.
                    FeedBean feed20 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img20 = feed20 != null ? AppUtil.getImageDefault(feed20.getImage()) : null;
                    holder.iconView.setImageMedium(img20);
                    holder.iconView.setVisibility(img20 != null && img20.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                }
                case 21:
                    GroupTopicBean topic21 = GroupManager.getInstance().getCachedGroupTopic(item.getReferenceId());
                    if (topic21 != null) {
                        holder.titleView.setText("你的帖子\"" + topic21.getContentArticele().getTitle() + "\"获得99个赞");
                    } else {
                        holder.titleView.setText("你的帖子获得99个赞");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                // Puts the reference id into the text only when it is positive, so a 0 or negative
                // id gives the generic title.
                case 22:
                    if (item.getReferenceId() > 0) {
                        holder.titleView.setText("完成订单" + item.getReferenceId() + "获得积分");
                    } else {
                        holder.titleView.setText("完成订单获得积分");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 23:
                    holder.titleView.setText("收到赠送的积分");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 24:
                    holder.titleView.setText("积分商城兑换");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                // With a cached program, the icon is made visible using its photo without checking
                // for an empty value. Without one, the row shows a different fixed title and no
                // icon.
                case 25: {
                    ProgramBean program = ProgramManager.getInstance().getCachedProgram((int) item.getReferenceId());
                    if (program != null) {
                        holder.titleView.setText("购买训练课程\"" + program.getTitle() + "\"");
                        holder.iconView.setImageMedium(program.getPhoto());
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleView.setText("购买教练私教训练");
                        holder.iconView.setVisibility(View.GONE);
                    }
                    break;
                }
                // Works like the program branch, but for a cached video and its photo.
                case 26: {
                    VideoBean v = VideoManager.getInstance().getCachedVideo((int) item.getReferenceId());
                    if (v != null) {
                        holder.titleView.setText("购买视频\"" + v.getTitle() + "\"的播放权限");
                        holder.iconView.setImageMedium(v.getPhoto());
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleView.setText("购买视频播放权限");
                        holder.iconView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 27: {
                    holder.titleView.setText("购买VIP会员");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                }
                case 28: {
                    GroupTopicBean topic28 = GroupManager.getInstance().getCachedGroupTopic(item.getReferenceId());
                    if (topic28 != null) {
                        holder.titleView.setText("帖子\"" + topic28.getContentArticele().getTitle() + "\"被删除");
                    } else {
                        holder.titleView.setText("帖子被删除");
                    }
                    holder.iconView.setVisibility(View.GONE);
                    break;
                }
                case 29: {
                    holder.titleView.setText("动态被删除");
                    FeedBean feed29 = FeedManager.getInstance().getCachedFeed(item.getReferenceId());
                    String img29 = feed29 != null ? AppUtil.getImageDefault(feed29.getImage()) : null;
                    holder.iconView.setImageMedium(img29);
                    holder.iconView.setVisibility(img29 != null && img29.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                }
                case 30:
                    holder.titleView.setText("积分被管理员删除或清空");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 31:
                    holder.titleView.setText("绑定手机号");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 32:
                    holder.titleView.setText("绑定邮箱");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 33:
                    holder.titleView.setText("绑定微博");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 34:
                    holder.titleView.setText("绑定微信");
                    holder.iconView.setVisibility(View.GONE);
                    break;
                case 35:
                    holder.titleView.setText("绑定QQ");
                    holder.iconView.setVisibility(View.GONE);
                    break;

                // Any template id not listed here, including any that checkData does not route,
                // shows one fixed fallback title with no icon.
                default:
                    holder.titleView.setText("积分获取新技能get,请升级新版本查看");
                    holder.iconView.setVisibility(View.GONE);
                    break;
            }
        }
        // Release the image of a hidden icon.
        if (holder.iconView.getVisibility() == View.GONE) {
            holder.iconView.setImageBitmap(null);
        }

    }

    @Override
    public PointsRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same view type and layout; the view holder is given the parent and
        // the layout resource.
        return new PointsRecordViewHolder(parent, R.layout.point_record_item);
    }
}
