package com.selmeria.popkorn.playgroup;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until the condition holds: server answers and background work arrive there.
 */
public class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
