/*
 * Holds a device brand with model allow and deny lists, and two static checks that tell whether a
 * model string matches either list. Both checks use one rule: a "*" entry matches any model, and
 * any other entry matches when the lowercased model contains the lowercased entry. A null holder,
 * model or list counts as no match, and null entries are skipped.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

import java.util.List;

public class HackDevices extends BaseBean {

    private String brand;
    private List<String> modelsBlackList;
    private List<String> modelsWhiteList;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public List<String> getModelsBlackList() {
        return modelsBlackList;
    }

    public void setModelsBlackList(List<String> modelsBlackList) {
        this.modelsBlackList = modelsBlackList;
    }

    public List<String> getModelsWhiteList() {
        return modelsWhiteList;
    }

    public void setModelsWhiteList(List<String> modelsWhiteList) {
        this.modelsWhiteList = modelsWhiteList;
    }

    /**
     * Example: with white list ["note"], the model "Redmi Note 8" returns true because "redmi note
     * 8" contains "note"; with ["*"], any non-null model returns true.
     */
    public static boolean isInWhiteList(HackDevices hackDevices, String model) {
        if (hackDevices != null && model != null && hackDevices.getModelsWhiteList() != null) {
            for (String m : hackDevices.getModelsWhiteList()) {
                if (m != null) {
                    if (m.equals("*")) {
                        return true;
                    } else {
                        if (model.toLowerCase().contains(m.toLowerCase())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same matching as isInWhiteList but on the black list; the two checks are independent, so one
     * model can match both.
     */
    public static boolean isInBlackList(HackDevices hackDevices, String model) {
        if (hackDevices != null && model != null && hackDevices.getModelsBlackList() != null) {
            for (String m : hackDevices.getModelsBlackList()) {
                if (m != null) {
                    if (m.equals("*")) {
                        return true;
                    } else {
                        if (model.toLowerCase().contains(m.toLowerCase())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
