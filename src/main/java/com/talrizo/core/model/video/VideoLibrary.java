/*
 * Keeps one shared copy of the video list and serves filtered views of it. requestAllVideo asks
 * VideoManager for every video; on a successful answer that carries a list, it swaps in a fresh
 * copy and stamps the time, then passes the answer on to the caller. A failed answer leaves the
 * old list and time in place. filter walks whichever list is current and returns a new list of the
 * videos a VideoFilterTimeAndPart accepts. The list field is replaced whole, never changed in
 * place, so a reader sees either the old list or the new one.
 */
package com.talrizo.core.model.video;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The whole video library as a screen model: the videos of the last full fetch, filtered by length
 * and body part. The first name of each filter list means no filter.
 */
public class VideoLibrary extends ModelNotifier {

    public enum TIME_FILTER {
        TIME_ALL, TIME_LESS_10, TIME_10_20, TIME_20_30, TIME_MORE_30
    }

    /** Lined up by index with filterTimeValues. */
    public static final String[] filterTimeNames = {"时长不限", "<10分钟", "10~20分钟", "20~30分钟", ">30分钟"};
    /**
     * values() lists the constants in declaration order, so adding a constant to TIME_FILTER needs
     * a name at the same index in filterTimeNames.
     */
    public static final TIME_FILTER[] filterTimeValues = TIME_FILTER.values();
    public static final String[] filterParts = {"部位不限", "胸部", "背部", "肩部", "手臂", "腿部", "臀部", "腹部", "全身", "拉伸"};

    /** A video passes when its length falls in the time range and its parts name the part. */
    public static class VideoFilterTimeAndPart {
        private final TIME_FILTER time;
        private final String part;

        public VideoFilterTimeAndPart(TIME_FILTER time, String part) {
            this.time = time;
            this.part = part;
        }

        boolean accept(VideoBean video) {
            // Integer division by 60 rounds down. A time of 599 gives 9 and lands in TIME_LESS_10,
            // while 600 gives 10 and lands in TIME_10_20.
            int minutes = video.getTime() / 60;
            boolean timeOk;
            // A null time counts as TIME_ALL, which falls to the default branch and accepts any
            // length.
            switch (time == null ? TIME_FILTER.TIME_ALL : time) {
                case TIME_LESS_10:
                    timeOk = minutes < 10;
                    break;
                case TIME_10_20:
                    timeOk = minutes >= 10 && minutes < 20;
                    break;
                case TIME_20_30:
                    timeOk = minutes >= 20 && minutes < 30;
                    break;
                case TIME_MORE_30:
                    timeOk = minutes >= 30;
                    break;
                default:
                    timeOk = true;
            }
            // A null part, or the first name in filterParts, skips the part check. Otherwise
            // contains is a substring test, so the part may appear anywhere in the video's parts
            // text, and a video with null parts fails.
            boolean partOk = part == null || part.equals(filterParts[0])
                    || (video.getPart() != null && video.getPart().contains(part));
            return timeOk && partOk;
        }
    }

    private static final VideoLibrary instance = new VideoLibrary();

    /**
     * Starts as the shared empty list, so isEmpty and filter work before any fetch. Only
     * requestAllVideo replaces it.
     */
    private volatile List<VideoBean> videos = Collections.emptyList();
    private volatile long updateTime;

    public static VideoLibrary getInstance() {
        return instance;
    }

    public boolean isEmpty() {
        return videos.isEmpty();
    }

    /** When the last full fetch succeeded, 0 before any. */
    public long lastUpdateTime() {
        return updateTime;
    }

    /** Fetches every video; a successful answer replaces the library. */
    public void requestAllVideo(Context context, final ActionTask.ResultCallback<VideosResponseBean> callback) {
        VideoManager.getInstance().queryAllVideo(context, new ActionTask.ResultCallback<VideosResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean result) {
                // The answer's list is copied into a new ArrayList, so later changes to the
                // response's list do not reach the library.
                if (ResponseBean.isSuccess(result) && result.getVideos() != null) {
                    videos = new ArrayList<VideoBean>(result.getVideos());
                    updateTime = System.currentTimeMillis();
                }
                // The caller's callback gets every answer, failed ones included, after the library
                // has already been updated.
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    public List<VideoBean> filter(VideoFilterTimeAndPart filter) {
        List<VideoBean> result = new ArrayList<VideoBean>();
        for (VideoBean video : videos) {
            // Null entries are always skipped, and a null filter keeps every other video. The
            // result is a fresh list that the caller may change.
            if (video != null && (filter == null || filter.accept(video))) {
                result.add(video);
            }
        }
        return result;
    }
}
