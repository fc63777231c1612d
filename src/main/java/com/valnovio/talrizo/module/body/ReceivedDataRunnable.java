/*
 * Shows a final scale reading in the auto-weight strip, writes it into a copy of today's cached
 * record as weight and bfr, and opens the weight panel on that copy with confirm enabled.
 */
package com.valnovio.talrizo.module.body;

import android.view.View;

import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.util.JsonUtil;
import com.torvavio.ble.QNData;

import java.util.Date;

class ReceivedDataRunnable implements Runnable {
    final BleCallbackImpl callback;
    final QNData data;

    ReceivedDataRunnable(BleCallbackImpl callback, QNData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        callback.activity.autoWeightHolder.autoWeightText.setText(String.format("%.1f", Float.valueOf(data.getWeight())));
        callback.activity.autoWeightHolder.progressContainer.setVisibility(View.GONE);

        BodyMeasurements copy = JsonUtil.copyBean(ContextManager.getInstance().getBodyMeasurementsCache().getBodyMeasurementsByDay(new Date()),
                BodyMeasurements.class);

        // store the weight rounded to the one decimal that is displayed
        String weightString = String.format("%.1f", Float.valueOf(data.getWeight()));
        // If the default locale writes a comma, parseFloat fails and the unrounded weight is used;
        // otherwise 65.27 becomes "65.3" and is stored as 65300.
        try {
            copy.setWeight((int)(Float.parseFloat(weightString) * 1000));
        } catch (Exception ignore) {
            copy.setWeight((int)(data.getWeight() * 1000));
        }
        // Whatever getFloatValue(4) returns is scaled by 1000 into bfr, the same units the weight
        // panel uses.
        copy.setBfr((int)(data.getFloatValue(4) * 1000));

        callback.activity.weightPanel.show(copy);
    }
}
