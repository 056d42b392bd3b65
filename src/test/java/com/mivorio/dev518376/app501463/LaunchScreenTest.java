/*
 * Each test resolves one screen class by name and checks that the app's own launcher query lists
 * it. It then builds that activity from the same launcher intent and renders its whole window into
 * a PNG file. If the screen has a grid, launch() first waits for the last attached thumbnail to
 * get an image. It then runs the main looper briefly so posted work settles before the snapshot.
 * The output folder comes from the screens.dir system property, or a relative default when that is
 * unset.
 */
package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start commands: each launcher screen started as Android starts it from the
 * launcher, its window saved as target/screens/&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreenTest {
    @Test
    public void gallery() throws Exception {
        launch("Gallery67397");
    }

    @Test
    public void website() throws Exception {
        launch("Website646148");
    }

    private static void launch(String screen) throws Exception {
        String className = "com.mivorio.dev518376.app501463." + screen;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The check runs before the class is loaded by name, so a screen that exists but is
        // missing from the launcher list fails here, with its name in the message.
        assertTrue(screen + " is a launcher entry", RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).stream().anyMatch(entry -> entry.activityInfo.name.equals(className)));
        launcher.setClassName(RuntimeEnvironment.getApplication(), className);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Screens without an R.id.recycler view skip the thumbnail wait and are drawn as soon as
        // setup and the short idle finish.
        if (grid != null) {
            TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.thumbnail)).getDrawable() != null);
        }
        // Idling 100 ms of virtual clock time runs main-thread tasks that fall due in that window
        // before the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The white fill comes first, so areas the views leave transparent come out white in the
        // PNG.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screens.dir", "target/screens"), screen + ".png");
        // mkdirs creates the folder on the first run; its result is not checked, so a folder that
        // cannot be made surfaces as the FileOutputStream exception.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect; the assertion fails if encoding
            // the bitmap fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println(screen + " screen written to " + out.getAbsolutePath());
    }
}
