/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry in a resource
 * string array, and lets the user toggle captions, share the current photo, or set it as the
 * wallpaper. The captionsVisible flag is shared state: the adapter reads it when it builds each
 * fragment, the page listener applies it to pages coming into view, and the captions menu item
 * flips it and pushes it to live fragments. Setting the wallpaper needs the storage permission
 * first: setAsWallpaper checks it, may show a rationale dialog and request it, and
 * onRequestPermissionsResult resumes with applyWallpaper. applyWallpaper either streams the asset
 * straight into WallpaperManager or exports it to the public Pictures folder, registers it with
 * MediaStore and opens a "set as" chooser. The wallpaperSetPending flag links a direct set to the
 * broadcast receiver that shows the success toast.
 */
package com.mivilix.wallpaper.shark.wallpaper4k;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.provider.MediaStore;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener so caption visibility is reapplied to pages as they scroll
 * into view.
 */
public class Gallery185152_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
   /**
    * Request code that onRequestPermissionsResult matches to resume setting the wallpaper once the
    * storage permission is granted.
    */
   private static final int PERMISSION_REQUEST_WRITE_WALLPAPER_FILE = 2;


   static private AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
   @Override
   protected boolean isParentReachable() {
      return Gallery185152_Content.parentResolver.isReachable(this, "material");
   }

   @Override
   protected int getDetailOverridesResId() {
      int detailOverridesResId = super.getDetailOverridesResId();
      // Swaps each unpinned detail style for its pinned counterpart, so this detail screen uses
      // the pinned variant; any other style passes through unchanged.
      if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
         detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
      }
      else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
         detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
      }
      return detailOverridesResId;
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Photo";
   }

   @Override protected boolean getHandleCustomWindowColor() { return false; }

   @Override protected boolean isDetailActivity() { return true; }

   @Override protected boolean isToolbarEnabled() { return true; }

   @Override public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery185152_activity_title);
   }

   PhotoPagerAdapter pagerAdapter;
   PhotoViewPager pager;
   int currentIndex = -1;
   /**
    * When true, onCreate moves the pager to the index_position extra from the launching intent.
    */
   private boolean scrollToIntentIndex = true;
   /**
    * Computed once per instance; when false the wallpaper menu and context items are left out and
    * applyWallpaper does nothing.
    */
   private boolean canSetWallpaper = (DeviceFeatures.isWallpaperRestricted() == false);
   private boolean canShare = true;
   /**
    * Caption state used when no saved state exists; when false the captions menu item is removed
    * as well.
    */
   private boolean captionsEnabledDefault = true;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
   /**
    * Cleared again on a failed set, so a failed attempt leaves no toast waiting for a later change
    * made elsewhere.
    */
   private boolean wallpaperSetPending = false;
   /**
    * Current caption state for every page; saved under "CaptionState" and read by the adapter
    * whenever it creates a fragment.
    */
   private boolean captionsVisible = captionsEnabledDefault;
   /**
    * Built in onCreate before the adapter exists and handed to each PhotoViewerFragment that
    * getItem creates.
    */
   private PhotoSettings photoSettings = null;

   @Override
   protected void setContentView() {
      setContentView(R.layout.photo_main);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setToolbarTitle(R.string.Gallery185152_activity_title);

      // A saved bundle restores the caption toggle, defaulting to visible when the key is missing;
      // a fresh start uses captionsEnabledDefault.
      if (savedInstanceState != null) {
         this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }
      else {
         this.captionsVisible = captionsEnabledDefault;
      }

		photoSettings = PhotoSettings.from(this);

		// The receiver hears every WALLPAPER_CHANGED broadcast, including those from other apps,
		// which is why it checks wallpaperSetPending before showing anything.
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the screen density, e.g. 32 px at density 2.0, used as the
		// gap between neighbouring pages.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);


         // Absent extras, a missing key or -1 leave the pager on its first page; setCurrentItem
         // without animation avoids scrolling through every page in between.
         if (scrollToIntentIndex) {
		int startIndex = -1;
		Bundle bundle = getIntent().getExtras();
         if (bundle != null) {
		startIndex = bundle.getInt("index_position", -1);
         }

		if (startIndex != -1) {
			pager.setCurrentItem(startIndex, false);
		}
	}


      LinearLayout adLayout = findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, adLayout, com.mivilix.wallpaper.shark.wallpaper4k.ads.AdPlacements.CONTENT);
   }

	@Override
	public void onDestroy() {
      super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      LinearLayout adLayout = findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, adLayout, com.mivilix.wallpaper.shark.wallpaper4k.ads.AdPlacements.CONTENT);
   }

	/**
	 * Copies the asset at itemIndex into the app's private files directory under a
	 * millisecond-timestamp name that keeps the original extension, then exposes it through
	 * FileProviderWrapper with the authority package name plus ".provider". Returns null when
	 * sharing is off, the index has no asset path, or any step throws.
	 */
	private Intent createShareIntent(int itemIndex) {
		Intent intent = null;
		if (canShare) {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");
			String fullImageAssetPath = getPhotoAssetPath(itemIndex);
			if (fullImageAssetPath != "") {
				// The extension keeps its dot, e.g. photo01.jpg gives .jpg, so the copy becomes
				// <millis>.jpg.
				String ext = fullImageAssetPath.substring(fullImageAssetPath.lastIndexOf("."));
				String filename = String.valueOf(System.currentTimeMillis()) + ext;
				File inStorage = new File(getFilesDir(), filename);
				try {
					InputStream fis = getAssets().open(fullImageAssetPath);
					byte[] buffer = new byte[1024];
					FileOutputStream fos = new FileOutputStream(inStorage);
					int length;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((length = fis.read(buffer, 0, 1024)) > 0) {
						fos.write(buffer, 0, length);
					}
					fos.close();
					fis.close();
               // The read grant lets the receiving app open the provider URI without holding a
               // storage permission itself.
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               Uri externalAcessibleUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", inStorage);
					intent.putExtra(Intent.EXTRA_STREAM, externalAcessibleUri);
				}
				catch (Exception e) {
					intent = null;
				}
			}
			else {
				intent = null;
			}
		}
		return intent;
	}

	/**
	 * Wraps the share intent in the system chooser; a null intent passes through as null, so
	 * callers check before calling startActivity.
	 */
	private Intent createShareChooser(int itemIndex) {
		if (canShare) {
			Intent intent = createShareIntent(itemIndex);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Builds "Gallery185152/gallery_823800_724619_185152/<filename>" from the photo file array;
	 * e.g. index 0 holding a.jpg gives Gallery185152/gallery_823800_724619_185152/a.jpg. An
	 * out-of-range index yields "", which callers treat as failure.
	 */
	private String getPhotoAssetPath(int index) {
		String photoOutputPath = ""; // empty string indicates fail

		Resources res = getResources();
		String[] photoFilenames = res.getStringArray(R.array.Gallery185152_photo_files);

		if (index >= 0 && index < photoFilenames.length && photoFilenames[index] != "") {
			StringBuilder sb = new StringBuilder("Gallery185152");
			sb.append("/");
			sb.append("gallery_823800_724619_185152");
			sb.append("/");
			sb.append(photoFilenames[index]);

			photoOutputPath = sb.toString();
		}

		return photoOutputPath;
	}

	/**
	 * instantiateItem returns the fragment already held for that position or creates one through
	 * getItem, and also records it in fragmentCache. Out-of-range indexes are ignored, which
	 * matters for position + 1 on the last page.
	 */
	private void applyCaptionState(int itemIndex, boolean captionVisible, boolean animated) {
		if (itemIndex >= 0 && itemIndex < pagerAdapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, itemIndex);
			if (f != null) {
				f.setCaptionsVisible(captionVisible, animated);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// During a swipe the page at position and the one to its right are both partly visible, so
		// both get the current caption state without animation.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		pager.activeView = null;
		applyCaptionState(position, captionsVisible, false);
	}

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (captionsEnabledDefault == false) {
				menu.removeItem(R.id.captions);
			}

			if (canSetWallpaper == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0,R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

      return super.onCreateOptionsMenu(menu);
   }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.share:
			int currentPosition = pager.getCurrentItem();
			Intent shareChooser = createShareChooser(currentPosition);
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
		// Flips the shared flag and animates the change on the visible page; every other page
		// still in the cache is updated without animation so it matches when swiped to, and pages
		// created later read the flag in getItem.
		case R.id.captions:
			captionsVisible = !captionsVisible;
			int selectedPosition = pager.getCurrentItem();
			applyCaptionState(selectedPosition, captionsVisible, true);

			for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment cachedFragment = null;
            // A reference cleared by destroyItem or by garbage collection gives null, and that
            // page is skipped.
            WeakReference<Fragment> cachedRef = pagerAdapter.fragmentCache.get(i);
            if (cachedRef != null) {
               cachedFragment = cachedRef.get();
            }
            PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
				if (i != selectedPosition && fragment != null) {
						// the selected fragment was already updated above
						fragment.setCaptionsVisible(captionsVisible, false);
				}
			}

			return true;
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Set in setAsWallpaper and used by the rationale dialog's request; it holds the same value
	 * onRequestPermissionsResult matches.
	 */
	private int permissionRequestCode;

	/**
	 * With the permission already granted the current page is applied at once. Otherwise the
	 * rationale dialog is shown first when the system says one is due, else the permission is
	 * requested directly; in both cases the wallpaper is applied later from
	 * onRequestPermissionsResult.
	 */
	private void setAsWallpaper() {
		permissionRequestCode = PERMISSION_REQUEST_WRITE_WALLPAPER_FILE;
		int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Only the OK button triggers the request; Cancel just closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery185152_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				};

				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
				dialog.show();
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_WALLPAPER_FILE);
			}
		}
		else {
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_WRITE_WALLPAPER_FILE: {
			// An empty grantResults array means the request was interrupted. Only an explicit
			// grant proceeds, using the page that is current now, which can differ from the one
			// current when the request began.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int position = pager.getCurrentItem();
				applyWallpaper(position);
			}
			break;
		}

		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}

	/**
	 * Inner class so it can read and clear the activity's wallpaperSetPending flag.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The flag is set just before setStream, so only a wallpaper change started by this
			// activity shows the toast, and the toast shows once per change.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Items are told apart by group id, not item id: every item has id 0, with group 1 for
	 * wallpaper and 3 for share, matching the local constants in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		final int WALLPAPER = 1;
		final int SHARE = 3;

		if (canSetWallpaper) {
			menu.add(WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare) {
			menu.add(SHARE, 0, 0, R.string.photo_context_menu_share);
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int WALLPAPER = 1;
		final int SMS = 2;
		final int SHARE = 3;

		int position = pager.getCurrentItem();

		// A position of -1 falls through to the superclass for every group.
		if (position != -1) {
			switch (item.getGroupId()) {
			case WALLPAPER:
				if (canSetWallpaper) {
					setAsWallpaper();
				}
				return true;
			case SMS:
				return true;
			case SHARE:
				if (canShare) {
					Intent chooser = createShareChooser(position);
					if (chooser != null) {
						startActivity(chooser);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Takes the direct route only below Gingerbread when WallpaperHelper.canUseChooser() is false,
	 * streaming the asset into WallpaperManager.setStream. Otherwise the photo is exported to the
	 * public Pictures folder, matched to or added as a MediaStore row, and offered through an
	 * ATTACH_DATA chooser so the user picks the app that sets it.
	 */
	private void applyWallpaper(int itemIndex) {
		if (canSetWallpaper) {
			boolean isPreGingerbread = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
			if (isPreGingerbread && !WallpaperHelper.canUseChooser()) {
				String fullImageAssetPath = getPhotoAssetPath(itemIndex);
				if (fullImageAssetPath != "") {
					try {
						wallpaperSetPending = true;
						InputStream input = getResources().getAssets().open(fullImageAssetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(input);
						input.close();
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						// Failure clears the flag so a later wallpaper change made by another app
						// does not show the success toast.
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if (canSetWallpaper) {
					boolean saveExternally = true;
					String assetPath = getPhotoAssetPath(itemIndex);
					if (assetPath != "") {
						// saveExternally true names the copy wallpaper.<ext>, or wallpaper1.<ext>
						// and so on if that name is taken.
						Uri binaryUri = exportPhotoToPictures(itemIndex, saveExternally);
                  File image = new File(binaryUri.getPath());
						final String absolutePath = image.getAbsolutePath();
                  // Looks for an existing MediaStore row whose DATA column equals the exported
                  // file's absolute path, so an existing row is reused. A new row holding only
                  // that path is inserted only when none is found and the file exists.
                  Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                                             new String[] { MediaStore.Images.ImageColumns._ID },
                                                             MediaStore.Images.ImageColumns.DATA + "=? ",
                                                             new String[] { absolutePath },
                                                             null);
                  Uri mediaStoreEntry = null;
                  // moveToFirst is false on an empty cursor, which sends control to the insert
                  // branch.
                  if (cursor != null && cursor.moveToFirst()) {
                     int idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                     int id = cursor.getInt(idColumnIndex);
                     mediaStoreEntry = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                  }
                  else if (image.exists()) {
                     ContentValues values = new ContentValues();
                     values.put(MediaStore.Images.Media.DATA, absolutePath);
                     mediaStoreEntry = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                  }
                  if (cursor != null) {
                     cursor.close();
                  }

                  if (mediaStoreEntry != null) {
                     // ATTACH_DATA with an image type is the platform's "set as" action; the type
                     // is also passed as a plain extra named mimeType.
                     Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                     String mimeType = "image/*";
                     intent.setDataAndType(mediaStoreEntry, mimeType);
                     intent.putExtra("mimeType", mimeType);
                     // The read and write grants let the receiving app open the MediaStore entry.
                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                     String chooserTitle = getString(R.string.set_as_chooser_title);
                     Intent chooser = Intent.createChooser(intent, chooserTitle);
                     chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                     getActivityTitleForAnalytics();

                     try {
                        startActivity(chooser);
                     }
                     catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                           WallpaperHelper.showFallback(this);
                        }
                        else {
                           try {
                              if (assetPath != "") {
                                 try {
                                    wallpaperSetPending = true;
                                    InputStream input = getResources().getAssets().open(assetPath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    manager.setStream(input);
                                    input.close();
                                    getActivityTitleForAnalytics();
                                 }
                                 catch (IOException e1) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                 }
                              }
                           }
                           catch (NullPointerException ex) {
                              wallpaperSetPending = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           }
                        }
                     }
                  }
					}
            }
			}
		}
	}

	/**
	 * The flag is read back under "CaptionState" in onCreate and onRestoreInstanceState, with true
	 * as the default.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
			super.onStart();
	}

	@Override
	protected void onStop() {
			super.onStop();
	}

	@Override
	protected void onPause() {
      super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}

	private Uri exportPhotoToPictures(int itemIndex, boolean saveExternally) {
		Uri dest = null;
		File destFile = null;

		String assetPath = getPhotoAssetPath(itemIndex);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				// store the image in Pictures/<app name>/wallpaper.ext (or image.ext), with a numeric suffix if taken
				String fileName = assetUri.getLastPathSegment();
				// The name must contain a dot; lastIndexOf returning -1 would make substring
				// throw.
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));

				// The only caller passes true, so the base name becomes "wallpaper"; e.g.
				// photo01.png is saved as wallpaper.png.
				if (saveExternally) {
					if (fileName == null || fileName.equals("")) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
					else {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else {
					if (fileName == null || fileName.equals("")) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}

				File picturesPath;
				// The public Pictures directory call exists from API 8; older builds assemble the
				// same location by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Shark Wallpaper 4K");
				}
				else {
					picturesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Shark Wallpaper 4K");
				}

				// Creates the folder and any missing parents on the first export.
				if (!picturesPath.exists()) {
					picturesPath.mkdirs();
				}

				String folderPath = picturesPath.getAbsolutePath();
				String destPath = null;
				if (folderPath != null) {
					destPath = buildUniqueFilePath(folderPath, fileName, fileExtension);
				}

				if (destPath != null) {
					dest = Uri.parse(destPath);
					if (dest != null) {
						destFile = new File(dest.getPath());
					}
				}

				if (destFile != null) {
					try {
						// openFd throws an IOException for assets stored compressed in the
						// package, which lands in the catch below.
						AssetFileDescriptor srcAfd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(srcAfd, destFile);

						// Sent only after a successful copy, so the media scanner indexes the new
						// file and gallery apps can list it.
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
						sendBroadcast(scanFileIntent);
					}
					catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
					}
				}
			}
		}

		return dest;
	}

	private static String buildUniqueFilePath(String path, String baseName, String extension) {
		File file;
		String filePath;

		String filename = baseName + extension;
		file = new File(path, filename);

		int i = 0;
		while (file.exists()) {
			i++;
			filename = baseName + i + extension;
			file = new File(path, filename);
		}

		filePath = "file://" + path + File.separator + filename;

		return filePath;
	}

	/**
	 * Copies to end of stream through an 8 KB buffer, closes both streams in finally, and logs and
	 * rethrows any IOException so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destFile)
			throws IOException {
		InputStream input = null;
		OutputStream output = null;

		try {
			byte data[] = new byte[8192];

			input = new BufferedInputStream(afd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destFile));

			int count;

			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}

				if (output != null) {
					output.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}


	/**
	 * FragmentStatePagerAdapter discards off-screen fragments and keeps only their saved state, so
	 * fragmentCache maps positions to the fragments currently alive for the captions toggle to
	 * reach.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

      /**
       * Weak references keep the cache from holding fragments alive; entries are cleared in
       * destroyItem and replaced in instantiateItem, and a key may remain with an empty reference.
       */
      Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final int getCount() {
			// Re-reads the photo file array on each call, so the page count always equals its
			// length.
			return getResources().getStringArray(R.array.Gallery185152_photo_files).length;
		}

	/**
	 * Builds the same asset path as getPhotoAssetPath. The title and caption arrays are indexed by
	 * the same position, so each must be at least as long as the file array. The new fragment
	 * takes captionsVisible as it is at creation time.
	 */
	@Override
	public final Fragment getItem(int position) {

		String[] photoFilenames;
		String[] photoTitles;
		String[] photoCaptions;
		Resources res = getResources(); 
		if (res != null) {
			photoFilenames = res.getStringArray(R.array.Gallery185152_photo_files);
			photoTitles = res.getStringArray(R.array.Gallery185152_photo_titles);
			photoCaptions = res.getStringArray(R.array.Gallery185152_photo_captions);

			if (photoFilenames != null && photoTitles != null && photoCaptions != null) {
				StringBuilder builder = new StringBuilder("Gallery185152");
				builder.append("/");
				builder.append("gallery_823800_724619_185152");
				builder.append("/");
				builder.append(photoFilenames[position]);
				return PhotoViewerFragment.newInstance(builder.toString(),
                                       photoTitles[position], 
                                       photoCaptions[position],
                                       captionsVisible, 
                                       photoSettings);
			}
		}

		return null;
	}

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clearing the reference makes the captions toggle skip a page whose fragment was destroyed.
      WeakReference<Fragment> prevWeakRef = fragmentCache.get(position);
         if (prevWeakRef != null) {
            prevWeakRef.clear();
         }
   }

   @Override
   public final Object instantiateItem(ViewGroup container, int position) {
      // Every page is cast to PhotoViewerFragment; any older reference for this position is
      // cleared before the new one is stored.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
         PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
         
         WeakReference<Fragment> prevWeakRef = fragmentCache.get(position);
         if (prevWeakRef != null) {
            prevWeakRef.clear();
         }
         fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }

      return obj;
   }
}
}
