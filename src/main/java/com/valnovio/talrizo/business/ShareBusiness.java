/*
 * Handles social sharing for the app. It keeps a catalog of poster images for shares, opens a
 * share-target dialog, and passes a ShareObjectBean to the QQ, WeChat or Weibo integrations. Each
 * share is reported as an analytics event and, optionally, as a server-side share-history record.
 * Poster data comes from the server, or from the file written by storePoster and reloaded in
 * initImpl, and lands in the single posterCache; every getSharePoster* query filters that cache
 * with a Matcher2. The showShare* entry points check login, build a tagged share object and go
 * through showShareAutoShowLoading and then showShare; the tag they set later decides which
 * per-platform analytics events fire.
 */
package com.valnovio.talrizo.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.commerce.purchase.ShareUrlQuery;
import com.talrizo.core.h.k.sharePoster.ListSharePostersRequest;
import com.talrizo.core.request.log.LogShareHistory;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.GetSharePostersResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.ShareMemberResponse;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.qq.QqLogin;
import com.valnovio.talrizo.wbapi.IWeiboApi;
import com.valnovio.talrizo.wbapi.WBShareActivity;
import com.valnovio.talrizo.wxapi.IWeChatApi;

import java.util.List;

/**
 * Used as a process-wide singleton through getInstance. Its only fields are the instance and
 * posterCache, so every method works on that one cache plus whatever the anonymous callbacks it
 * creates capture.
 */
public class ShareBusiness extends InitOnceBusiness {


    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    static final private ShareBusiness instance = new ShareBusiness();
    public static ShareBusiness getInstance() {
        return instance;
    }

    /**
     * The one poster store read by all getSharePoster* queries and written by querySharePosters
     * and storePoster. initImpl fills this object in place with set rather than assigning a new
     * object to the field.
     */
    PosterCache posterCache = new PosterCache();


    /**
     * Counts a poster share to QQ by source screen. Only the four tags program, timer, ST and run
     * map to events. A null or any other tag logs nothing, because each branch calls equals on the
     * literal, which returns false for null.
     */
    public void logSharePoster2QQ(String tag){
        if("program".equals(tag)){
            EventLogger.logEvent("program_poster_share_to_QQ");     //日常计划生成海报后分享至QQ的次数
        }   else if ("timer".equals(tag)){
            EventLogger.logEvent("timer_poster_share_to_QQ");       //计时器生成海报后分享至QQ的次数
        }   else if ("ST".equals(tag)){
            EventLogger.logEvent("ST_poster_share_to_QQ");          //科学训练生成海报后分享至QQ的次数
        }   else if ("run".equals(tag)){
            EventLogger.logEvent("run_poster_share_to_QQ");         //跑步生成海报后分享至QQ的次数
        }
    }

    /**
     * Uses the same tag mapping as logSharePoster2QQ, with the FT suffix on each event name;
     * unlisted tags are ignored.
     */
    public void logSharePoster2FT(String tag){
        if("program".equals(tag)){
            EventLogger.logEvent("program_poster_share_to_FT");
        }   else if("timer".equals(tag)){
            EventLogger.logEvent("timer_poster_share_to_FT");
        }   else if("ST".equals(tag)){
            EventLogger.logEvent("ST_poster_share_to_FT");
        }   else if("run".equals(tag)){
            EventLogger.logEvent("run_poster_share_to_FT");
        }
    }

    /**
     * Records a generated poster being saved to the device, keyed by the same four source tags;
     * these event names end in save_to_local rather than share_to.
     */
    public void logSharePoster2Local(String tag){
        if("program".equals(tag)){
            EventLogger.logEvent("program_poster_save_to_local");   //日常计划生成海报后保存至手机的次数
        }   else if("timer".equals(tag)){
            EventLogger.logEvent("timer_poster_save_to_local");     //计时器生成海报后保存至手机的次数
        }   else if("ST".equals(tag)){
            EventLogger.logEvent("ST_poster_save_to_local");        //科学训练生成海报后保存至手机的次数
        }   else if("run".equals(tag)){
            EventLogger.logEvent("run_poster_save_to_local");       //跑步计划生成海报后保存至手机的次数
        }
    }

    /**
     * Weibo counterpart of the poster logging above. For example, tag run fires
     * run_poster_share_to_weibo, while tag info fires nothing because info is not one of the
     * poster tags.
     */
    public void logSharePoster2WB(String tag){
        if("program".equals(tag)){
            EventLogger.logEvent("program_poster_share_to_weibo");      //日常计划生成海报后分享至微博的次数
        }   else if("timer".equals(tag)){
            EventLogger.logEvent("timer_poster_share_to_weibo");        //计时器生成海报后分享至微博的次数
        }   else if("ST".equals(tag)){
            EventLogger.logEvent("ST_poster_share_to_weibo");           //科学训练生成海报后分享至微博的次数
        }   else if("run".equals(tag)){
            EventLogger.logEvent("run_poster_share_to_weibo");          //跑步计划生成海报后分享至微博的次数
        }
    }

