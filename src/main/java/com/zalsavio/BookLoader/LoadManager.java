/*
 * Runs one book download at a time for Unity: startTask records the request, posts a notification
 * and runs Downloader.downloadFile on an AsyncTask, whose listener forwards values through
 * publishProgress to the UI thread. There progress is throttled, mirrored into the notification
 * and sent to the Unity object named by fallbackObject, and the COMPLETE and ERROR statuses end
 * the task with matching messages. A wake lock and the DownloaderObserver service are held from
 * onPreExecute until Release. stopTask and cancelTask pause the shared Downloader and hand back
 * its Last-Modified value, so a later startTask can resume.
 */
package com.zalsavio.BookLoader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

public class LoadManager {
    /**
     * One Downloader is reused for every task, so its status and stored Last-Modified carry over
     * from a stopped download into the next startTask.
     */
    private Downloader mDownloader = new Downloader("",Downloader.PAUSE);
    /**
     * Set false by startDownload and back to true only in Release, which keeps startTask from
     * launching a second AsyncTask while one is still finishing.
     */
    private boolean asyncTaskFinished = true;

    /**
     * Static so DownloaderObserver can cancel the same notification.
     */
    public static int notifyId = 32145;
    /**
     * Set by the constructor; NotificationDismissedReceiver reaches the manager only through this,
     * so the most recently constructed manager receives dismissals.
     */
    public static LoadManager instance;

    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;

    private Context context;
    private String urlStr;
    private String destPath;
    private String notifyTitle;
    private String notifyDesc;
    private String notifyAlert;
    private String fallbackObject = "Main Camera";
    /**
     * Minimum gap, in milliseconds, between two progress updates shown in the notification and
     * sent to Unity.
     */
    private static int NOTIFY_DELAY_MS = 300;

    /**
     * These strings are method names invoked on fallbackObject through UnitySendMessage; the Unity
     * side has to define methods with exactly these names.
     */
    private static String UNITY_ON_UPDATE_BROADCAST = "OnUpdateLoadingBroadCast";
    private static String UNITY_ON_COMPLETE_BROADCAST = "OnCompleteLoadingBroadCast";
    private static String UNITY_ON_CANCELLED_BROADCAST = "OnCancelledLoadingBroadCast";
    private static String UNITY_ON_ERROR_BROADCAST = "OnErorLoadingBroadCast";

    public LoadManager(Context context, String fallbackObject){
        instance = this;
        this.context = context;
        this.fallbackObject = fallbackObject;

        // The builder is created once and mutated on every update, so each notify call carries
        // whatever title, text and progress were last set.
        notificationBuilder = new Notification.Builder(context);

        // Drawable ids are looked up by name at runtime, so resources named app_icon and app_not
        // are expected in the app package.
        Bitmap large = BitmapFactory.decodeResource(
                context.getResources(),
                context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));

        // The delete intent makes dismissing the notification broadcast to
        // NotificationDismissedReceiver, which cancels the download.
        notificationBuilder
                .setSmallIcon(context.getResources().getIdentifier("app_not", "drawable", context.getPackageName()))
                .setLargeIcon(large)
                .setOngoing(false)
                .setAutoCancel(true)
                .setProgress(100,0, false)
                .setDeleteIntent(getDeleteIntent());

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected PendingIntent getDeleteIntent() {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.setAction("com.zalsavio.BookLoader.LoadManager.canceled");
        // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with request code 0 for this
        // intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    protected PendingIntent getActivationIntent(){
        Intent notificationIntent = new Intent(context, context.getClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, notificationIntent, 0);
    }

    public void startTask(int bookId, String notifyTitle, String notifyDesc, String notifyAlert, String urlStr, String toPath, String lastModified){
        // Ignored unless the previous task has run Release and the downloader is not mid-transfer,
        // so a repeated call during a download does nothing.
        if(asyncTaskFinished && mDownloader.getStatus() != Downloader.DOWNLOADING){
            this.urlStr = urlStr;
            this.destPath = toPath;

            this.notifyTitle = notifyTitle;
            this.notifyDesc = notifyDesc;
            this.notifyAlert = notifyAlert;

            // Clears any text left from the previous task before the first post.
            notificationBuilder.setContentTitle(notifyTitle).setContentText("");
            notificationManager.notify(notifyId, getNotification());

            // An empty value keeps what the shared downloader already holds; otherwise Unity's
            // stored value is set, so prepareDownload can compare it with the server's
            // Last-Modified and append to the partial zip.
            if(!"".equals(lastModified)){
                mDownloader.setResume(lastModified, Downloader.PAUSE);
            }

            startDownload();

        }
    }

    /**
     * Each build gets a content intent that reopens the context's own activity class;
     * FLAG_UPDATE_CURRENT updates the existing pending intent.
     */
    private Notification getNotification(){
        Notification notification = notificationBuilder.build();
        notification.contentIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, context.getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        return notification;
    }

    public void cancelTask(){
        // Unity receives the Last-Modified value so it can pass it back to startTask to resume.
        String lastMod = this.stopTask();
        UnityPlayer.UnitySendMessage(fallbackObject, UNITY_ON_CANCELLED_BROADCAST, lastMod);
    }

