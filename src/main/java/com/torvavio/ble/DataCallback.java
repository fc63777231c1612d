/*
 * Callback pair that takes a byte array for received data and one for written data.
 */
package com.torvavio.ble;

public interface DataCallback {
    void onDataReceived(byte[] data);
    void onDataWritten(byte[] data);
}
