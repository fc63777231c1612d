package com.talrizo.core.bean;

/**
 * A download item's extra JSON read back: a video's (file) or a movement's (data) own bean.
 */
public class DownloadExtraBean extends BaseBean {

    private String file;
    private String data;

    public DownloadExtraBean() {
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
