/*
 * Stand-in for the HarmonyOS interwork SDK (com.huawei.harmonyos.interwork), which no registry serves. Only the members
 * the project calls; written from the project's caller (HarmonyTestActivity).
 *
 * There is no HarmonyOS device here: no device is ever found or comes online, and every device operation fails.
 */
package com.huawei.harmonyos.interwork.base.ability;

import android.os.IBinder;

import com.huawei.harmonyos.interwork.base.bundle.ElementName;

public interface IAbilityConnection {
    void onAbilityConnectDone(ElementName elementName, IBinder binder, int resultCode);

    void onAbilityDisconnectDone(ElementName elementName, int resultCode);
}
