/*
 * Holds a name, an image url, a ref string and an int id with no logic. The id reads zero and the
 * strings null until set, so callers must tell an unset bean from a filled one themselves.
 */
package com.talrizo.core.bean;

public class UnionBean extends BaseBean {

    private String name;
    private String imgUrl;
    private String ref;
    private int id;

    public UnionBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
