/*
 * Describes one Bluetooth device by name, mac, model, rssi and two raw byte payloads, all as plain
 * bean properties with no logic.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

public class EquipmentBlueTooth extends BaseBean {

    private String name;
    /**
     * Both byte arrays in this class are stored and returned by reference with no copy, so
     * changing a returned array also changes the bean's own data.
     */
    private byte[] qnData;
    private String mac;
    private String model;
    private int rssi;
    private byte[] record;

    public EquipmentBlueTooth() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getQnData() {
        return qnData;
    }

    public void setQnData(byte[] qnData) {
        this.qnData = qnData;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getRecord() {
        return record;
    }

    public void setRecord(byte[] record) {
        this.record = record;
    }
}
