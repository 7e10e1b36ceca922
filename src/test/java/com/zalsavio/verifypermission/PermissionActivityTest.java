/*
 * Calls PermissionActivity's static helpers with a plain activity that holds CAMERA but not
 * RECORD_AUDIO. grantPermission answers Unity's PermissionGranter at once when everything is held;
 * otherwise a headless fragment requests the missing permissions, and answerPrompt plays the
 * system's reply so the JSON result can be checked. The fragment must be removed after the answer,
 * and a pending request must survive recreation. The rationale check, the dialog and the settings
 * launcher are checked against the shadowed package manager and the intents they start.
 */
package com.zalsavio.verifypermission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.zalsavio.Logs.unityGot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unity's part: it calls the static helpers with its current activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Only CAMERA is granted, so RECORD_AUDIO is always the one missing.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
    }

    /** Answers the system's permission prompt that the headless fragment opened; no result: interrupted. */
    private String[] answerPrompt(int... result) {
        // Idled first so the fragment is committed and has started its request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.REQUEST_CODE, request.requestCode);
        // The asked names are echoed back, so each result lines up by index with its permission.
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, result);
        // A null data intent stands for an interrupted prompt; the shadow matches the result to
        // the pending request by its intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result.length == 0 ? null : answer);
        // Lets the fragment's callback run and its removal commit before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        // A null method name falls back to permissionRequestCallbackInternal.
        PermissionActivity.grantPermission(activity, new String[] {CAMERA}, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(unityGot("PermissionGranter", "permissionRequestCallbackInternal", "{\"result\":\"PERMISSION_GRANTED\"}"));
        // Nothing was requested, since CAMERA is already held.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void missingPermissionsAreRequestedAndAnswered() {
        PermissionActivity.grantPermission(activity, new String[] {CAMERA, RECORD_AUDIO}, "OnPermission");
        // Only the missing RECORD_AUDIO is asked for, never the held CAMERA.
        assertArrayEquals(new String[] {RECORD_AUDIO}, answerPrompt(PackageManager.PERMISSION_DENIED));
        assertTrue(unityGot("PermissionGranter", "OnPermission",
                "{\"result\":\"PERMISSION_DENIED\",\"rejects\":[\"android.permission.RECORD_AUDIO\"]}"));
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        // An empty method name falls back to the default callback as well.
        PermissionActivity.grantPermission(activity, new String[] {RECORD_AUDIO}, "");
        answerPrompt(PackageManager.PERMISSION_GRANTED);
        assertTrue(unityGot("PermissionGranter", "permissionRequestCallbackInternal", "{\"result\":\"PERMISSION_GRANTED\"}"));
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        PermissionActivity.grantPermission(activity, new String[] {RECORD_AUDIO}, "OnInterrupted");
        // No result, as from an interrupted prompt, gives DENIED with an empty rejects list.
        answerPrompt();
        assertTrue(unityGot("PermissionGranter", "OnInterrupted", "{\"result\":\"PERMISSION_DENIED\",\"rejects\":[]}"));
    }

    @Test
    public void pendingRequestOutlivesTheActivity() {
        PermissionActivity.grantPermission(activity, new String[] {RECORD_AUDIO}, "OnPermission");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys and rebuilds the activity; the answer goes to the new instance, and
        // the callback must still reach Unity.
        activity = controller.recreate().get();

        answerPrompt(PackageManager.PERMISSION_GRANTED);
        assertTrue(unityGot("PermissionGranter", "OnPermission", "{\"result\":\"PERMISSION_GRANTED\"}"));
    }

    @Test
    public void permissionChecksFollowTheSystem() {
        assertTrue(PermissionActivity.hasPermission(activity, CAMERA));
        assertFalse(PermissionActivity.hasPermission(activity, RECORD_AUDIO));

        // The rationale flag is set only for RECORD_AUDIO; CAMERA stays false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        assertTrue(PermissionActivity.shouldShowRequestPermission(activity, RECORD_AUDIO));
        assertFalse(PermissionActivity.shouldShowRequestPermission(activity, CAMERA));
    }

    @Test
    public void dialogOkSendsThePermission() {
        // Shop and OnRationale name the Unity receiver; pressing the positive button sends it the
        // permission name.
        PermissionActivity.showDialog(activity, "Camera", "Needed for covers", "OK", "Shop", "OnRationale", CAMERA);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(unityGot("Shop", "OnRationale", CAMERA));
    }

    @Test
    public void openSettingsShowsTheAppDetailsAndQuitsOnlyWhenAsked() {
        PermissionActivity.OpenSettings(activity, false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // "package:" followed by the app's own package name.
        assertEquals("package:com.zalsavio.bookstorem4.ru", settings.getDataString());
        // NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags());
        assertFalse(activity.isFinishing());

        // true also finishes the calling activity.
        PermissionActivity.OpenSettings(activity, true);
        assertTrue(activity.isFinishing());
    }
}
