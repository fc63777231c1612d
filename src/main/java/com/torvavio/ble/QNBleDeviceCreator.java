/*
 * Parcelable creator for QNBleDevice. createFromParcel builds a device through its Parcel
 * constructor, and newArray allocates an empty typed array, each through a public helper method.
 */
package com.torvavio.ble;

import android.os.Parcel;
import android.os.Parcelable;

final class QNBleDeviceCreator implements Parcelable.Creator<QNBleDevice> {
    public QNBleDevice readDevice(Parcel source) {
        return new QNBleDevice(source);
    }

    public QNBleDevice[] createDeviceArray(int size) {
        return new QNBleDevice[size];
    }

    @Override
    public QNBleDevice createFromParcel(Parcel source) {
        return readDevice(source);
    }

    @Override
    public QNBleDevice[] newArray(int size) {
        return createDeviceArray(size);
    }
}
