package com.mivorio.dev518376.app501463;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Images decoded from the assets, kept in a memory cache bounded to an eighth of the heap.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static ImageCache instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final Executor decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        resources = context.getResources();
        memoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable image) {
                // In kilobytes, as the bound is
                return image.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset. On a miss it returns null, decodes the asset off the
     * main thread and hands the image to the request on the main thread.
     */
    public BitmapDrawable loadImage(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = memoryCache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable image = decode(assetPath);
                if (image != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            memoryCache.put(assetPath, image);
                            request.onLoaded(image);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            Log.w(TAG, "Cannot decode " + assetPath, e);
            return null;
        }
    }
}
