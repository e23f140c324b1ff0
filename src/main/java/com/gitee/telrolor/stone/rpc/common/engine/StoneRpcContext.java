/*
 * Holds per-thread call state: the address picked for an invocation and a flag deciding whether
 * that state is cleared after each invoke. There are two separate thread-local slots, one read
 * through getLocalContext and one through getServerContext, and each builds a fresh context on
 * first access in a thread. The server slot can be saved by reading it, then put back later with
 * restoreServerContext or dropped with removeServerContext.
 */
package com.gitee.telrolor.stone.rpc.common.engine;

import com.gitee.telrolor.stone.rpc.common.support.StoneURL;
import com.gitee.telrolor.stone.rpc.common.threadlocal.InternalThreadLocal;

/**
 * Rpc调用中的上下文
 *
 */
public class StoneRpcContext {

    /**
     * Created lazily per thread; after a remove, the next get builds a new context with the remove
     * flag back at true.
     */
    private  static  final InternalThreadLocal<StoneRpcContext> LOCAL=new InternalThreadLocal<StoneRpcContext>(){
        @Override
        protected StoneRpcContext initialValue() {
            return new StoneRpcContext();
        }
    };

    private  static  final InternalThreadLocal<StoneRpcContext> SERVER_LOCAL=new InternalThreadLocal<StoneRpcContext>(){
        @Override
        protected StoneRpcContext initialValue() {
            return new StoneRpcContext();
        }
    };


    /**
     *真实选中的url----host端选出来的
     */
    private StoneURL chooseStoneURL;

    /**
     * true 是可以清除上一个operation   false 不可以
     */
    private boolean remove = true;

    public StoneURL getChooseStoneURL() {
        return chooseStoneURL;
    }

    public void setChooseStoneURL(StoneURL chooseStoneURL) {
        this.chooseStoneURL = chooseStoneURL;
    }



    /**
     * Read by removeContext(true) to decide whether the local context survives the clearing step.
     */
    public boolean canRemove() {
        return remove;
    }

    /**
     *  true 是可以清除上一个invoke操作   false 不可以清除
     * @param remove
     */
    public void clearAfterEachInvoke(boolean remove) {
        this.remove = remove;
    }



    public static StoneRpcContext getLocalContext() {
        return LOCAL.get();
    }

    public static StoneRpcContext getServerContext() {
        return SERVER_LOCAL.get();
    }

    public static void restoreServerContext(StoneRpcContext oldServerContext) {
        SERVER_LOCAL.set(oldServerContext);
    }

    public static void removeServerContext() {
        SERVER_LOCAL.remove();
    }

    public static void removeContext() {
        removeContext(false);
    }

    /**
     * With checkCanRemove, clears LOCAL only while its remove flag is true, so
     * clearAfterEachInvoke(false) keeps the context across invokes; without it, always clears.
     */
    public static void removeContext(boolean checkCanRemove) {
        // If the thread has no context yet, LOCAL.get() creates one whose flag is true, so it is
        // removed straight away.
        if(!checkCanRemove||LOCAL.get().canRemove()){
            LOCAL.remove();
        }

    }
}
