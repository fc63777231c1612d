/*
 * Response bean carrying a list of body measurement records; the list starts empty rather than
 * null, though the setter can replace it with any list or null.
 */
package com.talrizo.core.bean.body.response;

import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.response.ResponseBean;

import java.util.ArrayList;
import java.util.List;

public class BodyMeasurementsResponseBean extends ResponseBean {

    private List<BodyMeasurements> measurements = new ArrayList<BodyMeasurements>();

    public List<BodyMeasurements> getMeasurements() {
        return measurements;
    }

    public void setMeasurements(List<BodyMeasurements> measurements) {
        this.measurements = measurements;
    }
}
