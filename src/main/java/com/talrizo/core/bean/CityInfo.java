package com.talrizo.core.bean;

import java.util.List;

public class CityInfo extends BaseBean {

    private String code;
    private List<Object> subdivisions;
    private String name;

    public CityInfo() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Object> getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(List<Object> subdivisions) {
        this.subdivisions = subdivisions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
