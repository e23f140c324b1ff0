/*
 * Error codes with Chinese messages for RPC failures; callers pass getCode and getMessage into
 * RPCException, as StoneConsumerMeta does for NOTFOUNDSERVER.
 */
package com.gitee.telrolor.stone.rpc.common.errorenum;

public enum  RpcErrorEnum {
    STARTSYSTEM(2001,"容器启动异常"),
    DOWNSYSTEM(2002,"容器关闭"),
    NOTFOUNDSERVER(2030,"未找到服务"),
    CREATESERVER(2031,"服务调用建立异常"),
    SENDSERVER(2032,"服务调用异常"),
    SERVERCLOSE(2033,"服务关闭"),
    OUTTIME(2035,"服务调用超时"),
    PROXYINS(2040,"实例化代理异常")



    ;

    /**
     * Codes are grouped by stage: 200x for container start and stop, 203x for service calls, 2040
     * for proxy creation.
     */
    private    int  code;

    private    String  message;

    RpcErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
