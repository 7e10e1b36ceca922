package com.zalsavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Reads what the app logged, Unity messages included, under Robolectric. */
public class Logs {
    public static boolean logged(String tag, String text) {
        // A substring match over everything logged since the last ShadowLog.clear().
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** A message that the Unity stand-in logged: gameObject.method(message). */
    public static boolean unityGot(String gameObject, String method, String message) {
        return logged("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    /** Runs the main looper until the tag logs the text, for at most ten seconds. */
    public static void await(String tag, String text) throws InterruptedException {
        await("no log " + tag + ": " + text, () -> logged(tag, text));
    }

    /** Runs the main looper until done, for at most ten seconds; fails with the message after. */
    public static void await(String message, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            // Background work posts its results to the paused main looper; they run only when it
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives worker threads time to progress between checks.
            Thread.sleep(5);
        }
    }
}
