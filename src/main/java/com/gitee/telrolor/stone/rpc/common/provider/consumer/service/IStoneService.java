package com.gitee.telrolor.stone.rpc.common.provider.consumer.service;

/**
 *stone已经帮助将接口变成服务
 */
public interface IStoneService {

}
