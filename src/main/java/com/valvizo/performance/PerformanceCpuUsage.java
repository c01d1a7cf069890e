/*
 * Samples the configured processor count, the kernel clock-tick rate and milliseconds since boot
 * into one three-element array, in that order.
 */
package com.valvizo.performance;

import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;

public class PerformanceCpuUsage {
    public long[] getCpuInfo() {
        long[] arrData = new long[3];
        arrData[0] = Os.sysconf(OsConstants._SC_NPROCESSORS_CONF);
        arrData[1] = Os.sysconf(OsConstants._SC_CLK_TCK);
        // Elapsed realtime counts time in deep sleep too, so this is a boot-relative timestamp.
        arrData[2] = SystemClock.elapsedRealtime();
        return arrData;
    }
}
