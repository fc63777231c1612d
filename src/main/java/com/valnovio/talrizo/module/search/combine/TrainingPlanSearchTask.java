/*
 * Background task that asks SyllabusManager for training plan templates matching the keyword and
 * hands the list to a TrainingPlanUiTask on the main thread.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class TrainingPlanSearchTask implements Runnable {
    final CombineSearchCache owner;
    final String keyword;
    final Callback2 callback;

    TrainingPlanSearchTask(CombineSearchCache owner, String keyword, Callback2 callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs synchronously and returns the list directly, which is why searchTps queues this
        // task on a background thread.
        List<TrainingPlanTemplate> list = SyllabusManager.getInstance().searchTp(keyword);
        MainThreadUtil.runOnUiThread(new TrainingPlanUiTask(this, list));
    }
}
