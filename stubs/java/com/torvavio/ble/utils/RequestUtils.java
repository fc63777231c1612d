/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 * The stand-in has no vendor server, so it sends no requests.
 */
package com.torvavio.ble.utils;

public final class RequestUtils {
    private RequestUtils() {
    }

    public interface Callback {
        void onFailure(Throwable e);

        void onSuccess(String text);
    }
}
