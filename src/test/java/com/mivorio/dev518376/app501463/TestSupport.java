package com.mivorio.dev518376.app501463;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

/** Waits for work that background threads post to the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until it has had no new work for a while (decodes are quick). */
    static void waitForImages() throws InterruptedException {
        long quietSince = SystemClock.uptimeMillis();
        long deadline = System.currentTimeMillis() + 5000;
        int idleRounds = 0;
        while (idleRounds < 20 && System.currentTimeMillis() < deadline) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                idleRounds++;
                Thread.sleep(10);
            } else {
                idleRounds = 0;
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
