/*
 * Drives the gallery screen under Robolectric: start page, caption toggling across pages and
 * recreation, sharing through the FileProvider, the wallpaper flow with its permission request,
 * the photo context menu, Up and banner reload. Helpers reach into a page by child order as
 * PhotoViewerFragment builds it: child 0 is the photo, child 1 the caption bar with the title,
 * then the caption. Dialogs, posted work and Glide results land on the paused main looper, so many
 * steps idle it before asserting.
 */
package com.mivorio.dev466877.app425943;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static Gallery52479_Content open(Intent intent) {
		return Robolectric.buildActivity(Gallery52479_Content.class, intent).setup().get();
	}

	/** Page i's view; ViewPager.getChildAt(i) is not page i. */
	static ViewGroup page(Gallery52479_Content activity, int i) {
		// getView is null for a page whose view has not been built yet, so callers stick to the
		// current page and its neighbours.
		return (ViewGroup) ((PhotoViewerFragment) activity.adapter.instantiateItem(activity.pager, i)).getView();
	}

	static TextView text(ViewGroup page, int i) {
		// Child 1 is the caption bar; i is 0 for the title and 1 for the caption.
		return (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(i);
	}

	/** Glide decodes on its own threads and posts the result to the paused main looper. */
	static ImageView photo(ViewGroup page) throws InterruptedException {
		// Polls for up to 10 s, draining the main looper every 20 ms so a posted Glide result can
		// set the drawable.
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
		// A null intent opens at page 0, which shows the first entry's texts.
		Gallery52479_Content activity = open(null);
		assertEquals(3, activity.adapter.getCount());
		assertEquals(0, activity.pager.getCurrentItem());
		ViewGroup page = page(activity, 0);
		assertEquals("Red", text(page, 0).getText().toString());
		assertEquals("A red photo", text(page, 1).getText().toString());
		assertTrue(text(page, 1).isShown());
		photo(page);
		assertEquals("Gallery", activity.getSupportActionBar().getTitle());

		// The index_position extra picks the start page; 2 is the last of the three.
		activity = open(new Intent().putExtra("index_position", 2));
		assertEquals(2, activity.pager.getCurrentItem());
		assertEquals("Blue", text(page(activity, 2), 0).getText().toString());
	}

	/**
	 * Reads a stream fully and closes it, for byte comparisons against the assets.
	 */
	static byte[] bytes(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	static byte[] asset(int i) throws Exception {
		// The raw asset bytes of photo i, the reference that every copy is compared with.
		return bytes(RuntimeEnvironment.getApplication().getAssets().open("Gallery52479/gallery_0/photo_" + i + ".jpg"));
	}

	/** Long-presses page i's photo and returns the context menu dialog. */
	static AlertDialog contextMenu(Gallery52479_Content activity, int i) {
		// The photo is registered for a context menu, so the long click is consumed, and once the
		// looper runs the menu shows as an AlertDialog.
		assertTrue(page(activity, i).getChildAt(0).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent chooser(Gallery52479_Content activity, String title) {
		// The next started intent must be a chooser with this title; returns the intent it wraps.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static boolean captionsShown(Gallery52479_Content activity, int i) {
		// isShown also checks every ancestor, so both lines read false when the caption bar is
		// GONE.
		return text(page(activity, i), 0).isShown() && text(page(activity, i), 1).isShown();
	}

	@Test
	public void swipeGivesTheSelectedPageTheCaptionState() {
		Gallery52479_Content activity = open(null);
		// One click on the captions item hides the captions.
		shadowOf(activity).clickMenuItem(R.id.captions);
		// Page 1 out of step: selecting it must hide its captions again.
		((PhotoViewerFragment) activity.adapter.instantiateItem(activity.pager, 1)).setCaptionsVisible(true, false);
		activity.pager.setCurrentItem(1);
		assertFalse(captionsShown(activity, 1));
	}

	@Test
	public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
		ActivityController<Gallery52479_Content> controller =
				Robolectric.buildActivity(Gallery52479_Content.class).setup();
		Gallery52479_Content activity = controller.get();
		shadowOf(activity).clickMenuItem(R.id.captions);
		assertFalse(captionsShown(activity, 0));
		assertFalse(captionsShown(activity, 1));
		shadowOf(activity).clickMenuItem(R.id.captions);
		assertTrue(captionsShown(activity, 0));
		assertTrue(captionsShown(activity, 1));
		// A third click hides them again, so the recreated activity must bring back the hidden
		// state.
		shadowOf(activity).clickMenuItem(R.id.captions);
		activity = controller.recreate().get();
		// Drain the looper so the pages rebuilt after recreation have views before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(captionsShown(activity, 0));
		shadowOf(activity).clickMenuItem(R.id.captions);
		assertTrue(captionsShown(activity, 0));
	}

	@Test
	public void shareSendsACopyOfTheCurrentPhotoThroughTheFileProvider() throws Exception {
		Gallery52479_Content activity = open(null);
		shadowOf(activity).clickMenuItem(R.id.share);
		assertShared(activity, 0);
		activity.pager.setCurrentItem(1);
		// Context menu item 1 is Share; item 0 is Set as wallpaper.
		shadowOf(contextMenu(activity, 1)).clickOnItem(1);
		assertShared(activity, 1);

		// With a plain file in place of the files folder the copy fails, and nothing is started.
		File files = activity.getFilesDir();
		for (File copy : files.listFiles()) {
			assertTrue(copy.delete());
		}
		// Only an empty folder can be deleted, hence the loop; a file then takes its name, so
		// writing a copy into it fails.
		assertTrue(files.delete() && files.createNewFile());
		shadowOf(activity).clickMenuItem(R.id.share);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static void assertShared(Gallery52479_Content activity, int photo) throws Exception {
		Intent send = chooser(activity, "Share using");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The receiving app can read the content URI only through this grant.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertEquals("com.mivorio.dev466877.app425943.provider", stream.getAuthority());
		// Reading through the content resolver proves the URI resolves to a byte-exact copy of the
		// asset.
		assertArrayEquals(asset(photo), bytes(activity.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void setAsWallpaperAsksForStoragePermissionFirst() {
		Gallery52479_Content activity = open(null);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// 2 is the wallpaper flow's request code; results must come back with it.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

		activity = open(null);
		// When a rationale is due, a dialog comes before any request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		android.support.v7.app.AlertDialog rationale =
				(android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.file_save_permission_request),
				((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		// Negative dismisses with no request; positive, below, sends it.
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Clear earlier starts so a denial can be seen to start nothing.
		shadowOf(activity).clearNextStartedActivities();
		// Results are fed in by hand; the first request is reused only for its permission array.
		activity.onRequestPermissionsResult(2, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(2, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_ATTACH_DATA, chooser(activity, "Set as").getAction());
	}

	@Test
	public void setAsWallpaperCopiesThePhotoToPicturesAndOffersSetAs() throws Exception {
		Gallery52479_Content activity = open(null);
		// With the permission already granted, the click copies and offers Set as without asking.
		shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Коне");
		File copy = new File(dir, "wallpaper.jpg");
		assertArrayEquals(asset(0), Files.readAllBytes(copy.toPath()));
		// The copy is also registered through the content resolver, and its _data column holds the
		// file's absolute path.
		assertEquals(copy.getAbsolutePath(), shadowOf(activity.getContentResolver())
				.getInsertStatements().get(0).getContentValues().getAsString("_data"));
		Intent attach = chooser(activity, "Set as");
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("content", attach.getData().getScheme());
		assertEquals("image/*", attach.getType());
		// The mime type travels both as the intent type and as a mimeType extra.
		assertEquals("image/*", attach.getStringExtra("mimeType"));

		activity.pager.setCurrentItem(2);
		shadowOf(contextMenu(activity, 2)).clickOnItem(0);
		// A second copy does not overwrite: its name gains a counter, so wallpaper.jpg is followed
		// by wallpaper1.jpg.
		assertArrayEquals(asset(2), Files.readAllBytes(new File(dir, "wallpaper1.jpg").toPath()));
		assertEquals(Intent.ACTION_ATTACH_DATA, chooser(activity, "Set as").getAction());
	}

	@Test
	public void wallpaperChangeStartedHereToastsOnce() {
		Gallery52479_Content activity = open(null);
		Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
		// A wallpaper change this screen did not start must not toast.
		activity.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// No activity takes the chooser: the photo is set through WallpaperManager.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// A bitmap in WallpaperManager proves the direct path ran.
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		activity.sendBroadcast(changed);
		// A second broadcast for the same change must not toast again.
		activity.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOpensThePhotoContextMenu() {
		AlertDialog menu = contextMenu(open(null), 0);
		assertEquals("Photo", shadowOf(menu).getTitle().toString());
		// Order matters: the other tests click 0 for wallpaper and 1 for share.
		assertArrayEquals(new String[]{"Set as wallpaper", "Share"}, new String[]{
				shadowOf(menu).getAdapter().getItem(0).toString(), shadowOf(menu).getAdapter().getItem(1).toString()});
	}

	/** A screen whose parents are an undeclared class and the gallery, which this app declares. */
	public static class ChildScreen extends Gallery52479_Content {
		@Override
		public String[] getParentClassNamesArray() {
			// Only the second name is an activity this app declares; ParentChecker.isReachable
			// passes over names whose package lookup fails.
			return new String[]{"com.mivorio.NotDeclared", Gallery52479_Content.class.getName()};
		}
	}

	@Test
	public void upShowsOnlyWhenAParentScreenOfThisAppIsReachable() {
		ActionBar actionBar = open(null).getSupportActionBar();
		// The plain gallery shows no Up arrow, while the subclass below shows it.
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		actionBar = Robolectric.buildActivity(ChildScreen.class).setup().get().getSupportActionBar();
		assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
	}

	@Test
	public void bannerIsReplacedWhenAnInterstitialFinishes() {
		Gallery52479_Content activity = open(null);
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.contentAdLayout);
		// One banner before and after: the reload replaces the banner rather than adding one.
		assertEquals(1, ads.getChildCount());
		TextView banner = (TextView) ads.getChildAt(0);
		assertEquals("Ad", banner.getText().toString());
		// The gallery showed the last banner, so AdManager calls its onDelayedAdLoad, which must
		// put up a new one.
		AdManager.onInterstitialFinished();
		assertEquals(1, ads.getChildCount());
		assertNotSame(banner, ads.getChildAt(0));
	}

	@Test
	public void glideDecodesThePhotosAsArgb8888() throws Exception {
		ImageView photo = photo(page(open(null), 0));
		// Waits for Glide, then checks the pixel format of the decoded bitmap inside the drawable.
		assertEquals(Bitmap.Config.ARGB_8888,
				((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
	}
}
