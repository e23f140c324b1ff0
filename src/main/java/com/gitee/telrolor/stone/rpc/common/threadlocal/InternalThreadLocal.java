package com.gitee.telrolor.stone.rpc.common.threadlocal;

/**
 * 线程变量容器,每个线程一份值
 *
 */
public class InternalThreadLocal<T> extends ThreadLocal<T> {
}
