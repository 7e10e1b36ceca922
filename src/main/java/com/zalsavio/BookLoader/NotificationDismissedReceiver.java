/*
 * Handles the broadcast fired when the user dismisses the download notification, and cancels the
 * running download through the static LoadManager instance, which the constructor must already
 * have set.
 */
package com.zalsavio.BookLoader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals( "com.zalsavio.BookLoader.LoadManager.canceled" )) {
            Log.d("Unity","com.zalsavio.BookLoader.LoadManager.canceled");
            LoadManager.instance.cancelTask();
        }
    }
}
