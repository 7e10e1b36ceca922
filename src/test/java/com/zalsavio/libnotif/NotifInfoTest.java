/*
 * Checks that NotifInfo.isNotificationEnabled follows the system's NotificationManager setting:
 * true by default under Robolectric, and false once the shadow turns notifications off for the
 * app.
 */
package com.zalsavio.libnotif;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifInfoTest {
    @Test
    public void followsTheSystemSetting() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NotifInfo.isNotificationEnabled(context));

        // Only the system switch changes; the same context is passed both times.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(NotifInfo.isNotificationEnabled(context));
    }
}