    /**
     * WeChat Moments counterpart; its event names end in weixin_timeLine, which is what separates
     * them from logSharePoster2WX.
     */
    public void logSharePoster2WXFeed(String tag){
        if("program".equals(tag)){
            EventLogger.logEvent("program_poster_share_to_weixin_timeLine");    //日常计划生成海报后分享至微信朋友圈的次数
        }   else if("timer".equals(tag)){
            EventLogger.logEvent("timer_poster_share_to_weixin_timeLine");      //计时器生成海报后分享至微信朋友圈的次数
        }   else if("ST".equals(tag)){
            EventLogger.logEvent("ST_poster_share_to_weixin_timeLine");         //科学训练生成海报后分享至微信朋友圈的次数
        }   else if("run".equals(tag)){
            EventLogger.logEvent("run_poster_share_to_weixin_timeLine");        //跑步计划生成海报后分享至微信朋友圈的次数
        }
    }

    /**
     * WeChat direct-chat counterpart, with event names ending in share_to_weixin.
     */
    public void logSharePoster2WX(String tag){
        if("program".equals(tag)){
            EventLogger.logEvent("program_poster_share_to_weixin");     //日常计划生成海报后分享至微信朋友的次数
        }   else if("timer".equals(tag)){
            EventLogger.logEvent("timer_poster_share_to_weixin");       //计时器生成海报后分享至微信朋友的次数
        }   else if("ST".equals(tag)){
            EventLogger.logEvent("ST_poster_share_to_weixin");          //科学训练生成海报后分享至微信朋友的次数
        }   else if("run".equals(tag)){
            EventLogger.logEvent("run_poster_share_to_weixin");         //跑步计划生成海报后分享至微信朋友的次数
        }
    }


    /**
     * Fires the generic share_qq event on every call, then at most one tag-specific event. Because
     * the null check comes after the generic event, a share object with no tag still counts toward
     * the total. Tags set by showShare* methods but not listed here (mall, movement, topic, stuct)
     * reach no branch, so only the total changes.
     */
    private void logShareQQ(String tag){
        EventLogger.logEvent("share_qq");
        if(tag==null){
            return;
        }
        if("info".equals(tag)){
            EventLogger.logEvent("share_qq_info");      //资讯分享至QQ的次数
        } else if("daily".equals(tag)){
            EventLogger.logEvent("share_qq_program");   //日常计划分享至QQ的次数
        } else if("feed".equals(tag)){
            EventLogger.logEvent("share_qq_feed");      //动态分享至QQ的次数
        } else if("tag".equals(tag)){
            EventLogger.logEvent("share_qq_tag");   //TAG分享至QQ的次数
        } else if("rank".equals(tag)){
            EventLogger.logEvent("share_qq_rank");   //排行榜分享至QQ的次数
        } else if("h5".equals(tag)){
            EventLogger.logEvent("share_qq_h5");   //h5分享至QQ的次数
        } else if("history".equals(tag)){
            EventLogger.logEvent("share_qq_train_history");   //训练记录分享至QQ的次数
        }
    }

    /**
     * QQ Zone variant: share_qq_space always fires, plus a suffixed event for the seven known
     * tags. Tag daily maps to the program suffix, and daily is the tag that showShareProgram and
     * showShareTp set.
     */
    private void logShareQQSpace(String tag){
        EventLogger.logEvent("share_qq_space");
        if(tag==null){
            return;
        }
        if("info".equals(tag)){
            EventLogger.logEvent("share_qq_space_info");      //资讯分享至QQ空间的次数
        } else if("daily".equals(tag)){
            EventLogger.logEvent("share_qq_space_program");   //日常计划分享至QQ空间的次数
        } else if("feed".equals(tag)){
            EventLogger.logEvent("share_qq_space_feed");      //动态分享至QQ空间的次数
        } else if("tag".equals(tag)){
            EventLogger.logEvent("share_qq_space_tag");   //TAG分享至QQ空间的次数
        } else if("rank".equals(tag)){
            EventLogger.logEvent("share_qq_space_rank");   //排行榜分享至QQ空间的次数
        } else if("h5".equals(tag)){
            EventLogger.logEvent("share_qq_space_h5");   //h5分享至QQ空间的次数
        } else if("history".equals(tag)){
            EventLogger.logEvent("share_qq_space_train_history");   //训练记录分享至QQ空间的次数
        }
    }

