/*
 * Retry action that re-adds the recommended syllabus plan by calling startRecommendSyllabus with
 * the failed callback's continuation.
 */
package com.valnovio.talrizo.module.login;

class RetrySyllabusRunnable implements Runnable {
    final SyllabusPlanCallback syllabusPlanCallback;

    RetrySyllabusRunnable(SyllabusPlanCallback syllabusPlanCallback) {
        this.syllabusPlanCallback = syllabusPlanCallback;
    }

    @Override
    public void run() {
        syllabusPlanCallback.activity.startRecommendSyllabus(syllabusPlanCallback.runnable);
    }
}
