package com.talrizo.core.bean;

public class InfoFavBean extends BaseBean {

    private int id;

    public InfoFavBean() {
    }

    /** A favourite that equals any other for the same info id (used to look ids up in a set). */
    public static InfoFavBean build(int id) {
        InfoFavBean b = new InfoFavBean();
        b.setId(id);
        return b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InfoFavBean && ((InfoFavBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
