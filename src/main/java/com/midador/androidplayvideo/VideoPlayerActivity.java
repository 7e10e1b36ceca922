/*
 * Runs a screen that either plays one video URL or shows a three-button menu, and tells Unity what
 * happened through UnitySendMessage before closing itself. The choice between the two layouts
 * comes from the static layoutIndex, which LaunchActivity sets just before it starts the activity.
 * The URL comes from the "url" intent extra or, failing that, from the static video_url. Both
 * statics outlive the activity, so each launch reuses whatever the last caller left. Playback end,
 * playback errors and button clicks all send a message to the same Unity object, then call finish.
 */
package com.midador.androidplayvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    VideoView video;
    /**
     * Static so LaunchActivity can hand the URL over without intent extras; a later launch with no
     * extra replays this same URL.
     */
    static String video_url;
    
    Button applyForm;    
    Button createNew;
    ImageView videoPreview;

    /**
     * Zero selects the video layout and any other value selects the button layout; showRemoteVideo
     * does not reset it.
     */
    static int layoutIndex = 0;

    public static void OpenUrl(Activity activity,String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.putExtra("com.android.browser.application_id", "com.android.browser");
        activity.startActivity(i);
    }

    /**
     * Tries the YouTube app's URI scheme first; if startActivity throws, for instance because no
     * app handles that scheme, the web watch URL is opened instead.
     */
    public static void OpenYoutube(Activity activity,final String video_id){
        try {
            Intent ytAppIntent = new Intent(Intent.ACTION_VIEW);
            ytAppIntent.setData(Uri.parse("vnd.youtube://"+video_id));
            activity.startActivity(ytAppIntent);
        }
            catch(Exception e){
            Intent ytWebIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v="+video_id));
            activity.startActivity(ytWebIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and view IDs are looked up by name at runtime; getIdentifier returns 0 when no
        // resource has that name.
        int resIdVideo = getResources().getIdentifier("activity_video", "layout", getPackageName());
        int resIdVideo2 = getResources().getIdentifier("activity_video2", "layout", getPackageName());

        if(layoutIndex == 0) {
            RelativeLayout videoLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(resIdVideo, null);
            setContentView(videoLayout);

            int surfaceId = getResources().getIdentifier("videoview", "id", getPackageName());
            video = (VideoView) findViewById(surfaceId);

            // An extra replaces the static URL; without one, the value set by LaunchActivity stays
            // in use.
            if (getIntent().getExtras() != null) {
                video_url = getIntent().getExtras().getString("url");
                Log.d("url", video_url);
            }

            // Throwing here stops onCreate when neither the extra nor LaunchActivity supplied a
            // URL.
            if (video_url == null) {

                throw new IllegalArgumentException("Must set url extra paremeter in intent.");
            }

            playVideo(video_url);
        }
        else {
            LinearLayout videoLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(resIdVideo2, null);
            setContentView(videoLayout);

            //Buttons
            int applyButtonId = getResources().getIdentifier("applyButton", "id", getPackageName());
            int createButtonId = getResources().getIdentifier("createNew", "id", getPackageName());
            int previewButtonId = getResources().getIdentifier("video_preview", "id", getPackageName());

            applyForm = (Button) findViewById(applyButtonId);            
            createNew = (Button) findViewById(createButtonId);            
            videoPreview = (ImageView) findViewById(previewButtonId);
            // Each button sends a different method name to the same Unity object and then closes
            // the activity.
            videoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    SendMessage("MBTPlayVideo", "OnVideoPreviewClick", "Click");
                    finish();
                }
            });

            applyForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    SendMessage("MBTPlayVideo", "OnApplyFormClick", "Click");
                    finish();
                }
            });


            createNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    SendMessage("MBTPlayVideo", "OnCreateNewClick", "Click");
                    finish();
                }
            });
        }
    }

    protected void videoCrash(){
        SendMessage("MBTPlayVideo", "OnVideoCrash", "Crash");
        finish();
    }

    /**
     * The statics are set before startActivity so that onCreate reads them; the intent carries no
     * extras.
     */
    public static void LaunchActivity(Activity activity, String url, int layoutIndex) {
        video_url = url;
        VideoPlayerActivity.layoutIndex = layoutIndex;

        Intent intent = new Intent(activity.getApplicationContext(), VideoPlayerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A null URL does nothing. The listeners are set before start so that completion and errors
     * come back to this activity, and any exception during setup is reported as a crash.
     */
    public void playVideo(String url) {
        if (url != null) {
            video.setVisibility(View.VISIBLE);
            try {
                video.setMediaController(null);
                video.setOnCompletionListener(this);
                video.setOnErrorListener(this);
                video.setVideoURI(Uri.parse(url));
                video.start();
            } catch (Exception e) {
                e.printStackTrace();
                videoCrash();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        video.setVisibility(View.GONE);
        SendMessage("MBTPlayVideo", "OnVideoComplete", "Complete");
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        videoCrash();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the video plays. In the button layout video is null, so Back
        // closes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (video != null && video.isPlaying()) {
                return true;
            } else {
                finish();
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    void SendMessage(String className, String methodName, String message){
        // Unity calls the named method on every script of the GameObject whose name is className,
        // passing message as its one string argument.
        UnityPlayer.UnitySendMessage(className, methodName, message);
    }

    /**
     * Unlike LaunchActivity, the URL travels as an intent extra; layoutIndex keeps its last value,
     * so this plays the video only when that value is 0.
     */
    public static void showRemoteVideo(final Context ctx, final String url) {
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }
}
