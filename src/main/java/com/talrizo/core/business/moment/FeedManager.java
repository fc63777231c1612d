/*
 * Keeps the app's in-memory and on-disk state for feed posts, their comments, praises, tags and
 * the square of shared structured trainings, and sends the network requests that fill and change
 * that state. Each public request method runs an ActionTask. In its result callback it updates the
 * maps and lists when the response reports success, then calls the caller's callback, mostly with
 * the same action, response and result. A feed object lives in feedCache or in the current user's
 * own list, and most views keep only id lists that getCachedFeed resolves. Many feed loads let
 * checkProgramAndVideo request missing programs and videos before they answer, and the send
 * methods upload photos on a background queue before they post.
 */
package com.talrizo.core.business.moment;

import android.content.Context;
import android.text.TextUtils;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.base.RequestLooper;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.FeedTagUserBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.PraiseFeedCommentBean;
import com.talrizo.core.bean.StSquareTagBean;
import com.talrizo.core.bean.StSquareUserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.FeedTagUsersResponseBean;
import com.talrizo.core.bean.response.FeedTagsResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.KeysResponseBean;
import com.talrizo.core.bean.response.PraiseFeedCommentsResponseBean;
import com.talrizo.core.bean.response.PraiseFeedsResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.RecommendStSquareResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.bean.response.StSquareTagsResponseBean;
import com.talrizo.core.bean.response.StSquareUsersResponseBean;
import com.talrizo.core.bean.response.TvQRCodeResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.request.hotkeys.GetHotFeedKeys;
import com.talrizo.core.http.request.qrcode.tvscan.TvNotifyDakaQrCodeRequest;
import com.talrizo.core.http.request.qrcode.tvscan.UpdateQrCodeStatusRequest;
import com.talrizo.core.http.request.qrcode.wxlogin.TvQueryTvQrCodeRequest;
import com.talrizo.core.h.sns.comment.CancelPraiseFeedComment;
import com.talrizo.core.h.sns.comment.CommentFeed;
import com.talrizo.core.h.sns.comment.DelFeedComment;
import com.talrizo.core.h.sns.comment.GetFeedCommentsByIds;
import com.talrizo.core.h.sns.comment.LoadFeedCommentPage;
import com.talrizo.core.h.sns.comment.LoadMoreFeedComments;
import com.talrizo.core.h.sns.comment.PraiseFeedComment;
import com.talrizo.core.h.sns.comment.RefreshFeedComments;
import com.talrizo.core.request.feed.GetFeedByIdRequest;
import com.talrizo.core.request.feed.GetFeedsByIdsRequest;
import com.talrizo.core.request.feed.ListFeedTagsRequest;
import com.talrizo.core.request.feed.LoadFeedTagUserPageRequest;
import com.talrizo.core.request.feed.LoadFeedsByUserIdsRequest;
import com.talrizo.core.request.feed.LoadMoreFollowFeedRequest;
import com.talrizo.core.request.feed.LoadMoreProgramFeedRequest;
import com.talrizo.core.request.feed.LoadMoreTagFeedRequest;
import com.talrizo.core.request.feed.LoadNearbyFeedsRequest;
import com.talrizo.core.request.feed.RefreshFollowFeedRequest;
import com.talrizo.core.request.feed.RefreshProgramFeedRequest;
import com.talrizo.core.request.feed.RefreshTagFeedRequest;
import com.talrizo.core.request.feed.UpdateFeedPrivRequest;
import com.talrizo.core.praise.CancelPraiseFeedRequest;
import com.talrizo.core.praise.GetPraiseFeedByIdsRequest;
import com.talrizo.core.praise.GetPraiseFeedCommentByIdsRequest;
import com.talrizo.core.praise.LoadMorePraiseFeedRequest;
import com.talrizo.core.praise.PraiseFeedRequest;
import com.talrizo.core.praise.RefreshPraiseFeedRequest;
import com.talrizo.core.praise.ThankPraiseFeedCommentRequest;
import com.talrizo.core.praise.ThankPraiseFeedRequest;
import com.talrizo.core.stsquare.request.ExitStSquareTraining;
import com.talrizo.core.stsquare.request.ListAttendStSquare;
import com.talrizo.core.stsquare.request.ListStSquareTags;
import com.talrizo.core.stsquare.request.LoadMoreStSquareTagFeed;
import com.talrizo.core.stsquare.request.LoadStSquareUserPage;
import com.talrizo.core.stsquare.request.RecommendWeekStSquare;
import com.talrizo.core.stsquare.request.RefreshStSquareTagFeed;
import com.talrizo.core.stsquare.request.SearchSquareFeed;
import com.talrizo.core.stsquare.request.SearchStSquareFeedPage;
import com.talrizo.core.stsquare.request.StSquareCommentHint;
import com.talrizo.core.stsquare.request.StartStSquareTraining;
import com.talrizo.core.stsquare.request.SubmitStSquare;
import com.talrizo.core.action.feed.LoadMoreUserFeed;
import com.talrizo.core.action.feed.RefreshUserFeed;
import com.talrizo.core.action.feed.checkin.CheckInStatusRequest;
import com.talrizo.core.action.feed.checkin.DakaAction;
import com.talrizo.core.action.feed.checkin.DakaCustomTrainingAction;
import com.talrizo.core.action.feed.checkin.DakaRunAction;
import com.talrizo.core.action.feed.checkin.DakaShareLifeAction;
import com.talrizo.core.feed.remove.DeleteFeedRequest;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * isInitialized reports inited. initImpl sets it and reloads the saved caches; release empties the
 * caches and clears it. Between those two calls, the one shared instance holds the state that
 * every screen reads.
 */
public class FeedManager extends InitOnceBusiness {

    /**
     * Created when the class loads. getInstance hands out this one object, so every caller reads
     * and changes the same caches, and a change made through one screen's call is visible to every
     * other caller at once.
     */
    private static final FeedManager INSTANCE = new FeedManager();

    /**
     * File key for the current user's own feed list. storeFeed writes at most 20 entries under it
     * and initImpl reads them back at start. The field is package-visible rather than private, so
     * code in the same package can use the same key.
     */
    static final String KEY_FILE_FEED = "KEY_FILE_FEED";


    /**
     * Built-in pairs laid out as { name, amount }. getCustomTrains adds each pair after the user's
     * own entries and skips a pair whose name the user has already stored. The user's amount
     * therefore always wins over the default for the same name.
     */
    private static final String[][] DEFAULT_TRAINS = { {"步行","20000步"}, {"跳操","30分钟"}, {"腹肌锻炼","20分钟"}, {"HIIT","10分钟"}, {"俯卧撑","15个5组"}
            , {"足球","3小时"}, {"篮球","2小时"}, {"单车","10分钟 / 30分钟 / 10公里"}, {"羽毛球","60分钟 / 2小时 / 3小时"}, {"瑜伽","10分钟 / 20分钟 / 30分钟"}
            , {"游泳","30分钟 / 60分钟 / 1000米"}, {"健身房","有氧30分钟 / 器械30分钟 / 跳操30分钟"}, {"快走","10分钟 / 30分钟 / 3公里"}, {"跑步","3公里 / 5公里 / 30分钟"}
    };

    public static FeedManager getInstance() {
        return INSTANCE;
    }


    /**
     * Set at the start of initImpl and cleared by release; isInitialized returns it.
     */
    private boolean inited = false;


    /**
     * The current user's own feeds. refreshFeeds replaces the list, loadMoreFeeds appends to it,
     * the send methods insert at index 0 and deleteFeed removes entries. storeFeed saves its first
     * 20. getCachedFeed searches this list before feedCache, so a count changed on an entry here
     * is what readers see.
     */
    List<FeedBean> feeds = new ArrayList<>();

    /**
     * Maps a custom training name to its amount, kept in insertion order. The whole map is saved
     * under its own file key after every addUserCustomTrains, and initImpl restores it.
     */
    private LinkedHashMap<String, String> userCustomTrains = new LinkedHashMap<>();

    // 点赞列表
    private Map<Long, List<PraiseFeedBean>> praiseFeedsByFeedId =
            new ConcurrentHashMap<Long, List<PraiseFeedBean>>();

    /**
     * Praise records keyed by their own id. The refresh and load-more praise lists and
     * queryPraiseFeeds fill this map, so getCachedPraiseFeed can find a single praise without
     * knowing its feed.
     */
    private Map<Long, PraiseFeedBean> praiseFeedsById =
            new ConcurrentHashMap<Long, PraiseFeedBean>();

    /**
     * Praise records on comments, keyed by id. Only queryPraiseFeedComments fills this map.
     */
    private Map<Long, PraiseFeedCommentBean> praiseFeedCommentsById =
            new ConcurrentHashMap<Long, PraiseFeedCommentBean>();


//------ 一般feed
    private Map<Long, List<FeedBean>> userFeeds = new ConcurrentHashMap<Long, List<FeedBean>>();

    /**
     * Each feed that a fetch by id, tag, search, follow, nearby, program or square load returns,
     * keyed by feed id. A later load overwrites an earlier copy with the same id. The id lists
     * below resolve through this map after the current user's own list.
     */
    private Map<Long, FeedBean> feedCache = new ConcurrentHashMap<Long, FeedBean>();

    // stid -> FeedBean
    private Map<Long, FeedBean> stFeedCache = new ConcurrentHashMap<Long, FeedBean>();

    /**
     * Comments keyed by comment id, shared by the normal and the hot comment lists. Loads
     * overwrite entries. requestDeleteComment drops only the id from the feed's list and leaves
     * the comment in this map.
     */
    Map<Long, FeedCommentBean> commentCache = new ConcurrentHashMap<Long, FeedCommentBean>();

    /**
     * Ordered comment ids per feed id. refreshComments replaces a feed's list and loadMoreComments
     * appends to it. Readers lock on the list object itself while they iterate, and
     * loadMoreComments appends under the same lock.
     */
    Map<Long, List<Long>> commentIdsByFeedId =
            new ConcurrentHashMap<Long, List<Long>>();

    /**
     * Hot comment ids per feed id, kept apart from the normal list. loadHotPage clears a feed's
     * list on page 0 and appends on later pages. The comments themselves sit in commentCache.
     */
    private Map<Long, List<Long>> hotCommentIdsByFeedId =
            new ConcurrentHashMap<Long, List<Long>>();

    /**
     * Search hot keys in first-seen order. queryHotKeys adds to the set instead of replacing it,
     * so keys from every call accumulate and a repeated key stays at its first position.
     */
    private LinkedHashSet<String> hotKeys = new LinkedHashSet<String>();

    /**
     * Ids of the followed stream; the feeds themselves are in feedCache. The refresh, the
     * load-more and getFollowedFeedInCache lock on this list while they touch it.
     */
    private List<Long> followedFeedIds = new ArrayList<Long>();
    /**
     * Ids of the nearby stream. Only page 0 of loadNearbyFeeds writes this list.
     */
    private List<Long> nearbyFeedIds = new ArrayList<Long>();
    /**
     * Ids written by refreshLastestFeed, which replaces them, and by loadMoreLastestFeed, which
     * appends.
     */
    private List<Long> lastestFeedIds = new ArrayList<Long>();
    /**
     * Ids written by refreshEliteFeed, which replaces them, and by loadMoreEliteFeed, which
     * appends.
     */
    private List<Long> eliteFeedIds = new ArrayList<Long>();


// --------------- tags
    private FeedTagCache feedTagCache = new FeedTagCache();

