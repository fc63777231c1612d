package com.valnovio.talrizo.helper;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.DownloadExtraBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.video.VideoManager;
import com.valnovio.talrizo.module.FlowUtil;

/**
 * The older screens' navigator; it opens the live screens through module/FlowUtil.
 */
public class ActivityNavigator {

    /** A downloaded video plays; a downloaded movement opens its detail page. */
    public static void showDetail(ControllerHost host, DownloadExtraBean extra, int requestCode) {
        if (extra == null) {
            return;
        }
        if (extra.getFile() != null) {
            VideoBean video = VideoManager.getInstance().getVideoByFileUrl(extra.getFile());
            if (video != null) {
                FlowUtil.startPlayVideo(host, video, null, requestCode);
            }
        } else if (extra.getData() != null) {
            MovementBean movement = MovementManager.getInstance().getMovementByDataUrl(extra.getData());
            if (movement != null) {
                FlowUtil.startMovementDetail(host, movement);
            }
        }
    }
}
