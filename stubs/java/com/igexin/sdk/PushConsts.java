/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which Maven Central does not serve: how the stand-in
 * PushManager delivers to the app. It broadcasts ACTION to the app's own package, with CMD_ACTION telling what
 * it carries: GET_CLIENTID with the installation's id in KEY_CLIENT_ID, GET_MSG_DATA with a message's bytes in
 * KEY_PAYLOAD. The app registers its receiver for ACTION in its manifest.
 */
package com.igexin.sdk;

public final class PushConsts {
    public static final String ACTION = "com.igexin.sdk.action.PUSH";
    public static final String CMD_ACTION = "action";
    public static final String KEY_CLIENT_ID = "clientid";
    public static final String KEY_PAYLOAD = "payload";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;

    private PushConsts() {
    }
}
