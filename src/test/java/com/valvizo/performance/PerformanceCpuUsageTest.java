/*
 * Checks that getCpuInfo reads the processor count and clock ticks per second through sysconf,
 * both set here on ShadowOs, and the current elapsed realtime.
 */
package com.valvizo.performance;

import static android.system.OsConstants.*;
import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowOs;

@RunWith(RobolectricTestRunner.class)
public class PerformanceCpuUsageTest {
    @Test
    public void cpusTicksAndUptime() {
        ShadowOs.setSysconfValue(_SC_NPROCESSORS_CONF, 6);
        ShadowOs.setSysconfValue(_SC_CLK_TCK, 100);
        // Robolectric's clock does not move by itself, so elapsedRealtime matches what getCpuInfo
        // read.
        assertArrayEquals(new long[] {6, 100, SystemClock.elapsedRealtime()},
                new PerformanceCpuUsage().getCpuInfo());
    }
}
