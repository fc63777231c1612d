/*
 * Stand-in for the HarmonyOS interwork SDK (com.huawei.harmonyos.interwork), which no registry serves. Only the members
 * the project calls; written from the project's caller (HarmonyTestActivity).
 *
 * There is no HarmonyOS device here: no device is ever found or comes online, and every device operation fails.
 */
package com.huawei.harmonyos.interwork.abilitykit;

import com.huawei.harmonyos.interwork.DeviceInfo;
import com.huawei.harmonyos.interwork.RemoteException;
import com.huawei.harmonyos.interwork.base.ability.IDeviceStateCallback;
import com.huawei.harmonyos.interwork.base.ability.IInitCallBack;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    /** The error code of an operation on a device that isn't there. */
    public static final int ERR_NO_DEVICE = -1;

    /** Registered; no device ever comes online or goes offline here. */
    public static boolean registerDeviceStateCallback(IDeviceStateCallback callback) {
        return callback != null;
    }

    public static List<DeviceInfo> getDeviceList(int flag) {
        return new ArrayList<DeviceInfo>();
    }

    public static void initDistributedEnvironment(String deviceId, IInitCallBack callback) throws RemoteException {
        if (deviceId == null) {
            throw new RemoteException("no device id");
        }
        callback.onInitFailure(deviceId, ERR_NO_DEVICE);
    }

    public static void unInitDistributedEnvironment(String deviceId, IInitCallBack callback) throws RemoteException {
        if (deviceId == null) {
            throw new RemoteException("no device id");
        }
        callback.onInitFailure(deviceId, ERR_NO_DEVICE);
    }
}
