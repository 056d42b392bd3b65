/*
 * Robolectric tests of the photo grid Gallery67397 and the parts it drives: the grid layout,
 * ImageCache and ImageLoadRequest, opening the pager, sharing through the asset provider,
 * exporting a photo for set-as-wallpaper with its permission and rationale flow, setting the
 * wallpaper directly with a toast, and the asset provider's reads and queries. Each test starts
 * with an emptied image cache, a fake media store and a grid activity set up and resumed, with its
 * recycler at hand. Grid child 1 is photo_2.jpg and child 2 is photo_3.jpg.
 */
package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery67397Test {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * An asset's URI is this prefix followed by the asset path.
     */
    private static final String PROVIDER = "content://com.mivorio.dev518376.app501463.provider.FileAssetProvider/";
    private static final String PHOTO = "Gallery67397/gallery_0/photo_2.jpg";

    private Gallery67397 grid;
    private RecyclerView recycler;
    private TestSupport.MediaStoreFake media;

    @Before
    public void openGrid() throws Exception {
        // The cache is emptied so each test decodes its images afresh.
        TestSupport.clearImageCache();
        media = Robolectric.setupContentProvider(TestSupport.MediaStoreFake.class, MediaStore.AUTHORITY);
        grid = Robolectric.buildActivity(Gallery67397.class).setup().get();
        recycler = grid.findViewById(R.id.recycler);
    }

    @Test
    public void gridShowsEveryPhotoInColumnsFromTheDisplay() throws Exception {
        // 320 x 470 px: a third of the smaller side is 106 px, so 4 columns of 80 px
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // All three photos fit on screen, so each one has a child view.
        assertEquals(3, recycler.getChildCount());
        ImageView thumbnail = recycler.getChildAt(1).findViewById(R.id.thumbnail);
        assertEquals(80, thumbnail.getLayoutParams().width);
        // GridSpacingDecoration gives each side half the spacing, so 2 px on the left means
        // neighbours sit 4 px apart.
        assertEquals(2, recycler.getLayoutManager().getLeftDecorationWidth(recycler.getChildAt(1)));
        // The thumbnail's tag is cleared once its image is shown.
        TestSupport.waitFor(() -> thumbnail.getDrawable() != null);
        assertNull(thumbnail.getTag());
    }

    @Test
    public void aMissIsDecodedLaterAndSkipsAViewBoundToAnotherPathSince() throws Exception {
        // The cache is emptied again because the grid has already loaded the photos, and a hit
        // would come back at once.
        TestSupport.clearImageCache();
        ImageView waiting = new ImageView(grid);
        ImageView rebound = new ImageView(grid);
        // The waiting view still waits for PHOTO, while the rebound view has been bound to photo_3
        // since.
        waiting.setTag(PHOTO);
        rebound.setTag("Gallery67397/gallery_0/photo_3.jpg");
        ImageCache cache = ImageCache.getInstance(grid);
        // Decoded in turn: the rebound view's image is handed on first
        assertNull(cache.loadImage(PHOTO, new ImageLoadRequest(rebound, PHOTO)));
        // A second miss for the same path queues a second decode, and both calls return null.
        assertNull(cache.loadImage(PHOTO, new ImageLoadRequest(waiting, PHOTO)));
        // Nothing is shown synchronously on a miss.
        assertNull(waiting.getDrawable());
        TestSupport.waitFor(() -> waiting.getDrawable() != null);
        assertNull(waiting.getTag());
        // The rebound view's request found another tag, so onLoaded left that view empty.
        assertNull(rebound.getDrawable());
        // This is now a hit, because the decoded image was put into the cache on the main thread;
        // on a hit the request is not touched, so null passes.
        assertNotNull(cache.loadImage(PHOTO, null));
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        // Tapping child 1 starts the pager with that adapter position.
        recycler.getChildAt(1).performClick();
        Intent pager = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery67397_Content.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThatPhotoThroughTheAssetProvider() {
        recycler.getChildAt(1).performLongClick();
        TestSupport.clickContextItem("Share");
        Intent send = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream names the asset itself through the provider, without a copy.
        assertEquals(Uri.parse(PROVIDER + PHOTO), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperWithPermissionExportsThePhotoAndOffersItToSetAs() throws Exception {
        shadowOf(grid).grantPermissions(WRITE);
        // The export folder is inside the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Depression Quote Wallpapers");
        // The first export's row is already in the media store; the second's is inserted
        media.paths.add(new File(folder, "wallpaper.jpg").getPath());
        // The expected row ids: the first export matches the path added beforehand, and the second
        // is inserted after it.
        String[] rows = {"1", "2"};
        for (int i = 0; i < 2; i++) {
            recycler.getChildAt(1).performLongClick();
            TestSupport.clickContextItem("Set as wallpaper");
            // A second export does not overwrite the first; its name gets a number, giving
            // wallpaper1.jpg.
            File exported = new File(folder, i == 0 ? "wallpaper.jpg" : "wallpaper1.jpg");
            assertArrayEquals(TestSupport.asset(PHOTO), TestSupport.read(new FileInputStream(exported)));
            Intent attach = assertAttachChooser(shadowOf(grid).getNextStartedActivity());
            assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows[i]), attach.getData());
        }
        // Only the second export added a row.
        assertEquals(2, media.paths.size());
        // The first broadcast is a media scan of the first export's file.
        Intent scan = shadowOf(grid).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(new File(folder, "wallpaper.jpg").getPath(), scan.getData().getPath());
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndAGrantResumesWithTheSamePhoto() throws Exception {
        recycler.getChildAt(2).performLongClick();
        TestSupport.clickContextItem("Set as wallpaper");
        // Without the grant, the export waits for the permission answer under request code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        shadowOf(grid).clearNextStartedActivities();

        // An empty result and a denial each start nothing, yet they keep the pending export for a
        // later grant.
        grid.onRequestPermissionsResult(2, new String[] {WRITE}, new int[0]);
        grid.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(grid).getNextStartedActivity());

        shadowOf(grid).grantPermissions(WRITE);
        grid.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertAttachChooser(shadowOf(grid).getNextStartedActivity());
        // The resumed export is child 2's photo_3, which was kept across the denials.
        assertArrayEquals(TestSupport.asset("Gallery67397/gallery_0/photo_3.jpg"),
                TestSupport.read(new FileInputStream(media.paths.get(0))));
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton() {
        // With a rationale due, a dialog comes before the permission request.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        recycler.getChildAt(0).performLongClick();
        TestSupport.clickContextItem("Set as wallpaper");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button requests nothing.
        assertNull(shadowOf(grid).getLastRequestedPermission());

        recycler.getChildAt(0).performLongClick();
        TestSupport.clickContextItem("Set as wallpaper");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button makes the request with code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppToSetAsTheWallpaperIsSetDirectlyAndItsChangeToastedOnce() {
        // A wallpaper change before any set shows no toast.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(grid).grantPermissions(WRITE);
        // checkActivities makes starting an intent that no activity resolves fail, so with no app
        // to set as, the screen sets the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        recycler.getChildAt(0).performLongClick();
        TestSupport.clickContextItem("Set as wallpaper");
        // Two change broadcasts after one set give a single toast.
        for (int i = 0; i < 2; i++) {
            grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assetProviderServesAssetsAndRowsAndRefusesMissingOnes() throws Exception {
        ContentResolver resolver = grid.getContentResolver();
        Uri photo = Uri.parse(PROVIDER + PHOTO);
        byte[] bytes = TestSupport.asset(PHOTO);
        assertArrayEquals(bytes, TestSupport.read(resolver.openInputStream(photo)));
        // The typed descriptor's length is the asset's byte count.
        assertEquals(bytes.length, resolver.openTypedAssetFileDescriptor(photo, "image/*", null).getLength());
        assertEquals("image/jpeg", resolver.getType(photo));

        // A query gives one row with the openable columns plus mime_type and _data, and _data
        // holds the file name.
        Cursor row = resolver.query(photo, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(bytes.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex("_data")));

        Uri missing = Uri.parse(PROVIDER + "Gallery67397/gallery_0/missing.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // A missing asset fails with a file-not-found message that names the URI.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
        // A query for a missing asset returns a cursor without the size column.
        assertEquals(-1, resolver.query(missing, null, null, null, null).getColumnIndex(OpenableColumns.SIZE));
    }

    /**
     * The set-as intent is wrapped in a chooser; the inner ATTACH_DATA intent is returned for
     * further checks.
     */
    private static Intent assertAttachChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        return attach;
    }
}
