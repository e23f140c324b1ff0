/*
 * Checks that StoneRpcContext is per thread. A chosen address is visible only on the thread that
 * set it, and removeContext(true) keeps it while clearing after each invoke is off. The server
 * context is a separate per-thread object that can be removed and restored.
 */
package com.gitee.telrolor.stone.rpc.common.engine;

import com.gitee.telrolor.stone.rpc.common.support.StoneURL;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

class StoneRpcContextTest {

    @Test
    void callerAndServerContextsArePerThreadAndRemovable() throws Exception {
        StoneURL url = new StoneURL("j4", "j4-a", 20880, "1.0.0");
        StoneRpcContext.getLocalContext().setChooseStoneURL(url);
        assertSame(url, StoneRpcContext.getLocalContext().getChooseStoneURL());
        // supplyAsync runs on a pool thread, and that thread's own context has no chosen address.
        assertNull(CompletableFuture.supplyAsync(() -> StoneRpcContext.getLocalContext().getChooseStoneURL()).get());

        StoneRpcContext.getLocalContext().clearAfterEachInvoke(false);
        StoneRpcContext.removeContext(true);
        assertSame(url, StoneRpcContext.getLocalContext().getChooseStoneURL(), "kept while remove is off");

        StoneRpcContext.getLocalContext().clearAfterEachInvoke(true);
        StoneRpcContext.removeContext();
        assertNull(StoneRpcContext.getLocalContext().getChooseStoneURL());

        StoneRpcContext saved = StoneRpcContext.getServerContext();
        assertNotSame(StoneRpcContext.getLocalContext(), saved);
        assertSame(saved, StoneRpcContext.getServerContext());

        StoneRpcContext.removeServerContext();
        assertNotSame(saved, StoneRpcContext.getServerContext());

        // Restoring puts the saved instance back, and the final remove leaves this thread clean
        // for later tests.
        StoneRpcContext.restoreServerContext(saved);
        assertSame(saved, StoneRpcContext.getServerContext());
        StoneRpcContext.removeServerContext();
    }
}
