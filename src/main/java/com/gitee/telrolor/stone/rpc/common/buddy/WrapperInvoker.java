/*
 * Empty abstract class with no members or behavior of its own.
 */
package com.gitee.telrolor.stone.rpc.common.buddy;

public  abstract  class WrapperInvoker {
}
