package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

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
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String className = null;
        for (ResolveInfo entry : entries) {
            if (entry.activityInfo.name.endsWith("." + screen)) {
                className = entry.activityInfo.name;
            }
        }
        assertTrue(screen + " is a launcher entry", className != null);
        launcher.setClassName(RuntimeEnvironment.getApplication(), className);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        TestSupport.waitForImages();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screens.dir", "target/screens"), screen + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println(screen + " screen written to " + out.getAbsolutePath());
        assertEquals(false, activity.isFinishing());
    }
}
