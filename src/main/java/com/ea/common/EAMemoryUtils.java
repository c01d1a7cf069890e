/*
 * Reports process memory and free storage in bytes through Android's Debug and StatFs APIs. The
 * storage query returns a byte count on success and otherwise a negative sum of the error codes it
 * collected, so the sign tells sizes from failures.
 */
package com.ea.common;

import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.EnumSet;

public class EAMemoryUtils {
	private static final String LOG_TAG = "EAMemoryUtils";
	
	private static final int ONE_KB_BYTES = 1024;
	
	
	/**
	 * Codes are distinct powers of two, so their sum identifies exactly which errors occurred.
	 */
	private enum PathAccessErrors {
		INVALID_PATH(2),
		DOES_NOT_EXIST(4),
		NO_READ_ACCESS(8),
		NO_WRITE_ACCESS(16),
		STATFS_OR_BLOCK_SIZE_ERROR(32);
		
		
		private long numVal;
		
		PathAccessErrors(long numVal) {
			this.numVal = numVal;
		}

		public long getNumVal() {
			return this.numVal;
		}
	}
	
	public static long getMemoryInfo() {
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);		
        long memoryInKb = mi.getTotalPrivateDirty();
        
		// Private dirty memory is given in kilobytes; e.g. 2048 KB becomes 2,097,152 bytes.
		return memoryInKb * ONE_KB_BYTES;
	}
	
	public static long getAvailableStorageForPath(String path)
	{
		long result = 0;
		long availableBlocks;
		long blockSize;
		EnumSet<PathAccessErrors> accessErrorsFlags = EnumSet.noneOf(PathAccessErrors.class);

		if (path == null || path.equals("")) {
			accessErrorsFlags.add(PathAccessErrors.INVALID_PATH);
		}
		else {
			File filePath = new File(path);
			if (filePath.exists()) {
				if (!filePath.canRead()) {accessErrorsFlags.add(PathAccessErrors.NO_READ_ACCESS);}
				if (!filePath.canWrite()) {accessErrorsFlags.add(PathAccessErrors.NO_WRITE_ACCESS);}

				try {
					StatFs filePathStats = new StatFs(path);
					// The long getters exist from API 18 on; older devices use the int ones.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						availableBlocks = filePathStats.getAvailableBlocksLong();
						blockSize = filePathStats.getBlockSizeLong();
					}
					else {
						availableBlocks = filePathStats.getAvailableBlocks();
						blockSize = filePathStats.getBlockSize();
					}

					// E.g. 1000 blocks of 4096 bytes give 4,096,000; returning here means read or
					// write flags only surface when StatFs throws.
					return availableBlocks * blockSize;
				} catch(Exception e) {
					accessErrorsFlags.add(PathAccessErrors.STATFS_OR_BLOCK_SIZE_ERROR);
					Log.e(LOG_TAG, "getAvailableStorageForPath() exception: ", e);
				}
			}
			else {
				accessErrorsFlags.add(PathAccessErrors.DOES_NOT_EXIST);
			}
		}	

		// E.g. a missing path yields -4; no write access plus a StatFs failure yields -48.
		if(!accessErrorsFlags.isEmpty()) {
			result = 0;
			for (PathAccessErrors error : accessErrorsFlags) {
				result -= error.getNumVal();
			}
		}

		return result;
	}
}
