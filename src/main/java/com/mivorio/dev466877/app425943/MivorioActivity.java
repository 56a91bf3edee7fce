package com.mivorio.dev466877.app425943;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style, sets the content view and sets up the
 * action bar.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be applied before setContentView, because views that are already inflated
		// keep the old theme.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		// Up is shown only when the toolbar is enabled and a parent screen is reachable.
		if (!isToolbarEnabled()) {
			actionBar.hide();
		} else if (isParentReachable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this screen instead of starting the parent, so the screen below it on the
		// back stack returns.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This app has no background image, so its detail style is the unpinned one without image.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected void setToolbarTitle(int resId) {
		getSupportActionBar().setTitle(resId);
	}

	/**
	 * Called by AdManager when an interstitial has finished.
	 */
	public void onDelayedAdLoad() {
	}

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isDetailActivity();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract String getActivityTitleForAnalytics();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();
}
