package com.talrizo.core.bean;

public class DownloadExtraBean extends BaseBean {

    public DownloadExtraBean() {
    }
}
