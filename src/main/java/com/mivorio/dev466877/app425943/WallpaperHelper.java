package com.mivorio.dev466877.app425943;

import android.app.Activity;
import android.content.Intent;

/**
 * This app names no custom wallpaper handler and does not prefer the Set-as chooser.
 */
public class WallpaperHelper {

	public static boolean preferSetAsChooser() {
		return false;
	}

	public static boolean hasCustomWallpaperHandler() {
		return false;
	}

	/**
	 * Opens the system's wallpaper picker.
	 */
	public static void openCustomWallpaperHandler(Activity activity) {
		// Throws ActivityNotFoundException when no installed app handles ACTION_SET_WALLPAPER.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
