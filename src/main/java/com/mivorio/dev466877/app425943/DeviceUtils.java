package com.mivorio.dev466877.app425943;

import android.os.Build;

public class DeviceUtils {

	/**
	 * WallpaperManager exists from API 5 (ECLAIR).
	 */
	public static boolean isWallpaperUnsupported() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
