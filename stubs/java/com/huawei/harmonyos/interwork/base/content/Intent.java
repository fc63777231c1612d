/*
 * Stand-in for the HarmonyOS interwork SDK (com.huawei.harmonyos.interwork), which no registry serves. Only the members
 * the project calls; written from the project's caller (HarmonyTestActivity).
 *
 * There is no HarmonyOS device here: no device is ever found or comes online, and every device operation fails.
 */
package com.huawei.harmonyos.interwork.base.content;

import com.huawei.harmonyos.interwork.base.bundle.ElementName;

import java.util.HashMap;
import java.util.Map;

public class Intent {
    private ElementName element;
    private final Map<String, String> params = new HashMap<String, String>();

    public void setElement(ElementName element) {
        this.element = element;
    }

    public ElementName getElement() {
        return element;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }
}
