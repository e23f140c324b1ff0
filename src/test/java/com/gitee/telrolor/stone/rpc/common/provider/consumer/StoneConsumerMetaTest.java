/*
 * Exercises the static address registry in StoneConsumerMeta: merging on add, refresh through
 * resetStoneUrls, concurrent adds, version selection and error codes. Because the registry is
 * shared across tests, each test uses its own service names so that no test sees another's
 * addresses.
 */
package com.gitee.telrolor.stone.rpc.common.provider.consumer;

import com.gitee.telrolor.stone.commmon.errorEnum.ErrorEnum;
import com.gitee.telrolor.stone.rpc.common.errorenum.RpcErrorEnum;
import com.gitee.telrolor.stone.rpc.common.exception.RPCException;
import com.gitee.telrolor.stone.rpc.common.provider.producer.StoneProviderMeta;
import com.gitee.telrolor.stone.rpc.common.support.StoneURL;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class StoneConsumerMetaTest {

    /**
     * Every helper address uses port 20880, so only the host tells them apart.
     */
    private static StoneURL url(String serverName, String host, String version, int weight, int calls) {
        StoneURL url = new StoneURL(serverName, host, 20880, version);
        url.setWeightAtomic(new AtomicInteger(weight));
        url.setCallsAtomic(new AtomicInteger(calls));
        return url;
    }

    private static StoneURL find(String serverName, String version) {
        return StoneConsumerMeta.findVersion(new StoneProviderMeta(serverName, version));
    }

    @Test
    void addStoneUrlReplacesSameHostAndPort() {
        StoneConsumerMeta.addStoneUrl("j1", url("j1", "j1-a", "1.0.0", 80, 0));
        StoneURL second = new StoneURL("j1", "j1-b", 20880, "2.0.0");
        StoneConsumerMeta.addStoneUrl("j1", second);
        assertSame(second, find("j1", "2.0.0"), "a new host:port joins the list");

        // Same host and port as the first entry: the stored weight 80 and call count 0 are
        // expected to move onto this object, which then replaces the old entry.
        StoneURL again = url("j1", "j1-a", "1.0.0", 100, 4);
        StoneConsumerMeta.addStoneUrl("j1", again);
        assertEquals(80, again.getWeight());
        assertEquals(0, again.getCalls());
        assertSame(again, find("j1", "1.0.0"), "the old entry is gone");

        // Unlike 80 above, a stored weight of 40 does not carry over as it is; the re-added
        // address comes back with 51.
        second.setWeightAtomic(new AtomicInteger(40));
        StoneURL revived = new StoneURL("j1", "j1-b", 20880, "2.0.0");
        StoneConsumerMeta.addStoneUrl("j1", revived);
        assertEquals(51, revived.getWeight());
    }

    @Test
    void concurrentAddsAndLookupsLoseNoAddress() {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        CompletableFuture<?>[] threads = new CompletableFuture<?>[4];
        for (int t = 0; t < threads.length; t++) {
            String host = "j1-many-" + t + "-";
            threads[t] = CompletableFuture.runAsync(() -> {
                for (int i = 0; i < 500; i++) {
                    StoneConsumerMeta.addStoneUrl("j1-many", url("j1-many", host + i, "1.0.0", 80, 0));
                    find("j1-many", "1.0.0");
                }
            }, pool);
        }
        CompletableFuture.allOf(threads).join();
        pool.shutdown();
        // Re-adding a host returns weight 80 only if its entry survived the race; a lost address
        // would come back at the default 100.
        for (int t = 0; t < threads.length; t++) {
            for (int i = 0; i < 500; i++) {
                StoneURL again = new StoneURL("j1-many", "j1-many-" + t + "-" + i, 20880, "1.0.0");
                StoneConsumerMeta.addStoneUrl("j1-many", again);
                assertEquals(80, again.getWeight(), "the address was kept");
            }
        }
    }

    @Test
    void resetStoneUrlsDowngradesThenRemovesMissingAddresses() {
        StoneURL kept = url("j2", "j2-a", "1.0.0", 70, 3);
        StoneURL left = url("j2", "j2-b", "1.0.0", 100, 9);
        StoneURL otherService = url("j2-other", "j2-c", "1.0.0", 100, 0);
        StoneConsumerMeta.resetStoneUrls(Arrays.asList(kept, left, otherService));

        StoneURL keptAgain = new StoneURL("j2", "j2-a", 20880, "1.0.0");
        // On the first refresh, every address missing from the list drops to weight 35 with 0
        // calls, even addresses of another service; kept merges as in addStoneUrl.
        StoneConsumerMeta.resetStoneUrls(Collections.singletonList(keptAgain));
        assertEquals(70, keptAgain.getWeight(), "merged through addStoneUrl");
        assertEquals(35, left.getWeight());
        assertEquals(0, left.getCalls());
        assertEquals(35, otherService.getWeight());

        // The test expects both a null and an empty list to leave the registry as it was.
        StoneConsumerMeta.resetStoneUrls(null);
        StoneConsumerMeta.resetStoneUrls(Collections.emptyList());
        assertEquals(35, left.getWeight(), "a null or empty list changes nothing");
        StoneURL stillThere = new StoneURL("j2", "j2-b", 20880, "1.0.0");
        StoneConsumerMeta.addStoneUrl("j2", stillThere);
        assertEquals(51, stillThere.getWeight(), "the old entry was still listed");

        // With the weight set to 50, a refresh that omits j2-b removes it, so the re-added address
        // keeps its default 100.
        stillThere.setWeightAtomic(new AtomicInteger(50));
        StoneConsumerMeta.resetStoneUrls(Collections.singletonList(new StoneURL("j2", "j2-a", 20880, "1.0.0")));
        StoneURL readded = new StoneURL("j2", "j2-b", 20880, "1.0.0");
        StoneConsumerMeta.addStoneUrl("j2", readded);
        assertEquals(100, readded.getWeight(), "the second refresh removed it");
    }

    @Test
    void findVersionPicksNearestVersionThenWeightThenCalls() {
        StoneURL v1busy = url("j3", "j3-1a", "1.0.0", 100, 5);
        StoneURL v1 = url("j3", "j3-1b", "1.0.0", 100, 1);
        StoneURL v1light = url("j3", "j3-1c", "1.0.0", 90, 0);
        StoneURL busy = url("j3", "j3-3a", "3.0.0", 100, 5);
        StoneURL idle = url("j3", "j3-3b", "3.0.0", 100, 1);
        StoneURL light = url("j3", "j3-3c", "3.0.0", 90, 0);
        StoneURL weak = url("j3", "j3-6", "6.0.0", 50, 0);
        // As numbers the versions are 1000000, 3000000 and 6000000; within each version, weights
        // and call counts differ to test the tie-breaks.
        for (StoneURL url : Arrays.asList(v1busy, v1, v1light, busy, idle, light, weak)) {
            StoneConsumerMeta.addStoneUrl("j3", url);
        }
        // 1.0.1 is 1000001, nearest to 1.0.0. Among its weight-100 entries, 1 call beats 5, and
        // weight 90 loses despite having 0 calls.
        assertSame(v1, find("j3", "1.0.1"));
        // "2" gives 2000000, which is exactly 1000000 away from both 1.0.0 and 3.0.0.
        assertSame(idle, find("j3", "2"), "a tie goes to the higher version");
        // The exact match 6.0.0 is passed over, so 3.0.0 is chosen and idle wins again.
        assertSame(idle, find("j3", "6.0.0"), "weight 50 is not selected");
        assertSame(v1, find("j3", null), "no version takes the lowest");
    }

    @Test
    void findVersionErrorsRenewAppsHashCode() {
        assertError(RpcErrorEnum.NOTFOUNDSERVER.getCode(), "j3-nobody", "1.0.0");

        // A service whose only address has weight 50 fails with NOSERVICE, with or without a
        // requested version.
        StoneConsumerMeta.addStoneUrl("j3-weak", url("j3-weak", "j3-w", "1.0.0", 50, 0));
        assertError(ErrorEnum.NOSERVICE.getCode(), "j3-weak", "1.0.0");
        assertError(ErrorEnum.NOSERVICE.getCode(), "j3-weak", null);
    }

    /**
     * Every failed lookup must change the apps hash code, which is read before and after the
     * throw.
     */
    private static void assertError(int code, String serverName, String version) {
        String before = StoneConsumerMeta.getAppsHashCode();
        RPCException e = assertThrows(RPCException.class, () -> find(serverName, version));
        assertEquals(code, e.getCode());
        assertNotEquals(before, StoneConsumerMeta.getAppsHashCode());
    }
}
