package com.mivorio.dev466877.app425943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static Gallery52479_Content open(Intent intent) {
		return Robolectric.buildActivity(Gallery52479_Content.class, intent).setup().get();
	}

	/** Page i's view; ViewPager.getChildAt(i) is not page i. */
	static ViewGroup page(Gallery52479_Content activity, int i) {
		return (ViewGroup) ((PhotoViewerFragment) activity.adapter.instantiateItem(activity.pager, i)).getView();
	}

	static TextView text(ViewGroup page, int i) {
		return (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(i);
	}

	/** Glide decodes on its own threads and posts the result to the paused main looper. */
	static ImageView photo(ViewGroup page) throws InterruptedException {
		ImageView photo = (ImageView) page.getChildAt(0);
		for (long end = System.currentTimeMillis() + 10000;
				photo.getDrawable() == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("Glide drew no photo", photo.getDrawable());
		return photo;
	}

	@Test
	public void opensOnFirstPhotoWithTitleCaptionAndToolbarTitle() throws Exception {
		Gallery52479_Content activity = open(null);
		assertEquals(3, activity.adapter.getCount());
		assertEquals(0, activity.pager.getCurrentItem());
		ViewGroup page = page(activity, 0);
		assertEquals("Red", text(page, 0).getText().toString());
		assertEquals("A red photo", text(page, 1).getText().toString());
		assertTrue(text(page, 1).isShown());
		photo(page);
		assertEquals("Gallery", activity.getSupportActionBar().getTitle());

		activity = open(new Intent().putExtra("index_position", 2));
		assertEquals(2, activity.pager.getCurrentItem());
		assertEquals("Blue", text(page(activity, 2), 0).getText().toString());
	}
}
