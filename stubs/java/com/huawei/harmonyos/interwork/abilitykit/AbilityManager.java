/*
 * Stand-in for the HarmonyOS interwork SDK (com.huawei.harmonyos.interwork), which no registry serves. Only the members
 * the project calls; written from the project's caller (HarmonyTestActivity).
 *
 * There is no HarmonyOS device here: no device is ever found or comes online, and every device operation fails.
 */
package com.huawei.harmonyos.interwork.abilitykit;

import com.huawei.harmonyos.interwork.RemoteException;
import com.huawei.harmonyos.interwork.base.ability.IAbilityConnection;
import com.huawei.harmonyos.interwork.base.content.Intent;

public class AbilityManager {
    public static void startAbility(Intent intent) throws RemoteException {
        throw new RemoteException("no device for " + describe(intent));
    }

    public static void connectAbility(Intent intent, IAbilityConnection connection) throws RemoteException {
        throw new RemoteException("no device for " + describe(intent));
    }

    private static String describe(Intent intent) {
        return intent != null && intent.getElement() != null ? intent.getElement().getBundleName() : null;
    }
}
