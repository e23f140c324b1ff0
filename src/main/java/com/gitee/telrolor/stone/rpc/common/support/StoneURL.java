/*
 * Describes one provider address together with the load state used to rank it: a weight that
 * starts at 100 and a call counter. Both are AtomicIntegers that the setters replace with new
 * instances, so code still holding the old instance from getWeightAtomic keeps updating a counter
 * the URL no longer reads. getNumberVersion delegates to StoneConsumerVersion.
 */
package com.gitee.telrolor.stone.rpc.common.support;

import com.gitee.telrolor.stone.rpc.common.provider.consumer.StoneConsumerVersion;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 服务地址:服务名称、host、port、版本,以及权重和调用次数
 *
 */
public class StoneURL {

    private String serverName;

    private String host;

    private int port;

    private String version;

    /**
     * 权重,新地址为满权重100
     */
    private AtomicInteger weightAtomic = new AtomicInteger(100);

    /**
     * 调用次数
     */
    private AtomicInteger callsAtomic = new AtomicInteger(0);

    public StoneURL(String serverName, String host, int port, String version) {
        this.serverName = serverName;
        this.host = host;
        this.port = port;
        this.version = version;
    }

    public String getServerName() {
        return serverName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getWeight() {
        return weightAtomic.get();
    }

    public AtomicInteger getWeightAtomic() {
        return weightAtomic;
    }

    public void setWeightAtomic(AtomicInteger weightAtomic) {
        this.weightAtomic = weightAtomic;
    }

    public int getCalls() {
        return callsAtomic.get();
    }

    public void setCallsAtomic(AtomicInteger callsAtomic) {
        this.callsAtomic = callsAtomic;
    }

    /**
     * Recomputed on each call, so a null or blank version gives 0.
     */
    public long getNumberVersion() {
        return new StoneConsumerVersion(version).getNumberVersion();
    }
}
