/*
 * Response carrying a user's favorite videos on top of the shared ResponseBean fields.
 */
package com.talrizo.core.bean.favoritesvideos.response;

import com.talrizo.core.bean.favoritesvideos.UserFavVideo;
import com.talrizo.core.bean.response.ResponseBean;

import java.util.ArrayList;
import java.util.List;

public class ListFavVideoResponseBean extends ResponseBean {

    /**
     * Starts as an empty list, so getFavs returns an empty list rather than null unless setFavs
     * stores null.
     */
    private List<UserFavVideo> favs = new ArrayList<>();

    public ListFavVideoResponseBean() {
        super();
    }

    public List<UserFavVideo> getFavs() {
        return this.favs;
    }

    public void setFavs(List<UserFavVideo> favs) {
        this.favs = favs;
    }

}
