/*
 * Response with a favInfo string and a widened success test.
 */
package com.talrizo.core.bean.response;

public class FavInfoResponseBean extends ResponseBean {
    public static final int STATUS_NO_SNAPSHOT = 2;

    private String favInfo;

    public FavInfoResponseBean() {
        super();
    }

    public String getFavInfo() {
        return this.favInfo;
    }

    @Override
    public boolean isSuccess() {
        // Status "2", which is STATUS_NO_SNAPSHOT's value, also counts as success even when
        // super.isSuccess() is false.
        return super.isSuccess() || "2".equals(this.getStatus());
    }

    public void setFavInfo(String favInfo) {
        this.favInfo = favInfo;
    }

}
