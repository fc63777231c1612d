/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 * Replies of the vendor server are encrypted; there is no such server here, and the stand-in decrypts nothing.
 */
package com.torvavio.ble.utils;

public final class EncryptUtils {
    private EncryptUtils() {
    }

    public static String decrypt(String text) {
        throw new UnsupportedOperationException("no vendor server in the scale SDK stand-in");
    }
}
