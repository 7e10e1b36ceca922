package com.zalsavio.bookstorem4.ru;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseActivityTest {
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void launchEnablesAnalyticsAndSubscribesNewUser() {
        Robolectric.buildActivity(MyFirebaseActivity.class).setup();

        assertTrue(logged("FirebaseAnalytics", "collection enabled: true"));
        assertTrue(logged("FirebaseMessaging", "subscribed NewUser"));
    }
}
