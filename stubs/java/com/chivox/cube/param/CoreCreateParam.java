// Stand-in for Chivox's CoreCreateParam: how the engine is created.
package com.chivox.cube.param;

public class CoreCreateParam {
    private final String serverUrl;
    private final boolean vadLoad;
    private int connectTimeout, serverTimeout;

    public CoreCreateParam(String serverUrl, Integer connectTimeout, Integer serverTimeout, boolean vadLoad) {
        this.serverUrl = serverUrl;
        this.connectTimeout = connectTimeout;
        this.serverTimeout = serverTimeout;
        this.vadLoad = vadLoad;
    }

    public void setCloudConnectTimeout(int seconds) {
        connectTimeout = seconds;
    }

    public void setCloudServerTimeout(int seconds) {
        serverTimeout = seconds;
    }
}
