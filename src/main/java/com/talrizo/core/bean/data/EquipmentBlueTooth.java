package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

public class EquipmentBlueTooth extends BaseBean {

    private String name;
    private String qnData;
    private String mac;
    private String model;
    private String record;
    private int rssi;

    public EquipmentBlueTooth() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQnData() {
        return qnData;
    }

    public void setQnData(String qnData) {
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

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
