/*
 * Pairs a host string with a name; both start null and change only through their setters.
 */
package com.talrizo.core.bean;

public class CdnBean extends BaseBean {

    private String host;
    private String name;

    public CdnBean() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
