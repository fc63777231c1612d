/*
 * Holds a region as a code and a name, with its subdivisions as a list of the same type, so one
 * object can carry a whole tree of regions. The list may be null.
 */
package com.talrizo.core.bean;

import java.util.List;

public class CityInfo extends BaseBean {

    private String code;
    private String name;
    private List<CityInfo> subdivisions;

    public CityInfo() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityInfo> getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(List<CityInfo> subdivisions) {
        this.subdivisions = subdivisions;
    }
}
