/*
 * Wraps a program, a video or a disposable training for callers that handle any of the three. Each
 * constructor sets one of them and leaves the other two null, so the getter that returns non-null
 * shows which kind was given. The setters can fill or replace any field afterwards, and nothing
 * checks that only one is set.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.DisposableTrainingBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.BaseBean;

public class ProgramData extends BaseBean {
    private ProgramBean program;
    private VideoBean video;
    private DisposableTrainingBean disposableTraining;

    public ProgramData(DisposableTrainingBean disposableTraining) {
        this.disposableTraining = disposableTraining;
    }

    public ProgramData(ProgramBean program) {
        this.program = program;
    }

    public ProgramData(VideoBean video) {
        this.video = video;
    }

    public DisposableTrainingBean getDisposableTraining() {
        return disposableTraining;
    }

    public ProgramBean getProgram() {
        return program;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setDisposableTraining(DisposableTrainingBean disposableTraining) {
        this.disposableTraining = disposableTraining;
    }

    public void setProgram(ProgramBean program) {
        this.program = program;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }
}
