/*
 * Static helpers shared by the screen tests, in a class that cannot be instantiated. They pump the
 * main looper until a condition holds, reset process-wide caches by reflection, and read assets
 * and streams. One clicks a context menu entry by title, and a ContentProvider keeps media-store
 * rows in a list. waitFor is how every asynchronous image load in these tests is awaited.
 */
package com.mivorio.dev518376.app501463;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, where background decodes post their results, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is ten seconds of wall time, checked between 10 ms sleeps; on timeout the
        // method just returns, and the caller's next assertion reports the failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Sleeping gives background threads time to finish, and idle then runs whatever they
            // posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The image cache lives as long as the process; tests of a miss start it empty. */
    static void clearImageCache() throws ReflectiveOperationException {
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is passed because the field is static; afterwards the field holds no
        // instance.
        instance.set(null, null);
    }

    /** FileProvider keeps its roots per process, each test has its own files folder. */
    static void clearFileProviderRoots() throws ReflectiveOperationException {
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static byte[] asset(String path) throws IOException {
        // The stream comes from the application's AssetManager, and read closes it once fully
        // read.
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream; a count of 0 writes nothing and the loop reads
        // again.
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        // The stream is closed here, so callers pass it in and must not use it afterwards.
        in.close();
        return out.toByteArray();
    }

    /** Clicks the item with this title in the latest context menu dialog. */
    static void clickContextItem(String title) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Entries are matched by their toString against the title, and the first match is clicked;
        // if none matches, an AssertionError names the missing title.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (title.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    /** The device's media store as the wallpaper export uses it: rows of _data paths, ids from 1. */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * A path's index in this list plus one is its _id. Example: after inserting "a" then "b",
         * insert has returned ids 1 and 2, and a query for "b" finds _id 2.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
            // Only args[0] is used; projection, selection and sort order are ignored. A path
            // inserted twice resolves to its first id through indexOf, and an unknown path gives
            // an empty cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: no type, and 0 rows deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
