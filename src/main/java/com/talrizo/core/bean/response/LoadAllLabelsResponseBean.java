/*
 * Response bean holding a list of label strings, stored by reference and null until setLabels is
 * called.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class LoadAllLabelsResponseBean extends ResponseBean {

    private List<String> labels;

    public LoadAllLabelsResponseBean() {
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
