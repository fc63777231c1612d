/*
 * Serves video metadata, video URLs and a few related lists, answering from the process-wide
 * VideoCache when it can and falling back to network actions when it can't. For batches, cached
 * videos are merged with fetched ones into one response. The class also keeps the CDN host list
 * from SystemConfigManager and a chosen current CDN, and it rewrites video URLs so they point at
 * that host. It caches HD URL lookups per video, host and HD setting, and it tracks "newest" video
 * ids that are saved to a file. initImpl loads the cache and the saved state, and release clears
 * the cache and resets the initialized flag.
 */
package com.talrizo.core.business.video;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.api.CachedAction;
import com.talrizo.core.bean.CdnBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ChannelResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideoUrlResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplateItem;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.h.video.channel.GetChannelsAction;
import com.talrizo.core.h.video.videos.GetRecommendVideoAction;
import com.talrizo.core.h.video.videos.GetVideoUrlAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.video.cache.VideoCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoManager extends InitOnceBusiness implements NotificationCenter.NotificationListener {

    /**
     * Single shared instance, created when the class loads; callers reach it through getInstance.
     */
    private static final VideoManager instance = new VideoManager();

    private VideoCache cache = VideoCache.getInstance();

    /**
     * Starts empty and is replaced in initImpl only when a saved copy exists.
     */
    private VideoNews newestVideos = new VideoNews();

    /**
     * Set at the start of initImpl and cleared by release; isInitialized reports it.
     */
    private boolean initialized = false;

    public static VideoManager getInstance() {
        return instance;
    }


    /**
     * Filled lazily by getAllCDNs and emptied on a config update; an empty list means "not
     * loaded", so if the config returns no CDNs the load is retried on every call.
     */
    private List<CdnBean> allCdns = new ArrayList<CdnBean>();

    /**
     * Loaded from file in initImpl and set by setVideoCdn; getCurrentCdn hides it unless its host
     * is still in the CDN list.
     */
    private CdnBean currentCdn;

    /**
     * The key is plain concatenation, e.g. video 42, host "cdn1", HD on gives "42cdn1true", and a
     * null host gives "42nulltrue"; nothing in this class removes entries, including release.
     */
    private Map<String, String> hdUrlCache = new HashMap<String, String>();

    public VideoManager() {
        super();
    }

    @Override
    public void release() {
        cache.clear(AppManager.getInstance().getAppContext());
        initialized = false;
    }

    @Override
    protected boolean isInitialized() {
        return initialized;
    }

    public boolean canChangeCdn(VideoBean v){
        // Picks the HD URL only when the HD preference is on and the HD URL is non-blank;
        // otherwise it uses the normal URL, the same choice as getVideoUrlFixedByCdn(VideoBean).
        return canChangeCdn(ContextManager.getInstance().isUseHdVideo() && v.getHdUrl() != null && v.getHdUrl().trim().length() > 0 ? v.getHdUrl() : v.getUrl());
    }

    public CdnBean getCurrentCdn() {
        // A saved CDN whose host has since left the configured list yields null, so callers fall
        // back to the URL's own host.
        boolean validCdn = false;
        if(currentCdn != null && currentCdn.getHost() != null) {
            // Iterates under the same lock that onNotification uses to clear the list.
            synchronized (this){
                for(CdnBean c : getAllCDNs()) {
                    validCdn = c.getHost() != null && c.getHost().equals(currentCdn.getHost());
                    if(validCdn) {
                        break;
                    }
                }
            }
        }
        return validCdn?currentCdn:null;
    }

    /**
     * On a cache hit the callback runs at once on the caller's thread with a null request, an
     * always-successful response and a null second result; on a miss it queries this single id.
     */
    public void fetchVideo(Context context, int videoId, ActionTask.DualResultCallback<VideoBean, VideosResponseBean> videoCallback) {
        VideoBean vb = getCachedVideo(videoId);

        if(vb != null) {
            if(videoCallback != null) {
                videoCallback.actionFinished(null, new ActionResponse() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }
                }, vb, null);
            }
        } else {
            queryVideos(context, Arrays.asList(videoId), new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean) {
                    if(videoCallback != null) {
                        // Yields the first returned video only for a successful, non-empty
                        // response, otherwise null.
                        VideoBean vb = responseBean != null && responseBean.isSuccess() && !responseBean.getVideos().isEmpty()?responseBean.getVideos().get(0):null;
                        videoCallback.actionFinished(request, response, vb, responseBean);
                    }
                }
            });
        }
    }

    /**
     * Splits the ids into cached videos and missing ids, and queries only the missing ones. The
     * boolean result tells whether a network request was made. Example: ids [1,2,3] with only 2
     * cached queries [1,3], and on success it returns video 2 followed by the fetched videos.
     */
    public void fetchVideos(Context context, List<Integer> videoIds, final ActionTask.DualResultCallback<VideosResponseBean, Boolean> videoCallback) {
        final List<VideoBean> videos = new ArrayList<VideoBean>();
        final List<Integer> ids = new ArrayList<Integer>();

        if(videoIds != null) {
            for(Integer id : videoIds){
                VideoBean vb = cache.getCachedVideo(id);
                if(vb == null) {
                    ids.add(id);
                } else {
                    videos.add(vb);
                }
            }
        }

        // A null or empty id list also ends here, as a successful empty response with status "1".
        if(ids.size() == 0) {
            if(videoCallback != null) {
                VideosResponseBean vb = new VideosResponseBean();
                vb.setVideos(videos);
                vb.setStatus("1");
                videoCallback.actionFinished(null, new CachedAction(), vb, false);
            }
        } else {
            queryVideos(context, ids, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean) {
                    boolean isSuccess = ResponseBean.isSuccess(responseBean);
                    if(isSuccess) {
                        if(responseBean.getVideos().size() != 0) {
                            videos.addAll(responseBean.getVideos());
                        }
                    }
                    if(videoCallback != null) {
                        if(isSuccess) {
                            // Only a successful response gets the merged list; a failed one is
                            // passed on unchanged, without the cached videos.
                            responseBean.setVideos(videos);
                        }
                        videoCallback.actionFinished(request, response, responseBean, true);
                    }
                }
            });
        }
    }

    /**
     * Double-checked fill: the outer check skips the lock in the common case, and the inner check
     * stops a second thread from adding the CDNs twice.
     */
    public List<CdnBean> getAllCDNs() {
        if(allCdns.size() == 0) {
            synchronized (this) {
                if(allCdns.size() == 0) {
                    allCdns.addAll(SystemConfigManager.getInstance().getCDNs());
                }
            }
        }
        return allCdns;
    }
    public VideoBean getCachedVideo(int id) {
        return cache.getCachedVideo(id);
    }
    /** How many videos the app knows. */
    public int getVideoCount() {
        return VideoCache.getInstance().getVideoCount();
    }

    public List<VideoBean> getCachedVideos(List<Integer> ids) {
        return cache.getCachedVideos(ids);
    }

    public VideoBean getVideoByFileName(String fileName) {
        return VideoCache.getInstance().getVideoByFileName(fileName);
    }

    public VideoBean getVideoByFileUrl(String fileUrl) {
        return VideoCache.getInstance().getVideoByFileUrl(fileUrl);
    }

    public final long[] getVideoInfos(List<VideoBean> videos) {
        return VideoBean.getVideoInfos(videos);
    }

    /**
     * Swaps the URL's host for the current CDN host, but only when the URL's host is one of
     * several known CDNs and a usable current CDN exists.
     */
    public String getVideoUrlFixedByCdn(String url) {
        try{
            if(!canChangeCdn(url)) {
                return url;
            }

            CdnBean cdn = this.getCurrentCdn();
            if(cdn != null && cdn.getHost() != null && cdn.getHost().trim().length() > 0) {
                int sIdx = url.indexOf("/", url.indexOf("/")+1)+1;
                String sourceHost = url.substring(sIdx, url.indexOf("/", sIdx));
                String destHost = cdn.getHost().trim();
                // String.replace changes every occurrence of the old host text, not just the host
                // part.
                return url.replace(sourceHost, destHost);
            }
        } catch(Exception ex) {}
        return url;
    }

    @Override
    protected void initImpl(Context context) {
        // The flag is set before loading, so it is already true while the cache and the saved
        // state are still being read.
        initialized = true;

        cache.init(context);

        currentCdn = FileUtil.loadObject(context, "KEY_FILE_CDN_CURRENT", CdnBean.class);

        VideoNews newestVideos = FileUtil.loadObject(context, "KEY_FILE_NEWEST_VIDEOS", VideoNews.class);

        if(newestVideos != null) {
            // Drops entries older than 14 days (86400 × 1000 × 14 = 1,209,600,000 ms) and saves
            // the file again only when trim reports that something changed.
            boolean trimmed = newestVideos.trim(System.currentTimeMillis() - 86400l * 1000 * 14);
            this.newestVideos = newestVideos;
            if(trimmed) {
                storeNewestVideo(context);
            }
        }
    }

    public boolean isNewest(int videoId) {
        return newestVideos.isNew(videoId);
    }

    @Override
    public void onNotification(String event, Object object) {
        // On a config update the CDN list is emptied under the lock, so the next getAllCDNs
        // reloads it from SystemConfigManager.
        if("NOTIFICATION_SYSTEM_CONFIG_UPDATE".equals(event)) {
            synchronized (this) {
                allCdns.clear();
            }
        }
    }

    public void queryAllVideo(Context context, ActionTask.ResultCallback<VideosResponseBean> callback) {
        VideoCache.getInstance().requestAllVideo(context, callback);
    }

    /**
     * Gathers ids from the template items whose URL matches the "/video" protocol; the set removes
     * duplicates.
     */
    public void queryVideoForSyllabus(Context context, final TrainingPlanTemplate t, final ActionTask.ResultCallback<VideosResponseBean> callback) {

        Set<Integer> ids = new HashSet<Integer>();
        for(TrainingPlanTemplateItem i : t.getItems()){
            if(ProtocolUtil.isProtocolMatch(i.getUrl(), "/video")){
                ids.add(ProtocolUtil.getVideoId(i.getUrl()));
            }
        }
        // Id 0 is dropped, so it is never looked up or queried.
        ids.remove(0);
        queryVideoForSyllabus(context, ids, callback);
    }

    /**
     * Same as the template version, but walks every task of every plan day.
     */
    public void queryVideoForSyllabus(Context context, final SyllabusPlan plan, final ActionTask.ResultCallback<VideosResponseBean> callback) {

        Set<Integer> ids = new HashSet<Integer>();
        for(SyllabusPlanDay sd : plan.getPlans()){
            List<SyllabusItem> items = sd.getTasks();
            for(SyllabusItem si : items) {
                if(ProtocolUtil.isProtocolMatch(si.getLinkUrl(), "/video")){
                    ids.add(ProtocolUtil.getVideoId(si.getLinkUrl()));
                }
            }
        }
        ids.remove(0);
        queryVideoForSyllabus(context, ids, callback);
    }

    /**
     * Same cache/network split and merge as fetchVideos, but with a single-result callback; cached
     * videos come before fetched ones in a successful response.
     */
    public void queryVideoForSyllabus(Context context, Set<Integer> videoIds, final ActionTask.ResultCallback<VideosResponseBean> callback) {

        final List<VideoBean> videos = new ArrayList<VideoBean>();
        final List<Integer> ids = new ArrayList<Integer>();

        // Throws on a null set; both overloads above always pass a non-null one.
        for (Integer id : videoIds) {
            VideoBean d = VideoManager.getInstance().getCachedVideo(id);
            if (d != null) {
                videos.add(d);
            } else {
                ids.add(id);
            }
        }
        if (ids.size() == 0) {
            if(callback != null) {
                VideosResponseBean response = new VideosResponseBean();
                response.setStatus("1");
                response.setVideos(videos);
                callback.actionFinished(null, new CachedAction(), response);
            }
        } else {
            queryVideos(context, ids, new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean) {
                    if(ResponseBean.isSuccess(responseBean)) {
                        // A null video list in a successful response still yields the cached
                        // videos alone.
                        if(responseBean.getVideos() != null){
                            videos.addAll(responseBean.getVideos());
                        }
                        responseBean.setVideos(videos);
                    }
                    if(callback != null) {
                        callback.actionFinished(request, response, responseBean);
                    }
                }
            });
        }

    }

    /**
     * The cache key combines the video id, the current CDN host and the HD preference, so changing
     * either of the last two misses the cache and sends a fresh request.
     */
    public void queryVideoHdUrl(final Context context, Integer videoId, final ActionTask.ResultCallback<VideoUrlResponseBean> callback) {
        final CdnBean cdn = getCurrentCdn();
        final String host = cdn != null?cdn.getHost():null;
        final boolean hdUrlRequired = ContextManager.getInstance().isUseHdVideo();
        final String key = videoId+host+hdUrlRequired;
        String newestHdUrl = hdUrlCache.get(key);
        // With a null callback a cached URL is not used and the request is still sent, which
        // refreshes the cache entry.
        if(newestHdUrl != null && newestHdUrl.length() > 0 && callback != null) {
            VideoUrlResponseBean responseBean = new VideoUrlResponseBean();
            responseBean.setData(newestHdUrl);
            responseBean.setStatus("1");
            callback.actionFinished(null, new CachedAction(), responseBean);
        } else {
            ActionTask.execute(new GetVideoUrlAction(context, videoId.intValue(), host, hdUrlRequired), VideoUrlResponseBean.class, new ActionTask.ResultCallback<VideoUrlResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideoUrlResponseBean responseBean) {
                    if(ResponseBean.isSuccess(responseBean)) {
                        // Only successful results are cached, so failures are retried on the next
                        // call.
                        hdUrlCache.put(key, responseBean.getData());
                    }
                    if(callback != null) {
                        callback.actionFinished(request, response, responseBean);
                    }
                }
            });
        }
    }

    public void queryVideos(Context context, List<Integer> ids, ActionTask.ResultCallback<VideosResponseBean> callback) {
        VideoCache.getInstance().requestVideos(context, ids, callback);
    }

    /**
     * 移除指定的最新视频列表
     */
    public void removeNewestVideos(final Context context, int videoId) {
        // The file is written on a background queue, and only when removeNew reports that the id
        // was present.
        if (newestVideos.removeNew(videoId)) {
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    storeNewestVideo(context);
                }
            });
        }
    }

    public void requestChannels(Context context, final ActionTask.ResultCallback<ChannelResponseBean> callback) {
        ActionTask.execute(new GetChannelsAction(context), ChannelResponseBean.class, new ActionTask.ResultCallback<ChannelResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ChannelResponseBean responseBean) {
                if(callback != null) {
                    callback.actionFinished(request, response, responseBean);
                }
            }
        });
    }

    /** The recommended video of the last requestRecommendVideo, when it is cached. */
    public VideoBean getRecommendVideo() {
        // 0 is the default for "no recommendation stored"; the video is returned only if it is
        // already cached, and nothing is fetched here.
        int id = SimpleCache.getInstance().getInt("KEYSC_I_RECOMMEND_VIDEO_ID", 0);
        return id > 0 ? getCachedVideo(id) : null;
    }

    public void requestRecommendVideo(final Context context, final ActionTask.DualResultCallback<IdResponseBean, VideoBean> callback) {
        ActionTask.execute(new GetRecommendVideoAction(context), IdResponseBean.class, new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final IdResponseBean responseBean) {
                // On success the id is saved first, so getRecommendVideo can find it even before
                // the video itself arrives.
                boolean isSuccess = responseBean != null && responseBean.isSuccess();
                if(isSuccess) {
                    SimpleCache.getInstance().putInt("KEYSC_I_RECOMMEND_VIDEO_ID", (int) responseBean.getId());
                    SimpleCache.getInstance().save();
                }
                if(isSuccess) {
                    // fetchVideo may answer from the cache, in which case the request passed on is
                    // null and the response is the synthetic one.
                    fetchVideo(context, (int) responseBean.getId(), new ActionTask.DualResultCallback<VideoBean, VideosResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, VideoBean video, VideosResponseBean videosResponseBean) {
                            if(callback != null) {
                                callback.actionFinished(request, response, responseBean, video);
                            }
                        }
                    });
                } else if(callback != null) {
                    // On failure the video argument is null and the failed response is passed on
                    // as is.
                    callback.actionFinished(request, response, responseBean, null);
                }
            }
        });
    }

    public void setVideoCdn(final CdnBean cdn) {
        // The field changes at once, while the file write runs later on a background queue with
        // the application context; the saved value is read back by the next initImpl.
        this.currentCdn = cdn;
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                FileUtil.save(AppManager.getInstance().getAppContext(), "KEY_FILE_CDN_CURRENT", cdn);
            }
        });
    }

    /**
     * Writes synchronously on the calling thread; initImpl calls it directly, and
     * removeNewestVideos calls it from the background queue.
     */
    public void storeNewestVideo(Context context) {
        VideoNews nl = newestVideos;
        FileUtil.save(context, "KEY_FILE_NEWEST_VIDEOS", nl);
    }

    public void updateNewestVideos(Collection<Integer> ids) {
        // Changes the in-memory list only; nothing here saves it, so callers must call
        // storeNewestVideo to keep the update.
        newestVideos.update(ids);
    }

    public boolean canChangeCdn(String url) {
        // Rewriting needs more than one CDN and a non-blank URL starting with "http"; a single CDN
        // has no alternative to switch to.
        if(getAllCDNs().size() > 1 && url != null && url.trim().length() != 0 && url.startsWith("http")) {
            // getHostAndPort's result is compared as is with each CDN host, so a configured host
            // that includes a port matches only URLs with that same port.
            String host = CommonUtils.getHostAndPort(url);
            synchronized (this) {
                for (CdnBean c : getAllCDNs()) {
                    if(host.equals(c.getHost())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getVideoUrlFixedByCdn(VideoBean v){
        // A null video gives null; otherwise it uses the same HD/normal choice as
        // canChangeCdn(VideoBean) before rewriting.
        if(v == null) {
            return null;
        }
        String url = ContextManager.getInstance().isUseHdVideo() && v.getHdUrl() != null && v.getHdUrl().trim().length() > 0 ? v.getHdUrl() : v.getUrl();
        return getVideoUrlFixedByCdn(url);
    }

}
