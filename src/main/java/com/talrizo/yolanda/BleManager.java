/*
 * Wraps the QN Bluetooth scale API behind one shared instance. scan and stopScan drive the API
 * directly, while autoConnect and connectDevice register a weakly held listener and then pass a
 * single CallbackDispatcher to the API. The dispatcher forwards each device event to every
 * listener still alive, records the device on connect and clears it on disconnect. Listeners are
 * only dropped once their referent is collected. Each public method except init catches and
 * discards any exception, so those failures are silent.
 */
package com.talrizo.yolanda;

import android.content.Context;

import com.torvavio.ble.QNApiManager;
import com.torvavio.ble.QNBleApi;
import com.torvavio.ble.QNBleCallback;
import com.torvavio.ble.QNBleDevice;
import com.torvavio.ble.QNBleScanCallback;
import com.torvavio.ble.QNData;
import com.torvavio.ble.QNResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BleManager {
    public static BleManager getInstance() {
        return instance;
    }

    /**
     * The single QNBleCallback given to the API. It fans each event out to the registered
     * listeners and catches each listener's exception, so the remaining listeners still run.
     */
    public class CallbackDispatcher implements QNBleCallback {

        /**
         * Holds weak references only, so registering here does not keep a listener alive. Access
         * goes through the synchronized add and copy methods.
         */
        List<WeakReference<? extends QNBleCallback>> callbacks = new ArrayList<>();

        /**
         * A reference whose target is already registered (compared by identity) is ignored, so a
         * listener registered twice still gets each event once. A reference that is already
         * cleared either matches a stale entry or is removed by the pruning below, so it never
         * stays in the list.
         */
        public synchronized void addCallBack(WeakReference<? extends QNBleCallback> callBack) {
            try {
                for (WeakReference<? extends QNBleCallback> ref : callbacks) {
                    if (ref.get() == callBack.get()) {
                        return;
                    }
                }
                callbacks.add(callBack);
                // drop references whose callbacks have been collected
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    if (callbacks.get(i).get() == null) {
                        callbacks.remove(i);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Copies the list under the lock so dispatch iterates without holding it, and a listener
         * that registers during an event does not disturb the loop.
         */
        synchronized List<WeakReference<? extends QNBleCallback>> getCallbacks() {
            return new ArrayList<>(callbacks);
        }

        @Override
        public void onCompete(int code) {
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onCompete(code);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onConnectStart(QNBleDevice qnBleDevice) {
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onConnectStart(qnBleDevice);
                    } catch (Exception e) {
                    }
                }
            }

        }

        @Override
        public void onConnected(QNBleDevice qnBleDevice) {
            // The device is recorded before listeners are notified, and onDisconnected resets it
            // to null.
            device = qnBleDevice;
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onConnected(qnBleDevice);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onDisconnected(QNBleDevice qnBleDevice) {
            device = null;
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onDisconnected(qnBleDevice);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onReceivedData(QNBleDevice qnBleDevice, QNData qnData) {
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onReceivedData(qnBleDevice, qnData);
                    } catch (Exception e) {
                    }
                }
            }

        }

        @Override
        public void onReceivedStoreData(QNBleDevice qnBleDevice, List<QNData> dataList) {
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onReceivedStoreData(qnBleDevice, dataList);
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onUnsteadyWeight(QNBleDevice qnBleDevice, float weight) {
            for (WeakReference<? extends QNBleCallback> callbackRef : getCallbacks()) {
                QNBleCallback qnBleCallback = callbackRef.get();
                if (qnBleCallback != null) {
                    try {
                        qnBleCallback.onUnsteadyWeight(qnBleDevice, weight);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * One dispatcher is passed to every connect call, so listeners from earlier connects keep
     * receiving events from later ones.
     */
    CallbackDispatcher callback = new CallbackDispatcher();

    /**
     * Created eagerly at class load, and getInstance returns this one object.
     */
    private static final BleManager instance = new BleManager();

    /**
     * Any scan in progress is stopped first so the new filters take effect. The scan callback goes
     * straight to the API and is not routed through the dispatcher.
     */
    public void scan(Context context, String macFilter, String nameFilter, QNBleScanCallback callback) {
        try {
            QNBleApi bleApi= QNApiManager.getApi(context.getApplicationContext());
            if (bleApi.isScanning()) {
                bleApi.stopScan();
            }
             bleApi.startLeScan(macFilter, nameFilter,  callback);
        } catch (Exception e) {}
    }

    /**
     * Starts the SDK with the application context. The completion code is ignored, so callers get
     * no signal of whether init succeeded.
     */
    public void init(Context context) {
        QNApiManager.getApi(context.getApplicationContext()).initSDK("YOUR_YOLANDA_APP_ID", true, new QNResultCallback() {
            @Override
            public void onCompete(int code) {

            }
        });
    }

    private QNBleDevice device;

    /**
     * secret is folded to 1 when it equals 1 and to 0 otherwise, so 2 becomes 0. startFrom is a
     * millisecond time, and any value of 0 or below means now.
     */
    public void autoConnect(Context context, String mac, int model, int secret, long startFrom, WeakReference<QNBleCallback> callback ) {
        try {
            QNBleApi bleApi= QNApiManager.getApi(context.getApplicationContext());
            // The listener is registered before the connect call so that events raised during
            // connection already reach it.
            this.callback.addCallBack(callback);
            bleApi.autoConnect(mac, model, secret == 1 ? 1 : 0, startFrom > 0 ? new Date(startFrom) : new Date(), this.callback);
        } catch (Exception e) {}
    }

    public <T> void connectDevice(Context context, QNBleDevice device, String mac, int model, int secret, long startFrom, WeakReference<? extends QNBleCallback> callback ) {
        try {
            QNBleApi bleApi= QNApiManager.getApi(context.getApplicationContext());
            this.callback.addCallBack(callback);
            // Uses the same argument rules as autoConnect, but connects to the given device object
            // and address.
            bleApi.connectDevice(device, mac, model,  secret == 1 ? 1 : 0, startFrom > 0 ? new Date(startFrom) : new Date(), this.callback);
        } catch (Exception e) {}
    }

    /**
     * Stops scanning on the API obtained from this context's application.
     */
    public void stopScan(Context context) {
        try {
            QNBleApi bleApi= QNApiManager.getApi(context.getApplicationContext());
            bleApi.stopScan();
        } catch (Exception e) {}
    }

}
