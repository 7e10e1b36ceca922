/*
 * Service that LoadManager starts for the length of a download and stops when the task ends;
 * onBind returns null, so it is only started, never bound. It watches for the app's task being
 * removed, then clears the download notification and stops itself; START_NOT_STICKY keeps it from
 * coming back on its own.
 */
package com.zalsavio.BookLoader;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloaderObserver extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //START_NOT_STICKY: if the service is killed it won't restart automatically.
        return Service.START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Unity","DownloaderObserver:onDestroy");
    }
    @Override
    public void onTaskRemoved(Intent rootIntent){
        // cancel notification here
        Log.d("Unity","DownloaderObserver:onTaskRemoved");
        NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // The static id is the one LoadManager posts under, so only the download notification is
        // removed.
        mNotifyMgr.cancel(LoadManager.notifyId);
        this.stopSelf();
    }
}
