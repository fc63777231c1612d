/*
 * Last step after SyllabusPlanCallback's default-plan query: once that query answers, it runs the
 * continuation held by that SyllabusPlanCallback.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.bean.syllabus.response.UserTrainingPlanResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class DefaultPlanCallback implements ActionTask.ResultCallback<UserTrainingPlanResponseBean> {

    final SyllabusPlanCallback callback;

    DefaultPlanCallback(SyllabusPlanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request,
                               ActionResponse resp,
                               UserTrainingPlanResponseBean obj) {
        // The response is ignored, so a failed default-plan query still lets the chain move on.
        callback.runnable.run();
    }
}
