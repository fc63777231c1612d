/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 */
package com.torvavio.ble;

import android.os.Parcel;
import android.os.Parcelable;

/** A scale found by a scan: address, name, model, signal strength and advertising record. */
public class QNBleDevice implements Parcelable {
    public static final Parcelable.Creator<QNBleDevice> CREATOR = new QNBleDeviceCreator();

    private final String mac;
    private final String deviceName;
    private final String model;
    private final int rssi;
    private final byte[] record;

    QNBleDevice(String mac, String deviceName, String model, int rssi, byte[] record) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.model = model;
        this.rssi = rssi;
        this.record = record;
    }

    QNBleDevice(Parcel in) {
        mac = in.readString();
        deviceName = in.readString();
        model = in.readString();
        rssi = in.readInt();
        record = in.createByteArray();
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModel() {
        return model;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getRecord() {
        return record;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(deviceName);
        dest.writeString(model);
        dest.writeInt(rssi);
        dest.writeByteArray(record);
    }
}
