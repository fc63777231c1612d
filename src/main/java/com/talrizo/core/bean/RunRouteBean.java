/*
 * Wraps one RouteBean in its route field, which is null until set.
 */
package com.talrizo.core.bean;

public class RunRouteBean extends BaseBean {

    private RouteBean route;

    public RunRouteBean() {
    }

    public RouteBean getRoute() {
        return route;
    }

    public void setRoute(RouteBean route) {
        this.route = route;
    }
}
