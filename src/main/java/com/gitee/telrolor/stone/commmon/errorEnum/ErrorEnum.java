/*
 * Holds fixed error codes paired with messages; NOSERVICE (1001) is the code the consumer tests
 * expect when no address can be chosen.
 */
package com.gitee.telrolor.stone.commmon.errorEnum;

/**
 * Common error codes, outside RpcErrorEnum's 20xx range.
 */
public enum ErrorEnum {
    NOSERVICE(1001,"无可用服务地址")

    ;

    private    int  code;

    private    String  message;

    ErrorEnum(int code, String message) {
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
