/*
 * Runs once the account check has passed. It reports the QR status, then starts training for the
 * requested program day. It uses the cached program when there is one; otherwise it queries the
 * program and continues in ProgramQueryCallback. All request data is read through qrRunnable.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.Arrays;

class ProgramTrainRunnable implements Runnable {
    final ProgramQrLoginRunnable qrRunnable;

    ProgramTrainRunnable(ProgramQrLoginRunnable programQrLoginRunnable) {
        this.qrRunnable = programQrLoginRunnable;
    }

    @Override
    public void run() {
        // The status update is sent before the cache check, so it happens whether or not the
        // program is cached.
        AppUtil.tvUpdateQrStatus(qrRunnable.activity, qrRunnable.qrCode, 1, null);
        ProgramBean program = ProgramManager.getInstance().getCachedProgram(qrRunnable.programId);
        if (program==null) {
            ProgramManager.getInstance().queryPrograms(qrRunnable.activity, Arrays.asList(new Integer[] { qrRunnable.programId }), new ProgramQueryCallback(this));
        } else {
            ProgramDailyBean dailyBean = ProgramBean.getDailyBean(program, qrRunnable.day);
            dailyBean.setProgramId(qrRunnable.programId);
            FlowUtil.startTrainFinish(qrRunnable.activity, dailyBean, qrRunnable.qrCode, 1, null, null);
            qrRunnable.activity.finish();
        }
    }
}
