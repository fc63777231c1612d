/*
 * Plain mutable holder for a sound with three string properties, resId, name and filename; the
 * setters store whatever they get, null included, and TimerStepBean refers to one through its
 * sound field.
 */
package com.talrizo.core.bean;

public class SoundBean extends BaseBean {

    private String resId;
    private String name;
    private String filename;

    public SoundBean() {
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
