/*
 * Stores the first loaded program on the activity and then runs initImpl with the original launch
 * bundle. program must be set first because initImpl reads it throughout.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.ProgramResponseBean;

class ProgramLoadedRunnable implements Runnable {
    final ProgramLoadCallback callback;
    final ProgramResponseBean bean;

    ProgramLoadedRunnable(ProgramLoadCallback callback, ProgramResponseBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        callback.detailActivity.program = bean.getPrograms().get(0);
        callback.detailActivity.initImpl(callback.bundle);
    }
}
