/*
 * Drives VideoPlayerActivity the way Unity does. Each test calls a static launcher with a plain
 * resumed activity, takes the intent it started, and builds the player from that intent.
 * Completion and error listeners on the shadowed VideoView are fired by hand, and the Unity
 * messages the player sends are read back from the log through unityGot. The menu mode and the URL
 * and YouTube launchers are checked by the intents they start.
 */
package com.midador.androidplayvideo;

import static com.zalsavio.Logs.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Unity's part: it calls the static launchers with its current activity. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Compared verbatim against both the URI the video view receives and the "url" extra of the
     * launch intent.
     */
    private static final String URL = "http://127.0.0.1/intro.mp4";
    /**
     * The activity Unity would pass in; every launcher starts its intent from it.
     */
    private Activity unity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the host is resumed before any launcher is
        // called.
        unity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Brings up the activity that the last launcher call started. */
    private VideoPlayerActivity started() {
        // Pops the oldest intent the application recorded; with nothing started this is null and
        // the next line throws NullPointerException instead of failing the assertion.
        Intent intent = shadowOf(unity.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Building with the launch intent itself lets its extras reach onCreate; setup() is also
        // where launchWithoutUrlThrows expects its exception.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static ShadowVideoView videoOf(VideoPlayerActivity player) {
        // The view is found by its resource name "videoview", so no generated R constant is needed
        // here.
        return shadowOf((VideoView) player.findViewById(player.getResources().getIdentifier("videoview", "id", player.getPackageName())));
    }

    @Test
    public void playsTheUrlAndReportsCompletion() {
        // Mode 0 plays the video; mode 1, used by the menu test, shows the menu controls instead.
        VideoPlayerActivity.LaunchActivity(unity, URL, 0);
        VideoPlayerActivity player = started();
        ShadowVideoView video = videoOf(player);
        assertEquals(URL, video.getVideoURIString());
        // START means the activity called start() on the view after it set the URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Back is consumed (true) without finishing, so the key cannot leave playback.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(player.isFinishing());

        // Fired with a null MediaPlayer; the test passes only if the handler still sends Complete
        // to Unity and finishes.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(unityGot("MBTPlayVideo", "OnVideoComplete", "Complete"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerErrorReportsACrash() {
        // showRemoteVideo takes no mode, yet must still pass the link as the "url" extra.
        VideoPlayerActivity.showRemoteVideo(unity, URL);
        VideoPlayerActivity player = started();
        assertEquals(URL, player.getIntent().getStringExtra("url"));

        // An error with what=1 and extra=0 must report OnVideoCrash and close the player.
        videoOf(player).getOnErrorListener().onError(null, 1, 0);

        assertTrue(unityGot("MBTPlayVideo", "OnVideoCrash", "Crash"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void launchWithoutUrlThrows() {
        // The launcher accepts a null URL; the failure comes only when the started activity is
        // created.
        VideoPlayerActivity.LaunchActivity(unity, null, 0);

        assertThrows(IllegalArgumentException.class, this::started);
    }

    @Test
    public void menuControlsSendTheirOwnMethod() {
        // Each pair is a view id name and the Unity method its click must call; every control
        // sends the message Click.
        String[][] controls = {{"applyButton", "OnApplyFormClick"}, {"createNew", "OnCreateNewClick"}, {"video_preview", "OnVideoPreviewClick"}};
        for (String[] control : controls) {
            // A fresh menu for each control, because every click finishes the activity it is on.
            VideoPlayerActivity.LaunchActivity(unity, URL, 1);
            VideoPlayerActivity menu = started();

            menu.findViewById(menu.getResources().getIdentifier(control[0], "id", menu.getPackageName())).performClick();

            // The method name is the assertion message, so a failure names the control.
            assertTrue(control[1], unityGot("MBTPlayVideo", control[1], "Click"));
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void openUrlStartsAView() {
        VideoPlayerActivity.OpenUrl(unity, "https://example.org/book");

        // OpenUrl must start a plain ACTION_VIEW whose data is the given link unchanged.
        Intent view = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/book", view.getDataString());
    }

    @Test
    public void youtubeOpensTheAppOrElseTheWebPage() {
        VideoPlayerActivity.OpenYoutube(unity, "abc123");
        // No resolvers are registered and activity checks are off by default, so the app-scheme
        // intent starts without complaint.
        assertEquals("vnd.youtube://abc123", shadowOf(unity).getNextStartedActivity().getDataString());

        String web = "http://www.youtube.com/watch?v=abc123";
        // Only the web page gets a resolver; with checkActivities on, starting an unresolvable
        // intent throws ActivityNotFoundException, which the launcher must handle by opening the
        // web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(unity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(unity.getApplication()).checkActivities(true);

        VideoPlayerActivity.OpenYoutube(unity, "abc123");
        // The second call's started intent is the web fallback, not the vnd.youtube one.
        assertEquals(web, shadowOf(unity).getNextStartedActivity().getDataString());
    }
}
