/*
 * Background task that runs the program search with the keyword and the program filter from
 * ContextManager, then posts a ProgramUiTask so that the cache is written on the main thread.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class ProgramSearchTask implements Runnable {
    final CombineSearchCache owner;
    final String keyword;
    final Callback2 callback;

    ProgramSearchTask(CombineSearchCache owner, String keyword, Callback2 callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The query runs synchronously on this background thread, and the filter is read when the
        // task runs, not when it is queued.
        List<ProgramBean> list = ProgramManager.getInstance().searchPrograms(keyword, ContextManager.getInstance().getProgramFilter());
        MainThreadUtil.runOnUiThread(new ProgramUiTask(this, list));
    }
}
