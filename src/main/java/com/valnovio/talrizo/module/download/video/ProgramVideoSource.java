/*
 * Builds a video list from one program looked up by id in ProgramManager's cache, one cached video
 * per daily entry, dropping entries whose video isn't cached. Play permission covers the whole
 * program: it is free, it is free for VIPs and the user is one, or it has been purchased. A click
 * maps its index back to the daily entry and opens the program detail there; buying opens the
 * program preview.
 */
package com.valnovio.talrizo.module.download.video;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramVideoSource extends VideoModel {
    int programId;
    ProgramBean program;

    /**
     * When the program isn't recorded as purchased, a purchase check starts with no callback;
     * hasPermissionToPlay asks isProgramPurchased again on every call rather than keeping a result
     * here.
     */
    public ProgramVideoSource(int id) {
        this.programId = id;
        if (!PaymentManager.getInstance().isProgramPurchased(id)) {
            PaymentManager.getInstance().checkProgramPurchase(AppManager.getInstance().getAppContext(), id, null);
        }
    }

    /**
     * Caches the program only once a lookup succeeds: a null result isn't stored, so the next call
     * asks ProgramManager again.
     */
    ProgramBean getProgram() {
        if (program == null) {
            program = ProgramManager.getInstance().getCachedProgram(programId);
        }
        return program;
    }

    @Override
    List<VideoBean> getVideos() {
        program = getProgram();
        List<VideoBean> list = new ArrayList<>();
        // A program with three dailies whose middle video isn't cached yields a two-item list, so
        // list positions need not match daily positions.
        if (program != null && program.getProgramDailyList() != null) {
            for (ProgramDailyBean daily : program.getProgramDailyList()) {
                VideoBean video = VideoManager.getInstance().getCachedVideo(daily.getVideoId());
                if (video != null) {
                    list.add(video);
                }
            }
        }
        return list;
    }

    @Override
    boolean hasPermissionToPlay(VideoBean video) {
        // The video argument isn't consulted, and a program missing from the cache is never
        // playable.
        ProgramBean program1 = getProgram();
        return program1 != null
                && (ProgramBean.isFree(program1) || (ProgramBean.isVFree(program1) && ContextManager.getInstance().isVip())
                || PaymentManager.getInstance().isProgramPurchased(programId)
        );
    }


    @Override
    void startBuy(ControllerHost host, VideoBean video) {
        FlowUtil.startProgramDetailPreview(host, programId, null);
    }

    @Override
    void onItemClicked(ControllerHost host, int index, VideoBean video) {
        ProgramBean program1 = getProgram();
        // index is taken against the dailies whose video is cached, as listed by getVideos. An
        // uncached program or an index outside that list gives daily id 0.
        ProgramDailyBean daily = dailyAt(program1, index);

        int programDailyId = daily != null ? daily.getId() : 0;

        FlowUtil.startProgramDetail(host, programId, programDailyId, null);

    }

    /**
     * The i++ sits after the cache check in the &&, so only dailies with a cached video are
     * counted; with dailies A, B, C and B's video uncached, index 1 returns C.
     */
    private ProgramDailyBean dailyAt(ProgramBean program1, int index) {
        if (program1 == null || program1.getProgramDailyList() == null || index < 0) {
            return null;
        }
        int i = 0;
        for (ProgramDailyBean daily : program1.getProgramDailyList()) {
            if (VideoManager.getInstance().getCachedVideo(daily.getVideoId()) != null && i++ == index) {
                return daily;
            }
        }
        return null;
    }

}
