/*
 * Unchecked exception that carries a numeric error code next to its message, which callers read
 * through getCode.
 */
package com.gitee.telrolor.stone.rpc.common.exception;

/**
 * Rpc调用异常,带错误码
 *
 */
public class RPCException extends RuntimeException {

    private int code;

    public RPCException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
