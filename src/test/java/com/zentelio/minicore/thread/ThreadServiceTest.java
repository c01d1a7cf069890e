/*
 * Checks that ThreadService hands out one shared network pool that callers cannot stop.
 */
package com.zentelio.minicore.thread;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadServiceTest {
    @Test
    public void sharedNetPoolOutlivesShutdown() throws Exception {
        var net = ThreadService.get().netThreads();
        assertSame(net, ThreadService.get().netThreads());
        net.shutdown();
        // Neither shutdown nor shutdownNow stops it: shutdownNow returns null and a later task
        // still runs on a thread named MC_netThread_.
        assertNull(net.shutdownNow());
        assertTrue(net.submit(() -> Thread.currentThread().getName()).get().startsWith("MC_netThread_"));
    }
}
