/*
 * Holds labels and profile key-value pairs gathered during registration.
 */
package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistContext extends BaseBean {

    /**
     * Both start empty and non-null; getters return the live collections for in-place edits, and
     * setters store the given reference, null included.
     */
    List<String> labels = new ArrayList<>();
    Map<String, String> userPofiles = new HashMap<>();

    public List<String> getLabels() {
        return labels;
    }

    public Map<String, String> getUserPofiles() {
        return userPofiles;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setUserPofiles(Map<String, String> userPofiles) {
        this.userPofiles = userPofiles;
    }
}
