/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 */
package com.torvavio.ble;

import java.util.HashMap;
import java.util.Map;

/**
 * One measurement: the weight in kg and further values by type.
 */
public class QNData {
    /** Type of the body fat rate (percent). */
    public static final int TYPE_BODY_FAT_RATE = 4;

    private final float weight;
    private final Map<Integer, Float> values = new HashMap<Integer, Float>();

    QNData(float weight) {
        this.weight = weight;
    }

    void setFloatValue(int type, float value) {
        values.put(type, value);
    }

    public float getWeight() {
        return weight;
    }

    /** The value of that type, 0 when the measurement has none. */
    public float getFloatValue(int type) {
        Float v = values.get(type);
        return v != null ? v : 0f;
    }
}
