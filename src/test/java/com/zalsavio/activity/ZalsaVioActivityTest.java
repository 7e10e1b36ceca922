/*
 * Checks that ZalsaVioActivity stores an install referrer broadcast in its static referrer field
 * only while the activity is alive, and that a new intent carrying bookid tells Unity's
 * SceneManager to open that book.
 */
package com.zalsavio.activity;

import static com.zalsavio.Logs.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZalsaVioActivityTest {
    private static void sendReferrer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Broadcasts are delivered on the main looper, so it is idled before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsKeptWhileTheActivityLives() {
        ActivityController<ZalsaVioActivity> controller = Robolectric.buildActivity(ZalsaVioActivity.class).setup();

        sendReferrer("utm_source=shop");
        assertEquals("utm_source=shop", ZalsaVioActivity.referrer);

        // After destroy the receiver must be gone: a later referrer leaves the first value in
        // place.
        controller.pause().stop().destroy();
        sendReferrer("utm_source=late");
        assertEquals("utm_source=shop", ZalsaVioActivity.referrer);
    }

    @Test
    public void newIntentWithBookIdOpensTheBook() {
        // A new intent reaching a resumed activity; the int extra 42 arrives in Unity as the
        // string "42".
        Robolectric.buildActivity(ZalsaVioActivity.class).setup().newIntent(new Intent().putExtra("bookid", 42));

        assertTrue(unityGot("SceneManager", "SwitchToPlayerByKey", "42"));
    }
}
