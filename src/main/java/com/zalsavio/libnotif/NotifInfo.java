/*
 * Reports whether the user allows this app to post notifications, through the support-library
 * compatibility wrapper.
 */
package com.zalsavio.libnotif;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotifInfo {

    public static boolean isNotificationEnabled(Context context)
    {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
