package com.mivorio.dev466877.app425943;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad service, which is not rebuilt here: a banner is a plain placeholder bar
 * with the word "Ad", and no network is asked.
 */
public class AdManager {
	private static WeakReference<MivorioActivity> bannerActivity = new WeakReference<>(null);

	/**
	 * Puts one placeholder banner into the layout, replacing an earlier one.
	 */
	public static void loadBanner(MivorioActivity activity, LinearLayout layout,
			AdConfig.Position position) {
		bannerActivity = new WeakReference<>(activity);
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		layout.removeAllViews();
		layout.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * An interstitial has finished: the screen that showed the last banner loads its ads again.
	 */
	public static void onInterstitialFinished() {
		MivorioActivity activity = bannerActivity.get();
		if (activity != null && !activity.isFinishing()) {
			activity.onDelayedAdLoad();
		}
	}
}
