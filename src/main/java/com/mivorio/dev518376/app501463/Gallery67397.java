/*
 * Lists a grid of bundled asset photos, opens a detail screen on tap, and offers a long-press menu
 * to set a photo as wallpaper or share it. Tap and menu choices both carry the adapter position,
 * and getPhotoPath turns it into an asset path. The wallpaper path runs through a
 * storage-permission check, then setAsWallpaper. That either copies the asset to public storage
 * for an attach-data chooser, or streams it straight to WallpaperManager. The wallpaperPending
 * flag is shared with WallpaperReceiver, which shows a success toast once the system broadcasts
 * the wallpaper change.
 */
package com.mivorio.dev518376.app501463;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery67397 extends MivorioActivity implements ItemClickListener {
    /**
     * Fixed once per process in the static block and read by both the activity and
     * PhotoViewHolder; when false, neither wallpaper menu entries nor wallpaper actions are
     * produced.
     */
    private static boolean wallpaperEnabled;
    private static boolean shareEnabled;
    private static MivorioActivity.ParentReachabilityChecker navigationHelper;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    int themeId;

    private int selectedIndex;
    /**
     * Set true just before a wallpaper is streamed and cleared on failure or by WallpaperReceiver,
     * so the success toast appears only after a change this activity started.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperReceiver;
    private int columnWidth;
    private int columnCount;
    /**
     * Chooses the layout manager in onCreate: 0 gives a vertical list, 1 gives a grid with spacing
     * decoration, and any other value falls back to the list.
     */
    private int layoutMode;
    /**
     * Holds the request code the rationale dialog passes to requestPermissions;
     * onContextItemSelected sets it to 2, matching what onRequestPermissionsResult checks.
     */
    int permissionRequestCode;
    /**
     * Remembers which photo asked for wallpaper so onRequestPermissionsResult can finish the
     * action after the permission dialog returns.
     */
    private int pendingPosition;

    static {
        // Evaluated once per class load, so a restriction check that changes later is not seen
        // until the process restarts.
        wallpaperEnabled = !DeviceUtils.isWallpaperRestricted();
        shareEnabled = true;

        navigationHelper = new MivorioActivity.ParentReachabilityChecker();
    }

    public Gallery67397() {
        // -1 marks the theme as not yet resolved; onCreate resolves it only while it still holds
        // this value.
        this.themeId = -1;
        this.selectedIndex = -1;
        this.wallpaperPending = false;
        this.wallpaperReceiver = new WallpaperReceiver();
        this.columnWidth = 0;
        this.columnCount = 0;
        this.layoutMode = 1;
    }

    private Uri exportPhoto(int position, boolean asWallpaper) {
        String assetPath = this.getPhotoPath(position);
        Uri result = null;
        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String name = assetUri.getLastPathSegment();
                // Takes everything from the last dot on, including the dot, so "a.b.jpg" yields
                // ".jpg".
                String suffix = name.substring(name.lastIndexOf("."));
                if(asWallpaper) {
                    if(name != null && !"".equals(name)) {
                        suffix = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                    else {
                        name = "wallpaper";
                        suffix = ".jpg";
                    }
                }
                else if(name == null || "".equals(name)) {
                    name = "image";
                    suffix = ".jpg";
                }

                File destFile;
                // Newer platforms expose the standard public pictures directory; older ones build
                // the same kind of path under the external storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Depression Quote Wallpapers");
                }
                else {
                    destFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Depression Quote Wallpapers");
                }

                // The folder must exist before uniqueFilePath probes it and copyAsset opens the
                // output file.
                if(!destFile.exists()) {
                    destFile.mkdirs();
                }

                String folderPath = destFile.getAbsolutePath();
                if(folderPath != null) {
                    folderPath = uniqueFilePath(folderPath, name, suffix);
                }

                Uri fileUri = null;
                File targetFile = null;
                if(folderPath != null) {
                    fileUri = Uri.parse(folderPath);
                    if(fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }

                if(targetFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package; the
                        // scan broadcast is sent only after the copy has finished.
                        Gallery67397.copyAsset(this.getResources().getAssets().openFd(assetPath), targetFile);
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    }
                    catch(IOException copyError) {
                        copyError.printStackTrace();
                        // Removes a partly written file so a failed copy leaves nothing in the
                        // gallery folder; the URI is still returned below.
                        targetFile.delete();
                    }
                }

                result = fileUri;
            }
        }

        return result;
    }

    /**
     * Maps a file path to a MediaStore images content URI. It reuses an existing row matched on
     * the _data path, or inserts a new row when the file exists. It returns null when there is no
     * row and no file.
     */
    private static Uri findOrInsertMediaUri(Context context, File target) {
        String path = target.getAbsolutePath();
        Uri uri = null;
        ContentResolver cr = context.getContentResolver();
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _id column is needed, since the result URI is the images collection URI with
        // the id appended, e.g. .../images/media/42.
        Cursor cur = cr.query(mediaUri, new String[] { "_id" }, "_data=? ", new String[] { path }, null);
        if(cur != null && cur.moveToFirst()) {
            int id = cur.getInt(cur.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(mediaUri, String.valueOf(id));
        }
        else if(target.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            uri = context.getContentResolver().insert(mediaUri, values);
        }
        // Closed on both branches, including when the cursor was empty and a row was inserted.
        if(cur != null) {
            cur.close();
        }

        return uri;
    }

    private static String uniqueFilePath(String folder, String baseName, String suffix) {
        int counter = 0;
        String fileName = baseName + suffix;
        File candidate = new File(folder, fileName);
        while(candidate.exists()) {
            ++counter;
            fileName = baseName + String.valueOf(counter) + suffix;
            candidate = new File(folder, fileName);
        }

        // Returned as a URI string rather than a File; exportPhoto parses it and uses its path
        // part to rebuild the File.
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Streams an asset to the target file through buffered streams, rethrowing any IOException
     * after logging it. The copied flag decides whether streams are closed in the finally block
     * (failure) or after it (success), so each path closes them once.
     */
    private static void copyAsset(AssetFileDescriptor sourceFd, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(sourceFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            // Reads up to the buffer size per pass and writes only the count actually read,
            // stopping at end of stream (-1).
            while(true) {
                int count = in.read(buf);
                if(count == -1) {
                    break;
                }

                out.write(buf, 0, count);
            }

            // Reached only when the loop ends normally; an exception leaves the flag false so the
            // finally block does the closing.
            copied = true;
        }
        catch(IOException copyError) {
            copyError.printStackTrace();
            throw copyError;
        }
        finally {
            // on failure close whatever was opened; on success the streams are closed below
            if(!copied) {
                try {
                    if(in != null) {
                        in.close();
                    }

                    if(out != null) {
                        out.close();
                    }
                }
                catch(IOException closeError) {
                    closeError.printStackTrace();
                    throw closeError;
                }
            }
        }

        // Closing the output stream flushes its buffer, so bytes still held in memory reach the
        // file only here; a failure to close is rethrown to the caller.
        try {
            in.close();
            out.close();
        }
        catch(IOException closeError) {
            closeError.printStackTrace();
            throw closeError;
        }
    }

    /**
     * Maps a list position to an asset path under the gallery folder; an empty array entry yields
     * "" so callers can skip positions that have no file.
     */
    private String getPhotoPath(int selectedIndex) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery67397_photo_files);
        return !"".equals(photoFiles[selectedIndex]) ? "Gallery67397/gallery_0/" + photoFiles[selectedIndex] : "";
    }

    /**
     * Picks how to apply the wallpaper. Where an attach-data chooser is available it delegates to
     * setPictureAs. Otherwise it streams the asset straight to WallpaperManager, and
     * WallpaperReceiver reports success.
     */
    private void setAsWallpaper(int selectedIndex) {
        if(Gallery67397.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallbackHelper.supportsAttachData()) {
                this.setPictureAs(selectedIndex);
            }
            else {
                String path = this.getPhotoPath(selectedIndex);
                if(path != "") {
                    try {
                        // Set before setStream because the WALLPAPER_CHANGED broadcast may arrive
                        // while or after the stream is applied, and the receiver checks this flag.
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        this.getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", path);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    }
                    catch(IOException wallpaperError) {
                        // Cleared so a later unrelated wallpaper change does not trigger the
                        // success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the asset to public storage and registers it in MediaStore. It then offers an
     * ATTACH_DATA chooser so the user picks the app that applies it. If no activity can take the
     * chooser, it falls back to a helper or to setting the wallpaper directly from the asset.
     */
    private void setPictureAs(int selectedIndex) {
        if(Gallery67397.wallpaperEnabled) {
            String path = this.getPhotoPath(selectedIndex);
            if(path != "") {
                Uri exportedUri = this.exportPhoto(selectedIndex, Gallery67397.wallpaperEnabled);
                // The chooser needs a content URI, so the exported file path is looked up or
                // inserted in MediaStore.
                Uri mediaUri = Gallery67397.findOrInsertMediaUri(this, new File(exportedUri.getPath()));
                if(mediaUri != null) {
                    Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // Lets the receiving app read and write the shared image through the content
                    // URI without holding storage permission itself.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    Analytics.logEvent("Photo", "Set picture as", path);
                    Analytics.logEvent("Photo", "Set picture as");
                    try {
                        this.startActivity(chooser);
                    }
                    catch(ActivityNotFoundException notFound) {
                        // When the chooser cannot be started, the helper handles it if it can;
                        // otherwise the asset is streamed to WallpaperManager, as in
                        // setAsWallpaper's older-platform branch.
                        if(IntentFallbackHelper.canHandleMissingActivity()) {
                            IntentFallbackHelper.handleMissingActivity(this);
                        }
                        else {
                            try {
                                if(path != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream stream = this.getResources().getAssets().open(path);
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        stream.close();
                                        this.getActivityTitleForAnalytics();
                                        Analytics.logEvent("Photo", "Set as wallpaper", path);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    }
                                    catch(IOException wallpaperError) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity for the tapped photo, passing its position as "index_position";
     * CLEAR_TOP brings an existing instance of that activity forward instead of stacking another.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            // Loaded by name, so if the class is absent the ClassNotFoundException is swallowed
            // and the tap does nothing.
            Class contentClass = Class.forName("com.mivorio.dev518376.app501463.Gallery67397_Content");
            Intent contentIntent = new Intent(this, contentClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, contentIntent);
        }
        catch(ClassNotFoundException notFound) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery67397_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    /**
     * Delegates to the shared static checker with the "material" key to decide whether the parent
     * screen can be navigated to.
     */
    @Override
    protected boolean isParentReachable() {
        return Gallery67397.navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles long-press menu items built in PhotoViewHolder. The group id selects the action (1
     * wallpaper, 3 share) and the item id carries the photo position. Unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // The item id is the adapter position stored by onCreateContextMenu; an id of -1 maps to
        // group -1 so it falls through to the default case.
        int position = item.getItemId();
        int groupId = position != -1 ? item.getGroupId() : -1;
        switch(groupId) {
            case 1: {
                if(Gallery67397.wallpaperEnabled) {
                    // Both the request code and the position are stored first, since the grant may
                    // arrive later through onRequestPermissionsResult.
                    this.permissionRequestCode = 2;
                    this.pendingPosition = position;
                    // Already granted runs the action now; after an earlier denial a rationale
                    // dialog is shown first; otherwise the system request is made directly.
                    if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        this.setAsWallpaper(this.pendingPosition);
                    }
                    else if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        String text = this.getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    // The negative button shares this listener but does nothing,
                                    // so cancelling leaves the action undone with no request made.
                                    ActivityCompat.requestPermissions(Gallery67397.this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery67397.this.permissionRequestCode);
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    }
                    else {
                        // Uses the same code 2 as the rationale path, so both routes end in the
                        // same result handler.
                        ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                    }

                }
                break;
            }

            // Group 2 is not added by onCreateContextMenu; it is consumed here without any action.
            case 2: {
                break;
            }

            case 3: {
                if(Gallery67397.shareEnabled) {
                    Intent chooser = null;
                    if(Gallery67397.shareEnabled) {
                        Intent sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setType("image/jpeg");
                        String path = this.getPhotoPath(position);
                        if(path != "") {
                            // The share stream is a content URI made of the provider authority
                            // followed by the asset path, so the receiving app reads the asset
                            // through that provider instead of a copied file.
                            sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev518376.app501463.provider.FileAssetProvider/" + path));
                            chooser = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                        }
                    }

                    if(chooser != null) {
                        this.startActivity(chooser);
                    }
                }

                break;
            }

            default: {
                result = super.onContextItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * Registers the wallpaper receiver, resolves the theme, and sizes a square-cell grid to the
     * display before attaching the adapter and loading the content ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy; the two must stay paired, or the receiver
        // leaks or the unregister call throws.
        this.registerReceiver(this.wallpaperReceiver, filter);
        if(this.themeId == -1) {
            this.themeId = ParentResolver.resolve(this);
        }

        this.setToolbarTitle(R.string.Gallery67397_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if(this.recyclerView != null) {
            WindowManager windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // A cell starts at a third of the shorter display side. The count is rounded up so
            // cells fill the width, then the width is recomputed: for 1000x1920, width is 333,
            // 1000/333 is 3, and since 3 < 3.003 the count becomes 4, giving 250-pixel cells.
            this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.columnWidth;
            if(this.columnCount < (double)display.getWidth() / this.columnWidth) {
                ++this.columnCount;
            }

            // Dividing the full width by the final count makes the cells span the row with no
            // leftover gap.
            this.columnWidth = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // Layout mode 1 yields a grid with columnCount columns; other modes use a
            // single-column list.
            switch(this.layoutMode) {
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }

                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }

                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this, this.columnWidth, this);
            if(this.layoutMode == 1) {
                // Spacing is added only in grid mode, where cells sit side by side.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        // Loaded once at creation; onDelayedAdLoad repeats the same call into the same container.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Unregisters the receiver registered in onCreate so it is not left attached after the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Finishes a deferred wallpaper request. Only code 2 is handled here, and only when the first
     * permission was granted; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 2) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.pendingPosition);
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one square thumbnail per entry of the index-files array, loaded from the same asset
     * folder getPhotoPath uses. Positions from this adapter are also used to index the photo-files
     * array, so the two arrays are matched by order.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        Resources resources;
        int photoArrayResId;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ImageCache imageLoader;
        private ItemClickListener itemClickListener;
        private int columnSize;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            // Thumbnails come from this array, while full-size actions in the activity read a
            // separate array.
            this.photoArrayResId = R.array.Gallery67397_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoArrayResId);
            this.columnSize = size;
            this.itemClickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        /**
         * Builds the thumbnail path and asks the image cache for it. A cached drawable is shown at
         * once; otherwise the view keeps the path tag set here while the load request for it is
         * outstanding.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if(viewHolder != null && viewHolder.thumbnail != null) {
                String path = "Gallery67397/gallery_0/" + this.photoFiles[position];
                ImageLoadRequest imageLoadRequest = new ImageLoadRequest(viewHolder.thumbnail, path);
                // The tag ties the view to the path requested for it; it is cleared below when the
                // cache already has the image.
                viewHolder.thumbnail.setTag(path);
                BitmapDrawable cachedImage = this.imageLoader.loadImage(path, imageLoadRequest);
                if(cachedImage != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedImage);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemView = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, this.columnSize, this.itemClickListener);
        }

        /**
         * Wires one grid cell: taps forward the adapter position to the listener, and long presses
         * build the wallpaper/share menu when either feature is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail;

            public PhotoViewHolder(View itemView, int columnSize, ItemClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                // The context-menu listener is registered only if at least one menu entry can be
                // shown, so with both disabled a long press opens no menu.
                if(Gallery67397.wallpaperEnabled || Gallery67397.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if(this.thumbnail != null) {
                    // Sizes the thumbnail to a columnSize square; the params type must match the
                    // item layout's parent for the size to apply.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnSize, columnSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if(this.clickListener != null) {
                    // Read at click time so the position reflects the item's current place in the
                    // adapter rather than when the holder was created.
                    int position = this.getAdapterPosition();
                    this.clickListener.onItemClick(position);
                }
            }

            /**
             * Builds the long-press menu for this cell. Each entry's group id names the action and
             * its item id is the adapter position, which onContextItemSelected decodes.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int adapterPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(Gallery67397.wallpaperEnabled) {
                    // Group 1 is the wallpaper action and group 3 is share; the order value 0
                    // keeps entries in insertion order.
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if(Gallery67397.shareEnabled) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Listens for WALLPAPER_CHANGED and shows a success toast only when wallpaperPending was set
     * by this activity, then clears the flag so one change gives one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery67397.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery67397.this.wallpaperPending = false;
            }
        }
    }
}
