/*
 * Holds one administrative division with its code, name, formatted name, type and subdivisions of
 * the same type. It can also test a division's code by its prefix.
 */
package com.talrizo.core.bean;

import java.util.List;

public class DivisionBean extends BaseBean {

    private String name;
    private String code;
    private List<DivisionBean> subdivisions;
    private String formattedName;
    private int type;

    public DivisionBean() {
    }

    /** Beijing, Tianjin, Shanghai and Chongqing: cities at province level. */
    public static boolean isMunicipality(DivisionBean d) {
        // The null guards come first, so a missing division or code counts as not a municipality
        // instead of throwing.
        if (d == null || d.getCode() == null) return false;
        String c = d.getCode();
        // Only the first two characters of the code are checked, so any longer code under one of
        // these prefixes, such as "310115", also returns true.
        return c.startsWith("11") || c.startsWith("12") || c.startsWith("31") || c.startsWith("50");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DivisionBean> getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(List<DivisionBean> subdivisions) {
        this.subdivisions = subdivisions;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
