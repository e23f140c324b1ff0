/*
 * Single-method callback that takes a StoneAppResponse, so a lambda can act as the result handler.
 */
package com.gitee.telrolor.stone.rpc.common.invocation;

import com.gitee.telrolor.stone.rpc.common.dto.StoneAppResponse;

/**
 * 服务接口结果返回接口<T>
 *
 */
@FunctionalInterface
public interface IStoneAsyncResponse {
    void handle(StoneAppResponse appResponse);
}
