package com.gitee.telrolor.stone.rpc.common.dto;

/**
 * 服务调用response-----生产者/消费者
 *
 */
public class StoneAppResponse {
}
