/*
 * Keeps every video the app has fetched in a ConcurrentHashMap by id, filled from the file by init
 * and merged with each response of the two request methods. Those requests go through
 * StoreCallback, which merges a successful response with putAll, rewrites the file, and only then
 * forwards to the caller's callback. All lookups read memory only and never start a request, so
 * they see file contents only after init has run. clear empties memory and file together.
 */
package com.talrizo.core.video.cache;

import android.content.Context;

import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.h.video.videos.GetAllVideosAction;
import com.talrizo.core.h.video.videos.GetVideosAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The videos known to the app, by id, kept in the file KEY_FILE_VIDEOS_3 (the name AppHelper
 * clears and measures). Every successful videos response is merged in and the file rewritten.
 */
public class VideoCache {

    /**
     * One file name shared by init (load), putAll (save) and clear (delete).
     */
    private static final String FILE = "KEY_FILE_VIDEOS_3";

    private static final VideoCache instance = new VideoCache();

    /**
     * A bean with the same id replaces the earlier one. Being concurrent, values() can be iterated
     * by the lookups while a callback is putting, without ConcurrentModificationException.
     */
    private final Map<Integer, VideoBean> videos = new ConcurrentHashMap<Integer, VideoBean>();

    public static VideoCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A null list (nothing stored) leaves the map as it is. Entries are merged into what is
        // already in memory, not swapped in.
        List<VideoBean> list = FileUtil.loadList(context, FILE, VideoBean.class);
        if (list != null) {
            for (VideoBean v : list) {
                // Duplicate ids in the stored list: the later entry wins.
                videos.put(v.getId(), v);
            }
        }
    }

    public void clear(Context context) {
        // Memory and file are both cleared, so a later init cannot bring the videos back.
        videos.clear();
        FileUtil.deleteFile(context, FILE);
    }

    public VideoBean getCachedVideo(int id) {
        // null when the id is not cached; nothing is requested.
        return videos.get(id);
    }

    public int getVideoCount() {
        return videos.size();
    }

    /** The cached ones among ids, in the order of ids. */
    public List<VideoBean> getCachedVideos(List<Integer> ids) {
        List<VideoBean> list = new ArrayList<VideoBean>();
        if (ids != null) {
            for (Integer id : ids) {
                // A null id is skipped because ConcurrentHashMap.get(null) throws. Uncached ids
                // are dropped too, so ids [3, null, 7] with only 7 cached give [video 7].
                VideoBean v = id != null ? videos.get(id) : null;
                if (v != null) {
                    list.add(v);
                }
            }
        }
        // Never null: empty for null or empty ids.
        return list;
    }

    /** The video whose downloaded file has this name (see DownloadManager.getFileName). */
    public VideoBean getVideoByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // values() has no fixed order, so if two videos yield the same file name, which one is
        // returned is not fixed.
        for (VideoBean v : videos.values()) {
            // Matches against the name DownloadManager derives from each video's file url, which
            // leads a downloaded file back to its video. Videos without a file are passed over.
            if (v.getFile() != null && fileName.equals(DownloadManager.getInstance().getFileName(v.getFile()))) {
                return v;
            }
        }
        return null;
    }

    public VideoBean getVideoByFileUrl(String fileUrl) {
        if (fileUrl == null) {
            return null;
        }
        for (VideoBean v : videos.values()) {
            // Exact, case-sensitive match on the stored url.
            if (fileUrl.equals(v.getFile())) {
                return v;
            }
        }
        return null;
    }

    public void requestAllVideo(Context context, ActionTask.ResultCallback<VideosResponseBean> callback) {
        // Wrapping the callback caches the response before the caller sees it, so the caller can
        // already read the results through getCachedVideo.
        ActionTask.execute(new GetAllVideosAction(context), VideosResponseBean.class, new StoreCallback(context, callback));
    }

    public void requestVideos(Context context, List<Integer> ids, ActionTask.ResultCallback<VideosResponseBean> callback) {
        ActionTask.execute(new GetVideosAction(context, ids), VideosResponseBean.class, new StoreCallback(context, callback));
    }

    /**
     * Merge, not replace: videos missing from this response stay cached.
     */
    private void putAll(Context context, List<VideoBean> list) {
        for (VideoBean v : list) {
            if (v != null) {
                videos.put(v.getId(), v);
            }
        }
        // Saves a copy of the whole map, not just this response, so the file always mirrors memory
        // after a successful response.
        FileUtil.save(context, FILE, new ArrayList<VideoBean>(videos.values()));
    }

    /**
     * Inner, not static, so it can call the cache's putAll.
     */
    private class StoreCallback implements ActionTask.ResultCallback<VideosResponseBean> {
        final Context context;
        final ActionTask.ResultCallback<VideosResponseBean> callback;

        StoreCallback(Context context, ActionTask.ResultCallback<VideosResponseBean> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean responseBean) {
            // A failed response, or one with no video list, leaves memory and file untouched, but
            // the caller is still called below.
            if (ResponseBean.isSuccess(responseBean) && responseBean.getVideos() != null) {
                putAll(context, responseBean.getVideos());
            }
            // A null callback is allowed; caching still happens.
            if (callback != null) {
                callback.actionFinished(request, response, responseBean);
            }
        }
    }
}
