/*
 * A test screen that drives the HarmonyOS interwork device and ability APIs and writes each
 * outcome as a new line in a single TextView. init registers a device online/offline listener. The
 * scan button fills the shared devices list. The start and connect buttons both take the first
 * entry of that list, so scan has to run first or they only log "device is null". Start and
 * connect each set up the distributed environment for that device, then launch or bind a remote
 * ability inside the success callback and request tear-down right after.
 */
package com.valnovio.talrizo;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import harmony.remote.service.aidl.IMessageService;

import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.huawei.harmonyos.interwork.DeviceInfo;
import com.huawei.harmonyos.interwork.RemoteException;
import com.huawei.harmonyos.interwork.abilitykit.AbilityManager;
import com.huawei.harmonyos.interwork.abilitykit.DeviceManager;
import com.huawei.harmonyos.interwork.base.ability.IAbilityConnection;
import com.huawei.harmonyos.interwork.base.ability.IDeviceStateCallback;
import com.huawei.harmonyos.interwork.base.ability.IInitCallBack;
import com.huawei.harmonyos.interwork.base.bundle.ElementName;
import com.huawei.harmonyos.interwork.base.content.Intent;

import java.util.Date;
import java.util.List;

@BindLayout(R.layout.harmony_test)
public class HarmonyTestActivity extends BaseActivityPh {

    @BindView(R.id.text)
    TextView textView;

