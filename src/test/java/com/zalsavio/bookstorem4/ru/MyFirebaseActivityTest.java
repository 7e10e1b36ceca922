package com.zalsavio.bookstorem4.ru;

import static com.zalsavio.Logs.logged;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseActivityTest {
    @Test
    public void launchEnablesAnalyticsAndSubscribesNewUser() {
        Robolectric.buildActivity(MyFirebaseActivity.class).setup();

        assertTrue(logged("FirebaseAnalytics", "collection enabled: true"));
        assertTrue(logged("FirebaseMessaging", "subscribed NewUser"));
    }
}
