/*
 * Robolectric tests of the photo pager screen Gallery67397_Content, opened through an intent that
 * may carry index_position and may be given a saved state bundle. Each test starts with the file
 * provider roots cleared and a fake media store registered under the MediaStore authority. The
 * tests check the opening page and its photo, the saved and restored caption state, the captions
 * toggle, sharing through the file provider, the set-as-wallpaper permission flow and export, the
 * long-press menu, and the menus when wallpapers are not allowed. open starts the screen in each
 * test, and page reaches a page's view through the adapter's per-position references.
 */
package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Gallery67397ContentTest {
    private static final String PHOTO_3 = "Gallery67397/gallery_0/photo_3.jpg";
    private TestSupport.MediaStoreFake media;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearFileProviderRoots();
        // media.paths records the file paths that inserts into the fake store name; the wallpaper
        // test reads the export back from there.
        media = Robolectric.setupContentProvider(TestSupport.MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    @Test
    public void opensAtTheTappedPhotoWithItsTitleAndHiddenCaption() throws Exception {
        // Position 2 is the last of the three photos.
        Gallery67397_Content pager = open(2, null).get();
        assertEquals(2, pager.pager.getCurrentItem());
        assertEquals(3, pager.adapter.getCount());
        View page = page(pager, 2);
        ImageView photo = page.findViewById(R.id.photo);
        // A miss is decoded on the cache's background thread and reaches the view through a
        // main-thread post, so the test waits for it; the tag is cleared once the image is shown.
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        assertNull(photo.getTag());
        assertEquals("Blue", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        TextView caption = page.findViewById(R.id.photo_caption);
        assertEquals("A plain blue placeholder photo", caption.getText().toString());
        // With no saved state, the caption starts hidden.
        assertEquals(View.GONE, caption.getVisibility());

        // Without index_position, the pager opens at the first photo.
        assertEquals(0, open(-1, null).get().pager.getCurrentItem());
    }

    @Test
    public void captionStateIsSavedRestoredAndKeptBySelectedPages() {
        Bundle saved = new Bundle();
        // CaptionState is the key under which the screen saves and restores its caption choice.
        saved.putBoolean("CaptionState", true);
        ActivityController<Gallery67397_Content> controller = open(0, saved);
        Gallery67397_Content pager = controller.get();
        assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.photo_caption).getVisibility());

        ((PhotoViewerFragment) pager.adapter.fragmentRefs.get(1).get()).setCaptionVisible(false, false);
        // Page 1 was told to hide its caption; selecting it must clear lastTouchedPage and apply
        // the screen's visible state again, as the checks below show.
        pager.pager.lastTouchedPage = page(pager, 0);
        pager.pager.setCurrentItem(1);
        // The main looper is drained so that anything the selection posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pager.pager.lastTouchedPage);
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.photo_caption).getVisibility());

        Bundle out = new Bundle();
        // Saving after the selection shows that the restored true state is still the screen's own.
        controller.saveInstanceState(out);
        assertTrue(out.getBoolean("CaptionState"));
    }

    @Test
    public void captionsToggleAnimatesOnlyTheCurrentPage() {
        Gallery67397_Content pager = open(1, null).get();
        // The toggle reports the item as handled; captions start hidden, so one toggle shows them.
        assertTrue(pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        View current = page(pager, 1).findViewById(R.id.photo_caption);
        View next = page(pager, 2).findViewById(R.id.photo_caption);
        assertEquals(View.VISIBLE, current.getVisibility());
        // Only the current page animates; the neighbouring page, already created by the pager,
        // changes without an animation.
        assertNotNull(current.getAnimation());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertNull(next.getAnimation());
    }

    @Test
    public void optionsMenuSharesACopyThroughTheFileProvider() throws Exception {
        Gallery67397_Content pager = open(2, null).get();
        // Idling lets the options menu be built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(pager).getOptionsMenu();
        // This menu offers no captions item; set as wallpaper is present because wallpapers are
        // allowed by default, and share has an icon.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());
        File files = pager.getFilesDir();
        // Replacing the files directory with a plain file makes the copy for sharing fail, and the
        // share then starts nothing; the directory is restored before the second try.
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(pager.onOptionsItemSelected(menu.findItem(R.id.share)));
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertTrue(files.delete() && files.mkdir());

        pager.onOptionsItemSelected(menu.findItem(R.id.share));
        // The started activity is a chooser that wraps the send intent.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev518376.app501463.provider", stream.getAuthority());
        // The shared bytes equal the asset's bytes when read back through the provider.
        assertArrayEquals(TestSupport.asset(PHOTO_3), TestSupport.read(pager.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperAsksThenExportsTheCurrentPhoto() throws Exception {
        Gallery67397_Content pager = open(2, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        // Request code 2 is the code the screen asks for write permission with; nothing is
        // exported before the answer.
        assertEquals(2, shadowOf(pager).getLastRequestedPermission().requestCode);
        // Cleared so that the next started activity is the one that follows the grant.
        shadowOf(pager).clearNextStartedActivities();

        shadowOf(pager).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty permissions array with a granted result is enough to resume the export.
        pager.onRequestPermissionsResult(2, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        Intent attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The first path inserted into the fake media store is the exported file, which holds the
        // current photo's bytes.
        assertArrayEquals(TestSupport.asset(PHOTO_3), TestSupport.read(new FileInputStream(new File(media.paths.get(0)))));
    }

    @Test
    public void longPressOnThePageSharesTheCurrentPhoto() {
        Gallery67397_Content pager = open(1, null).get();
        // Long-pressing the page view opens the context menu that PhotoViewerFragment registered.
        page(pager, 1).performLongClick();
        TestSupport.clickContextItem("Share");
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream names a .jpg copy.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));
    }

    @Test
    public void withWallpapersNotAllowedOnlyShareIsOffered() {
        // Set before the screen opens, so its options menu and context menu are built with
        // wallpapers disallowed.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        Gallery67397_Content pager = open(0, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pager).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        page(pager, 0).performLongClick();
        // The context menu dialog has a single entry, for sharing.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    private static ActivityController<Gallery67397_Content> open(int position, Bundle saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery67397_Content.class);
        // A position of -1 leaves index_position out, which tests the default page.
        if (position != -1) {
            intent.putExtra("index_position", position);
        }
        // setup(saved) hands the bundle to onCreate and onRestoreInstanceState as if the screen
        // were being recreated.
        return saved == null ? Robolectric.buildActivity(Gallery67397_Content.class, intent).setup()
                : Robolectric.buildActivity(Gallery67397_Content.class, intent).setup(saved);
    }

    private static View page(Gallery67397_Content pager, int position) {
        // Only pages the pager has created can be reached here.
        return pager.adapter.fragmentRefs.get(position).get().getView();
    }
}
