/*
 * BaseBean holding two strings, pic and ref, each stored as given and null until its setter is
 * called.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopDescriptionPicture extends BaseBean {

    private String pic;
    private String ref;

    public ShopDescriptionPicture() {
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