    /**
     * Any thread may call this, because the view is only touched inside the Runnable posted
     * through MainThreadUtil.
     */
    public void appendLog(final String text) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the text as the old contents plus a newline and the entry, so the log
                // grows downward and is never trimmed.
                textView.setText(textView.getText() + "\n" + text);
            }
        });
    }

    /**
     * Null until scan runs and replaced on each scan. start and connect read only its first
     * element, and both treat null and empty the same way.
     */
    List<DeviceInfo> devices;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The listener only logs the device id and result code. The returned flag, saying whether
        // registration was accepted, goes to logcat only.
        boolean b = DeviceManager.registerDeviceStateCallback(new IDeviceStateCallback() {
            @Override
            public void onDeviceOffline(String deviceId, int resultCode) {
                appendLog("onDeviceOffline:"+deviceId+","+resultCode);
            }

            @Override
            public void onDeviceOnline(String deviceId, int resultCode) {
                appendLog("onDeviceOnline:"+deviceId+","+resultCode);
            }
        });
        Log.d("TalriZo", "registerDeviceStateCallback:" + b);
    }

    @BindClick(R.id.scan)
    public void scan(View view) {
        // Replaces the whole list, so a later start or connect uses whatever device comes first in
        // the latest scan.
        devices = DeviceManager.getDeviceList(1);
        appendLog("======>");
        // Null and empty results both log "not found" and leave devices unusable, so start and
        // connect stop early.
        if (devices == null || devices.size() == 0) {
            appendLog("not found");
        } else {
            for (DeviceInfo info : devices) {
                // Logs one comma-separated line per device: name, id, then type.
                appendLog(info.getDeviceName() + "," + info.getDeviceId() + "," + info.getDeviceType());
            }
        }
    }

    /**
     * Only the initDistributedEnvironment request itself can throw out of here, and start catches
     * and logs that. Everything after setup runs in onInitSuccess, and setup failures reported
     * later arrive in onInitFailure instead.
     */
    private void testStart(final DeviceInfo info) throws RemoteException {
        DeviceManager.initDistributedEnvironment(info.getDeviceId(), new IInitCallBack() {
            @Override
            public void onInitSuccess(String deviceId) {
                appendLog("Init Success:" + deviceId);

                // The target is the scanned device's id with fixed bundle and ability names, and
                // the current time is passed under key "k".
                Intent intent = new Intent();
                ElementName elementName = new ElementName();
                elementName.setDeviceId(info.getDeviceId());
                elementName.setBundleName("com.talrizo.harmony.tv");
                elementName.setAbilityName("com.talrizo.harmony.tv.MainAbility");
                intent.setElement(elementName);
                intent.setParam("k", FormatUtil.format("yyyy-MM-dd kk:mm:ss", new Date()));

                // A failure in this block is logged with its message. The block below logs only on
                // success, so its failure appears only in the stack trace.
                try {
                    AbilityManager.startAbility(intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    appendLog("startAbility error:" + e.getMessage());
                }
                try {
                    AbilityManager.startAbility(intent);
                    appendLog("startAbility success:" + deviceId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Tear-down is requested in the same callback straight after the start request. It
                // uses the id handed to onInitSuccess rather than info's id.
                try {
                    DeviceManager.unInitDistributedEnvironment(deviceId, new IInitCallBack() {
                        @Override
                        public void onInitSuccess(String deviceId) {
                            appendLog("unInitDistributedEnvironment onInitSuccess:"+deviceId);
                        }

                        @Override
                        public void onInitFailure(String deviceId, int errCode) {
                            appendLog("unInitDistributedEnvironment:"+deviceId+","+errCode);
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    appendLog("unInitDistributedEnvironment error:" + e.getMessage());
                }
            }

            // On setup failure the id and error code are logged and no ability is started.
            @Override
            public void onInitFailure(String deviceId, int errCode) {
                appendLog("Init Failure:" + deviceId + "," + errCode);
            }
        });
    }

    /**
     * Follows the same setup and tear-down shape as testStart, but binds a service ability and
     * sends one message over the returned binder.
     */
    private void testConnect(final DeviceInfo info) throws RemoteException {
        DeviceManager.initDistributedEnvironment(info.getDeviceId(), new IInitCallBack() {
            @Override
            public void onInitSuccess(String deviceId) {
                appendLog("Init Success:" + deviceId);

                Intent intent = new Intent();
                ElementName elementName = new ElementName();
                elementName.setDeviceId(info.getDeviceId());
                elementName.setBundleName("com.talrizo.harmony.tv");
                elementName.setAbilityName("com.talrizo.harmony.tv.MyServiceAbility");
                intent.setElement(elementName);
                intent.setParam("k", FormatUtil.format("yyyy-MM-dd kk:mm:ss", new Date()));

                try {
                    // The outcome of the bind arrives in these callbacks. The "connectAbility
                    // success" line only means the request did not throw.
                    AbilityManager.connectAbility(intent, new IAbilityConnection() {
                        @Override
                        public void onAbilityConnectDone(ElementName elementName, IBinder iBinder, int resultCode) {
                            appendLog("onAbilityConnectDone:"+elementName.getBundleName());

                            // Wraps the binder in the AIDL proxy and sends the formatted current
                            // time. A failed send throws android.os.RemoteException, not the
                            // interwork one, and is logged with the bundle name.
                            IMessageService remoteService = IMessageService.Stub.asInterface(iBinder);
                            try {
                                remoteService.sendMessage(FormatUtil.format("yyyy-MM-dd kk:mm:ss", new Date()).toString());
                                appendLog("sendMessage success:"+elementName.getBundleName());
                            } catch (android.os.RemoteException e) {
                                e.printStackTrace();
                                appendLog("sendMessage fail:"+elementName.getBundleName());
                            }
                        }

                        @Override
                        public void onAbilityDisconnectDone(ElementName elementName, int resultCode) {
                            appendLog("onAbilityDisconnectDone:"+elementName.getBundleName());
                        }
                    });
                    appendLog("connectAbility success:" + deviceId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Tear-down is requested without waiting for onAbilityConnectDone to arrive.
                try {
                    DeviceManager.unInitDistributedEnvironment(deviceId, new IInitCallBack() {
                        @Override
                        public void onInitSuccess(String deviceId) {
                            appendLog("unInitDistributedEnvironment onInitSuccess:"+deviceId);
                        }

                        @Override
                        public void onInitFailure(String deviceId, int errCode) {
                            appendLog("unInitDistributedEnvironment:"+deviceId+","+errCode);
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    appendLog("unInitDistributedEnvironment error:" + e.getMessage());
                }
            }

            @Override
            public void onInitFailure(String deviceId, int errCode) {
                appendLog("Init Failure:" + deviceId + "," + errCode);
            }
        });
    }

    /**
     * Needs a prior scan: when devices is null or empty, info stays null and the method logs and
     * returns.
     */
    @BindClick(R.id.start)
    public void start(View view) {
        DeviceInfo info = null;
        if (devices != null && !devices.isEmpty()) {
            info = devices.get(0);
        }
        if (info == null) {
            appendLog("device is null");
            return;
        }
        try {
            testStart(info);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Logs the exception through toString, so the exception class shows up alongside the
            // message.
            appendLog("initDistributedEnvironment error:" + e);
        }
    }

    /**
     * Mirrors start, including the same first-device rule, but runs testConnect.
     */
    @BindClick(R.id.connect)
    public void connect(View view) {
        DeviceInfo info = null;
        if (devices != null && !devices.isEmpty()) {
            info = devices.get(0);
        }
        if (info == null) {
            appendLog("device is null");
            return;
        }
        try {
            testConnect(info);
        } catch (RemoteException e) {
            e.printStackTrace();
            appendLog("testConnect error:" + e);
        }
    }

    /**
     * Does nothing here; the screen's only state is the log text and the devices list.
     */
    @Override
    protected void reloadUi(ModelNotifier data) {
    }
}