    /**
     * Tag id to feed ids for the plain tag lists. tagFeedIdsByFlag holds a second, separate list
     * that is used when isEliteTag is true. getTagFeedsByTagId picks one of the two maps by that
     * flag.
     */
    private Map<Long, List<Long>> tagFeedIds = new ConcurrentHashMap<Long, List<Long>>();
    /**
     * Receives ids only on calls where isEliteTag is true, so one tag id can carry two independent
     * lists at the same time.
     */
    private Map<Long, List<Long>> tagFeedIdsByFlag = new ConcurrentHashMap<Long, List<Long>>();


    /**
     * Tag-user pairs, saved under their own file key after each queryFeedTagUsers and restored by
     * initImpl. Lookups by tag id or by user id go through this cache.
     */
    private FeedTagUserCache feedTagUserCache = new FeedTagUserCache();


// ----- 课程feed
    private Map<Integer, List<FeedBean>> programFeeds = new ConcurrentHashMap<Integer, List<FeedBean>>();


// ----- 自建与自由训练的feed
    private List<FeedBean> customTrainFeeds = new ArrayList<FeedBean>();
    /**
     * Filled by refreshShareLifeFeeds, which clears and refills it, and by loadMoreShareLifeFeeds,
     * which appends. getShareLifeFeeds hands out this same list object. customTrainFeeds above
     * follows the same pattern with its own pair of methods.
     */
    private List<FeedBean> shareLifeFeeds = new ArrayList<FeedBean>();


    /**
     * Square feeds the current user has joined. queryMyStsInSquare replaces the whole list,
     * requestStartStInSquare puts the joined feed first, and requestQuitStInSquare and deleteFeed
     * remove entries by feed id. isJoined compares stId values against it.
     */
    private List<FeedBean> mySts = new ArrayList<FeedBean>();

    /**
     * The elite list from the last successful queryRecommendStsInSquare. That call replaces it
     * together with hotSts below, so the two always come from the same response.
     */
    private List<FeedBean> eliteSts = new ArrayList<FeedBean>();

    private List<FeedBean> hotSts = new ArrayList<FeedBean>();

    /**
     * Square tags. Each successful querySquareTags replaces the whole list.
     */
    private List<StSquareTagBean> squareTags = new ArrayList<StSquareTagBean>();

    /**
     * Square feeds each user published, keyed by user id. queryUserPublishedStFeedInSquare
     * replaces one user's list. requestSubmitStSquareRequest and deleteFeed change the current
     * user's list in place.
     */
    private Map<Long, List<FeedBean>> userStsInSquare = new ConcurrentHashMap<Long, List<FeedBean>>();

    /**
     * Comment hint per feed id, stored by queryStFeedCommentHint. requestCommentStFeed writes the
     * new last rating into the stored hint.
     */
    private Map<Long, StSquareCommentHintResponseBean> stSquareCommentHints = new ConcurrentHashMap<Long, StSquareCommentHintResponseBean>();

    /**
     * Square user pages per user id, deduplicated by UniqueList. Page 0 of loadStUserPage clears
     * the list before adding to it.
     */
    private Map<Long, UniqueList<StSquareUserBean>> stUserCaches = new ConcurrentHashMap<Long, UniqueList<StSquareUserBean>>();

    /**
     * Feeds from queryOfficalStFeed. Each one is flagged as official before the list is replaced.
     */
    private List<FeedBean> officalStFeeds = new ArrayList<FeedBean>();

    /**
     * Returns false at the first feed whose id is 0, so initImpl drops a stored list that holds
     * any such entry. A null list and an empty list both count as usable.
     */
    private boolean checkAvailable(List<FeedBean> feeds) {
        if (feeds != null) {
            for (FeedBean fd : feeds) {
                if (fd.getId() == 0) return false;
            }
        }
        return true;
    }

    /**
     * Calls runnable once each program and video that the feeds reference and their caches lack
     * has been requested, so the caller's callback runs after those queries finish. A null or
     * empty collection runs runnable at once. An exception thrown while the queries are set up
     * runs it from the catch block instead.
     */
    private void checkProgramAndVideo(Collection<FeedBean> feeds, final Runnable runnable) {
        try {
            if (feeds == null || feeds.size() == 0) {
                if (runnable != null) runnable.run();
                return;
            }

            List<Integer> programIds = new ArrayList<Integer>();
            List<Integer> videoIds = new ArrayList<Integer>();

            for (FeedBean feed : feeds) {
                // An id of 0 means no program. Only ids that the program cache lacks are queried.
                // An id shared by two feeds is added twice.
                if (feed.getProgramId() != 0 && ProgramManager.getInstance().getCachedProgram(feed.getProgramId()) == null) {
                    programIds.add(feed.getProgramId());
                }
                if (feed.getVideoId() != 0 && VideoManager.getInstance().getCachedVideo(feed.getVideoId()) == null) {
                    videoIds.add(feed.getVideoId());
                }
            }

            // the runnable fires once every pending query and the final call below have finished
            final AtomicInteger counter = new AtomicInteger();

            // Example: when both queries are needed the counter reaches 3. The final r.run below
            // brings it to 2, the two query callbacks bring it to 1 and then 0, and only the last
            // of them runs runnable. When nothing needs a query the counter is 1, so the final
            // call fires at once.
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (counter.decrementAndGet() <= 0 && runnable != null) {
                        runnable.run();
                    }
                }
            };

            // This count belongs to the r.run at the end. Without it, a query that answered before
            // the second query started could bring the counter to 0 and fire runnable too early.
            counter.incrementAndGet();