    public String stopTask(){
        Log.d("Unity", "Stopped task");
        // Only an active transfer is interrupted: PAUSE ends downloadFile's read loop at its next
        // check, and cancel(true) also interrupts the background thread.
        if(mDownloader.getStatus() == Downloader.DOWNLOADING){
            mDownloader.setStatus(Downloader.PAUSE);
            asyncTask.cancel(true);
        }
        context.stopService(new Intent(context, DownloaderObserver.class));
        notificationManager.cancel(notifyId);
        return mDownloader.getLastModified();
    }

    private AsyncTask<URL, Integer, Downloader> asyncTask;

    private void startDownload(){
        asyncTaskFinished = false;
        // doInBackground reads urlStr and destPath from the fields set by startTask.
        asyncTask = new AsyncTask<URL, Integer, Downloader>() {
            @Override
            protected Downloader doInBackground(URL... params) {
                try{
                    // The listener runs on the background thread and forwards each value through
                    // publishProgress to onProgressUpdate on the UI thread.
                    mDownloader.downloadFile(urlStr, destPath, new DownloadListener() {
                        @Override
                        public void progressUpdate(int value) {
                            publishProgress(value);
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Setting ERROR before publishing -1 sends onProgressUpdate into its ERROR
                    // branch, because that method decides by status, not by the value.
                    mDownloader.setStatus(Downloader.ERROR);
                    publishProgress(-1);
                } catch (IOException e) {
                    e.printStackTrace();
                    mDownloader.setStatus(Downloader.ERROR);
                    publishProgress(-1);
                }
                return mDownloader;
            }

            // Per-task state: the wake lock, plus the time and value of the last shown progress,
            // used for throttling.
            PowerManager.WakeLock mWakeLock;
            Long prevTs;
            int prevProgress = -1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                prevTs = System.currentTimeMillis();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running with the screen off, so the transfer
                // continues.
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                mWakeLock.acquire();

                Log.d("Unity","DownloaderObserver");
                context.startService(new Intent(context, DownloaderObserver.class));
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                Long curTs = System.currentTimeMillis();
                int progress = values[0];
                int curStatus = mDownloader.getStatus();

                // Shown only if positive, while downloading or extracting, more than
                // NOTIFY_DELAY_MS after the last shown update and different from it; e.g. 45
                // arriving 200 ms after 44 is dropped.
                if( progress > 0
                        && (curStatus == Downloader.DOWNLOADING || curStatus == Downloader.EXTRACT )
                        && (curTs-prevTs > NOTIFY_DELAY_MS)
                        && (prevProgress != progress)){

                    notificationBuilder.setContentTitle(notifyTitle);
                    notificationBuilder.setContentText(progress + " %");
                    notificationBuilder.setProgress(100, progress, false);
                    notificationManager.notify(notifyId, getNotification());

                    prevTs = curTs;
                    prevProgress = progress;
                    UnityPlayer.UnitySendMessage(fallbackObject, UNITY_ON_UPDATE_BROADCAST, String.valueOf(progress));
                } else if(curStatus == Downloader.COMPLETE) {
                    Log.d("Unity", "progress update COMPLETEs");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentTitle(notifyTitle);
                    notificationBuilder.setContentText(notifyDesc);
                    notificationManager.notify(notifyId, getNotification());
                    UnityPlayer.UnitySendMessage(fallbackObject, UNITY_ON_COMPLETE_BROADCAST, String.valueOf(curStatus));
                    // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute,
                    // so the completion text stays and Release still runs.
                    cancel(true);
                } else if (curStatus == Downloader.ERROR){
                    Log.d("Unity", "progress update ERRORs");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentTitle(notifyTitle);
                    notificationBuilder.setContentText(notifyAlert);
                    notificationManager.notify(notifyId, getNotification());
                    // Unity gets an empty argument for the error; the alert text goes only to the
                    // notification.
                    UnityPlayer.UnitySendMessage(fallbackObject, UNITY_ON_ERROR_BROADCAST, "");
                    cancel(true);
                }
            }

            @Override
            protected void onPostExecute(Downloader o) {
                // Reached only when neither branch above cancelled the task, e.g. when
                // downloadFile ended without publishing a final value.
                super.onPostExecute(o);
                Release();
                notificationBuilder.setContentText(notifyDesc).setProgress(0,0,false);
                notificationManager.notify(notifyId, getNotification());
            }

            @Override
            protected void onCancelled() {
                Release();
                super.onCancelled();
            }

            // Runs from either onPostExecute or onCancelled, so the wake lock is released and the
            // observer stopped exactly once whichever way the task ends.
            void Release() {
                Log.d("Unity", "RELEASED");
                mWakeLock.release();
                context.stopService(new Intent(context, DownloaderObserver.class));
                asyncTaskFinished = true;
            }
        };

        // execute has to be called on the UI thread; onPreExecute runs there before the background
        // work starts.
        asyncTask.execute();
    }
}
