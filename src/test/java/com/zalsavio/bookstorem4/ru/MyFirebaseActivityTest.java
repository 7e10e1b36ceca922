/*
 * Checks MyFirebaseActivity's static Firebase helpers through their log output: launching enables
 * analytics and subscribes to NewUser, LogEvent turns a "key=value;key=value" string into event
 * parameters, and the topic calls subscribe and unsubscribe.
 */
package com.zalsavio.bookstorem4.ru;

import static com.zalsavio.Logs.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseActivityTest {
    @Test
    public void launchEnablesAnalyticsAndSubscribesNewUser() {
        Robolectric.buildActivity(MyFirebaseActivity.class).setup();

        assertTrue(logged("FirebaseAnalytics", "collection enabled: true"));
        assertTrue(logged("FirebaseMessaging", "subscribed NewUser"));
    }

    @Test
    public void logEventSendsTheValidPairs() {
        Robolectric.buildActivity(MyFirebaseActivity.class).setup();

        MyFirebaseActivity.LogEvent("level_up", "level=3;mode=hard");
        // A piece without "=" is dropped while the valid pairs are still sent; a null name or a
        // null parameter string sends no event at all.
        MyFirebaseActivity.LogEvent("skipped", "level=4;broken");
        MyFirebaseActivity.LogEvent(null, "level=5");
        MyFirebaseActivity.LogEvent("no_dict", null);

        assertTrue(logged("FirebaseAnalytics", "event level_up {level=3, mode=hard}"));
        assertTrue(logged("FirebaseAnalytics", "event skipped {level=4}"));
        assertFalse(logged("FirebaseAnalytics", "level=5"));
        assertFalse(logged("FirebaseAnalytics", "no_dict"));
    }

    @Test
    public void logEventBeforeTheActivityLogsNothing() throws Exception {
        // Clearing the static analytics field recreates a call made before any activity has set
        // it, so LogEvent must log nothing.
        Field analytics = MyFirebaseActivity.class.getDeclaredField("mFirebaseAnalytics");
        analytics.setAccessible(true);
        analytics.set(null, null);

        MyFirebaseActivity.LogEvent("early", "level=1");

        assertFalse(logged("FirebaseAnalytics", "early"));
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() {
        // No activity is built here; subscribing also fetches the token, which is logged as
        // received.
        MyFirebaseActivity.FireBaseSubscribeToTopic("Books");
        // The topic list is printed after subscribing, so it must start with Books.
        assertTrue(logged("FirebaseMessaging", "subscribed Books, topics [Books"));
        assertTrue(logged("MyFirebaseActivity", "getToken : received"));

        // Cleared so the next checks see only what the unsubscribe logs.
        ShadowLog.clear();
        MyFirebaseActivity.FireBaseUnsubscribeFromTopic("Books");
        // "Books]" would appear only in a printed topic list that still ends with Books.
        assertFalse(logged("FirebaseMessaging", "Books]"));
        assertTrue(logged("FirebaseMessaging", "unsubscribed Books"));
    }
}