            if (programIds.size() > 0) {
                counter.incrementAndGet();

                ProgramManager.getInstance().queryPrograms(AppManager.getInstance().getAppContext(), programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, ProgramResponseBean result) {
                        // Runs whether or not the query succeeded, so a failed lookup still ends
                        // the wait.
                        r.run();
                    }
                });
            }

            if (videoIds.size() > 0) {
                counter.incrementAndGet();

                VideoManager.getInstance().queryVideos(AppManager.getInstance().getAppContext(), videoIds, new ActionTask.ResultCallback<VideosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, VideosResponseBean result) {
                        r.run();
                    }
                });
            }

            // Gives back the count taken before the queries.
            r.run();
        } catch (Exception e) {
            if (runnable != null) runnable.run();
        }
    }


    /**
     * Turns the local images into the two comma-joined strings that go out with a feed. Index 0
     * holds the server image names and index 1 the upload size texts, in the same order. Example:
     * two images give n1,n2 and s1,s2. A null or empty list gives two empty strings.
     */
    final String[] getPhotosAndDescs(List<ImageLocal> localPhotos) {
        List<String> photos = new ArrayList<String>(), photoDescs = new ArrayList<String>();
        if (localPhotos != null) {
            for (ImageLocal img : localPhotos) {
                photos.add(PhotoUtil.getFixedServerImageName(img.getName()));
                photoDescs.add(img.getSizeUpload());
            }
        }
        return new String[]{TextUtils.join(",", photos), TextUtils.join(",", photoDescs)};
    }

    /**
     * Saves only the first 20 entries of feeds, so with 35 feeds the file holds entries 0 to 19.
     * Callers run it after changing feeds, and also after raising a count on a cached feed,
     * because getCachedFeed may hand out an entry of this list.
     */
    final void storeFeed(Context context) {
        List<FeedBean> dest = new ArrayList<>();
        for (int i = 0; i < feeds.size(); i++) {
            FeedBean feed = feeds.get(i);
            if (i < 20) {
                dest.add(feed);
            }
        }

        FileUtil.save(context, KEY_FILE_FEED, dest);
    }

    /**
     * Each store helper writes one cache under a fixed file key, and initImpl reads the same keys
     * back.
     */
    private void storeFeedTag(Context context) {
        FileUtil.save(context, "KEY_FILE_FEED_TAG", feedTagCache);
    }

    private void storeFeedTagUsers(Context context) {
        FileUtil.save(context, "KEY_FILE_FEED_TAG_USER", feedTagUserCache);
    }

    private void storeHotKeys(Context context) {
        FileUtil.save(context, "KEY_FILE_FEED_HOT_KEYS", hotKeys);
    }

    private void storeUserCustomTrains(Context context) {
        FileUtil.save(context, "KEY_FILE_FEED_CONTENT_TITLE", userCustomTrains);
    }


    /**
     * Returns true when there is nothing to upload; otherwise it returns what
     * PhotoUtil.uploadPhotos returns. The send methods post only after it returns true, and they
     * call it from a background queue because the result is known only once the upload has ended.
     */
    final boolean uploadPhotos(Context context, List<ImageLocal> localPhotos) {
        if (localPhotos != null) {
            if (localPhotos.size() > 0) {
                ImageLocal[] imgs = localPhotos.toArray(new ImageLocal[0]);
                return PhotoUtil.uploadPhotos(context, imgs);
            }
        }
        return true;
    }


    /**
     * Uploads each name in the comma-separated string from local media storage and stops at the
     * first failure. A name whose media file is missing fails without any upload attempt. Empty
     * pieces, such as the one after a trailing comma, are skipped. A null string succeeds.
     */
    final boolean uploadPhotosLocalMedia(Context context, String photos) {
        if (photos != null) {
            String[] images = photos.split(",");
            if (images != null) {
                for (String s : images) {
                    if (s != null && s.length() > 0) {
                        String photoName = PhotoUtil.getFixedLocalImageName(s);

                        // The check on the left runs first, so the upload is tried only for a file
                        // that exists.
                        if (!MediaFileUtil.isMediaFileExists(context, photoName) || !PhotoUtil.uploadPhoto(photoName, MediaFileUtil.getMediaFilePath(context, photoName))) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Stores or overwrites the amount for a training name, then saves the whole map. A name added
     * again keeps its first position, because a LinkedHashMap keeps insertion order when a value
     * is overwritten.
     */
    public void addUserCustomTrains(String content, String length) {
        userCustomTrains.put(content, length);
        storeUserCustomTrains(AppManager.getInstance().getAppContext());

    }


    /**
     * Empties the in-memory feed, comment, praise, id-list and tag state and clears inited. No
     * file is touched, so the next initImpl reloads whatever was last saved.
     */
    @Override
    public void release() {

        feeds.clear();

        userCustomTrains.clear();

        followedFeedIds.clear();

        praiseFeedsByFeedId.clear();
        praiseFeedsById.clear();
        praiseFeedCommentsById.clear();

        userFeeds.clear();
        feedCache.clear();
        commentCache.clear();

        commentIdsByFeedId.clear();
        hotCommentIdsByFeedId.clear();

        hotKeys.clear();

        followedFeedIds.clear();
        nearbyFeedIds.clear();

        lastestFeedIds.clear();
        eliteFeedIds.clear();


        feedTagCache.clear();
        tagFeedIds.clear();
        tagFeedIdsByFlag.clear();

        feedTagUserCache.clear();

        inited = false;
    }

    @Override
    protected boolean isInitialized() {
        return inited;
    }

    /**
     * After a successful cancel the comment is marked as not praised and its count drops by one,
     * never below 0, before the update notification goes out. The caller's callback runs on
     * success and on failure alike.
     */
    public void cancelPraiseFeedComment(Context context, final CommentBean comment, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new CancelPraiseFeedComment(context, comment.getId()), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    comment.setPraised(false);
                    comment.setPraiseCount(Math.max(0, comment.getPraiseCount() - 1));
                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * On success, removes the feed from the current user's lists and from every stream id list,
     * marks the feed deleted, saves the shorter own list, lowers the feed count and broadcasts the
     * deleted id. The cleanup sits in one try block, so an exception part way through skips the
     * later steps without a sign, but the caller's callback still runs.
     */
    public void deleteFeed(final Context context, final FeedBean feed, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new DeleteFeedRequest(context, feed), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    try {
                        // Walks backwards, so removing entry i does not shift entries that are
                        // still to be checked. Every copy with the same id is removed.
                        for (int i = feeds.size() - 1; i >= 0; i--) {
                            if (feed.getId() == feeds.get(i).getId()) {
                                feeds.remove(i);
                            }
                        }

                        feed.setDeleted(1);
                        storeFeed(context);

                        List<FeedBean> fds = userFeeds.get(ContextManager.getInstance().getCurrentUser().getId());
                        if (fds != null) {
                            for (int i = fds.size() - 1; i >= 0; i--) {
                                if (feed.getId() == fds.get(i).getId()) {
                                    fds.remove(i);
                                }
                            }
                        }

                        // The id is a long, not an int, so List.remove(Object) is chosen and the
                        // id is removed by value, not used as an index. Only its first occurrence
                        // in each list goes.
                        followedFeedIds.remove(feed.getId());
                        for (List<Long> ids : tagFeedIds.values()) {
                            ids.remove(feed.getId());
                        }
                        for (List<Long> ids : tagFeedIdsByFlag.values()) {
                            ids.remove(feed.getId());
                        }
                        nearbyFeedIds.remove(feed.getId());
                        lastestFeedIds.remove(feed.getId());
                        eliteFeedIds.remove(feed.getId());

                        // mySts and the published list are cleaned in their own try blocks, so a
                        // failure there does not skip the count update and the notification that
                        // follow.
                        try {
                            for (int i = mySts.size() - 1; i >= 0; i--) {
                                if (mySts.get(i).getId() == feed.getId()) {
                                    mySts.remove(i);
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            List<FeedBean> sts = userStsInSquare.get(ContextManager.getInstance().getCurrentUser().getId());
                            if (sts != null) {
                                for (int i = sts.size() - 1; i >= 0; i--) {
                                    if (sts.get(i).getId() == feed.getId()) {
                                        sts.remove(i);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Lowered by one and held at a minimum of 0.
                        UserStatBean stat = ContextManager.getInstance().getUserStat();
                        if (stat != null) {
                            stat.setFeedCount(Math.max(stat.getFeedCount() - 1, 0));
                        }

                        NotificationCenter.getInstance().notify("NOTIFICATION_FEED_DELETE", feed.getId());
                    } catch (Exception e) {
                    }
                }
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });
    }

    /**
     * Answers from the cache where it can. Cached ids are collected, the rest are fetched in one
     * queryFeedsByIds call, and on success the reply lists the cached feeds first and the fetched
     * ones after them, not in the order of ids. Example: ids 1, 2, 3 with only 2 cached give 2, 1,
     * 3 when the server returns 1 then 3.
     */
    public void fetchFeedsByIds(Context context, final Collection<Long> ids, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        List<Long> toQueryIds = new ArrayList<Long>();
        final List<FeedBean> cachedFeeds = new ArrayList<FeedBean>();

        if (ids != null && ids.size() > 0) {
            for (Long id : ids) {
                FeedBean feed = getCachedFeed(id);
                if (feed == null) {
                    toQueryIds.add(id);
                } else {
                    cachedFeeds.add(feed);
                }
            }
        }

        // With nothing to fetch, including null or empty ids, the callback gets a built response
        // with status 1 and a CachedAction, and no request is sent.
        if (toQueryIds.size() == 0) {
            if (callback != null) {
                FeedsResponseBean response = new FeedsResponseBean();
                response.setStatus("1");
                response.setFeeds(cachedFeeds);
                callback.actionFinished(null, new CachedAction(), response);
            }
            return;
        }

        queryFeedsByIds(context, toQueryIds, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                // The fetched feeds are merged only on success. On failure the caller gets the
                // failed result, and the cached feeds collected above are dropped.
                if (ResponseBean.isSuccess(result)) {
                    cachedFeeds.addAll(result.getFeeds());
                    result.setFeeds(cachedFeeds);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    public FeedCommentBean getCachedComment(long commentId) {
        return commentCache.get(commentId);
    }

    /**
     * Resolves the feed's ordered comment ids through commentCache and skips ids with no cached
     * comment. Returns null, not an empty list, when no list exists for the feed, so a caller can
     * tell an unloaded feed from one with no comments.
     */
    public List<FeedCommentBean> getCachedComments(long feedId) {
        List<Long> ids = commentIdsByFeedId.get(feedId);
        if (ids != null) {
            List<FeedCommentBean> commentBeans = new ArrayList<FeedCommentBean>();
            synchronized (ids) {
                for (Long commentId : ids) {
                    FeedCommentBean comment = commentCache.get(commentId);
                    if (comment != null) {
                        commentBeans.add(comment);
                    }
                }
            }
            return commentBeans;
        }
        return null;
    }

    /**
     * Searches the current user's own list first with a linear scan, then feedCache. Returns null
     * when neither holds the id.
     */
    public FeedBean getCachedFeed(long feedId) {
        for (FeedBean feed : feeds) {
            if (feedId == feed.getId()) {
                return feed;
            }
        }

        FeedBean feed = feedCache.get(feedId);
        if (feed != null) {
            return feed;
        }
        return null;
    }

    public FeedTagBean getCachedFeedTag(long tagId) {
        return feedTagCache.get(tagId);
    }

    /**
     * Same lookup as getCachedComments, over the hot id list. Returns null when loadHotPage never
     * stored a list for the feed.
     */
    public List<FeedCommentBean> getCachedHotComments(long feedId) {
        List<Long> ids = hotCommentIdsByFeedId.get(feedId);
        if (ids != null) {
            List<FeedCommentBean> commentBeans = new ArrayList<FeedCommentBean>();
            synchronized (ids) {
                for (Long commentId : ids) {
                    FeedCommentBean comment = commentCache.get(commentId);
                    if (comment != null) {
                        commentBeans.add(comment);
                    }
                }
            }
            return commentBeans;
        }
        return null;
    }

    public PraiseFeedBean getCachedPraiseFeed(long id) {
        return praiseFeedsById.get(id);
    }

    public PraiseFeedCommentBean getCachedPraiseFeedComment(long id) {
        return praiseFeedCommentsById.get(id);
    }


    /**
     * Returns the stored list itself, or null before requestRefreshPariseFeedList has run for this
     * id.
     */
    public List<PraiseFeedBean> getCachedPraiseFeeds(long feedId){
        return praiseFeedsByFeedId.get(feedId);
    }

    public List<FeedBean> getCachedProgramFeeds(int programId) {
        return programFeeds.get(programId);
    }

    /**
     * Returns a new list copied from the current user's own feeds. With hasPhotoOnly set, only
     * feeds whose image string is non-empty are copied.
     */
    public List<FeedBean> getCurrentUserFeeds(boolean hasPhotoOnly) {

        List<FeedBean> fds = new ArrayList<FeedBean>();
        for (FeedBean fd : feeds) {
            if (hasPhotoOnly) {
                if (fd.getImage() != null && fd.getImage().length() > 0) {
                    fds.add(fd);
                }
            } else {
                fds.add(fd);
            }
        }
        return fds;
    }

    /**
     * Returns the live list. A later refresh clears and refills this same object, so a holder sees
     * the new content without asking again.
     */
    public List<FeedBean> getCustomTrainFeeds() {
        return customTrainFeeds;
    }

    /**
     * Builds a new map on each call: the user's entries first, in stored order, then each default
     * whose name the user has not used. Example: a user entry under a default's name keeps the
     * user's amount, and that default is skipped.
     */
    public LinkedHashMap<String, String> getCustomTrains() {
        LinkedHashMap<String, String> all = new LinkedHashMap<String, String>();
        all.putAll(userCustomTrains);
        for (String[] ses : DEFAULT_TRAINS) {
            if (!all.containsKey(ses[0])) {
                all.put(ses[0], ses[1]);
            }
        }

        return all;
    }

    /**
     * Copies the ids under the list lock, then resolves them outside it. An id found in neither
     * cache gives a null entry in place instead of being skipped.
     */
    public List<FeedBean> getEliteFeedsInCache() {
        List<FeedBean> fds = new ArrayList<FeedBean>();

        List<Long> ids = null;
        synchronized (eliteFeedIds) {
            ids = new ArrayList<Long>(eliteFeedIds);
        }

        for (Long id : ids) {
            fds.add(getCachedFeed(id));
        }

        return fds;
    }

    public List<FeedBean> getEliteStsInSquare() {
        return eliteSts;
    }

    public List<FeedTagUserBean> getFeedTagUsersInCacheByTagId(long tagId) {
        return feedTagUserCache.getFeedTagUsersByTagId(tagId);
    }

    public List<FeedTagUserBean> getFeedTagUsersInCacheByUserId(long userId) {
        return feedTagUserCache.getFeedTagUsersByUserId(userId);
    }


    public List<FeedTagBean> getFeedTagsInCache() {
        return feedTagCache.getAll();
    }

    /**
     * Same copy-then-resolve steps as getEliteFeedsInCache, including a null entry for an id that
     * no cache holds.
     */
    public List<FeedBean> getFollowedFeedInCache() {
        List<FeedBean> fds = new ArrayList<FeedBean>();

        List<Long> ids = null;
        synchronized (followedFeedIds) {
            ids = new ArrayList<Long>(followedFeedIds);
        }

        for (Long id : ids) {
            fds.add(getCachedFeed(id));
        }

        return fds;
    }

    /**
     * Returns the live set. A change made by the caller is saved only when the next queryHotKeys
     * calls storeHotKeys.
     */
    public LinkedHashSet<String> getHotKeys() {
        return hotKeys;
    }


    public List<FeedBean> getHotStsInSquare() {
        return hotSts;
    }

    /**
     * Same copy-then-resolve steps as getEliteFeedsInCache.
     */
    public List<FeedBean> getLastestFeedsInCache() {
        List<FeedBean> fds = new ArrayList<FeedBean>();

        List<Long> ids = null;
        synchronized (lastestFeedIds) {
            ids = new ArrayList<Long>(lastestFeedIds);
        }

        for (Long id : ids) {
            fds.add(getCachedFeed(id));
        }

        return fds;
    }

    public List<FeedBean> getMyStsInSquare() {
        return mySts;
    }


    /**
     * Resolves the ids from the last page-0 nearby load. Feeds from later pages are in feedCache
     * but not in this list.
     */
    public List<FeedBean> getNearbyFeedsInCache() {
        List<FeedBean> fds = new ArrayList<FeedBean>();

        List<Long> ids = null;
        synchronized (nearbyFeedIds) {
            ids = new ArrayList<Long>(nearbyFeedIds);
        }

        for (Long id : ids) {
            fds.add(getCachedFeed(id));
        }

        return fds;
    }

    public List<FeedBean> getOfficalStFeeds() {
        return officalStFeeds;
    }

    public List<FeedBean> getShareLifeFeeds() {
        return shareLifeFeeds;
    }

    public List<StSquareTagBean> getSquareTags() {
        return squareTags;
    }

    /**
     * Returns the feed indexed under this st id by the square queries, or null when none is.
     */
    public FeedBean getStFeed(long stId) {
        try {
            FeedBean feed = stFeedCache.get(stId);
            if (feed != null) {
                return feed;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public StSquareCommentHintResponseBean getStSquareCommentHint(long feedId) {
        return stSquareCommentHints.get(feedId);
    }

    public UniqueList<StSquareUserBean> getStUserCache(long id) {
        return stUserCaches.get(id);
    }

    /**
     * Resolves the id list for the tag from the map that isEliteTag picks, and skips ids that no
     * cache holds. Returns an empty list, never null, when the tag was not loaded.
     */
    public List<FeedBean> getTagFeedsByTagId(long tagId, boolean isEliteTag) {
        List<FeedBean> fds = new ArrayList<FeedBean>();

        Map<Long, List<Long>> tags = isEliteTag ? tagFeedIdsByFlag : tagFeedIds;

        List<Long> uids = tags.get(tagId);
        if (uids != null) {
            for (Long uid : uids) {
                FeedBean feed = getCachedFeed(uid);
                if (feed != null) {
                    fds.add(feed);
                }
            }
        }
        return fds;
    }

    /**
     * Returns the live map of the user's own entries, without the defaults.
     */
    public LinkedHashMap<String, String> getUserCustomTrains() {
        return userCustomTrains;
    }

    /**
     * For the current user, delegates to the own list. For another user, reads userFeeds with the
     * same photo filter and returns an empty list when none were loaded.
     */
    public List<FeedBean> getUserFeeds(long userId, boolean hasPhotoOnly) {
        if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
            return getCurrentUserFeeds(hasPhotoOnly);
        }

        List<FeedBean> fds = new ArrayList<FeedBean>();
        List<FeedBean> all = userFeeds.get(userId);
        if (all != null) {
            for (FeedBean fd : all) {
                if (hasPhotoOnly) {
                    if (fd.getImage() != null && fd.getImage().length() > 0) {
                        fds.add(fd);
                    }
                } else {
                    fds.add(fd);
                }
            }
        }
        return fds;
    }

    public List<FeedBean> getUserStsInSquare(long userId) {
        return userStsInSquare.get(userId);
    }


    /**
     * Sets inited first, then restores the saved own feeds, hot keys, tags, tag users and custom
     * trainings. The own feed list is taken only when no entry has id 0. Each of the other files
     * is skipped when its load returns null.
     */
    @Override
    protected void initImpl(Context context) {
        inited = true;

        List<FeedBean> kf = FileUtil.loadList(context, KEY_FILE_FEED, FeedBean.class);
        if (kf != null && checkAvailable(kf)) {
            feeds.addAll(kf);
        }

        LinkedHashSet<String> hks = FileUtil.loadLinkedSet(context, "KEY_FILE_FEED_HOT_KEYS", String.class);
        if (hks != null) {
            hotKeys.addAll(hks);
        }

        FeedTagCache tags = FileUtil.loadObject(context, "KEY_FILE_FEED_TAG", FeedTagCache.class);
        if (tags != null) {
            feedTagCache.setAll(tags);
        }

        FeedTagUserCache tagUsers = FileUtil.loadObject(context, "KEY_FILE_FEED_TAG_USER", FeedTagUserCache.class);
        if (tagUsers != null) {
            feedTagUserCache.setAll(tagUsers);
        }

        Map<String, String> trains = FileUtil.loadLinkedMap(context, "KEY_FILE_FEED_CONTENT_TITLE", String.class, String.class);
        if (trains != null) {
            userCustomTrains.putAll(trains);
        }
    }


    /**
     * True when the st id is among the joined square feeds or among the copy of the user's own
     * trainings from MovementManager. An exception along the way gives false.
     */
    public boolean isJoined(long stId) {
        try {
            for (FeedBean feed : mySts) {
                if (feed.getStId() == stId) {
                    return true;
                }
            }

            for (StructuredTrainingBean t : MovementManager.getInstance().getMyTrainsCopy()) {
                if (t.getId() == stId) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * Checks the current user's published square feeds by st id. When none were loaded, the null
     * list throws inside the try and the answer is false.
     */
    public boolean isMyPublished(long stId) {
        try {
            final List<FeedBean> fds = getUserStsInSquare(ContextManager.getInstance().getCurrentUser().getId());
            for (FeedBean d : fds) {
                if (d.getStId() == stId) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;

    }


    /**
     * Loads the page after lastId and appends its ids to the tag's plain or elite list, as
     * isEliteTag says, caching each feed. Both lists are created for the tag, although only one
     * receives ids.
     */
    public void loadFeedTagFeeds(Context context, final long tagId, final long lastId, final int pageSize, final boolean isEliteTag, final ActionTask.ResultCallback<FeedsResponseBean> callback) {

        LoadMoreTagFeedRequest request = new LoadMoreTagFeedRequest(context, tagId, lastId, pageSize, isEliteTag);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                    List<FeedBean> fds = result.getFeeds();

                    List<Long> ids = tagFeedIds.get(tagId);
                    if (ids == null) {
                        ids = new ArrayList<Long>();
                        tagFeedIds.put(tagId, ids);
                    }

                    List<Long> idsElite = tagFeedIdsByFlag.get(tagId);
                    if (idsElite == null) {
                        idsElite = new ArrayList<Long>();
                        tagFeedIdsByFlag.put(tagId, idsElite);
                    }


                    if (fds != null && fds.size() > 0) {
                        for (FeedBean fd : fds) {
                            if (isEliteTag) {
                                idsElite.add(fd.getId());
                            } else {
                                ids.add(fd.getId());
                            }
                            feedCache.put(fd.getId(), fd);
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };


        ActionTask.execute(request, FeedsResponseBean.class, cb);
    }

    /**
     * Fetches one page of hot comments. The feed type is sent when the feed is cached and null
     * otherwise. Page 0 clears the hot id list before the new ids go in, so reopening starts fresh
     * while later pages accumulate.
     */
    public void loadHotPage(Context context, final long feedId, final int pagecount, final int pagesize, final ActionTask.ResultCallback<FeedCommentsResponseBean> callback) {

        FeedBean feed = FeedManager.getInstance().getCachedFeed(feedId);
        Integer feedType = feed != null ? feed.getType() : null;

        LoadFeedCommentPage request = new LoadFeedCommentPage(context, feedId, pagecount, pagesize, feedType, "1");

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedCommentsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getComments() != null) {
                    List<Long> ids = hotCommentIdsByFeedId.get(feedId);
                    if (ids == null) {
                        ids = new ArrayList<Long>();
                        hotCommentIdsByFeedId.put(feedId, ids);
                    }

                    if (pagecount == 0) {
                        ids.clear();
                    }

                    // Ids are gathered first and added under the list lock in one step, the same
                    // lock readers hold while they iterate.
                    List<Long> temp = new ArrayList<Long>();
                    for (FeedCommentBean cm : result.getComments()) {
                        temp.add(cm.getId());
                        commentCache.put(cm.getId(),cm);
                    }

                    synchronized (ids) {
                        ids.addAll(temp);
                    }

                    try {
                        FeedBean feed = getCachedFeed(feedId);
                        // Raises the cached comment count when more hot comments are known than
                        // the count says. Example: a count of 3 with 5 hot ids becomes 5 and the
                        // own list is saved. A higher count is left alone.
                        if (feed != null && ids.size() > feed.getCommentCount()) {
                            feed.setCommentCount(ids.size());
                            storeFeed(context);

                        }
                    } catch (Exception e) {
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }

        };


        ActionTask.execute(request, FeedCommentsResponseBean.class, cb);
    }


    /**
     * Appends the page after lastCommentId to the feed's id list and raises the cached comment
     * count the same way loadHotPage does. A page with no comments changes nothing. Every branch
     * ends in the caller's callback.
     */
    public void loadMoreComments(Context context, final long feedId
            , final long lastCommentId, final int pageSize, final ActionTask.ResultCallback<FeedCommentsResponseBean> callback) {
        FeedBean feed = FeedManager.getInstance().getCachedFeed(feedId);
        Integer feedType = feed != null ? feed.getType() : null;

        LoadMoreFeedComments request = new LoadMoreFeedComments(context, feedId, lastCommentId, pageSize, feedType);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedCommentsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (result.getComments() != null) {

                        List<Long> ids = new ArrayList<Long>();

                        for (FeedCommentBean cm : result.getComments()) {
                            ids.add(cm.getId());
                            commentCache.put(cm.getId(), cm);

                        }

                        if (ids.size() > 0) {

                            // Created here when no refresh ran first, so a load-more alone can
                            // start the list.
                            List<Long> allIds = commentIdsByFeedId.get(feedId);
                            if (allIds == null) {
                                allIds = new ArrayList<Long>();
                                commentIdsByFeedId.put(feedId, allIds);
                            }

                            synchronized (allIds) {
                                allIds.addAll(ids);
                            }
                            try {
                                FeedBean feed = getCachedFeed(feedId);
                                if (feed != null && allIds.size() > feed.getCommentCount()) {
                                    feed.setCommentCount(allIds.size());
                                    storeFeed(context);

                                }
                            } catch (Exception e) {
                            }
                        }

                        if (callback != null) {
                            callback.actionFinished(action, response, result);
                        }
                    } else {
                        if (callback != null) {
                            callback.actionFinished(action, response, result);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        };

        ActionTask.execute(request, FeedCommentsResponseBean.class, cb);
    }


    /**
     * Appends the next page to customTrainFeeds. It passes the same trailing 3 that
     * refreshCustomTrainFeeds passes. These feeds are not put in feedCache.
     */
    public void loadMoreCustomTrainFeeds(final Context context, final int feedIndex, final long feedId, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreUserFeed(context, feedIndex, feedId, 3), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    customTrainFeeds.addAll(result.getFeeds());
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }

            }
        });

    }


    /**
     * Appends the next elite page to eliteFeedIds and feedCache, then waits for
     * checkProgramAndVideo before it answers. It differs from loadMoreLastestFeed only in which
     * request argument is true.
     */
    public void loadMoreEliteFeed(final Context context, final long lastId, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreUserFeed(context, null, lastId, pageSize, null, true, null), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        synchronized (eliteFeedIds) {
                            for (FeedBean feed : result.getFeeds()) {
                                eliteFeedIds.add(feed.getId());
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Loads the next page of a user's feeds. For the current user the page joins feeds, is saved,
     * and may raise the stored feed count. For another user it is appended only when refreshFeeds
     * already created that user's list. Every page is cached by id, and the callback waits for
     * checkProgramAndVideo.
     */
    public void loadMoreFeeds(final Context context, final long userId, final long lastId, final int pageSize, final boolean hasPhotoOnly, final ActionTask.ResultCallback<FeedsResponseBean> callback) {

        LoadMoreUserFeed request = new LoadMoreUserFeed(context, userId, lastId, pageSize, hasPhotoOnly, null, null);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getFeeds() != null) {

                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                        feeds.addAll(result.getFeeds());
                        storeFeed(context);

                        UserStatBean stat = ContextManager.getInstance().getUserStat();
                        if (stat != null) {
                            // Example: the stat says 12 while 15 feeds are now held, so it becomes
                            // 15. A server count larger than the list is kept.
                            if (stat.getFeedCount() < feeds.size()) {
                                stat.setFeedCount(feeds.size());
                            }
                        }
                    } else {
                        List<FeedBean> fds = userFeeds.get(userId);

                        if (fds != null) {
                            fds.addAll(result.getFeeds());
                        }

                    }

                    if (result.getFeeds() != null) {
                        for (FeedBean fd : result.getFeeds()) {
                            feedCache.put(fd.getId(), fd);

                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        };

        ActionTask.execute(request, FeedsResponseBean.class, cb);

    }

    /**
     * Appends the next followed page under the list lock, caches the feeds, and answers after
     * checkProgramAndVideo.
     */
    public void loadMoreFollowFeed(Context context, final long lastId, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreFollowFeedRequest(context, lastId, pageSize), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        synchronized (followedFeedIds) {
                            for (FeedBean feed : result.getFeeds()) {
                                followedFeedIds.add(feed.getId());
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Appends to lastestFeedIds under its lock and caches the feeds. Differs from
     * loadMoreEliteFeed only in which request argument is true.
     */
    public void loadMoreLastestFeed(final Context context, final long lastId, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreUserFeed(context, null, lastId, pageSize, true, null, null), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        synchronized (lastestFeedIds) {
                            for (FeedBean feed : result.getFeeds()) {
                                lastestFeedIds.add(feed.getId());
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });

    }

    /**
     * Caches the page and appends it to the program's list only when refreshProgramFeeds created
     * one. It reads the feed list of a successful result without a null check, so it relies on
     * such a result always carrying a list.
     */
    public void loadMoreProgramFeeds(final Context context, final int programId, final long lastId, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreProgramFeedRequest(context, programId, lastId, pageSize), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {

                    for (FeedBean fd : result.getFeeds()) {
                        feedCache.put(fd.getId(), fd);
                    }

                    List<FeedBean> fds = programFeeds.get(programId);
                    if (fds != null) {
                        fds.addAll(result.getFeeds());
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Works like loadMoreCustomTrainFeeds with trailing argument 4, feeding shareLifeFeeds
     * instead.
     */
    public void loadMoreShareLifeFeeds(final Context context, final int feedIndex, final long feedId, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreUserFeed(context, feedIndex, feedId, 4), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    shareLifeFeeds.addAll(result.getFeeds());
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }

            }
        });
    }

    /**
     * Only caches the page. The caller keeps the ordered list.
     */
    public void loadMoreStSquareTagFeed(final Context context, final long tagId, final boolean isEliteSts, final long minfeedid, final int pagesize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreStSquareTagFeed(context, tagId, isEliteSts, minfeedid, pagesize), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getFeeds() != null) {
                    for (FeedBean fd : result.getFeeds()) {
                        feedCache.put(fd.getId(), fd);
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Only page 0 replaces nearbyFeedIds, while every page goes into feedCache. The location,
     * adcode and loadingType go into the request as given, nulls included.
     */
    public void loadNearbyFeeds(final Context context, final int pageIndex, final int pageSize, final Float lat, final Float lng, final String adcode, final Integer loadingType, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadNearbyFeedsRequest(context, pageIndex, pageSize, lat, lng, adcode, loadingType), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        synchronized (nearbyFeedIds) {
                            if (pageIndex == 0) {
                                nearbyFeedIds.clear();

                                for (FeedBean feed : result.getFeeds()) {
                                    nearbyFeedIds.add(feed.getId());
                                }
                            }
                            for (FeedBean feed : result.getFeeds()) {
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Passes the result through and keeps no state. The page is selected by feed id, with a null
     * user id, which is the reverse of loadStUserPage.
     */
    public void loadStFeedPage(final Context context, final int pageIndex, final int pageSize, Long feedId, final ActionTask.ResultCallback<StSquareUsersResponseBean> callback) {
        ActionTask.execute(new LoadStSquareUserPage(context, pageIndex, pageSize, feedId, null), StSquareUsersResponseBean.class, new ActionTask.ResultCallback<StSquareUsersResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final StSquareUsersResponseBean result) {
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Keeps square user pages per user in a UniqueList. Page 0 clears the list so a reload starts
     * over, and later pages add to it.
     */
    public void loadStUserPage(final Context context, final int pageIndex, final int pageSize, final long userId, final ActionTask.ResultCallback<StSquareUsersResponseBean> callback) {
        LoadStSquareUserPage request = new LoadStSquareUserPage(context, pageIndex, pageSize, null, userId);
        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<StSquareUsersResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final StSquareUsersResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    UniqueList<StSquareUserBean> cache = stUserCaches.get(userId);
                    if (cache == null) {
                        cache = new UniqueList<StSquareUserBean>();
                        stUserCaches.put(userId, cache);
                    }

                    if (pageIndex == 0) {
                        cache.clear();
                    }

                    if (result.getData() != null) {
                        cache.addAll(result.getData());
                    }

                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };


        ActionTask.execute(request, StSquareUsersResponseBean.class, cb);
    }

    /**
     * Passes the result through and changes no state.
     */
    public void notifyTVDaka(final Context context, final String uuid, final long uthId, final ActionTask.ResultCallback<ResponseBean> callback) {

        ActionTask.execute(new TvNotifyDakaQrCodeRequest(context, uuid, uthId), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });

    }

    /**
     * On success marks the comment as praised, adds one to its count and broadcasts. Unlike the
     * cancel path, the count has no bound.
     */
    public void praiseFeedComment(final Context context, final long feedId, final CommentBean comment, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new PraiseFeedComment(context, feedId, comment.getId(), comment.getUserId()), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {


                if (ResponseBean.isSuccess(result)) {
                    comment.setPraised(true);
                    comment.setPraiseCount(comment.getPraiseCount() + 1);
                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_PRAISE_UPDATE", null);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Caches each returned comment by id and leaves the per-feed id lists unchanged.
     */
    public void queryCommentsByIds(Context context, Collection<Long> ids, final ActionTask.ResultCallback<FeedCommentsResponseBean> callback) {
        ActionTask.execute(new GetFeedCommentsByIds(context, ids), FeedCommentsResponseBean.class, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedCommentsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (result.getComments() != null) {
                        for (FeedCommentBean cm : result.getComments()) {
                            commentCache.put(cm.getId(), cm);
                        }
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Caches the fetched feed and answers after checkProgramAndVideo. The send methods call it to
     * pick up the server's copy of a feed they just posted.
     */
    public void queryFeedById(Context context, long id, final ActionTask.ResultCallback<FeedResponseBean> callback) {
        ActionTask.execute(new GetFeedByIdRequest(context, id), FeedResponseBean.class, new ActionTask.ResultCallback<FeedResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedResponseBean result) {
                if (response.isSuccess() && result.isSuccess() && result.getFeed() != null) {
                    feedCache.put(result.getFeed().getId(), result.getFeed());
                    checkProgramAndVideo(Arrays.asList(result.getFeed()), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Hands the page to the tag-user cache, with pageIndex 0 telling setUserTags to start over,
     * then saves the cache to its file.
     */
    public void queryFeedTagUsers(Context context, final long tagId, final int pageIndex, int pageSize, final ActionTask.ResultCallback<FeedTagUsersResponseBean> callback) {

        LoadFeedTagUserPageRequest request = new LoadFeedTagUserPageRequest(context, tagId, pageIndex, pageSize);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedTagUsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedTagUsersResponseBean result) {
                if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                    List<FeedTagUserBean> beans = result.getData();

                    feedTagUserCache.setUserTags(beans, tagId, pageIndex == 0);
                    storeFeedTagUsers(context);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };


        ActionTask.execute(request, FeedTagUsersResponseBean.class, cb);
    }

    /**
     * Replaces every cached tag, saves the tags, and broadcasts the update before calling back.
     */
    public void queryFeedTags(Context context, final ActionTask.ResultCallback<FeedTagsResponseBean> callback) {
        ActionTask.execute(new ListFeedTagsRequest(context), FeedTagsResponseBean.class, new ActionTask.ResultCallback<FeedTagsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedTagsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {

                    feedTagCache.setAll(result.getTags());

                    storeFeedTag(context);

                    NotificationCenter.getInstance().notify("NOTIFICATION_FEED_TAG_UPDATE", null);

                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });

    }

    /**
     * Fetches by id without checking the caches first. fetchFeedsByIds is the wrapper that checks
     * them.
     */
    public void queryFeedsByIds(Context context, Collection<Long> ids, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new GetFeedsByIdsRequest(context, ids), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (response.isSuccess() && result.isSuccess() && result.getFeeds() != null) {
                    for (FeedBean feed : result.getFeeds()) {
                        feedCache.put(feed.getId(), feed);
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }

            }
        });
    }

    /**
     * Adds the returned keys to hotKeys and saves the whole set.
     */
    public void queryHotKeys(Context context, final ActionTask.ResultCallback<KeysResponseBean> callback) {
        ActionTask.execute(new GetHotFeedKeys(context), KeysResponseBean.class, new ActionTask.ResultCallback<KeysResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, KeysResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getKeys() != null) {
                    hotKeys.addAll(result.getKeys());
                    storeHotKeys(context);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    public void queryMyPublishedStFeedInSquare(final Context context, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        queryUserPublishedStFeedInSquare(context, ContextManager.getInstance().getCurrentUser().getId(), callback);
    }

    /**
     * When the user is not logged in, answers with an empty list, status 1 and a CachedAction, and
     * sends no request. Otherwise it replaces mySts with the joined feeds and indexes them by id
     * and st id.
     */
    public void queryMyStsInSquare(final Context context, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                FeedsResponseBean response = new FeedsResponseBean();
                response.setFeeds(new ArrayList<FeedBean>());
                response.setStatus("1");
                callback.actionFinished(null, new CachedAction(), response);
            }
            return;
        }

        ActionTask.execute(new ListAttendStSquare(context, ContextManager.getInstance().getCurrentUser().getId()), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        for (FeedBean feed : result.getFeeds()) {
                            feedCache.put(feed.getId(), feed);
                            stFeedCache.put(feed.getStId(), feed);
                        }

                    }
                    mySts = result.getFeeds();
                }

                // Runs after every attended-list reply, success or not, so the published list is
                // refreshed too. The caller receives the attended request's result, not this
                // second one.
                queryMyPublishedStFeedInSquare(context, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action1, ActionResponse response1, FeedsResponseBean result1) {
                        if (callback != null) {
                            callback.actionFinished(action, response, result);
                        }
                    }
                });


            }
        });
    }

    /**
     * Fetches a fixed user's feeds with page size 500 and trailing 7, marks each one as official,
     * and replaces officalStFeeds.
     */
    public void queryOfficalStFeed(final Context context, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshUserFeed(context, 2103875L, 500, 7), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    for (FeedBean f : result.getFeeds()) {
                        f.setOfficalStFeed(true);
                    }
                    officalStFeeds = result.getFeeds();
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }


    /**
     * Indexes the returned comment praises by id.
     */
    public void queryPraiseFeedComments(final Context context, final Collection<Long> ids, final ActionTask.ResultCallback<PraiseFeedCommentsResponseBean> callback) {
        ActionTask.execute(new GetPraiseFeedCommentByIdsRequest(context, ids), PraiseFeedCommentsResponseBean.class, new ActionTask.ResultCallback<PraiseFeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, PraiseFeedCommentsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getPraises()!= null) {
                        for (PraiseFeedCommentBean comment : result.getPraises()) {
                            praiseFeedCommentsById.put(comment.getId(), comment);
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }


    /**
     * Indexes the returned feed praises by id; praiseFeedsByFeedId is not touched.
     */
    public void queryPraiseFeeds(final Context context, final Collection<Long> ids, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {
        ActionTask.execute(new GetPraiseFeedByIdsRequest(context, ids), PraiseFeedsResponseBean.class, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, PraiseFeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getPraiseFeeds() != null) {
                        for (PraiseFeedBean praiseFeed : result.getPraiseFeeds()) {
                            praiseFeedsById.put(praiseFeed.getId(), praiseFeed);
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Caches both recommended lists by id, then replaces eliteSts and hotSts together with them.
     */
    public void queryRecommendStsInSquare(final Context context, final ActionTask.ResultCallback<RecommendStSquareResponseBean> callback) {
        ActionTask.execute(new RecommendWeekStSquare(context), RecommendStSquareResponseBean.class, new ActionTask.ResultCallback<RecommendStSquareResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final RecommendStSquareResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getEliteFeeds() != null) {
                        for (FeedBean fd : result.getEliteFeeds()) {
                            feedCache.put(fd.getId(), fd);
                        }
                    }

                    if (result.getHotFeeds() != null) {
                        for (FeedBean fd : result.getHotFeeds()) {
                            feedCache.put(fd.getId(), fd);
                        }
                    }

                    eliteSts = result.getEliteFeeds();
                    hotSts = result.getHotFeeds();
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    public void querySquareTags(final Context context, final ActionTask.ResultCallback<StSquareTagsResponseBean> callback) {
        ActionTask.execute(new ListStSquareTags(context), StSquareTagsResponseBean.class, new ActionTask.ResultCallback<StSquareTagsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final StSquareTagsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    squareTags = result.getTags();
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Stores the hint per feed id on success. requestStartStInSquare calls this method with a null
     * callback.
     */
    public void queryStFeedCommentHint(final Context context, final long feedId, final ActionTask.ResultCallback<StSquareCommentHintResponseBean> callback) {
        ActionTask.execute(new StSquareCommentHint(context, feedId), StSquareCommentHintResponseBean.class, new ActionTask.ResultCallback<StSquareCommentHintResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, StSquareCommentHintResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    stSquareCommentHints.put(feedId, result);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Loads the feeds of several users in one request. Only feedCache is updated, not userFeeds.
     */
    public void queryUserFeeds(Context context, Collection<Long> uids, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadFeedsByUserIdsRequest(context, uids), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getFeeds() != null) {
                    for (FeedBean feed : result.getFeeds()) {
                        feedCache.put(feed.getId(), feed);
                    }
                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Fetches one user's published square feeds as a single page of Integer.MAX_VALUE, indexes
     * them by id and by st id, and replaces that user's entry in userStsInSquare.
     */
    public void queryUserPublishedStFeedInSquare(Context context, final long otherId, final ActionTask.ResultCallback<FeedsResponseBean> callback) {

        ActionTask.execute(new RefreshUserFeed(context, otherId, Integer.MAX_VALUE, 7), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getFeeds() != null) {
                    for (FeedBean feed : result.getFeeds()) {
                        feedCache.put(feed.getId(), feed);
                        stFeedCache.put(feed.getStId(), feed);
                    }

                    userStsInSquare.put(otherId, result.getFeeds());
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Replaces the feed's comment id list with the first page, so pages added earlier by load-more
     * are dropped. The cached count is raised to the page's size when it was smaller.
     */
    public void refreshComments(final Context context, final long feedId, final int pageSize, final ActionTask.ResultCallback<FeedCommentsResponseBean> callback) {

        FeedBean feed = FeedManager.getInstance().getCachedFeed(feedId);
        Integer feedType = feed != null ? feed.getType() : null;

        RefreshFeedComments request = new RefreshFeedComments(context, feedId, pageSize, feedType);

        final ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedCommentsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (result.getComments() != null) {

                        List<Long> ids = new ArrayList<Long>();
                        for (FeedCommentBean cm : result.getComments()) {
                            commentCache.put(cm.getId(), cm);
                            ids.add(cm.getId());
                        }

                        commentIdsByFeedId.put(feedId, ids);

                        try {
                            FeedBean feed = getCachedFeed(feedId);
                            if (feed != null && result.getComments().size() > feed.getCommentCount()) {
                                feed.setCommentCount(result.getComments().size());
                                storeFeed(context);
                            }
                        } catch (Exception e) {
                        }
                        if (callback != null) {
                            callback.actionFinished(action, response, result);
                        }
                    } else {
                        if (callback != null) {
                            callback.actionFinished(action, response, result);
                        }

                    }
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        };

        ActionTask.execute(request, FeedCommentsResponseBean.class, cb);

    }

    /**
     * Clears and refills customTrainFeeds. The list object stays the same, so whoever holds it
     * from getCustomTrainFeeds sees the new content.
     */
    public void refreshCustomTrainFeeds(final Context context, final int feedIndex, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshUserFeed(context, feedIndex, 3), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    customTrainFeeds.clear();
                    customTrainFeeds.addAll(result.getFeeds());
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }

            }
        });
    }

    /**
     * Replaces eliteFeedIds under its lock, caches the feeds, and answers after
     * checkProgramAndVideo. A reply with a null feed list leaves the ids as they were.
     */
    public void refreshEliteFeed(final Context context, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshUserFeed(context, null, pageSize, null, true, null), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        synchronized (eliteFeedIds) {
                            eliteFeedIds.clear();
                            for (FeedBean feed : result.getFeeds()) {
                                eliteFeedIds.add(feed.getId());
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Replaces a user's first page. For the current user, feeds is cleared, refilled, saved, and
     * may raise the feed count. For another user, userFeeds gets the new list, which later
     * load-more calls extend.
     */
    public void refreshFeeds(final Context context, final long userId, final int pageSize, final boolean hasPhotoOnly, final ActionTask.ResultCallback<FeedsResponseBean> callback) {

        RefreshUserFeed request = new RefreshUserFeed(context, userId, pageSize, hasPhotoOnly, null, null);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    if (userId == ContextManager.getInstance().getCurrentUser().getId()) {
                        feeds.clear();

                        if (result.getFeeds() != null) {
                            feeds.addAll(result.getFeeds());
                            storeFeed(context);

                            UserStatBean stat = ContextManager.getInstance().getUserStat();
                            if (stat != null) {
                                if (stat.getFeedCount() < feeds.size()) {
                                    stat.setFeedCount(feeds.size());
                                }
                            }
                        }
                    } else {
                        userFeeds.put(userId, result.getFeeds());
                    }

                    if (result.getFeeds() != null) {
                        for (FeedBean fd : result.getFeeds()) {
                            feedCache.put(fd.getId(), fd);

                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        };

        ActionTask.execute(request, FeedsResponseBean.class, cb);

    }

    /**
     * Unlike refreshEliteFeed, this clears the followed ids even when the reply carries no feed
     * list.
     */
    public void refreshFollowFeed(Context context, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshFollowFeedRequest(context, pageSize), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {

                    synchronized (followedFeedIds) {
                        followedFeedIds.clear();
                        if (result.getFeeds() != null) {
                            for (FeedBean feed : result.getFeeds()) {
                                followedFeedIds.add(feed.getId());
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Replaces lastestFeedIds under its lock; same flow as refreshEliteFeed.
     */
    public void refreshLastestFeed(Context context, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshUserFeed(context, null, pageSize, true, null, null), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        synchronized (lastestFeedIds) {
                            lastestFeedIds.clear();

                            for (FeedBean feed : result.getFeeds()) {
                                lastestFeedIds.add(feed.getId());
                                feedCache.put(feed.getId(), feed);
                            }
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });

    }

    /**
     * Caches the feeds and replaces the program's list, which loadMoreProgramFeeds then extends.
     */
    public void refreshProgramFeeds(Context context, final int programId, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshProgramFeedRequest(context, programId, pageSize), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {

                    for (FeedBean fd : result.getFeeds()) {
                        feedCache.put(fd.getId(), fd);
                    }

                    programFeeds.put(programId, result.getFeeds());

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Clears and refills shareLifeFeeds in place, with trailing argument 4.
     */
    public void refreshShareLifeFeeds(final Context context, final int feedIndex, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshUserFeed(context, feedIndex, 4), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    shareLifeFeeds.clear();
                    shareLifeFeeds.addAll(result.getFeeds());
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Only caches the first page. The caller keeps the list.
     */
    public void refreshStSquareTagFeed(final Context context, final long tagId, final boolean isEliteSts, final int pagesize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshStSquareTagFeed(context, tagId, isEliteSts, pagesize), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getFeeds() != null) {
                    for (FeedBean fd : result.getFeeds()) {
                        feedCache.put(fd.getId(), fd);
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Resets only the list that isEliteTag picks, creating it when absent, then fills it with the
     * page's ids and caches the feeds. The tag's other list is left unchanged.
     */
    public void refreshTagFeeds(Context context, final long tagId, final int pageSize, final boolean isEliteTag, final ActionTask.ResultCallback<FeedsResponseBean> callback) {

        RefreshTagFeedRequest request = new RefreshTagFeedRequest(context, tagId, pageSize, isEliteTag);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (response.isSuccess() && ResponseBean.isSuccess(result)) {
                    List<FeedBean> fds = result.getFeeds();

                    if (isEliteTag) {
                        List<Long> idsElite = tagFeedIdsByFlag.get(tagId);
                        if (idsElite != null) {
                            idsElite.clear();
                        } else {
                            idsElite = new ArrayList<Long>();
                            tagFeedIdsByFlag.put(tagId, idsElite);
                        }
                    } else {
                        List<Long> ids = tagFeedIds.get(tagId);
                        if (ids != null) {
                            ids.clear();
                        } else {
                            ids = new ArrayList<Long>();
                            tagFeedIds.put(tagId, ids);
                        }
                    }

                    if (fds != null && fds.size() > 0) {
                        for (FeedBean fd : fds) {
                            if (isEliteTag) {
                                List<Long> idsElite = tagFeedIdsByFlag.get(tagId);
                                if (idsElite != null) {
                                    idsElite.add(fd.getId());
                                }
                            } else {
                                List<Long> ids = tagFeedIds.get(tagId);
                                if (ids != null) {
                                    ids.add(fd.getId());
                                }
                            }
                            feedCache.put(fd.getId(), fd);
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };


        ActionTask.execute(request, FeedsResponseBean.class, cb);
    }


    /**
     * On success lowers the praise count by one, held at 0, and clears the praised flag on the
     * caller's feed object.
     */
    public void requestCancelPraiseFeed(Context context, final FeedBean feed, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new CancelPraiseFeedRequest(context, feed), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    feed.setPraiseCount(Math.max(0, feed.getPraiseCount() - 1));
                    feed.setPraised(false);
                }



                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Queues a CommentSendTask on the background queue with this manager, the comment and the feed
     * id, so the work does not run on the calling thread.
     */
    public void requestCommentFeed(Context context, final long feedId, final CommentBean commentBean, final ActionTask.ResultCallback<ResponseBean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new CommentSendTask(this, context, commentBean, feedId, callback));
    }

    /**
     * Posts a rated comment to a square feed and passes the feed owner's id in two argument slots.
     * On success, the stored hint's last rating and the rating on each cached comment by the
     * current user on this feed are set to rating, then the update is broadcast.
     */
    public void requestCommentStFeed(final Context context, final FeedBean feed, final String content
            , final int rating, final String pause, final ActionTask.ResultCallback<IdResponseBean> callback) {
        ActionTask.execute(new CommentFeed(context, feed.getId(), feed.getUserId(), content, null,
                feed.getUserId(), null, rating, pause), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, IdResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    StSquareCommentHintResponseBean hint = getStSquareCommentHint(feed.getId());
                    if (hint != null) {
                        hint.setLastRating(rating);
                    }

                    try {
                        // Scans the whole comment cache, because comments are not indexed by feed
                        // and author.
                        for (FeedCommentBean comment : commentCache.values()) {
                            if (comment.getFeedId() == feed.getId()) {
                                if (comment.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                                    comment.setStRating(rating);
                                }
                            }
                        }

                    } catch (Exception e) {

                    }

                    NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_ST_FEED_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * On success lowers the cached count by one, held at 0, drops the id from the feed's comment
     * list and broadcasts. commentId is a long, so remove(Object) applies and removes the id by
     * value. The comment itself stays in commentCache.
     */
    public void requestDeleteComment(final Context context, final long feedId, final long commentId, final ActionTask.ResultCallback<ResponseBean> callback) {

        DelFeedComment request = new DelFeedComment(context, feedId, commentId);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    try {
                        FeedBean feed = getCachedFeed(feedId);
                        if (feed != null) {
                            feed.setCommentCount(Math.max(feed.getCommentCount() - 1, 0));
                        }

                        List<Long> ids = commentIdsByFeedId.get(feedId);
                        if (ids != null) {
                            ids.remove(commentId);
                        }

                        NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
                    } catch (Exception e) {
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };


        ActionTask.execute(request, ResponseBean.class, cb);
    }

    /**
     * Looks the given id up in the feed caches. A cached feed is deleted at once; otherwise the
     * feed is fetched by id first. A failed fetch goes to the callback and nothing is deleted.
     */
    public void requestDeleteStFeedInSquare(final Context context, final long stId, final ActionTask.ResultCallback<ResponseBean> callback) {
        final FeedBean feed = FeedManager.getInstance().getCachedFeed(stId);
        if (feed != null) {
            deleteFeed(context, feed, callback);
            return;
        }

        this.queryFeedById(context, stId, new ActionTask.ResultCallback<FeedResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    FeedBean feed = result.getFeed();
                    deleteFeed(context, feed, callback);
                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });

    }


    /**
     * Joining sends the same request as starting.
     */
    public void requestJoinStInSquare(Context context, final FeedBean feed, final ActionTask.ResultCallback<ResponseBean> callback) {
        requestStartStInSquare(context, feed, callback);

    }

    /**
     * Appends the next page of praises only when requestRefreshPariseFeedList already stored a
     * list for this id. Otherwise the result is passed on without being stored, by-id entries
     * included. The cached praise count is raised when the list has grown past it.
     */
    public void requestLoadMorePariseFeedList(final Context context, final long stId, final long lastId, final int pageSize, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {

        LoadMorePraiseFeedRequest request = new LoadMorePraiseFeedRequest(context, stId, lastId, pageSize);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, PraiseFeedsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    List<PraiseFeedBean> fds = praiseFeedsByFeedId.get(stId);
                    if (fds != null) {
                        fds.addAll(result.getPraiseFeeds());

                        try {
                            FeedBean feed = getCachedFeed(stId);
                            // Example: a count of 8 with 10 praises held becomes 10 and the own
                            // list is saved.
                            if (feed != null && fds.size() > feed.getPraiseCount()) {
                                feed.setPraiseCount(fds.size());
                                storeFeed(context);

                            }
                        } catch (Exception e) {
                        }
                        if (result.getPraiseFeeds() != null) {
                            for (PraiseFeedBean pfd : result.getPraiseFeeds()) {
                                praiseFeedsById.put(pfd.getId(), pfd);
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };


        ActionTask.execute(request, PraiseFeedsResponseBean.class, cb);
    }

    /**
     * On success adds one to the praise count and sets the praised flag on the caller's feed
     * object.
     */
    public void requestPraiseFeed(Context context, final FeedBean feed, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new PraiseFeedRequest(context, feed), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    feed.setPraiseCount(feed.getPraiseCount() + 1);
                    feed.setPraised(true);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * On success removes each joined entry with this feed id from mySts. The st id only goes into
     * the request.
     */
    public void requestQuitStInSquare(Context context, final long feedId, final long stId, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new ExitStSquareTraining(context, feedId, stId), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    try {
                        for (int i = mySts.size() - 1; i >= 0; i--) {
                            if (mySts.get(i).getId() == feedId) {
                                mySts.remove(i);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });

    }

    /**
     * Replaces the stored praise list for the id, raises the cached praise count when the list is
     * longer, and indexes each praise by id.
     */
    public void requestRefreshPariseFeedList(final Context context, final long stId, final int pageSize, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {
        RefreshPraiseFeedRequest request = new RefreshPraiseFeedRequest(context, stId, pageSize);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, PraiseFeedsResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    praiseFeedsByFeedId.put(stId, result.getPraiseFeeds());

                    try {
                        FeedBean feed = getCachedFeed(stId);
                        if (feed != null && result.getPraiseFeeds().size() > feed.getPraiseCount()) {
                            feed.setPraiseCount(result.getPraiseFeeds().size());
                            storeFeed(context);

                        }
                    } catch (Exception e) {
                    }

                    if (result.getPraiseFeeds() != null) {
                        for (PraiseFeedBean pfd : result.getPraiseFeeds()) {
                            praiseFeedsById.put(pfd.getId(), pfd);
                        }
                    }


                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };

        ActionTask.execute(request, PraiseFeedsResponseBean.class, cb);
    }


    /**
     * On success moves the feed to the front of mySts, removing any earlier copy so it appears
     * once, then requests the comment hint for it with no callback.
     */
    public void requestStartStInSquare(Context context, final FeedBean feed, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new StartStSquareTraining(context, feed.getId(), feed.getStId()), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    try {
                        for (int i = mySts.size() - 1; i >= 0; i--) {
                            if (mySts.get(i).getId() == feed.getId()) {
                                mySts.remove(i);
                            }
                        }
                    } catch (Exception e) {
                    }
                    mySts.add(0, feed);
                    queryStFeedCommentHint(context, feed.getId(), null);

                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Submits a square training built from the feed's st fields. On success the returned feed is
     * cached and put first in the current user's published list, which is created if absent, after
     * older copies with the same id are removed.
     */
    public void requestSubmitStSquareRequest(Context context, final FeedBean feed, final ActionTask.ResultCallback<FeedResponseBean> callback) {
        ActionTask.execute(new SubmitStSquare(context, feed.getStId(), feed.getStTime(), feed.getStPart()
                , feed.getStTitle(), feed.getStSummary(), feed.getStDesc(), feed.getStMatters()), FeedResponseBean.class, new ActionTask.ResultCallback<FeedResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getFeed() != null) {
                    FeedBean resultFeed = result.getFeed();
                    feedCache.put(resultFeed.getId(), resultFeed);
                    List<FeedBean> stFeeds = userStsInSquare.get(ContextManager.getInstance().getCurrentUser().getId());
                    if (stFeeds == null) {
                        stFeeds = new ArrayList<FeedBean>();
                        userStsInSquare.put(ContextManager.getInstance().getCurrentUser().getId(), stFeeds);
                    }

                    try {
                        for (int i = stFeeds.size() - 1; i >= 0; i--) {
                            if (stFeeds.get(i).getId() == resultFeed.getId()) {
                                stFeeds.remove(i);
                            }
                        }
                        stFeeds.add(0, resultFeed);
                    } catch (Exception e) {
                    }

                    // The caller's feed object takes the returned feed's st id as its id before
                    // the broadcast.
                    feed.setId(result.getFeed().getStId());

                    NotificationCenter.getInstance().notify("NOTIFICATION_ST_FEED_PUBLISH", null);
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * On success records the thanks on the praise by setting thank to 1.
     */
    public void requestThankPraiseFeed(Context context, final PraiseFeedBean praiseFeed, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new ThankPraiseFeedRequest(context, praiseFeed.getId(), praiseFeed.getFeedId(), praiseFeed.getUserId()), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    praiseFeed.setThank(1);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Same as requestThankPraiseFeed, for a praise on a comment.
     */
    public void requestThankPraiseFeedComment(Context context, final PraiseFeedCommentBean praiseFeedComment, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new ThankPraiseFeedCommentRequest(context, praiseFeedComment.getId(), praiseFeedComment.getCommentId(), praiseFeedComment.getUserId()), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() && result != null && result.isSuccess()) {
                    praiseFeedComment.setThank(1);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }

    /**
     * Next page of a tag search. Caches the feeds and answers after checkProgramAndVideo; the
     * results are kept in no list.
     */
    public void searchFeedLoadMore(final Context context, final String tag, final long lastId, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new LoadMoreUserFeed(context, null, lastId, pageSize, null, null, tag), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        for (FeedBean feed : result.getFeeds()) {
                            feedCache.put(feed.getId(), feed);
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });

    }

    /**
     * First page of a tag search, with the same caching and waiting as searchFeedLoadMore.
     */
    public void searchFeedRefresh(final Context context, final String tag, final int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        ActionTask.execute(new RefreshUserFeed(context, null, pageSize, null, null, tag), FeedsResponseBean.class, new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(final ActionRequest action, final ActionResponse response, final FeedsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    if (result.getFeeds() != null) {
                        for (FeedBean feed : result.getFeeds()) {
                            feedCache.put(feed.getId(), feed);
                        }
                    }

                    checkProgramAndVideo(result.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }
                        }
                    });

                } else {
                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }
                }
            }
        });
    }

    /**
     * Paged square search by tag, time range and elite flag. Caches the feeds of the page by id.
     */
    public void searchStFeed(Context context, final int pageIndex, final int pageSize, final String tag, final Integer startTime, final Integer endTime, final Integer isElite, final ActionTask.ResultCallback<FeedPageResponseBean> callback) {
        ActionTask.execute(new SearchStSquareFeedPage(context, pageIndex, pageSize, tag, startTime, endTime, isElite), FeedPageResponseBean.class, new ActionTask.ResultCallback<FeedPageResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedPageResponseBean result) {
                if (ResponseBean.isSuccess(result) && result.getData() != null) {
                    for (FeedBean feed : result.getData()) {
                        feedCache.put(feed.getId(), feed);
                    }
                }

                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }


    /**
     * Runs on the background queue. It uploads the photos, writes their names and size texts into
     * the feed, keeps or clears the plan link, then posts. After a successful post it raises the
     * feed count, sets the new id, and re-fetches the feed so the server's copy goes first in
     * feeds; the local object is used when that fetch fails.
     */
    public void sendCommonFeed(final Context context, final FeedBean feed
            , final List<ImageLocal> photos, final String dayNumbers, final ActionTask.ResultCallback<ResponseBean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                // An upload failure ends here with a PlainAction and a null result, before
                // anything is posted.
                if (!uploadPhotos(context, photos)) {
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }

                    return;
                }

                String[] pds = getPhotosAndDescs(photos);

                feed.setImage(pds[0]);
                feed.setImageDesc(pds[1]);

                SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                // Keeps the plan only when the current syllabus plan matches the feed's plan id
                // and has no camp, meaning a null or 0 camp id. Otherwise the plan id, template id
                // and title are cleared. Example: plan 7 with camp 0 and a feed on plan 7 keeps
                // the link; camp 3 clears it.
                if (plan != null && plan.getPlanId() == feed.getPlanId() && (plan.getCampId() == null || plan.getCampId() == 0)) {
                    feed.setPlanTempId(plan.getTemplateId());
                    feed.setPlanTitle(plan.getTitle());
                } else {
                    feed.setPlanId(0);
                    feed.setPlanTempId(0);
                    feed.setPlanTitle(null);
                }

                ActionTask.execute(new DakaAction(context, feed, dayNumbers), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, IdResponseBean result) {
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            UserStatBean stat = ContextManager.getInstance().getUserStat();
                            if (stat != null) {
                                stat.setFeedCount(stat.getFeedCount() + 1);
                            }

                            feed.setId(result.getId());

                            queryFeedById(AppManager.getInstance().getAppContext(), result.getId(), new ActionTask.ResultCallback<FeedResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest feedAction, ActionResponse feedResponse, FeedResponseBean feedResult) {
                                    // The notification carries the local feed object even when the
                                    // server's copy was inserted. The callback pairs the fetch's
                                    // action and response with the post's id result.
                                    feeds.add(0, ResponseBean.isSuccess(feedResult) ? feedResult.getFeed() : feed);
                                    storeFeed(AppManager.getInstance().getAppContext());
                                    NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", feed);

                                    if (callback != null) {
                                        callback.actionFinished(feedAction, feedResponse, result);
                                    }
                                }
                            });


                        } else {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Same pipeline as sendCommonFeed, posted through DakaCustomTrainingAction and without day
     * numbers.
     */
    public void sendCustomTrainFeed(final Context context, final FeedBean feed, final List<ImageLocal> photos, final ActionTask.ResultCallback<ResponseBean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                if (!uploadPhotos(context, photos)) {
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }

                    return;
                }

                String[] pds = getPhotosAndDescs(photos);

                feed.setImage(pds[0]);
                feed.setImageDesc(pds[1]);

                SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                if (plan != null && plan.getPlanId() == feed.getPlanId() && (plan.getCampId() == null || plan.getCampId() == 0)) {
                    feed.setPlanTempId(plan.getTemplateId());
                    feed.setPlanTitle(plan.getTitle());
                } else {
                    feed.setPlanId(0);
                    feed.setPlanTempId(0);
                    feed.setPlanTitle(null);
                }

                ActionTask.execute(new DakaCustomTrainingAction(context, feed), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, IdResponseBean result) {
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            UserStatBean stat = ContextManager.getInstance().getUserStat();
                            if (stat != null) {
                                stat.setFeedCount(stat.getFeedCount() + 1);
                            }

                            feed.setId(result.getId());

                            queryFeedById(AppManager.getInstance().getAppContext(), result.getId(), new ActionTask.ResultCallback<FeedResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest feedAction, ActionResponse feedResponse, FeedResponseBean feedResult) {
                                    feeds.add(0, ResponseBean.isSuccess(feedResult) ? feedResult.getFeed() : feed);
                                    storeFeed(AppManager.getInstance().getAppContext());
                                    NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", feed);

                                    if (callback != null) {
                                        callback.actionFinished(feedAction, feedResponse, result);
                                    }
                                }
                            });


                        } else {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Stores newPace, boughtPace and heat on the feed in the round, mode and daily play count
     * fields, then queues FeedSendWithPlanTask with every argument. The upload and the post run in
     * that task.
     */
    public void sendProgramFeed(final Context context, final FeedBean feed, final List<ImageLocal> photos
            , final int newPace, final int boughtPace, final int heat, final boolean setProgramMode
            , final boolean finished, final boolean newCourseNowPosition, final ActionTask.ResultCallback<ResponseBean> callback) {
        feed.setProgramRound(newPace);
        feed.setProgramMode(boughtPace);
        feed.setProgramDailyPlayCount(heat);
        BackgroundExecutor.runOnMultiThreadQueue(new FeedSendWithPlanTask(FeedManager.this, context, photos, feed
                , newPace, boughtPace, heat, setProgramMode, finished, newCourseNowPosition, callback));
    }

    /**
     * Same pipeline as sendCommonFeed, but it also stamps the current user's id on the feed before
     * posting through DakaRunAction.
     */
    public void sendRunFeed(final Context context, final FeedBean feed, final List<ImageLocal> photos, final ActionTask.ResultCallback<ResponseBean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                if (!uploadPhotos(context, photos)) {
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }

                    return;
                }

                String[] pds = getPhotosAndDescs(photos);

                feed.setImage(pds[0]);
                feed.setImageDesc(pds[1]);

                feed.setUserId(ContextManager.getInstance().getCurrentUser().getId());

                SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                if (plan != null && plan.getPlanId() == feed.getPlanId() && (plan.getCampId() == null || plan.getCampId() == 0)) {
                    feed.setPlanTempId(plan.getTemplateId());
                    feed.setPlanTitle(plan.getTitle());
                } else {
                    feed.setPlanId(0);
                    feed.setPlanTempId(0);
                    feed.setPlanTitle(null);
                }

                ActionTask.execute(new DakaRunAction(context, feed), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, IdResponseBean result) {
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            UserStatBean stat = ContextManager.getInstance().getUserStat();
                            if (stat != null) {
                                stat.setFeedCount(stat.getFeedCount() + 1);
                            }

                            feed.setId(result.getId());

                            queryFeedById(AppManager.getInstance().getAppContext(), result.getId(), new ActionTask.ResultCallback<FeedResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest feedAction, ActionResponse feedResponse, FeedResponseBean feedResult) {
                                    feeds.add(0, ResponseBean.isSuccess(feedResult) ? feedResult.getFeed() : feed);
                                    storeFeed(AppManager.getInstance().getAppContext());
                                    NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", feed);

                                    if (callback != null) {
                                        callback.actionFinished(feedAction, feedResponse, result);
                                    }
                                }
                            });


                        } else {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Same pipeline as sendCommonFeed, posted through DakaShareLifeAction.
     */
    public void sendShareLifeFeed(final Context context, final FeedBean feed, final List<ImageLocal> photos, final ActionTask.ResultCallback<ResponseBean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                if (!uploadPhotos(context, photos)) {
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }

                    return;
                }

                String[] pds = getPhotosAndDescs(photos);

                feed.setImage(pds[0]);
                feed.setImageDesc(pds[1]);

                SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                if (plan != null && plan.getPlanId() == feed.getPlanId() && (plan.getCampId() == null || plan.getCampId() == 0)) {
                    feed.setPlanTempId(plan.getTemplateId());
                    feed.setPlanTitle(plan.getTitle());
                } else {
                    feed.setPlanId(0);
                    feed.setPlanTempId(0);
                    feed.setPlanTitle(null);
                }

                ActionTask.execute(new DakaShareLifeAction(context, feed), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, IdResponseBean result) {
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            UserStatBean stat = ContextManager.getInstance().getUserStat();
                            if (stat != null) {
                                stat.setFeedCount(stat.getFeedCount() + 1);
                            }

                            feed.setId(result.getId());

                            queryFeedById(AppManager.getInstance().getAppContext(), result.getId(), new ActionTask.ResultCallback<FeedResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest feedAction, ActionResponse feedResponse, FeedResponseBean feedResult) {
                                    feeds.add(0, ResponseBean.isSuccess(feedResult) ? feedResult.getFeed() : feed);
                                    storeFeed(AppManager.getInstance().getAppContext());
                                    NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", feed);

                                    if (callback != null) {
                                        callback.actionFinished(feedAction, feedResponse, result);
                                    }
                                }
                            });


                        } else {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Same pipeline as sendRunFeed, including the user id, posted through CheckInStatusRequest.
     */
    public void sendStructFeed(final Context context, final FeedBean feed, final List<ImageLocal> photos, final ActionTask.ResultCallback<ResponseBean> callback) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                if (!uploadPhotos(context, photos)) {
                    if (callback != null) {
                        callback.actionFinished(null, new PlainAction(), null);
                    }

                    return;
                }

                String[] pds = getPhotosAndDescs(photos);

                feed.setImage(pds[0]);
                feed.setImageDesc(pds[1]);
                feed.setUserId(ContextManager.getInstance().getCurrentUser().getId());

                SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                if (plan != null && plan.getPlanId() == feed.getPlanId() && (plan.getCampId() == null || plan.getCampId() == 0)) {
                    feed.setPlanTempId(plan.getTemplateId());
                    feed.setPlanTitle(plan.getTitle());
                } else {
                    feed.setPlanId(0);
                    feed.setPlanTempId(0);
                    feed.setPlanTitle(null);
                }

                ActionTask.execute(new CheckInStatusRequest(context, feed), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse response, IdResponseBean result) {
                        if (response.isSuccess() && result != null && result.isSuccess()) {
                            UserStatBean stat = ContextManager.getInstance().getUserStat();
                            if (stat != null) {
                                stat.setFeedCount(stat.getFeedCount() + 1);
                            }

                            feed.setId(result.getId());

                            queryFeedById(AppManager.getInstance().getAppContext(), result.getId(), new ActionTask.ResultCallback<FeedResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest feedAction, ActionResponse feedResponse, FeedResponseBean feedResult) {
                                    feeds.add(0, ResponseBean.isSuccess(feedResult) ? feedResult.getFeed() : feed);
                                    storeFeed(AppManager.getInstance().getAppContext());
                                    NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", feed);

                                    if (callback != null) {
                                        callback.actionFinished(feedAction, feedResponse, result);
                                    }
                                }
                            });


                        } else {
                            if (callback != null) {
                                callback.actionFinished(action, response, result);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Stores heat as the video play count and queues FeedSendTask to do the upload and the post.
     */
    public void sendVideoFeed(Context context, final FeedBean feed
            , final List<ImageLocal> photos, final int heat, final ActionTask.ResultCallback<ResponseBean> callback) {
        feed.setVideoPlayCount(heat);
        BackgroundExecutor.runOnMultiThreadQueue(new FeedSendTask(FeedManager.this, context, photos, feed, heat, callback));
    }

    /**
     * Polls the TV QR code by uuid, and the request says whether the app is logged out. Each
     * successful poll logs in with a returned user and then reports to the callback.
     * onLoopRequestFinish returns true once the status equals 2; failed polls and other statuses
     * return false. The looper is returned to the caller.
     */
    public RequestLooper tvQrLoopDaka(final Context context, final String uuid, final ActionTask.ResultCallback<TvQRCodeResponseBean> callback) {

        TvQueryTvQrCodeRequest request = new TvQueryTvQrCodeRequest(context, uuid, !ContextManager.getInstance().isLoggedIn()) ;

        RequestLooper looper = RequestLooper.start(request, TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
            @Override
            public boolean onLoopRequestFinish(ActionRequest action, ActionResponse response, TvQRCodeResponseBean result) {

                boolean finished = false;

                if (ResponseBean.isSuccess(result)) {
                    if (result.getUser() != null) {
                        LoginManager.getInstance().handleLoginSuccess(context, result.getUser(), result.getUser().getToken());
                    }

                    if (callback != null) {
                        callback.actionFinished(action, response, result);
                    }

                    if (result.getTvQRCode() != null && result.getTvQRCode().getDakaStatus() != null) {
                        if (result.getTvQRCode().getDakaStatus() == 2) {
                            finished = true;
                        }
                    }
                }
                return finished;
            }
        });

        return looper;
    }



    /**
     * Passes the result through and changes no state.
     */
    public void tvUpdateDakaStatus(Context context, String uuid, int dakaStatus, final ActionTask.ResultCallback<ResponseBean> callback) {

        ActionTask.execute(new UpdateQrCodeStatusRequest(context, uuid, dakaStatus), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (callback != null) callback.actionFinished(action, response, result);
            }
        });

    }



    /**
     * On success stores the flag on the caller's feed, as 1 for private and 0 otherwise.
     */
    public void updateFeedPriv(Context context, final FeedBean feed, final boolean priv, final ActionTask.ResultCallback<ResponseBean> callback) {
        ActionTask.execute(new UpdateFeedPrivRequest(context, feed.getId(), priv), ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    feed.setPriv(priv ? 1 : 0);
                }
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        });
    }


    /**
     * Looks a tag up by name instead of by id.
     */
    public FeedTagBean getCachedFeedTag(String tagName) {
        return feedTagCache.get(tagName);
    }

    /**
     * Square search by tag and page that passes the result through. Unlike the other searchStFeed
     * overload, it caches nothing.
     */
    public void searchStFeed(Context context, String tag, int pageIndex, int pageSize, final ActionTask.ResultCallback<FeedsResponseBean> callback) {
        SearchSquareFeed request = new SearchSquareFeed(context, tag, pageIndex, pageSize);

        ActionTask.ResultCallback cb = new ActionTask.ResultCallback<FeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse response, FeedsResponseBean result) {
                if (callback != null) {
                    callback.actionFinished(action, response, result);
                }
            }
        };

        ActionTask.execute(request, FeedsResponseBean.class, cb);


    }

    /**
     * Rebuilds the merged map on each call and returns the amount for title, with the user's entry
     * taking priority. Returns null when no entry has that name.
     */
    public String getCustomTrains(String title){
        return getCustomTrains().get(title);
    }
}
