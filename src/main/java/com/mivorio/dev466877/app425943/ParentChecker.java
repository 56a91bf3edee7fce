package com.mivorio.dev466877.app425943;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Tells whether a screen has a parent screen in this app to go Up to.
 */
public class ParentChecker {

	/**
	 * True when a name in the activity's parent class names is another activity this app
	 * declares. The style is the caller's and changes nothing here.
	 */
	public boolean isReachable(MivorioActivity activity, String style) {
		for (String name : activity.getParentClassNamesArray()) {
			// The activity's own class is skipped, so a screen that names itself never counts as
			// its own parent.
			if (name.equals(activity.getClass().getName())) {
				continue;
			}
			try {
				// The component takes this app's package, so the lookup throws for any name this
				// app does not declare.
				activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not an activity of this app
			}
		}
		return false;
	}
}
