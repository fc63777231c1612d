/*
 * Base class for overlay fragments over VideoPlayerActivity, giving them the host's current video
 * and program. Both helpers return null when the host is a different activity. The program also
 * needs the host's programDaily and comes from ProgramManager's cache by program id, so it can
 * still be null.
 */
package com.valnovio.talrizo.module.player.video;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.app.BaseFragmentPh;

public abstract class VideoBaseForgroundFragment extends BaseFragmentPh {
    protected VideoBean getCurrentVideo() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoPlayerActivity) {
            VideoPlayerActivity vpa = (VideoPlayerActivity) activity;
            return vpa.video;
        } else {
            return null;
        }
    }

    protected ProgramBean getCurrentProgram() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoPlayerActivity) {
            VideoPlayerActivity vpa = (VideoPlayerActivity) activity;
            if (vpa.programDaily != null) {
                return ProgramManager.getInstance().getCachedProgram(vpa.programDaily.getProgramId());
            }
        }
        return null;
    }
}
