/*
 * Chooses what to do with a training history record by its train type. It calls the matching
 * ProtocolUrlHandler method with the activity and QR code held by the callback, then closes the
 * activity. TrainingHistoryCallback runs it only after checking that the history is present.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.response.UserTrainingHistoryResponseBean;

class TrainingHistoryDispatcher implements Runnable {
    final TrainingHistoryCallback callback;
    final UserTrainingHistoryResponseBean userTrainingHistoryResponseBean;

    TrainingHistoryDispatcher(TrainingHistoryCallback callback, UserTrainingHistoryResponseBean userTrainingHistoryResponseBean) {
        this.callback = callback;
        this.userTrainingHistoryResponseBean = userTrainingHistoryResponseBean;
    }

    @Override
    public void run() {
        UserTrainingHistoryBean history = this.userTrainingHistoryResponseBean.getHistory();
        // Only types 1 to 4 are handled. Any other value calls nothing, but the activity is still
        // finished after the switch.
        switch (history.getTrainType()) {
            case 1:
                ProtocolUrlHandler.dakaProgram(callback.activity, callback.qrCode, history);
                break;
            case 2:
                ProtocolUrlHandler.dakaVideo(callback.activity, callback.qrCode, history);
                break;
            case 3:
                ProtocolUrlHandler.dakaRun(callback.activity, callback.qrCode, history);
                break;
            case 4:
                ProtocolUrlHandler.dakaSt(callback.activity, callback.qrCode, history);
                break;
        }
        callback.activity.finish();
    }
}
