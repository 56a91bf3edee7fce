/*
 * Shows the bundled asset photos in a swipeable pager, one fragment per entry of the photo files
 * array, with a caption toggle that survives recreation under the "CaptionState" key. The options
 * and context menus let the user share the current photo or set it as wallpaper. Sharing copies
 * the asset into private storage and sends it through a chooser. Setting a wallpaper first passes
 * the storage permission check, then either saves a copy to the public Pictures folder, registers
 * it in the media store and offers an attach-data chooser, or streams the asset straight into
 * WallpaperManager. A wallpaper-changed receiver shows a success toast only while wallpaperPending
 * is set, which only the direct-stream paths do.
 */
package com.mivorio.dev466877.app425943;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery52479_Content extends MivorioActivity
		implements ViewPager.OnPageChangeListener {
	/**
	 * Used both when requesting the permission and when matching the result in
	 * onRequestPermissionsResult; the rationale path passes permissionRequestCode, which
	 * ensureStoragePermissionThenSetWallpaper sets to this same value first.
	 */
	private static final int WALLPAPER_WRITE_PERMISSION_REQUEST_CODE = 2;
	/**
	 * Only read in onCreate, where it decides whether the index_position extra selects the
	 * starting page.
	 */
	private boolean restoreStartIndex = true;
	int selectedIndex = -1;
	/**
	 * Gates the wallpaper menu items and both wallpaper paths; devices that DeviceUtils reports as
	 * unsupported get none of them.
	 */
	private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager stream and cleared on failure or when the receiver
	 * fires, so the success toast only answers a wallpaper change this activity made itself.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsEnabled, is overwritten from saved state in onCreate and
	 * onRestoreInstanceState, and is handed to every fragment that getItem creates.
	 */
	private boolean captionsVisible = captionsEnabled;

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	private int permissionRequestCode;

	private static ParentChecker parentChecker = new ParentChecker();

	private AppConfig appConfig = null;

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
		// passes through unchanged.
		int style = super.getDetailOverridesResId();
		if (style ==
				R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (style ==
				R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return style;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; as an
	 * inner class it reads and clears the activity's wallpaperPending flag.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		private WallpaperSetReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Check if the wallpaper we set was successful
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Builds one PhotoViewerFragment per photo and keeps weak references to live fragments by
	 * position, so the caption toggle can reach pages that already exist without holding destroyed
	 * ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Super returns the existing fragment for this position or creates one through
			// getItem; the weak reference is replaced on every call so it tracks the current
			// instance.
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				// The cast relies on getItem only ever producing PhotoViewerFragment instances.
				Fragment f = (PhotoViewerFragment) o;
				WeakReference<Fragment> weakRef = fragmentRefs.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}
				weakRef = new WeakReference<>(f);
				fragmentRefs.put(position, weakRef);
			}
			return o;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
									  Object object) {
			super.destroyItem(container, position, object);
			// Only the referent is cleared and the map entry stays, so later lookups get a
			// reference whose get() returns null, which the caption loop skips.
			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// getItem indexes the titles and captions arrays with the same position, so those
			// arrays must be at least as long as the files array counted here.
			return getResources().getStringArray(R.array.Gallery52479_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			final Resources resources = getResources();
			if (resources != null) {
				final String[] filesArray =
						resources.getStringArray(R.array.Gallery52479_photo_files);
				final String[] titlesArray =
						resources.getStringArray(R.array.Gallery52479_photo_titles);
				final String[] captionsArray =
						resources.getStringArray(R.array.Gallery52479_photo_captions);
				if (filesArray != null && titlesArray != null && captionsArray != null) {
					// Same folder prefix as getPhotoAssetPath, so the fragment, sharing and
					// wallpaper code all open the same asset.
					String filePath = "Gallery52479/gallery_0/" + filesArray[position];
					String title = titlesArray[position];
					String caption = captionsArray[position];
					// The caption state is read at creation time, so pages created after a toggle
					// start in the toggled state.
					return
							PhotoViewerFragment.newInstance(filePath, title, caption,
									captionsVisible, appConfig);
				}
			}
			return null;
		}
	}

	private Uri saveToGallery(int photoIndex, boolean isWallpaper) {
		String assetPath = getPhotoAssetPath(photoIndex);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				// The extension keeps its dot, so beach.jpg gives ".jpg".
				String extension =
						filename.substring(filename.lastIndexOf("."));
				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension =
								filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				} else if (filename == null || "".equals(filename)) {
					filename = "image";
					extension = ".jpg";
				}

				File pictureDir;
				// Before API 8 there is no public pictures directory call, so the path is built by
				// hand from the storage root.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					pictureDir = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" +
							File.separator + "Коне");
				} else {
					pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Коне");
				}
				if (!pictureDir.exists()) {
					pictureDir.mkdirs();
				}
				final String path = pictureDir.getAbsolutePath();
				String localUniqueFileName = uniqueFileName(path, filename, extension);
				Uri targetPathUri =
						localUniqueFileName != null ? Uri.parse(localUniqueFileName) : null;
				File targetFile =
						targetPathUri != null ? new File(targetPathUri.getPath()) : null;
				if (targetFile != null) {
					try {
						// On an IOException the partial file is deleted, and the Uri is still
						// returned; insertIntoMediaStore later checks whether the file exists.
						copyAssetToFile(getResources().getAssets().openFd(assetPath),
								targetFile);
						// The scan request lets gallery apps and the media store see the new file.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetPathUri);
						sendBroadcast(intent);
					} catch (IOException ex) {
						ex.printStackTrace();
						targetFile.delete();
					}
				}
				return targetPathUri;
			}
		}
		return null;
	}

	/**
	 * Finds the media-store row whose DATA column equals the file path and builds a content Uri
	 * from its _ID, so id 42 gives EXTERNAL_CONTENT_URI/42. With no row, an existing file is
	 * inserted as a new row and that Uri is returned; a missing file gives null, and
	 * openSetAsIntent then offers nothing.
	 */
	private static Uri insertIntoMediaStore(Context context, File imageFile) {
		String imagePath = imageFile.getAbsolutePath();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor =
				resolver.query(
						Media.EXTERNAL_CONTENT_URI,
						new String[]{
								Media._ID
						},
						Media.DATA + "=? ",
						new String[]{
								imagePath
						},
						null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				int idColumn = cursor.getColumnIndex(Media._ID);
				int id = cursor.getInt(idColumn);
				return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(Media.DATA, imagePath);
				return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		} finally {
			// Cursor is only Closeable from API 16, so it is closed directly.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static String uniqueFileName(String baseDir, String baseName, String extension) {
		int idx = 0;
		String fileName = baseName + extension;
		File file = new File(baseDir, fileName);
		while (file.exists()) {
			fileName = baseName + ++idx + extension;
			file = new File(baseDir, fileName);
		}
		return "file://" + baseDir + File.separator + fileName;
	}

	/**
	 * Sets the current page as wallpaper at once if WRITE_EXTERNAL_STORAGE is held; otherwise it
	 * requests the permission, optionally after a rationale dialog, and onRequestPermissionsResult
	 * calls setWallpaper on grant with the page that is current at that moment.
	 */
	private void ensureStoragePermissionThenSetWallpaper() {
		permissionRequestCode = WALLPAPER_WRITE_PERMISSION_REQUEST_CODE;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both dialog buttons share this listener, so only the positive
								// button leads to a request and cancel ends the flow.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery52479_Content.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							}
						});

			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WALLPAPER_WRITE_PERMISSION_REQUEST_CODE);
			}
		} else {
			// Permission has already been granted
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * An out-of-range index is ignored, which covers position + 1 past the last page in
	 * onPageScrolled; instantiateItem hands back the fragment already held for that position or
	 * creates one.
	 */
	private void applyCaptionState(int index, boolean visible, boolean animate) {
		if (index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment curFrag =
					(PhotoViewerFragment) adapter.instantiateItem(pager, index);
			if (curFrag != null) {
				curFrag.setCaptionsVisible(visible, animate);
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks; a failure is logged and rethrown so saveToGallery can
	 * delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File targetFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * The same listener serves OK and Cancel, so the caller tells them apart by the button id it
	 * receives.
	 */
	private void showPermissionRationale(String message,
										 final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener);
		builder.create().show();
	}

	/**
	 * Copies the asset into the app's private files directory under the current time in
	 * milliseconds plus the original extension, such as 1234567890123.jpg. It then exposes the
	 * copy through FileProviderWrapper with authority packageName + ".provider" and grants read
	 * access. Any exception returns null, and callers then start nothing.
	 */
	private Intent createShareIntent(int photoIndex) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			String filePath = getPhotoAssetPath(photoIndex);
			if (filePath != "") {
				String fileExt = filePath.substring(filePath.lastIndexOf("."));
				String fileId = String.valueOf(System.currentTimeMillis());
				String targetFileName = fileId + fileExt;
				File targetFile = new File(getFilesDir(), targetFileName);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = getAssets().open(filePath);
					int size;
					byte[] buffer = new byte[1024];
					fos = new FileOutputStream(targetFile);
					// Copies until read returns -1 at the end of the stream, or 0.
					while ((size = is.read(buffer, 0, buffer.length)) > 0) {
						fos.write(buffer, 0, size);
					}
					// The explicit closes flush the copy before its Uri is handed out; the
					// closeQuietly calls in finally cover the failure paths.
					fos.close();
					is.close();
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", targetFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, fileUri);
					return intent;
				} catch (Exception ex) {
					return null;
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using; a null share intent gives a null
	 * chooser.
	 */
	private Intent createShareChooser(int photoIndex) {
		if (shareEnabled) {
			Intent initialIntent = createShareIntent(photoIndex);
			if (initialIntent != null) {
				return Intent
						.createChooser(initialIntent,
								getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Returns the asset path under Gallery52479/gallery_0/, or "" when the index lies outside the
	 * files array, and callers test for "" to skip.
	 */
	private String getPhotoAssetPath(int photoIndex) {
		final String[] filesArray =
				getResources().getStringArray(R.array.Gallery52479_photo_files);
		if (photoIndex >= 0 && photoIndex < filesArray.length
				&& filesArray[photoIndex] != "") {
			return "Gallery52479/gallery_0/" + filesArray[photoIndex];
		}
		return "";
	}

	/**
	 * On API 9 and later, or when WallpaperHelper prefers a chooser, this hands off to
	 * openSetAsIntent. Otherwise it streams the asset straight into WallpaperManager, setting
	 * wallpaperPending first so the receiver can confirm success.
	 */
	private void setWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| WallpaperHelper.preferSetAsChooser()) {
				openSetAsIntent(photoIndex);
				return;
			}
			String filePath = getPhotoAssetPath(photoIndex);
			if (filePath != "") {
				InputStream ins = null;
				try {
					wallpaperPending = true;
					ins = getResources().getAssets().open(filePath);
					WallpaperManager.getInstance(this).setStream(ins);
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				} finally {
					closeQuietly(ins);
				}
			}
		}
	}

	/**
	 * Saves a copy to the gallery, looks up its media-store content Uri and offers an
	 * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can take the chooser,
	 * it uses WallpaperHelper's custom handler when one exists and otherwise streams the asset
	 * directly, as setWallpaper does.
	 */
	private void openSetAsIntent(int photoIndex) {
		if (wallpaperEnabled) {
			String filePath = getPhotoAssetPath(photoIndex);
			if (filePath != "") {
				// wallpaperEnabled is true inside this branch, so the copy is always named
				// "wallpaper".
				Uri sourceUri = saveToGallery(photoIndex, wallpaperEnabled);
				File file = new File(sourceUri.getPath());

				Uri imageUri = insertIntoMediaStore(this, file);
				if (imageUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(imageUri, "image/*");
					// The "mimeType" extra repeats the type set on the intent, for receivers that
					// read it from the extras.
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser =
							Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException exc) {
						if (WallpaperHelper.hasCustomWallpaperHandler()) {
							WallpaperHelper.openCustomWallpaperHandler(this);
							return;
						}
						try {
							if (filePath != "") {
								InputStream ins = null;
								try {
									wallpaperPending = true;
									ins =
											getResources().getAssets().open(filePath);
									WallpaperManager.getInstance(this).setStream(ins);
									getActivityTitleForAnalytics();
								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this,
											R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG).show();
								} finally {
									closeQuietly(ins);
								}
							}
						} catch (NullPointerException ex) {
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// ignore
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// apply caption visibility		
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int pageIndex) {
		// reset the pager's active view
		pager.activePhotoView = null;

		// apply caption visibility
		applyCaptionState(pageIndex, captionsVisible, false);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery52479_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int currentPhotoIndex = pager.getCurrentItem();
		if (currentPhotoIndex != -1) {
			// The group ids match onCreateContextMenu: group 1 is wallpaper and group 3 is share;
			// group 2 is consumed and does nothing.
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						ensureStoragePermissionThenSetWallpaper();
					}
					return true;
				}

				case 2: {
					return true;
				}

				case 3: {
					if (shareEnabled) {
						Intent intent = createShareChooser(currentPhotoIndex);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery52479_activity_title);

		// initialize caption state
		captionsVisible = savedInstanceState != null ?
			savedInstanceState.getBoolean("CaptionState", true)
			: captionsEnabled;

		// Get app configuration settings
		appConfig = AppConfig.from(this);

		// Register wallpaper receiver
		IntentFilter intentFilter =
				new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		// initialize pager adapter
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// initialize pager
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16 dp gap between pages to pixels, giving 32 px at a density of 2.0.
		pager.setPageMargin((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);

		// register pager listener
		pager.setOnPageChangeListener(this);

		// select current item
		if (restoreStartIndex) {
			Bundle extras = getIntent().getExtras();
			int selIdx = extras != null ?
					extras.getInt("index_position", -1) : -1;
			// A missing extra or -1 leaves the pager on page 0; a valid index is selected without
			// animation.
			if (selIdx != -1) {
				pager.setCurrentItem(selIdx, false);
			}
		}
		// load ad
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// These group ids are the ones onContextItemSelected switches on, so the two must
			// change together.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items for disabled features are removed after inflation; the share item is added in code
		// with id R.id.share, which onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Load ad
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case (R.id.set_as_wallpaper): {
				ensureStoragePermissionThenSetWallpaper();
				return true;
			}

			case (R.id.share): {
				Intent intent = createShareChooser(pager.getCurrentItem());
				if (intent != null) {
					startActivity(intent);
				}
				return true;
			}

			case (R.id.captions): {
				// toggle visibility state
				captionsVisible = !captionsVisible;

				// apply new caption state
				final int curIdx = pager.getCurrentItem();
				// Only the visible page animates; the loop below updates the other pages that
				// still exist.
				applyCaptionState(curIdx, captionsVisible, true);

				// apply to other existing pages as well, without animation
				PhotoViewerFragment curFrag;
				for (int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = null;
					// A missing or cleared reference is skipped; such a page gets the new state
					// from getItem when it is created again.
					WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
					if (fragmentRef != null) {
						fragment = fragmentRef.get();
					}
					curFrag = (PhotoViewerFragment) fragment;
					if (i == curIdx || curFrag == null) continue;
					curFrag.setCaptionsVisible(captionsVisible, false);
				}
				return true;
			}

			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Handle the permission request
		switch (requestCode) {
			case WALLPAPER_WRITE_PERMISSION_REQUEST_CODE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Set current photo as wallpaper
					setWallpaper(pager.getCurrentItem());
				}
				return;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// restore caption visibility
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		// Call superclass implementation last
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// save caption visibility
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
		// contentAdLayout, since onCreate casts both.
		setContentView(R.layout.photo_main);
	}

}
