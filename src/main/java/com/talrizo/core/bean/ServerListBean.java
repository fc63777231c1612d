/*
 * Holds a list of ServerBean entries plus the name of a default server.
 */
package com.talrizo.core.bean;

import java.util.List;

public class ServerListBean extends BaseBean {

    private List<ServerBean> servers;
    /**
     * A String, not a ServerBean, and nothing here checks that it matches an entry in servers.
     */
    private String defaultServer;

    public ServerListBean() {
    }

    public List<ServerBean> getServers() {
        return servers;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public String getDefaultServer() {
        return defaultServer;
    }

    public void setDefaultServer(String defaultServer) {
        this.defaultServer = defaultServer;
    }
}
