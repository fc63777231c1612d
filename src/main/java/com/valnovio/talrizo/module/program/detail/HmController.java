/*
 * Lets the user cast the video player's current URL to a nearby HarmonyOS device. It keeps a
 * device list that is written only on the main thread. The list is refreshed off the main thread
 * at init and whenever the device state callback reports a device going online or offline.
 * Clicking the image plays on the only device, offers a chooser when there are several, or
 * refreshes and retries when there are none. Casting sets up the distributed environment, starts a
 * remote ability carrying token, time, action and URL, then requests tear-down.
 */
package com.valnovio.talrizo.module.program.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.player.simple.VideoPlayerView;
import com.huawei.harmonyos.interwork.DeviceInfo;
import com.huawei.harmonyos.interwork.abilitykit.AbilityManager;
import com.huawei.harmonyos.interwork.abilitykit.DeviceManager;
import com.huawei.harmonyos.interwork.base.ability.IDeviceStateCallback;
import com.huawei.harmonyos.interwork.base.ability.IInitCallBack;
import com.huawei.harmonyos.interwork.base.bundle.ElementName;
import com.huawei.harmonyos.interwork.base.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HmController extends Controller implements IDeviceStateCallback {
    /**
     * Owned by the main thread: replaceDevices edits it there, and background code reaches it only
     * through setDevices.
     */
    List<DeviceInfo> devices = new ArrayList<>();

    @BindView(R.id.hmText)
    TextView textView;

    @BindView(R.id.hmProgressBar)
    ProgressBar progressBar;


    @BindView(R.id.videoPlayer)
    VideoPlayerView videoPlayerView;

    /**
     * Safe to call from any thread because the swap is posted. A caller reading devices right
     * after this returns may still see the old list.
     */
    public void setDevices(final List<DeviceInfo> l) {
        MainThreadUtil.post(() -> replaceDevices(l));
    }

    public void showLoadingOnUi() {
        MainThreadUtil.post(() -> showLoading());
    }

    public void hideLoadingOnUi() {
        MainThreadUtil.post(() -> hideLoading());
    }

    @BindClick(R.id.hmImage)
    public void onClicked(View v) {
        // Works on a copy, so a refresh posted while the dialog is open cannot shift which device
        // an index points to.
        List<DeviceInfo> myDevices = new ArrayList<>(devices);
        if (myDevices.size() > 1) {
            String[] s = new String[myDevices.size()];
            for (int i = 0; i < myDevices.size(); i++) {
                s[i] = myDevices.get(i).getDeviceName();
            }
            // With two devices the dialog lists both names, and picking index 1 maps to the second
            // entry of the copy.
            ViewUtil.showListDialog(getContext(), s, (dialog, which) -> onDeviceChosen(myDevices, dialog, which));
        } else if (myDevices.size() == 1) {
            MainThreadUtil.post(() -> playOnFirstDevice(myDevices));
        } else {
            // With no devices, this shows the spinner and queries off the main thread.
            // refreshAndClick then re-enters onClicked only if the query found any.
            showLoadingOnUi();
            BackgroundExecutor.runOnMultiThreadQueue(() -> refreshAndClick(v));
        }
    }

    /**
     * Both the platform check and the config flag must hold. onInit, onViewBinded, onViewDestroy
     * and updateVisibility all consult this.
     */
    private boolean isSupported() {
        return AppInfo.getInstance().isHarmonyOs() && com.valnovio.talrizo.config.HarmonyConfig.isEnabled();
    }

    @Override
    public void onInit(Bundle data) {
        // setUp runs before the support check, so it runs even where casting is unsupported.
        setUp();
        final boolean b = isSupported();
        if (!b) {
            return;
        }

        BackgroundExecutor.runOnMultiThreadQueue(() -> {
            refreshDevicesOnStart();
        });
    }

    @Override
    protected void onViewBinded(View view) {
        super.onViewBinded(view);
        final boolean b = isSupported();
        if (!b) {
            return;
        }
        // Catching Throwable keeps a failed registration from propagating out of view binding; the
        // failure is only printed.
        try {
            DeviceManager.registerDeviceStateCallback(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onViewDestroy(View view) {
        super.onViewDestroy(view);
        final boolean b = isSupported();
        if (!b) {
            return;
        }
        try {
            // Unregisters the same instance that onViewBinded registered, behind the same support
            // check.
            DeviceManager.unregisterDeviceStateCallback(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDeviceOffline(String deviceId, int resultCode) {
        Log.i("HM", "onDeviceOffline:" + deviceId + ":" + resultCode);

        // Re-queries the whole list rather than removing one id; the arguments are only logged.
        BackgroundExecutor.runOnMultiThreadQueue(() -> refreshDevicesOnOffline());
    }

    @Override
    public void onDeviceOnline(String deviceId, int resultCode) {
        Log.i("HM", "onDeviceOnline:" + deviceId + ":" + resultCode);

        BackgroundExecutor.runOnMultiThreadQueue(() -> refreshDevicesOnOnline());
    }

    @Override
    protected void updateVisibility() {
        final boolean b = isSupported();
        // GONE hides the click target entirely when unsupported.
        setVisibility(b ? View.VISIBLE : View.GONE);
    }

    // handler methods

    private void replaceDevices(List<DeviceInfo> l) {
        // Clearing first means a null or empty result empties the list instead of keeping stale
        // devices.
        devices.clear();
        if (l != null && l.size() > 0) {
            devices.addAll(l);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the text's layout space while loading, so the swap does not resize the
        // control.
        textView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    private void refreshAndClick(View v) {
        setDevices(DeviceManager.getDeviceList(1));
        hideLoadingOnUi();
        // reads the refreshed list once the queued update has run
        MainThreadUtil.post(() -> handleDeviceResult(devices, v));
    }

    private void refreshDevicesOnOffline() {
        List<DeviceInfo> l = DeviceManager.getDeviceList(1);
        setDevices(l);
    }

    private void refreshDevicesOnOnline() {
        List<DeviceInfo> l = DeviceManager.getDeviceList(1);
        setDevices(l);
    }

    /**
     * Matches the online and offline refreshes: each replaces the whole list with a fresh query.
     */
    private void refreshDevicesOnStart() {
        List<DeviceInfo> l = DeviceManager.getDeviceList(1);
        setDevices(l);
    }

    private void onDeviceChosen(List<DeviceInfo> myDevices, DialogInterface dialog, int which) {
        // which indexes the copy taken when the dialog opened, so it lines up with the names
        // shown.
        DeviceInfo di = myDevices.get(which);
        MainThreadUtil.post(() -> playOnDevice(di));
    }

    private void playOnDevice(DeviceInfo di) {
        // Reads the player's URL when the posted task runs, not when the device was chosen.
        castVideo(di.getDeviceId(), videoPlayerView.getUrl());
    }

    private void playOnFirstDevice(List<DeviceInfo> myDevices) {
        castVideo(myDevices.get(0).getDeviceId(), videoPlayerView.getUrl());
    }

    // core methods

    public void castVideo(String deviceId, String url) {
        try {
            // Only the setup request can throw here, and that is logged. The start and the
            // tear-down happen in onInitSuccess, and a later setup failure is only logged.
            DeviceManager.initDistributedEnvironment(deviceId, new IInitCallBack() {
                @Override
                public void onInitSuccess(String s) {
                    Log.i("HM", "initDistributedEnvironment: Success: " + s);

                    Intent intent = new Intent();
                    ElementName elementName = new ElementName();
                    elementName.setDeviceId(deviceId);
                    elementName.setBundleName("com.talrizo.harmony.tv");
                    elementName.setAbilityName("com.talrizo.harmony.tv.MainAbility");
                    intent.setElement(elementName);
                    // Sends the session token from ContextManager, the current time, the fixed
                    // action "video" and the URL as separate parameters.
                    intent.setParam("token", ContextManager.getInstance().getToken());
                    intent.setParam("time", FormatUtil.format("yyyy-MM-dd kk:mm:ss", new Date()));
                    intent.setParam("action", "video");
                    intent.setParam("videoUrl", url);

                    try {
                        // Catching any Exception lets tear-down still be requested when the start
                        // fails.
                        AbilityManager.startAbility(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("HM", "initDistributedEnvironment: startAbility ", e);
                    }

                    try {
                        // Tear-down uses the id returned to onInitSuccess and is requested
                        // immediately after the start request.
                        DeviceManager.unInitDistributedEnvironment(s, new IInitCallBack() {
                            @Override
                            public void onInitSuccess(String s) {
                                Log.i("HM", "initDistributedEnvironment: unInitDistributedEnvironment: Success: " + s);
                            }

                            @Override
                            public void onInitFailure(String s, int i) {
                                Log.i("HM", "initDistributedEnvironment: unInitDistributedEnvironment: Failure: " + s);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("HM", "initDistributedEnvironment: unInitDistributedEnvironment: " + s, e);
                    }
                }

                @Override
                public void onInitFailure(String s, int i) {
                    Log.e("HM", "initDistributedEnvironment: Failure: " + s);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HM", "initDistributedEnvironment: Failure: " + deviceId, e);
        }
    }

    /**
     * An empty result shows a toast instead of calling onClicked again, so an empty refresh cannot
     * loop back into another refresh.
     */
    private void handleDeviceResult(List<DeviceInfo> myDevices, View v) {
        if (myDevices != null && myDevices.size() > 0) {
            onClicked(v);
        } else {
            ViewUtil.showToast(getContext(), "未找到鸿蒙设备");
        }
    }
}
