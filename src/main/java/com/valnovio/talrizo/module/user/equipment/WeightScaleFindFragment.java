/*
 * Searches for a Bluetooth weight scale and hands the first one that connects to the host
 * activity. init starts a pulsing hint animation, asks the system to turn Bluetooth on, and starts
 * auto-connect once the Bluetooth permission check passes. onStart and an accepted enable request
 * start auto-connect again, and onStop stops scanning. The shared bleCallback handles only the
 * first connection: it stops scanning and passes the device to the activity if that activity
 * implements OnDeviceBindListener. A nonzero completion error falls back to connecting the first
 * device in scannedDevices.
 */
package com.valnovio.talrizo.module.user.equipment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.yolanda.BleManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.torvavio.ble.QNBleCallback;
import com.torvavio.ble.QNBleDevice;
import com.torvavio.ble.QNData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeightScaleFindFragment extends BaseFragmentPh {

    /**
     * onActivityResult matches this code to recognise the Bluetooth-enable result; any other code
     * goes to the base class.
     */
    int enableBluetoothRequestCode = 1001;

    List<QNBleDevice> scannedDevices = new ArrayList<QNBleDevice>();
    /**
     * Set on the first onConnected and never reset in this fragment, so at most one bind is
     * reported per fragment instance.
     */
    boolean connected = false;
    /**
     * Once assigned, connectToFoundDevice returns early, so the fallback connect is tried at most
     * once.
     */
    QNBleDevice connectedDevice;

    public static WeightScaleFindFragment newInstance() {
        return new WeightScaleFindFragment();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equipment_weight_scale_search, container, false);
    }

    QNBleCallback bleCallback = new QNBleCallback() {
        @Override
        public void onReceivedStoreData(QNBleDevice device, List<QNData> store_list) {

        }

        @Override
        public void onConnectStart(QNBleDevice device) {

        }

        @Override
        public void onConnected(QNBleDevice device) {
            // Later onConnected calls return here, so the host is not told about the same or
            // another scale a second time.
            if (connected) {
                return;
            }
            connected = true;
            // Scanning stops before the host is notified, so no further devices are reported while
            // the host handles the bind.
            stopScan2();
            OnDeviceBindListener deviceBindListener = getBindListener();
            if (deviceBindListener!=null) {
                deviceBindListener.onDeviceBind(device);
            }
        }

        @Override
        public void onUnsteadyWeight(QNBleDevice device, float weight) {

        }

        @Override
        public void onDisconnected(QNBleDevice device) {
        }

        @Override
        public void onReceivedData(QNBleDevice device, QNData qnData) {
        }

        @Override
        public void onCompete(int error) {
            // Zero is treated as success; any other value starts a direct connection to a scanned
            // device.
            if (error!=0) {
                connectToFoundDevice();
            }
        }
    };

    private void connectToFoundDevice() {
        // Posting to the UI thread keeps the check and assignment of connectedDevice on one
        // thread, whichever thread delivered onCompete.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectedDevice!=null) {
                    return; 
                }
                if (scannedDevices.size() > 0) {// 只连找到的第一个
                    connectedDevice = scannedDevices.get(0);

                    UserBean currentUser = ContextManager.getInstance().getCurrentUser();
                    // Height stays 0 when parsing fails, including a null height, because that
                    // throws and is caught. For example "175.8" becomes 175, since the cast
                    // truncates.
                    int height = 0;
                    try {
                        height = (int) Float.parseFloat(currentUser.getHeight());
                    } catch (Exception e) {
                    }
                    // The encoded user id is turned into a String by concatenating it with "".
                    BleManager.getInstance().connectDevice(getContext(), connectedDevice,
                            AppUtil.encodeUid(currentUser.getId()) + "",
                            height,
                            currentUser.getGender(),
                            UserBean.getBirthDay(currentUser),
                            new WeakReference<QNBleCallback>(bleCallback));
                }
            }
        });

    }


    @Override
    protected void init(Bundle savedInstanceState) {

        startMaskAnimation();

        // Any Throwable from launching the enable request, such as no activity able to handle it,
        // is swallowed so setup still continues.
        try {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, enableBluetoothRequestCode);
        } catch (Throwable ignore) {
        }

        // Auto-connect starts without waiting for the user's answer. If the user accepts,
        // onActivityResult starts it again.
        startAutoConnect();
    }

    private void startMaskAnimation() {
        View view = findViewById(R.id.maskHint);
        // Scales the hint to 1.5 times its size and back, taking 3 seconds each way, repeating
        // without end.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f));
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3 * 1000);
        animator.start();
    }

    private void startAutoConnect() {
        // The runnable runs only after the Bluetooth permission check succeeds. It rereads the
        // current user on each call.
        PermissionUtil.checkPermissionBlueTooth(asHost(), new Runnable() {
            @Override
            public void run() {
                UserBean currentUser = ContextManager.getInstance().getCurrentUser();
                int height = 0;
                try {
                    height = (int) Float.parseFloat(currentUser.getHeight());
                } catch (Exception e) {
                }
                BleManager.getInstance().autoConnect(getContext(),
                        AppUtil.encodeUid(currentUser.getId()) + "",
                        height,
                        currentUser.getGender(),
                        UserBean.getBirthDay(currentUser),
                        new WeakReference<QNBleCallback>(bleCallback));
            }
        }, null);

    }

    private void stopScan2() {
        BleManager.getInstance().stopScan(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == enableBluetoothRequestCode) {
            // If the user declines, nothing is started here, but the next onStart tries again.
            if (resultCode == Activity.RESULT_OK) {
                startAutoConnect();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Together with init and onActivityResult, this can start auto-connect more than once.
        // Each call wraps the same callback in a new WeakReference.
        startAutoConnect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only scanning is stopped here; an established connection is not closed by this fragment.
        stopScan2();
    }

    interface OnDeviceBindListener {
        public void onDeviceBind(QNBleDevice device);
    }

    OnDeviceBindListener getBindListener() {
        Context context = getContext();
        // For an attached fragment the context is its host activity. When the fragment is
        // detached, getContext is null, instanceof is false, and null is returned.
        if (context instanceof OnDeviceBindListener) {
            return (OnDeviceBindListener) context;
        }
        return null;
    }
}
