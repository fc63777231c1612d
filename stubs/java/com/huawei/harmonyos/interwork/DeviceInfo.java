/*
 * Stand-in for the HarmonyOS interwork SDK (com.huawei.harmonyos.interwork), which no registry serves. Only the members
 * the project calls; written from the project's caller (HarmonyTestActivity).
 *
 * There is no HarmonyOS device here: no device is ever found or comes online, and every device operation fails.
 */
package com.huawei.harmonyos.interwork;

public class DeviceInfo {
    private final String deviceId;
    private final String deviceName;
    private final int deviceType;

    public DeviceInfo(String deviceId, String deviceName, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
