/*
 * Runs a small consumer flow. It registers one orderService address, then replaces the list with
 * three addresses of two versions. It picks an address once by requested version and once with no
 * version, then prints the RPCException code raised for a service that was never registered. Each
 * pick stores the chosen address in the thread's StoneRpcContext, reads it back and removes the
 * context.
 */
package com.gitee.telrolor.stone.rpc.common;

import com.gitee.telrolor.stone.rpc.common.engine.StoneRpcContext;
import com.gitee.telrolor.stone.rpc.common.exception.RPCException;
import com.gitee.telrolor.stone.rpc.common.provider.consumer.StoneConsumerMeta;
import com.gitee.telrolor.stone.rpc.common.provider.producer.StoneProviderMeta;
import com.gitee.telrolor.stone.rpc.common.support.StoneURL;

import java.util.Arrays;

/**
 * 示例:注册地址,刷新地址列表,按版本选取地址
 *
 */
public class ConsumerExample {

    public static void main(String[] args) {
        StoneConsumerMeta.addStoneUrl("orderService", new StoneURL("orderService", "10.0.0.1", 20880, "1.0.0"));
        // The first address appears again here with the same host and port, so the refresh matches
        // it to the existing entry instead of listing it twice.
        StoneConsumerMeta.resetStoneUrls(Arrays.asList(
                new StoneURL("orderService", "10.0.0.1", 20880, "1.0.0"),
                new StoneURL("orderService", "10.0.0.2", 20880, "2.0.0"),
                new StoneURL("orderService", "10.0.0.3", 20881, "2.0.0")));
        pick("orderService", "2.0.0");
        pick("orderService", null);
        try {
            StoneConsumerMeta.findVersion(new StoneProviderMeta("payService", "1.0.0"));
        } catch (RPCException e) {
            System.out.println("payService: " + e.getCode() + " " + e.getMessage());
        }
    }

    private static void pick(String serverName, String version) {
        StoneRpcContext.getLocalContext().setChooseStoneURL(StoneConsumerMeta.findVersion(new StoneProviderMeta(serverName, version)));
        StoneURL url = StoneRpcContext.getLocalContext().getChooseStoneURL();
        System.out.println(serverName + " " + version + " -> " + url.getHost() + ":" + url.getPort());
        // Removing the context keeps one chosen address from carrying over into the next pick on
        // this thread.
        StoneRpcContext.removeContext();
    }
}
