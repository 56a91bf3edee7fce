package com.mivorio.dev466877.app425943;

import android.content.Context;

/**
 * The app's configuration; the gallery reads no setting from it.
 */
public class AppConfig {

	public static AppConfig from(Context context) {
		// Each call builds a new configuration and does not use the context.
		return new AppConfig();
	}
}
