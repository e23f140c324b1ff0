/*
 * Marks whether an invocation runs on the consumer side or the producer side.
 */
package com.gitee.telrolor.stone.rpc.common.invocation;

public enum StoneInvocationType {
    /**
     * 消费者
     */
    CONSUMER,
    /**
     * 生产者
     */
    PRODUCER;
}
