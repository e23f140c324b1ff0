package com.gitee.telrolor.stone.rpc.common.engine;

/**
 * 应用容器枚举
 *
 */
public enum StoneAppEnum {
    /**
     * 初始化
     */
     DOWN,
    /**
     * 启动中
     */
     STARTING,
    /**
     * 启动完成
     */
     UP,
     /**
     * 关闭中
     */
      STOPPING,
     /**
     * 关闭异常
     */
     FAILED

}