    /**
     * Weibo variant. shareWeibo calls it right after launching the share activity, so it counts a
     * started share, before any callback has reported an outcome.
     */
    private void logShareWeibo(String tag){
        EventLogger.logEvent("share_wb");
        if(tag==null){
            return;
        }
        if("info".equals(tag)){
            EventLogger.logEvent("share_wb_info");      //资讯通过微博的次数
        } else if("daily".equals(tag)){
            EventLogger.logEvent("share_wb_program");   //日常计划通过微博的次数
        } else if("feed".equals(tag)){
            EventLogger.logEvent("share_wb_feed");      //动态通过微博的次数
        } else if("tag".equals(tag)){
            EventLogger.logEvent("share_wb_tag");   //TAG分享至微博的次数
        } else if("rank".equals(tag)){
            EventLogger.logEvent("share_wb_rank");   //排行榜分享至微博的次数
        } else if("h5".equals(tag)){
            EventLogger.logEvent("share_wb_h5");   //h5分享至微博的次数
        } else if("history".equals(tag)){
            EventLogger.logEvent("share_wb_train_history");   //训练记录分享至微博的次数
        }
    }


    /**
     * WeChat chat variant. Example: tag history fires share_wx and then share_wx_train_history.
     */
    private void logShareWeChat(String tag){
        EventLogger.logEvent("share_wx");
        if(tag==null){
            return ;
        }
        if("info".equals(tag)){
            EventLogger.logEvent("share_wx_info");      //资讯分享至微信的次数
        } else if("daily".equals(tag)){
            EventLogger.logEvent("share_wx_program");   //日常计划分享至微信的次数
        } else if("feed".equals(tag)){
            EventLogger.logEvent("share_wx_feed");      //动态分享至微信的次数
        } else if("tag".equals(tag)){
            EventLogger.logEvent("share_wx_tag");   //TAG分享至微信的次数
        } else if("rank".equals(tag)){
            EventLogger.logEvent("share_wx_rank");   //排行榜分享至微信的次数
        } else if("h5".equals(tag)){
            EventLogger.logEvent("share_wx_h5");   //h5分享至微信的次数
        } else if("history".equals(tag)){
            EventLogger.logEvent("share_wx_train_history");   //训练记录分享至微信的次数
        }
    }

    /**
     * WeChat Moments variant with the share_wxfeed prefix; only shareWechatFeed calls it.
     */
    private void logShareWeChatFeed(String tag){
        EventLogger.logEvent("share_wxfeed");
        if(tag==null){
            return ;
        }
        if("info".equals(tag)){
            EventLogger.logEvent("share_wxfeed_info");      //资讯分享至朋友圈的次数
        } else if("daily".equals(tag)){
            EventLogger.logEvent("share_wxfeed_program");   //日常计划分享至朋友圈的次数
        } else if("feed".equals(tag)){
            EventLogger.logEvent("share_wxfeed_feed");      //动态分享至朋友圈的次数
        } else if("tag".equals(tag)){
            EventLogger.logEvent("share_wxfeed_tag");   //TAG分享至朋友圈的次数
        } else if("rank".equals(tag)){
            EventLogger.logEvent("share_wxfeed_rank");   //排行榜分享至朋友圈的次数
        } else if("h5".equals(tag)){
            EventLogger.logEvent("share_wxfeed_h5");   //h5分享至朋友圈的次数
        } else if("history".equals(tag)){
            EventLogger.logEvent("share_wxfeed_train_history");   //训练记录分享至朋友圈的次数
        }
    }

    /**
     * Picks the poster filter from the training context type: 2 is video, 1 is program, 0 is timer
     * and 6 is ST; any other type returns every cached poster. Example: type 1 with programId 30
     * and a null planId keeps program-30 posters with no plan check. The run filter is never
     * chosen from here.
     */
    public List<SharePosterBean> getSharePoster(TrainContext trainContext){
        switch (trainContext.getType()) {
            case 2:
                return getSharePosterWithVideo(trainContext.getVideoId(), trainContext.getPlanId(), trainContext.getPlanItemId());
            case 1:
                return getSharePosterWithProgram(trainContext.getProgramId(), trainContext.getPlanId(), trainContext.getPlanItemId());
            case 0:
                return getSharePosterWithTimer();
            case 6:
                return getSharePosterWithSt(trainContext.getPlanId(), trainContext.getPlanItemId());
            default:
                // Goes through the singleton rather than this; the accept-all matcher returns the
                // whole cache.
                return getInstance().getSharePosterCommon();
        }
    }

    /**
     * Builds a poster that does not come from the server: it is flagged local, its photo is a
     * relative path under poster/, and its weight is fixed at 1. Callers pass negative ids (-1 to
     * -6 for the common posters, -7 for the struct poster), so the built-ins never share an id
     * with each other.
     */
    private SharePosterBean createLocalPoster(int id, String photo){
        SharePosterBean sharePosterBean = new SharePosterBean();
        sharePosterBean.setLocalPoster(true);
        sharePosterBean.setId(id);
        sharePosterBean.setPhoto(photo);
        sharePosterBean.setWeight(1);
        return sharePosterBean;
    }
    
