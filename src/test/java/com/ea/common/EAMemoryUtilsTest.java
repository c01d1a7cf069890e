/*
 * Checks under Robolectric that EAMemoryUtils reads memory use through Debug.getMemoryInfo and
 * free space through StatFs, and the negative values it gives for bad paths.
 */
package com.ea.common;

import static com.ea.common.EAMemoryUtils.*;
import static org.junit.Assert.assertEquals;

import android.os.Debug;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EAMemoryUtilsTest.DirtyDebug.class)
public class EAMemoryUtilsTest {
    @Implements(Debug.class)
    public static class DirtyDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo mi) { mi.dalvikPrivateDirty = 2048; }
    }

    @Test
    public void memoryAndStorage() {
        // The shadow fills dalvikPrivateDirty with 2048 and the result is 2048 * 1024, so the
        // value comes back multiplied by 1024.
        assertEquals(2048 * 1024, getMemoryInfo());
        var dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The three counts are total, free and available blocks; the expected size uses the 10
        // available ones, not the 20 free.
        ShadowStatFs.registerStats(dir, 100, 20, 10);
        assertEquals(10 * ShadowStatFs.BLOCK_SIZE, getAvailableStorageForPath(dir.getPath()));
        // An empty path gives -2, and a path inside the directory that does not exist gives -4.
        assertEquals(-2, getAvailableStorageForPath(""));
        assertEquals(-4, getAvailableStorageForPath(dir + "/gone"));
    }
}
