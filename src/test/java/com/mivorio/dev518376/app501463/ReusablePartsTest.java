/*
 * Tests exercise the app's reusable parts one at a time against a real Glide instance and
 * Robolectric's native graphics. They cover a bitmap load's pixel format, and a ColorMatrixTarget
 * that filters both placeholder and loaded drawable and forwards start and stop to the drawable.
 * They also cover a ClearingTarget that cancels the request its RequestTracker holds, a
 * RecyclePool handing out elements by position, and a detached gallery grid releasing its views.
 * The last cover BitFlags and the audio receiver's paused-item capture. Glide state is reset after
 * every test.
 */
package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideTestAccess;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReusablePartsTest {
    private static final Uri RED = Uri.parse("file:///android_asset/Gallery67397/gallery_0/photo_1.jpg");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetGlide() {
        // Runs after each test, pass or fail, so a Glide load left running by one test does not
        // reach the next.
        GlideTestAccess.tearDown();
    }

    @Test
    public void glideBuiltInThisAppDecodesArgb8888() throws Exception {
        // A one-slot array lets the anonymous target store the bitmap it receives on the main
        // thread, where waitFor's looper pumping delivers it.
        Bitmap[] loaded = new Bitmap[1];
        // The 48 by 36 target size only sets the decode size requested; the test checks the pixel
        // config alone.
        Glide.with(app).load(RED).asBitmap().into(new SimpleTarget<Bitmap>(48, 36) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                loaded[0] = bitmap;
            }
        });
        TestSupport.waitFor(() -> loaded[0] != null);
        assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
    }

    @Test
    public void colorMatrixTargetFiltersPlaceholderAndSquaredPhotoAndFiltersAgain() throws Exception {
        ImageView view = new ImageView(app);
        // Glide waits for a view target to have a non-zero size before starting the load, so
        // without this layout no photo would ever arrive.
        view.layout(0, 0, 100, 100);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 gives a greyscale matrix, whose output has equal red, green and blue; the
        // centre-pixel comparison below relies on that.
        grey.setSaturation(0);
        ColorDrawable placeholder = new ColorDrawable(Color.BLUE);
        ColorMatrixTarget target = Glide.with(app).load(RED).centerCrop().dontAnimate().placeholder(placeholder)
                .into(new ColorMatrixTarget(view, grey));
        // The placeholder is set during into() itself, before any decode, and must already carry
        // the target's colour filter.
        assertSame(placeholder, view.getDrawable());
        assertTrue(placeholder.getColorFilter() != null);

        // The SquaringDrawable that replaces the placeholder marks the photo as loaded, so pixels
        // sampled after this come from the photo.
        TestSupport.waitFor(() -> view.getDrawable() instanceof SquaringDrawable);
        int pixel = centre(view.getDrawable());
        assertEquals(Color.red(pixel), Color.green(pixel));
        // An identity ColorMatrix leaves colours unchanged, so redrawing now shows the photo's own
        // centre colour, where red and green differ.
        target.setColorMatrix(new ColorMatrix());
        pixel = centre(view.getDrawable());
        assertNotEquals(Color.red(pixel), Color.green(pixel));

        int[] calls = new int[2];
        // The matrix is null here because this part checks only start and stop forwarding, not
        // filtering.
        ColorMatrixTarget lifecycle = new ColorMatrixTarget(new ImageView(app), null);
        lifecycle.onStart();
        // This drawable only counts calls: calls[0] counts start and calls[1] counts stop.
        lifecycle.onResourceReady(new GlideBitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) {
            @Override
            public void start() {
                calls[0]++;
            }

            @Override
            public void stop() {
                calls[1]++;
            }
        }, null);
        lifecycle.onStart();
        lifecycle.onStop();
        // Traced: the first onStart comes before any resource, so nothing is counted.
        // onResourceReady while started calls start (1), the second onStart calls start again (2),
        // and onStop calls stop (1).
        assertArrayEquals(new int[] {2, 1}, calls);
    }

    @Test
    public void clearingTargetClearsTheRequestItsTrackerHolds() {
        ImageView view = new ImageView(app);
        view.layout(0, 0, 10, 10);
        // into(view) returns the ImageView target, whose getRequest is the load just started for
        // that view.
        Request request = Glide.with(app).load(RED).into(view).getRequest();
        RequestTracker tracker = new RequestTracker();
        tracker.setRequest(request);
        // Glide.clear hands the target's request to be cleared; the test expects this to cancel
        // the request held in the tracker and leave the tracker empty.
        Glide.clear(new ClearingTarget<Object>(tracker));
        assertTrue(request.isCancelled());
        assertNull(tracker.getRequest());
    }

    @Test
    public void recyclePoolHandsOutOneElementPerPositionAndKeepsThemWhenGrowing() {
        // recycle appends 'r', so the test can later read from each element how many times it was
        // recycled.
        RecyclePool<StringBuilder> pool = new RecyclePool<StringBuilder>(2, 0) {
            protected StringBuilder create() {
                return new StringBuilder();
            }

            protected StringBuilder[] newArray(int size) {
                return new StringBuilder[size];
            }

            protected void recycle(StringBuilder old) {
                old.append('r');
            }
        };
        pool.ensureCapacity(2, 5);
        StringBuilder first = pool.obtain(0);
        assertSame(first, pool.obtain(0));
        // Slot 0 passes from position 0 to position 2: recycled and reused
        assertSame(first, pool.obtain(2));
        StringBuilder second = pool.obtain(1);
        // Growing the pool must keep the elements already handed out, so positions 2 and 1 still
        // map to the same objects afterwards.
        pool.ensureCapacity(4, 5);
        assertSame(first, pool.obtain(2));
        assertSame(second, pool.obtain(1));
        // first was recycled exactly once, when it moved from position 0 to 2; obtaining position
        // 2 again after growth did not recycle it a second time. second was never recycled.
        assertEquals("r", first.toString());
        assertEquals("", second.toString());
    }

    @Test
    public void detachedGridLetsItsAdapterAndViewsGo() {
        RecyclerView grid = Robolectric.buildActivity(Gallery67397.class).setup().get().findViewById(R.id.recycler);
        ((ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
        // The three views of type 0 must end up in the recycled pool rather than stay attached as
        // children.
        assertEquals(3, grid.getRecycledViewPool().getRecycledViewCount(0));
    }

    @Test
    public void bitFlagsReadsTheBitOfMask8() {
        // 12 is binary 1100, so the bit with mask 8 is set; 4 is binary 0100, so that bit is
        // clear.
        assertTrue(BitFlags.isBitSet(12));
        assertFalse(BitFlags.isBitSet(4));
    }

    @Test
    public void audioReceiverKeepsTheItemOfTheFirstPauseWhileAsked() {
        AudioItem first = new AudioItem();
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // pausedItem is static and outlives a test, so it is cleared before the sequence starts.
        InterstitialHelperBase.pausedItem = null;
        // Traced: this pause comes while capture is off and is not kept. With capture on, Playing
        // is ignored and the next Paused keeps first and turns capture off. The final Paused with
        // a new item therefore leaves first in place.
        receiver.onReceive(app, broadcast("Paused", first));
        InterstitialHelperBase.capturePausedItem = true;
        receiver.onReceive(app, broadcast("Playing", first));
        receiver.onReceive(app, broadcast("Paused", first));
        receiver.onReceive(app, broadcast("Paused", new AudioItem()));
        assertSame(first, InterstitialHelperBase.pausedItem);
        assertFalse(InterstitialHelperBase.capturePausedItem);
    }

    /** The state and the item are read under hidden extra names: this broadcast answers both. */
    private static Intent broadcast(String state, AudioItem item) {
        return new Intent("") {
            @Override
            public String getStringExtra(String name) {
                return state;
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Parcelable> T getParcelableExtra(String name) {
                // The cast is unchecked: whatever Parcelable type the caller asks for, the same
                // AudioItem comes back.
                return (T) item;
            }
        };
    }

    /**
     * The drawable is drawn at 100 by 100 into a fresh bitmap and the pixel at (50, 50) is read,
     * so any colour filter set on the drawable at that moment shows in the result.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }
}
