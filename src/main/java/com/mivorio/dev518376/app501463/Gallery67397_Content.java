/*
 * Shows a swipeable pager of photos bundled as assets, with one PhotoViewerFragment per page. The
 * pages come from three parallel string-array resources: file names, titles and captions. A shared
 * captionState flag is saved and restored through the instance-state bundle under "CaptionState";
 * it is pushed into fragments when pages change and toggled from the options menu. Share copies
 * the current asset into private storage and offers it through a chooser. Set-as-wallpaper first
 * checks storage write permission, then either exports the asset to public pictures storage for an
 * attach-data chooser or writes it straight to WallpaperManager. A registered receiver shows a
 * toast when a wallpaper change arrives while wallpaperPending is set.
 */
package com.mivorio.dev518376.app501463;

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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Gallery67397_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Both are created in onCreate, so the menu, page and permission callbacks that use them must
	 * not run before it.
	 */
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int initialIndex;
	/**
	 * When true, onCreate jumps the pager to the "index_position" intent extra.
	 */
	private boolean scrollToIndex = true;

	/**
	 * Evaluated once per instance at construction; it gates the wallpaper menu items and both
	 * wallpaper paths.
	 */
	private boolean wallpaperSupported = !DeviceUtils.isWallpaperRestricted();
	private boolean shareSupported = true;

	/**
	 * Set to false in the constructor; it is the starting value for captionState, and while false
	 * onCreateOptionsMenu removes the captions item.
	 */
	private boolean captionsEnabled;
	/**
	 * One checker shared by every instance, created once in the static initializer and queried by
	 * isParentReachable.
	 */
	private static MivorioActivity.ParentReachabilityChecker parentChecker;

	static {
		parentChecker = new MivorioActivity.ParentReachabilityChecker();
	}

	public Gallery67397_Content() {
		this.captionsEnabled = false;
		this.initialIndex = -1;
	}

	/**
	 * Registered in onCreate for WALLPAPER_CHANGED and unregistered in onDestroy. It only toasts
	 * when this activity set wallpaperPending, and it clears the flag so each attempt gives at
	 * most one toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent data) {
			if (Gallery67397_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery67397_Content.this.wallpaperPending = false;
			}
		}
	}

	/**
	 * State-saving pager adapter that also keeps weak references to its fragments by position, so
	 * the caption toggle can reach live pages without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
			this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object) {
			super.destroyItem(container, position, object);
			// Clearing makes get() return null, so the caption loop in onOptionsItemSelected skips
			// pages the pager has dropped.
			final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
			if (weakReference != null) {
				weakReference.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the file array's length; the titles and captions arrays must be at
			// least as long because getItem indexes them by the same position.
			return Gallery67397_Content.this.getResources().getStringArray(R.array.Gallery67397_photo_files).length;
		}

		@Override
		public final Fragment getItem(final int position) {
			final Resources resources = Gallery67397_Content.this.getResources();
			if (resources != null) {
				final String[] files = resources.getStringArray(R.array.Gallery67397_photo_files);
				final String[] titles = resources.getStringArray(R.array.Gallery67397_photo_titles);
				final String[] captions = resources.getStringArray(R.array.Gallery67397_photo_captions);
				if (files != null && titles != null && captions != null) {
					// Passes the current caption state at creation, so a page built after a toggle
					// starts with the new setting; every page shares the one imageCache.
					return PhotoViewerFragment.newInstance("Gallery67397/gallery_0/" + files[position], titles[position], captions[position], Gallery67397_Content.this.captionState, Gallery67397_Content.this.imageCache);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			// The superclass returns the fragment already attached for this position, or builds
			// one through getItem; updateFragment relies on this to fetch the live page.
			final Object item = super.instantiateItem(container, position);
			if (item != null) {
				final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)item;
				final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
				if (weakReference != null) {
					weakReference.clear();
				}
				// Replaces any older reference for the position so the map holds at most one entry
				// per page.
				this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
			}
			return item;
		}
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// Refreshes the caption of this page and of the page after it; updateFragment ignores
		// position + 1 past the last page.
		this.updateFragment(position, this.captionState, false);
		this.updateFragment(position + 1, this.captionState, false);
	}

	@Override
	public final void onPageSelected(final int position) {
		this.pager.lastTouchedPage = null;
		this.updateFragment(position, this.captionState, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery67397_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps the two unpinned detail styles to their pinned counterparts; any other style passes
		// through unchanged.
		final int detailOverridesResId = super.getDetailOverridesResId();
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return Gallery67397_Content.parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    private Uri exportPhoto(int index, boolean fileNameForWallpaper) {
        String assetPath = this.getPhotoPath(index);
		Uri fileUri = null;
		File newFile = null;

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "photo.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (fileNameForWallpaper) {
                	if (fileName == null || "".equals(fileName)) {
                		fileName = "wallpaper";
                		extension = ".jpg";
                	} else {
                		extension = fileName.substring(fileName.lastIndexOf("."));
                		fileName = "wallpaper";
                	}
                } else {
                	if (fileName == null || "".equals(fileName)) {
                		fileName = "image";
                		extension = ".jpg";
                	}
                }

                File dirs = null;

                // The public pictures directory API exists from API 8; older devices build the
                // same path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Depression Quote Wallpapers");
                } else {
                    dirs = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Depression Quote Wallpapers");
                }

                // If the directory doesn't exist then create it
                if (!dirs.exists()) {
                    // mkdirs also creates any missing parent directories.
                    dirs.mkdirs();
                }

                String dirPath = dirs.getAbsolutePath();
                if (dirPath != null) {
                    dirPath = uniqueFilePath(dirPath, fileName, extension);
                }
                if (dirPath != null) {
                    fileUri = Uri.parse(dirPath);
                    if (fileUri != null) {
                        newFile = new File(fileUri.getPath());
                    }
                }
                // Save
                if (newFile != null) {
                	try {
						// openFd only works for assets stored uncompressed in the package;
						// otherwise it throws an IOException, which lands in the catch below.
						copyAsset(getResources().getAssets().openFd(assetPath), newFile);
						// The scan broadcast lets gallery apps and MediaStore pick up the new
						// file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					} catch (IOException e1) {
						e1.printStackTrace();
						newFile.delete();
					}
                } else {
                	return null;
                }
            }
        } else {
        	return null;
        }
        return fileUri;
    }

    /**
     * Finds the MediaStore row whose _data column equals the file's absolute path and returns its
     * content Uri with the _id appended. If there is no row and the file exists, it inserts one
     * with only DATA set and returns the new Uri; otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id"}, "_data=? ", new String[] { absolutePath }, null);

        Uri insertedUri = null;
        if (cursor != null && cursor.moveToFirst()) {
        	int columnIndex = cursor.getColumnIndex("_id");
            int id = cursor.getInt(columnIndex);
            insertedUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
        	if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absolutePath);
                    insertedUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        	}
        }
        // The cursor is closed on both the found and the insert branch.
        if (cursor != null) {
            cursor.close();
        }
        return insertedUri;
    }

    /**
     * Append index number to the file if there was duplication.
    */
    private static String uniqueFilePath(String dirPath, String fileName, String extension) {
        String fileNameWithExt = fileName + extension;
        File file = new File(dirPath, fileNameWithExt);
        int i = 0;

        while (file.exists()) {
            fileNameWithExt = fileName + (++i) + extension;
            file = new File(dirPath, fileNameWithExt);
        }
        return "file://" + dirPath + File.separator + fileNameWithExt;
    }

    /**
     * Streams the asset into the file in 8 KB chunks. IO errors are logged and rethrown to the
     * caller, and both streams are closed in the finally block.
     */
    private static void copyAsset(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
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
                    // Closing the buffered output stream flushes its last partial buffer to disk;
                    // without it the file could be cut short.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

	/**
	 * Set to 2 before the rationale listener reads it; onRequestPermissionsResult matches the same
	 * literal 2.
	 */
	private int permissionRequestCode;
	/**
	 * If WRITE_EXTERNAL_STORAGE is already granted, sets the current page as wallpaper at once.
	 * Otherwise it either shows a rationale dialog first or requests the permission directly, and
	 * the outcome arrives in onRequestPermissionsResult.
	 */
	private void requestWallpaperPermission() {
		this.permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            	this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
            		@Override
					public final void onClick(final DialogInterface dialog, final int which) {
            			// Both dialog buttons share this listener, so only the positive one triggers
            			// the request.
            			if (which == DialogInterface.BUTTON_POSITIVE) {
            				ActivityCompat.requestPermissions(Gallery67397_Content.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery67397_Content.this.permissionRequestCode);
            			}
            		}
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
        	this.setAsWallpaper(this.pager.getCurrentItem());
        }
	}

	/**
	 * The bounds check lets callers pass position + 1 or other out-of-range positions safely.
	 */
	private void updateFragment(final int position, final boolean showCaption, final boolean animate) {
		if (position >= 0 && position < this.adapter.getCount()) {
			// Asking the adapter can create the fragment for a neighbouring page that does not
			// exist yet, which then starts with the given caption state.
			final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.adapter.instantiateItem(this.pager, position);
			if (photoViewerFragment != null) {
				photoViewerFragment.setCaptionVisible(showCaption, animate);
			}
		}
	}

	private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClickListener) {
        // OK and Cancel share one listener, which must check the button itself.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

	/**
	 * Copies the asset into private storage as "<current millis><extension>" and shares it through
	 * FileProviderWrapper with authority package name + ".provider". Any exception yields null.
	 */
	private Intent buildShareIntent(final int position) {
		if (this.shareSupported) {
			final Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("image/*");
			final String photoPath = this.getPhotoPath(position);
			if (photoPath != "") {
				final String extension = photoPath.substring(photoPath.lastIndexOf("."));
				final File file = new File(this.getFilesDir(), System.currentTimeMillis() + extension);
				try {
					final InputStream input = this.getAssets().open(photoPath);
					final byte[] buffer = new byte[1024];
					final FileOutputStream fileOutputStream = new FileOutputStream(file);
					int read;
					// Copies in 1 KB chunks until read reports no more bytes.
					while ((read = input.read(buffer, 0, 1024)) > 0) {
						fileOutputStream.write(buffer, 0, read);
					}
					fileOutputStream.close();
					input.close();
					// The read-grant flag lets the receiving app open this content Uri, which
					// points into private app storage.
					final Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra("android.intent.extra.STREAM", uri);
					return intent;
				} catch (Exception ex) {
					return null;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using. It returns null when sharing is off
	 * or the intent could not be built, and callers then skip startActivity.
	 */
	private Intent createShareChooser(final int position) {
		if (this.shareSupported) {
			final Intent shareIntent = this.buildShareIntent(position);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
			}
		}
		return null;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		// Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares; group 2 is
		// consumed with no action.
		final int currentItem = this.pager.getCurrentItem();
		if (currentItem != -1) {
			switch (menuItem.getGroupId()) {
			case 3: {
				if (this.shareSupported) {
					final Intent chooser = this.createShareChooser(currentItem);
					if (chooser != null) {
						this.startActivity(chooser);
					}
					return true;
				}
				return true;
			}
			case 2: {
				return true;
			}
			case 1: {
				if (this.wallpaperSupported) {
					this.requestWallpaperPermission();
				}
				return true;
			}
			}
		}
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setToolbarTitle(R.string.Gallery67397_activity_title);
		// Starts from captionsEnabled, then a saved bundle overrides it, defaulting to true when
		// the key is absent.
		this.captionState = this.captionsEnabled;
		if (bundle != null) {
			this.captionState = bundle.getBoolean("CaptionState", true);
		}
		this.imageCache = ImageCache.getInstance(this);
		final IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity instance.
		this.registerReceiver(this.wallpaperReceiver, intentFilter);
		this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		this.pager = this.findViewById(R.id.pager);
		// 16 dp becomes 32 px at density 2.0.
		this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
		this.pager.setAdapter(this.adapter);
		this.pager.setOnPageChangeListener(this);
		if (this.scrollToIndex) {
			final Bundle extras = this.getIntent().getExtras();
			// The extra is -1 when absent, and then the pager stays on page 0; the jump is made
			// without animation.
			final int startIndex = (extras != null) ? extras.getInt("index_position", -1) : -1;
			if (startIndex != -1) {
				this.pager.setCurrentItem(startIndex, false);
			}
		}
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperSupported) {
			contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (this.shareSupported) {
			contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The inflated menu is trimmed to enabled features; the share item is added by code
			// and always shown as an action.
			if (!this.captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!this.wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (this.shareSupported) {
			final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered would throw.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		default:
			return super.onOptionsItemSelected(menuItem);
		case R.id.set_as_wallpaper:
			this.requestWallpaperPermission();
			return true;
		case R.id.captions:
			// The current page animates its caption change and other live pages switch without
			// animation through the weak references; pages not yet built pick up captionState in
			// getItem.
			this.captionState = !this.captionState;
			final int currentItem = this.pager.getCurrentItem();
			this.updateFragment(currentItem, this.captionState, true);
			for (int i = 0; i < this.adapter.getCount(); ++i) {
				// Only fragments the adapter still holds are updated
				Fragment fragment = null;
				final WeakReference<Fragment> weakReference = this.adapter.fragmentRefs.get(i);
				if (weakReference != null) {
					fragment = weakReference.get();
				}
				final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
				if (i != currentItem && photoViewerFragment != null) {
					photoViewerFragment.setCaptionVisible(this.captionState, false);
				}
			}
			return true;
		case R.id.share:
			final Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
			if (chooser != null) {
				this.startActivity(chooser);
			}
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// An empty grantResults means the request was cancelled.
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses whichever page is current when the grant arrives.
				this.setAsWallpaper(this.pager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		if (bundle != null) {
			// Uses the same default of true as onCreate when the key is missing.
			this.captionState = bundle.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (bundle != null) {
			// Stored under the key that onCreate and onRestoreInstanceState read back.
			bundle.putBoolean("CaptionState", this.captionState);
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
		this.setContentView(R.layout.photo_main);
	}

	/**
	 * Returns an empty string for a position outside the array or a blank entry; callers skip
	 * their action on that result.
	 */
	private String getPhotoPath(final int position) {
		final String[] files = this.getResources().getStringArray(R.array.Gallery67397_photo_files);
		if (position >= 0 && position < files.length && !"".equals(files[position])) {
			return "Gallery67397/gallery_0/" + files[position];
		}
		return "";
	}

	/**
	 * On GINGERBREAD and later, or when IntentFallbackHelper reports attach-data support, it
	 * delegates to setPictureAs. Otherwise it writes the asset stream to WallpaperManager, marking
	 * wallpaperPending so the receiver toasts on success; an IOException clears the flag and shows
	 * a failure toast.
	 */
	private void setAsWallpaper(final int position) {
		if (!this.wallpaperSupported) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallbackHelper.supportsAttachData()) {
			this.setPictureAs(position);
			return;
		}
		final String photoPath = this.getPhotoPath(position);
		if (photoPath != "") {
			try {
				// Set before setStream so the WALLPAPER_CHANGED broadcast finds the flag already
				// raised.
				this.wallpaperPending = true;
				final InputStream stream = this.getResources().getAssets().open(photoPath);
				WallpaperManager.getInstance(this).setStream(stream);
				stream.close();
				this.getActivityTitleForAnalytics();
				Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
				Analytics.logEvent("Photo", "Set as wallpaper");
			} catch (IOException ex) {
				this.wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Exports the photo under the wallpaper file name and resolves its MediaStore content Uri. It
     * then launches an ATTACH_DATA chooser so the user picks the app that applies it. If no
     * activity can handle it, it uses IntentFallbackHelper or writes the wallpaper directly.
     */
    private void setPictureAs(int index) {
    	if (this.wallpaperSupported) {
	        String assetPath = this.getPhotoPath(index);

	        if (assetPath != "") {
		        Uri imageUri = this.exportPhoto(index, this.wallpaperSupported);
		        Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));
		        if (mediaUri != null) {
		            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		            intent.setDataAndType(mediaUri, "image/*");
		            intent.putExtra("mimeType", "image/*");
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		            Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
		            // NEW_TASK lets the chosen app start in its own task.
		            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            this.getActivityTitleForAnalytics();
		            Analytics.logEvent("Photo", "Set picture as", assetPath);
		            Analytics.logEvent("Photo", "Set picture as");

		            try {
		            	startActivity(chooser);
		            } catch (final ActivityNotFoundException ex) {
		                if (IntentFallbackHelper.canHandleMissingActivity()) {
		                    IntentFallbackHelper.handleMissingActivity(this);
		                } else {
		                	// No app can take the picture, so set it as wallpaper directly
		                	try {
		                		if (assetPath != "") {
		                			try {
		                				this.wallpaperPending = true;
		                				final InputStream stream = this.getResources().getAssets().open(assetPath);
		                				WallpaperManager.getInstance(this).setStream(stream);
		                				stream.close();
		                				this.getActivityTitleForAnalytics();
		                				Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
		                				Analytics.logEvent("Photo", "Set as wallpaper");
		                			} catch (IOException e) {
		                				this.wallpaperPending = false;
		                				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		                			}
		                		}
		                	} catch (NullPointerException e) {
		                		// Nothing else to try
		                	}
		                }
		            }
		        }
	        }
    	}
    }

	private final BroadcastReceiver wallpaperReceiver;
	private boolean wallpaperPending;

	private boolean captionState;

	private ImageCache imageCache;
	{
		this.wallpaperReceiver = new Gallery67397_Content.WallpaperChangeReceiver();
		this.wallpaperPending = false;
		this.captionState = this.captionsEnabled;
		this.imageCache = null;
	}
}
