/*
 * Response holding a list of UserLoactionBean items. That type resolves from this same package,
 * since no import names it.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class UserLocationsResponseBean extends ResponseBean{
    private List<UserLoactionBean> userLocations;

    public UserLocationsResponseBean() {
    }

    public List<UserLoactionBean> getUserLocations() {
        return this.userLocations;
    }

    public void setUserLocations(List<UserLoactionBean> userLocations) {
        this.userLocations = userLocations;
    }
}
