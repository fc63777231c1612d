package com.talrizo.core.bean;

public class SavedRunSegmentBean extends ServerRouteSeg {

    public SavedRunSegmentBean() {
    }
}