    /**
     * Builds a new struct poster on every call; this method does not add it to posterCache.
     */
    public SharePosterBean getStructPoster(){
       return createLocalPoster(-7, "poster/struct_poster.jpg");
    }

    /**
     * Looks up a poster directly by id. This includes the negative ids of the common built-ins
     * once querySharePosters has added them.
     */
    public SharePosterBean getSharePoster(int id){
       return posterCache.get(id);
    }
    
    /**
     * The matcher accepts every item, so the result is the full cached list.
     */
    public List<SharePosterBean> getSharePosterCommon(){
       return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                return true;
            }
        });
    }

    /**
     * Keeps posters that match the program. When planId is null the plan check is skipped;
     * otherwise the plan check must pass too, with planItemId passed on as given, even if it is
     * null.
     */
    public List<SharePosterBean> getSharePosterWithProgram(final int programId, final Integer planId, final Integer planItemId){
       return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                if (SharePosterBean.isProgramMatch(item, programId)) {
                    if (planId == null || SharePosterBean.isSyllbusPlanMatch(item, planId, planItemId)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns run posters only, with no plan narrowing.
     */
    public List<SharePosterBean> getSharePosterWithRun(){
       return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                return SharePosterBean.isRunMatch(item);
            }
        });
    }

    /**
     * Same shape as the program filter, but uses the ST test, which takes no id.
     */
    public List<SharePosterBean> getSharePosterWithSt(final Integer planId, final Integer planItemId){
       return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                if (SharePosterBean.isStMatch(item)) {
                    if (planId == null || SharePosterBean.isSyllbusPlanMatch(item, planId, planItemId)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Filters by plan only. Unlike the other plan checks it takes primitive ints, so there is no
     * null bypass and callers must supply both ids.
     */
    public List<SharePosterBean> getSharePosterWithSyllabus(final int planId, final int planItemId){
       return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                return SharePosterBean.isSyllbusPlanMatch(item, planId, planItemId);
            }
        });
    }

    /**
     * Returns timer posters; this is the result for training context type 0.
     */
    public List<SharePosterBean> getSharePosterWithTimer(){
       return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                return SharePosterBean.isTimerMatch(item);
            }
        });
    }

    /**
     * Returns video posters for the given video id, narrowed by plan when planId is set; this
     * serves training context type 2.
     */
    public List<SharePosterBean> getSharePosterWithVideo(final int videoId, final Integer planId, final Integer planItemId){
        return posterCache.getSharePoster(new Matcher2<SharePosterBean>() {
            @Override
            public boolean isMatch(SharePosterBean item) {
                if (SharePosterBean.isVideoMatch(item, videoId)) {
                    if (planId == null || SharePosterBean.isSyllbusPlanMatch(item, planId, planItemId)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sets up both third-party share APIs with the given context, then restores the poster list
     * that storePoster saved under the same file key. If loadObject returns null, the in-memory
     * cache is left as it is.
     */
    @Override
    protected void initImpl(Context context) {
        IWeiboApi.getInstance().init(context);
        IWeChatApi.getShareInstance().init(context);
        PosterCache posterCache = FileUtil.loadObject(context, "KEY_FILE_POSTER", PosterCache.class);
        if(posterCache!=null){
            this.posterCache.set(posterCache);
        }
    }

    public void querySharePosters(final Context context, final ActionTask.ResultCallback<GetSharePostersResponseBean> resultCallback){
        final String serverPosterVersion = SystemConfigManager.getInstance().getPosterVersion();
        final String localCachedPosterVersion = SimpleCache.getInstance().getString("KEYSC_S_POSTER_VERSION");

        // The network is skipped only when both version strings are non-null and equal and the
        // cache holds at least one poster. Either version being null forces a fetch.
        if(serverPosterVersion!=null && localCachedPosterVersion!=null && serverPosterVersion.equals(localCachedPosterVersion) && posterCache.size() > 0){
            // built-in common posters are stored under negative ids
            for(int i=1; i<=6; i++) {
                try {
                    // Example: i = 3 stores id -3 with photo poster/poster_common_3.jpg. The
                    // built-ins are added again on every cache hit before the list is returned. If
                    // one add throws, the break skips the remaining ids.
                    posterCache.addPosterLocal((-i), createLocalPoster((-i), "poster/poster_common_"+i+".jpg"));
                } catch(Exception e){
                    break;
                }
            }
            if(resultCallback!=null){
                // A response with status 1 is built so the caller can handle a cache hit like a
                // successful fetch. A CachedAction is passed as the response and the request is
                // null, which lets a callback tell a cache hit from a real network reply.
                GetSharePostersResponseBean r = new GetSharePostersResponseBean();
                r.setStatus("1");
                r.setPosters(posterCache.getSharePoster(null));
                resultCallback.actionFinished(null, new CachedAction(), r);
            }
            return;
        }

        // Cache miss: ask the server for the poster list.
        ListSharePostersRequest req = new ListSharePostersRequest(context);
        ActionTask.execute(req, GetSharePostersResponseBean.class, new ActionTask.ResultCallback<GetSharePostersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GetSharePostersResponseBean r) {
                if(ResponseBean.isSuccess(r)){
                    // Only a successful response replaces the cache. The built-ins are added after
                    // the server list so they are included in the file storePoster writes for the
                    // next initImpl.
                    posterCache.set(r.getPosters());
                    for(int i=1; i<=6; i++) {
                        try {
                            posterCache.addPosterLocal((-i), createLocalPoster((-i), "poster/poster_common_" + i + ".jpg"));
                        } catch(Exception e){
                            break;
                        }
                    }
                    storePoster(context);
                }
                // The caller's callback also runs on failure and receives the raw result, so it
                // must check success itself; the cache is unchanged in that case.
                if(resultCallback!=null){
                    resultCallback.actionFinished(request, response, r);
                }
            }
        });
    }

    public void queryShareVipLeftCountForProgram(final Context context, final int programId, final ActionTask.ResultCallback<ShareMemberResponse> resultCallback){
        // The share-URL query sends kind program and the id as text, so programId 42 becomes "42".
        // The response is forwarded unchanged.
        ShareUrlQuery req = new ShareUrlQuery(context, "program", ""+programId);
        ActionTask.execute(req, ShareMemberResponse.class, new ActionTask.ResultCallback<ShareMemberResponse>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShareMemberResponse shareMemberResponse) {
                if(resultCallback!=null){
                    resultCallback.actionFinished(request, response, shareMemberResponse);
                }
            }
        });
    }

    /**
     * Same query for a syllabus, sent with kind template.
     */
    public void queryShareVipLeftCountForSyllabus(final Context context, final int syllabusId, final ActionTask.ResultCallback<ShareMemberResponse> resultCallback){
        ShareUrlQuery req = new ShareUrlQuery(context, "template", ""+syllabusId);
        ActionTask.execute(req, ShareMemberResponse.class, new ActionTask.ResultCallback<ShareMemberResponse>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ShareMemberResponse shareMemberResponse) {
                if(resultCallback!=null){
                    resultCallback.actionFinished(request, response, shareMemberResponse);
                }
            }
        });
    }

    /**
     * Logs a feed share. LogShareHistory takes its ids by position: here feedId fills the fifth
     * slot and every other id is null. On success, the cached copy of the feed in FeedManager, if
     * any, has its share count raised by one so it reflects the share without a refetch.
     * NOTIFICATION_SHARE is then broadcast before the caller's callback runs.
     */
    public void requestLogFeedShareHistory(final Context context, final Long feedId, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context, null, null, null, null, feedId, null,
                null,null,null);
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                    // A null feedId skips the lookup, and a feed missing from the cache is
                    // skipped, so only the broadcast happens.
                    FeedBean f = feedId!=null? FeedManager.getInstance().getCachedFeed(feedId) : null;
                    if(f!=null){
                        f.setShareCount(f.getShareCount() + 1L);
                    }
                    NotificationCenter.getInstance().notify("NOTIFICATION_SHARE", null);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * The info id goes in the first positional slot. Success broadcasts NOTIFICATION_SHARE but,
     * unlike the feed variant, changes no cached counts.
     */
    public void requestLogInfoShareHistory(final Context context, final Long infoId, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context, infoId, null, null, null, null, null,
                null,null,null);
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                    NotificationCenter.getInstance().notify("NOTIFICATION_SHARE", null);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * The program id goes in the second positional slot; otherwise this follows the info variant.
     */
    public void requestLogProgramShareHistory(final Context context, final Long programId, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context, null, programId, null, null, null, null,
                null,null,null);
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                    NotificationCenter.getInstance().notify("NOTIFICATION_SHARE", null);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * Sends a generic share record with no target id. The share* methods use it when logShare is
     * true, as do the showShare* methods whose content has no dedicated history call. No
     * notification is sent.
     */
    public void requestLogShare(final Context context, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context);
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * Sends a poster share record: the last three slots carry poster id, poster type and share
     * type. The result is passed straight to the callback with no NOTIFICATION_SHARE broadcast.
     */
    public void requestLogSharePoster(final Context context, final Integer posterId, final Integer posterType, final Integer shareType, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory request = new LogShareHistory(context, null, null, null, null, null, null,
                posterId,posterType,shareType);
        ActionTask.execute(request, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * The tag id goes in the sixth positional slot; success broadcasts NOTIFICATION_SHARE.
     */
    public void requestLogTagShareHistory(final Context context, final Long tagId, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context, null, null, null, null, null, tagId,
                null,null,null);
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                    NotificationCenter.getInstance().notify("NOTIFICATION_SHARE", null);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * The topic id goes in the third positional slot; success broadcasts NOTIFICATION_SHARE.
     */
    public void requestLogTopicShareHistory(final Context context, final Long topicId, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context, null, null, topicId, null, null, null,
                null,null,null);
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                    NotificationCenter.getInstance().notify("NOTIFICATION_SHARE", null);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }


    /**
     * Template shares use a separate constructor that takes only the id, boxed explicitly to
     * Integer.
     */
    public void requestLogTpShareHistory(final Context context, final int tplId, final ActionTask.ResultCallback<ResponseBean> callback){
        LogShareHistory req = new LogShareHistory(context, Integer.valueOf(tplId));
        ActionTask.execute(req, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if(ResponseBean.isSuccess(result)){
                    NotificationCenter.getInstance().notify("NOTIFICATION_SHARE", null);
                }
                if(callback!=null){
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * Writes the whole cache under KEY_FILE_POSTER, the key initImpl reads back.
     */
    public void storePoster(Context context){
        FileUtil.save(context, "KEY_FILE_POSTER", posterCache);
    }

    /**
     * Registers the success and failure callbacks with QqLogin before starting the share, so they
     * are in place when QQ reports back. The analytics event and the optional server record come
     * after the share call. If any step throws, the catch ends the method silently and the later
     * steps are skipped.
     */
    public void shareQQ(final Activity activity, final ShareObjectBean shareObject, final boolean logShare, final Callback2<Void> callback, final Callback2<Void> failCallback, final Callback2<Boolean> listenCallback){
        try{
            QqLogin.getInstance().setShareListener(callback, failCallback);
            QqLogin.getInstance().share(activity, shareObject, listenCallback);
            logShareQQ(shareObject.getTag());
            if(logShare) {
                requestLogShare(activity, null);
            }
        }catch(Exception e){

        }
    }

    /**
     * QQ Zone path: same order of steps as shareQQ, but it calls shareZone and logs the QQ space
     * events.
     */
    public void shareQQZone(final Activity activity, final ShareObjectBean shareObject, final boolean logShare, final Callback2<Void> callback, final Callback2<Void> failCallback, final Callback2<Boolean> listenCallback){
        try{
            QqLogin.getInstance().setShareListener(callback, failCallback);
            QqLogin.getInstance().shareZone(activity, shareObject, listenCallback);
            logShareQQSpace(shareObject.getTag());
            if(logShare) {
                requestLogShare(activity, null);
            }
        }catch(Exception e){

        }
    }

    /**
     * Initializes the WeChat share API with the application context on every call, before the
     * callbacks are set, rather than relying on initImpl alone. shareFriend then sends a chat
     * share.
     */
    public void shareWechat(final Context context, final ShareObjectBean shareObject, final boolean logShare, final Callback2<Void> callback, final Callback2<Void> failCallback){
        try{
            IWeChatApi.getShareInstance().init(context.getApplicationContext());
            IWeChatApi.getShareInstance().setShareCallback(callback, failCallback);
            IWeChatApi.getShareInstance().shareFriend(context, shareObject);
            logShareWeChat(shareObject.getTag());
            if(logShare) {
                requestLogShare(context, null);
            }
        }catch(Exception e){

        }
    }

    /**
     * Moments share: the same steps as shareWechat, but through shareFriends.
     */
    public void shareWechatFeed(final Context context, final ShareObjectBean shareObject, final boolean logShare, final Callback2<Void> callback, final Callback2<Void> failCallback){
        try{
            IWeChatApi.getShareInstance().init(context.getApplicationContext());
            IWeChatApi.getShareInstance().setShareCallback(callback, failCallback);
            IWeChatApi.getShareInstance().shareFriends(context, shareObject);
            logShareWeChatFeed(shareObject.getTag());
            if(logShare) {
                requestLogShare(context, null);
            }
        }catch(Exception e){

        }
    }

    /**
     * Weibo sharing runs inside WBShareActivity. The share object is serialized to JSON under
     * KEY_S_SHARE_OBJECT, and the callbacks are stored on IWeiboApi first so that activity can
     * reach them. Analytics fire as soon as the activity has been started.
     */
    public void shareWeibo(final Context context, final ShareObjectBean shareObject, final boolean logShare, final Callback2<Void> callback, final Callback2<Void> failCallback){
        try{
            IWeiboApi.getInstance().setShareCallback(callback, failCallback);
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("KEY_S_SHARE_OBJECT", JsonUtil.toJsonString(shareObject));
            context.startActivity(intent);
            logShareWeibo(shareObject.getTag());
            if(logShare) {
                requestLogShare(context, null);
            }
        }catch(Exception e){

        }
    }

    /**
     * Builds the share sheet inside MainThreadUtil.runOnUiThread, because Android dialogs must be
     * created and shown on the UI thread. Each platform button dismisses the dialog first, then
     * calls the matching share* method with the same object, logging flag and callbacks. QQ and QQ
     * Zone get a null listenCallback.
     */
    public void showShare(final BaseActivity activity, final String shareTitle, final ShareObjectBean shareObjectBean, final boolean needLogHistory, final Callback2<Void> callback, final Callback2<Void> failCallback){
        try {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The translucent, title-less theme lets the layout's own background view fill
                    // the screen; tapping that background closes the sheet without sharing.
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.getWindow().setWindowAnimations(R.style.dialogAnimNA);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
                    dialog.setContentView(R.layout.share);

                    final View background = dialog.findViewById(R.id.background);
                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    final View contentContainer = dialog.findViewById(R.id.contentContainer);

                    final View wechatButton = dialog.findViewById(R.id.wechatButton);
                    final View wechatFeedButton = dialog.findViewById(R.id.wechatFeedButton);
                    final View weiboButton = dialog.findViewById(R.id.weiboButton);
                    final View qqButton = dialog.findViewById(R.id.qqButton);
                    final View qzoneButton = dialog.findViewById(R.id.qzoneButton);
                    final View copyButton = dialog.findViewById(R.id.copyButton);


                    final TextView shareTitleView = (TextView) dialog.findViewById(R.id.shareTitle);
                    shareTitleView.setText(shareTitle);

                    wechatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareWechat(activity, shareObjectBean, needLogHistory, callback, failCallback);
                        }
                    });
                    wechatFeedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareWechatFeed(activity, shareObjectBean, needLogHistory, callback, failCallback);
                        }
                    });
                    weiboButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareWeibo(activity, shareObjectBean, needLogHistory, callback, failCallback);
                        }
                    });
                    qqButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareQQ(activity, shareObjectBean, needLogHistory, callback, failCallback, null);
                        }
                    });
                    qzoneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            shareQQZone(activity, shareObjectBean, needLogHistory, callback, failCallback, null);
                        }
                    });
                    // The copy-link button appears only when the URL has non-whitespace text. For
                    // example, a URL of three spaces trims to length 0 and hides the button.
                    copyButton.setVisibility(shareObjectBean.getUrl()!=null && shareObjectBean.getUrl().trim().length()>0?View.VISIBLE:View.GONE);
                    copyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // The dialog stays open after copying. share_copy is logged even
                                // when the clipboard call throws, because the event call sits
                                // after the try/catch.
                                ClipboardManager cmb = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(shareObjectBean.getUrl());
                                ViewUtil.showToast(view.getContext(), "已复制到剪贴板");
                            }catch(Exception e){

                            }
                            EventLogger.logEvent("share_copy");
                        }
                    });


                    // The dialog is shown before animating so the container is attached when the
                    // animation starts; the hardware layer lets the animation draw from a cached
                    // layer.
                    dialog.show();

                    contentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up_in));
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Checks login, then calls showShare with wrapped callbacks. When the first callback fires, a
     * loading indicator is shown, its dismissal is scheduled after 5000 ms, and shownCallback
     * runs. When failCallback fires, dismissal is scheduled after 2000 ms and dismissCallback
     * runs. Both caller callbacks are raw Callback2 and receive null.
     */
    public void showShareAutoShowLoading(final BaseActivity activity, final String shareTitle, final ShareObjectBean shareObjectBean, final boolean needLogHistory, final Callback2 shownCallback, final Callback2 dismissCallback){
        // When the user is not logged in, the login flow starts and nothing is shown, so neither
        // caller callback ever runs.
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }

        showShare(activity, shareTitle, shareObjectBean, needLogHistory, new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                // The 5000 ms post makes sure the indicator is removed even if no later callback
                // arrives to dismiss it.
                activity.showLoading(false);
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                    }
                }, 5000L);
                if(shownCallback!=null){
                    shownCallback.callback(null);
                }
            }
        }, new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                    }
                }, 2000L);
                if(dismissCallback!=null){
                    dismissCallback.callback(null);
                }
            }
        });
    }

    /**
     * Each showShare* entry checks login before building its share object, so a logged-out user
     * goes straight to the login flow; showShareAutoShowLoading checks again.
     */
    public void showShareInfo(final BaseActivity activity, final InfoBean info){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getInfoShareObject(info);
        shareObjectBean.setTag("info");

        // The history call fills the dismissCallback slot, so it runs when showShare's
        // failCallback fires, passed to MainThreadUtil.runOnUiThread with 5000L. The logging flag
        // is false, so the share* methods send no generic record. The int id is cast to long so it
        // boxes to the Long parameter.
        showShareAutoShowLoading(activity, "将这篇文章分享给好友", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLogInfoShareHistory(activity, (long) info.getId(), null);
                    }
                }, 5000L);
            }
        });
    }


    public void showShareHistory(final BaseActivity activity, final ShareObjectBean shareHistoryObject){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = shareHistoryObject;
        // Tags the caller's own object in place, with no copy, so the caller's bean keeps the
        // history tag afterwards.
        shareObjectBean.setTag("history");

        // The dismissCallback slot sends a generic share record, since history shares have no
        // id-based log call.
        showShareAutoShowLoading(activity, " 分享给朋友", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                requestLogShare(activity, null);
            }
        });
    }


    public void showShareFeed(final BaseActivity activity, final FeedBean feed, final UserBean user){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        // The feed id is later passed to requestLogFeedShareHistory, which also raises the cached
        // feed's share count on success.
        final ShareObjectBean shareObjectBean = AppUtil.getFeedShareObject(feed, user);
        shareObjectBean.setTag("feed");

        showShareAutoShowLoading(activity, " 分享给朋友", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLogFeedShareHistory(activity, feed.getId(), null);
                    }
                }, 5000L);
            }
        });
    }


    /**
     * Mall item share. Tag mall has no branch in the logShare* methods, so only the generic
     * platform events fire; the generic server record is sent from the dismissCallback slot.
     */
    public void showShareMallSku(final BaseActivity activity, final ShopItem shopItem){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getMallSkuShareObject(shopItem);
        shareObjectBean.setTag("mall");

        showShareAutoShowLoading(activity, "分享给朋友", shareObjectBean, false, null, new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                requestLogShare(activity, null);
            }
        });
    }

    /**
     * Movement share, same pattern as the mall share but with tag movement.
     */
    public void showShareMovemnt(final BaseActivity activity, final MovementBean movement){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getMovementShareObject(movement);
        shareObjectBean.setTag("movement");

        showShareAutoShowLoading(activity, "分享给朋友", shareObjectBean, false, null, new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                requestLogShare(activity, null);
            }
        });
    }

    /**
     * Topic share. The topic id is logged through requestLogTopicShareHistory, handed to
     * MainThreadUtil with 5000L as in the info share.
     */
    public void showShareTopic(final BaseActivity activity, final GroupTopicBean topicBean){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getTopicShareObject(topicBean);
        shareObjectBean.setTag("topic");

        showShareAutoShowLoading(activity, " 分享到", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLogTopicShareHistory(activity, topicBean.getId(), null);
                    }
                }, 5000L);
            }
        });
    }

    /**
     * Tag share. The share tag "tag" maps to the *_tag analytics events, and the tag id is logged
     * through requestLogTagShareHistory.
     */
    public void showShareTag(final BaseActivity activity, final FeedTagBean tagBean){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getFeedTagShareObject(tagBean);
        shareObjectBean.setTag("tag");

        showShareAutoShowLoading(activity, " 分享给朋友", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLogTagShareHistory(activity, tagBean.getId(), null);
                    }
                }, 5000L);
            }
        });
    }

    /**
     * Program share tagged daily, which the logShare* methods count as *_program. The program id
     * is cast to long to fit the Long parameter.
     */
    public void showShareProgram(final BaseActivity activity, final ProgramBean program){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getProgramShareObject(program);
        shareObjectBean.setTag("daily");

        showShareAutoShowLoading(activity, " 将训练计划分享给好友", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLogProgramShareHistory(activity, (long) program.getId(), null);
                    }
                }, 5000L);
            }
        });
    }

    /**
     * Template share. It is also tagged daily, so analytics count it together with program shares.
     * The given poster photo replaces the share image after the object is built, and server
     * logging uses the template id.
     */
    public void showShareTp(final BaseActivity activity, final int syllabusId, final String syllabusName, final String poster_photo){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObjectBean = AppUtil.getSyllabusShareObject(syllabusId, syllabusName);
        shareObjectBean.setTag("daily");
        shareObjectBean.setImage(poster_photo);

        showShareAutoShowLoading(activity, " 将训练计划分享给好友", shareObjectBean, false, null ,new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLogTpShareHistory(activity, syllabusId, null);
                    }
                }, 5000L);
            }
        });
    }

    /**
     * Structured-training share tagged stuct, which matches no logShare* branch; a generic share
     * record is sent from the dismissCallback slot.
     */
    public void showShareStructed(final BaseActivity activity, StructuredTrainingBean st){
        if(!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(activity), null);
            return;
        }
        final ShareObjectBean shareObject = AppUtil.getStructShareObject(st);
        shareObject.setTag("stuct");

        showShareAutoShowLoading(activity, " 喜欢就分享给朋友吧", shareObject, false,null, new Callback2<Void>() {
            @Override
            public void callback(Void dataObject) {
                requestLogShare(activity, null);
            }
        });
    }




}
