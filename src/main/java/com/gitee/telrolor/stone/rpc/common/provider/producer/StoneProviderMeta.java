/*
 * Carries the service name and the version a caller asks for, and is the argument findVersion uses
 * to choose an address; the version may be null.
 */
package com.gitee.telrolor.stone.rpc.common.provider.producer;

/**
 * 调用方请求的服务:服务名称和版本
 *
 */
public class StoneProviderMeta {

    private String serverName;

    private String serverVersion;

    public StoneProviderMeta(String serverName, String serverVersion) {
        this.serverName = serverName;
        this.serverVersion = serverVersion;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
