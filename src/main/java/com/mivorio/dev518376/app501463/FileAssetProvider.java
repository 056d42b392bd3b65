/*
 * Exposes the app's assets through content URIs. Each URI path, minus its leading slash, is used
 * as the asset path. onCreate caches the AssetManager that the open and query methods read from.
 * Open failures become FileNotFoundException with a localized message. query returns one row with
 * a name, an optional size and a fixed JPEG type, while insert, delete and update change nothing.
 */
package com.mivorio.dev518376.app501463;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's assets through content URIs.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * This method is static, so it takes the context from MivorioApplication.getInstance() rather
     * than from the provider's getContext().
     */
    private static String buildOpenErrorMessage(Uri uri) {
        Context context = MivorioApplication.getInstance();
        return context.getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        String path = uri.getPath();
        // Strips the leading slash, so "/img/a.jpg" becomes the asset path "img/a.jpg"; a null or
        // empty path becomes null.
        path = path == null || path.isEmpty() ? null : path.substring(1);

        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            // AssetManager.openFd only opens assets stored uncompressed in the package; others
            // throw IOException here.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

        // Uses the same path mapping as openAssetFile; mimeTypeFilter and opts are not consulted.
        String path = uri.getPath();
        path = path == null || path.isEmpty() ? null : path.substring(1);

        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String path = uri.getPath();
        path = path == null || path.isEmpty() ? null : path.substring(1);
        // Stays 0 when the path is missing or the asset cannot be opened, and that drops the size
        // column below.
        long fileSize = 0;

        try {
            if (path != null) {
                AssetFileDescriptor fd = assetManager.openFd(path);

                if (fd != null) {
                    fileSize = fd.getLength();

                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once; close errors are ignored.
                        fd.close();
                    } catch (IOException e) { /* Nothing to do here. */ }
                }
            }
        } catch (IOException e) { /* Nothing to do here. */ }

        final String[] cols;
        // A zero size, from a failure or an empty asset, omits OpenableColumns.SIZE, so this
        // column list must match the row built in the branch at the same condition below.
        if (fileSize != 0) {
            cols = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    "mime_type",
                    "_data"
            };
        } else {
            cols = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    "mime_type",
                    "_data"
            };
        }

        MatrixCursor cursor = new MatrixCursor(cols);
        Object[] row;
        if (fileSize == 0) {
            // The display name and _data both hold the last path segment, for example "a.jpg" for
            // "/img/a.jpg", and the type is image/jpeg whatever the asset is.
            row = new Object[] { uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment() };
        } else {
            row = new Object[] { uri.getLastPathSegment(),
                    fileSize,
                    "image/jpeg",
                    uri.getLastPathSegment() };
        }
        cursor.addRow(row);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives the same fixed type for every URI.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns no descriptor; asset content is served by openAssetFile.
        return null;
    }
}
