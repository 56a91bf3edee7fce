/*
 * A plain ViewPager plus a package-visible field for the active photo view, which this code never
 * sets.
 */
package com.mivorio.dev466877.app425943;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery's pager.
 */
public class PhotoViewPager extends ViewPager {
	View activePhotoView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
