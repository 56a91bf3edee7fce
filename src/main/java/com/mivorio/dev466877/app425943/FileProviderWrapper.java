/*
 * Delegates to the support FileProvider to turn a file into a content URI under the given
 * authority.
 */
package com.mivorio.dev466877.app425943;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderWrapper {

	public static Uri getUriForFile(Context context, String authority, File file) {
		return FileProvider.getUriForFile(context, authority, file);
	}
}
