/*
 * Opens screens from a ControllerHost or Context. showDetail turns a download's extra into a video
 * (looked up by file URL) or a movement (looked up by data URL) through the core managers, then
 * hands the result to FlowUtil. The other methods each start one train list or history activity
 * with an explicit intent.
 */
package com.valnovio.talrizo.helper;

import android.content.Context;
import android.content.Intent;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.DownloadExtraBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.video.VideoManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.train.all.ProgramAndVideosAllActivity;
import com.valnovio.talrizo.module.train.all.ProgramsAllActivity;
import com.valnovio.talrizo.module.train.all.VideosAllActivity;
import com.valnovio.talrizo.module.train.history.TrainHistoryActivity;

/**
 * The older screens' navigator: a downloaded item opens through module/FlowUtil, the older train
 * screens open here.
 */
public class ActivityNavigator {

    /** A downloaded video plays; a downloaded movement opens its detail page. */
    public static void showDetail(ControllerHost host, DownloadExtraBean extra, int requestCode) {
        // A null extra opens nothing.
        if (extra == null) {
            return;
        }
        // The file is checked first, so an extra that carries both a file and data is treated as a
        // video; data is read only when file is null.
        if (extra.getFile() != null) {
            VideoBean video = VideoManager.getInstance().getVideoByFileUrl(extra.getFile());
            // When no video matches the file URL, nothing opens and nothing is reported; the
            // movement branch behaves the same way.
            if (video != null) {
                // The request code goes on to FlowUtil so the host can get the play result back.
                // The movement detail call takes no request code.
                FlowUtil.startPlayVideo(host, video, null, requestCode);
            }
        } else if (extra.getData() != null) {
            MovementBean movement = MovementManager.getInstance().getMovementByDataUrl(extra.getData());
            if (movement != null) {
                FlowUtil.startMovementDetail(host, movement);
            }
        }
    }

    public static void openAllPrograms(ControllerHost host) {
        host.startActivity(new Intent(host.getContext(), ProgramsAllActivity.class));
    }

    public static void openAllVideos(ControllerHost host) {
        host.startActivity(new Intent(host.getContext(), VideosAllActivity.class));
    }

    /**
     * Takes a plain Context instead of a host, so callers without a ControllerHost can use it.
     */
    public static void startTrainHistory(Context context) {
        context.startActivity(new Intent(context, TrainHistoryActivity.class));
    }

    /**
     * Written fully qualified because this library-package VideosAllActivity has the same simple
     * name as the imported train.all one that openAllVideos starts.
     */
    public static void startVideoLibrary(ControllerHost host) {
        host.startActivity(new Intent(host.getContext(), com.valnovio.talrizo.module.train.library.VideosAllActivity.class));
    }

    public static void startProgramsAndVideosAll(ControllerHost host) {
        host.startActivity(new Intent(host.getContext(), ProgramAndVideosAllActivity.class));
    }
}
