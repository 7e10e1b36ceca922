/*
 * Lets Unity request Android runtime permissions and reports the outcome as JSON to the
 * PermissionGranter game object. grantPermission reports granted at once below API 23 or when
 * every requested permission is already held. Otherwise it hands the missing names, the callback
 * name and the request code to a RequestFragment. That fragment asks the system in onStart, sends
 * granted or denied with the rejected names once answered, and then removes itself. Other helpers
 * check for a rationale, show a one-button dialog that messages Unity, and open the app's settings
 * page.
 */
package com.zalsavio.verifypermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionActivity {
    /**
     * Name of the Unity game object that receives every SendResultToUnity message.
     */
    private static String UNITY_CALLBACK_GAMEOBJECT_NAME =  "PermissionGranter";

    /**
     * Used when the caller passes a null or empty callback method name.
     */
    private static final String UNITY_DEFAULT_CALLBACK_METHOD_NAME =  "permissionRequestCallbackInternal";
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    /**
     * Stored in the fragment's arguments and compared when the result comes back, so the fragment
     * only handles its own request.
     */
    public static final int REQUEST_CODE = 543431;


    /**
     * Entry point for Unity. Below API 23, permissions are granted at install, so it reports
     * granted right away; from API 23 on it defers to grantPermission23.
     */
    public static void grantPermission(Activity currentActivity, String[] permissions, String unityCallbackMethodName) {

        // Example: null or "" becomes permissionRequestCallbackInternal, while "OnPerm" is kept as
        // given.
        String callbackMethodName = (unityCallbackMethodName == null || unityCallbackMethodName.isEmpty())
                        ? UNITY_DEFAULT_CALLBACK_METHOD_NAME
                        : unityCallbackMethodName;


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i("PermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
            // With null rejects the message holds only the result field, as in
            // {"result":"PERMISSION_GRANTED"}.
            SendResultToUnity(PERMISSION_GRANTED, callbackMethodName, null);
            return;
        }

        Log.i("PermissionGranter", "call grantPermission23");
        grantPermission23(currentActivity, permissions, callbackMethodName, REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void showDialog(final Activity currentActivity, String title, String message, String ok, final String unityReceiverObject, final String unityCallbackMethod, final String permission) {

        Log.d("Unity", "showDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface arg0, int arg1) {
                UnityPlayer.UnitySendMessage(unityReceiverObject, unityCallbackMethod, permission);
              }
          })
          .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static boolean shouldShowRequestPermission(Activity currentActivity, String permission) {
        // Below API 23 there is no rationale to show, so false is returned without calling the API
        // 23 method.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? false : shouldShowRequestPermission23(currentActivity, permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermission23(Activity currentActivity, String permission) {
        return currentActivity.shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void grantPermission23(final Activity currentActivity, final String[] permissions, final String callback, final int requestCode) {
        Log.i("PermissionGranter", "invoke grantPermission23");
        // Stays true for an empty permissions array, so an empty request is reported as granted.
        boolean isAllAlreadyGranted = true;
        try {
            final ArrayList<String> toRequest = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                Log.i("PermissionGranter", permissions[i]);
                if (!hasPermission(currentActivity, permissions[i])) {
                    isAllAlreadyGranted = false;
                    toRequest.add(permissions[i]);
                }
            }
            Log.i("PermissionGranter", isAllAlreadyGranted ? "granted" : "not granted");

            if (isAllAlreadyGranted) {
                SendResultToUnity(PERMISSION_GRANTED, callback, null);
                Log.i("PermissionGranter", "already granted");
                return;
            }

            final FragmentManager fragmentManager = currentActivity.getFragmentManager();
            // Headless fragment that requests the missing permissions and removes itself once answered
            final Fragment request = new RequestFragment();
            Bundle arguments = new Bundle();
            // RequestFragment reads back the keys toRequest, callback and requestCode under these
            // same names.
            arguments.putStringArrayList("toRequest", toRequest);
            arguments.putString("callback", callback);
            arguments.putInt("requestCode", requestCode);
            request.setArguments(arguments);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Container id 0 adds the fragment without a view. Commit runs later on the main
            // thread, so onStart and the system prompt follow after this method returns.
            transaction.add(0, request);
            transaction.commit();
        }
        catch (Exception error) {
            Log.i("PermissionGranter", String.format("Unable to request permission: %s", error.getMessage()));
            Log.w("[PermissionGranter]", String.format("Unable to request permission: %s", error.getMessage()));
            SendResultToUnity(PERMISSION_DENIED, callback, null);
        }
    }

    /**
     * Public and static, with its request kept in its arguments, so the platform can add it and
     * recreate it with the activity.
     */
    public static class RequestFragment extends Fragment {
        @Override
        public void onStart() {
            super.onStart();

            Log.i("PermissionGranter", "fragment start");
            ArrayList<String> toRequest = getArguments().getStringArrayList("toRequest");
            String[] arr = new String[toRequest.size()];
            toRequest.toArray(arr);
            requestPermissions(arr, getArguments().getInt("requestCode"));
        }

        @Override
        public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

            Log.i("PermissionGranter", "onRequestPermissionsResult");
            String callback = getArguments().getString("callback");
            FragmentManager fragmentManager = getFragmentManager();

            // Results carrying another request code are ignored and leave the fragment attached.
            if (requestCode == getArguments().getInt("requestCode")) {
                boolean allGranted = grantResults.length > 0;
                JSONArray rejects = new JSONArray();
                for (int i = 0; i < permissions.length; i++){
                    // grantResults runs parallel to permissions. Empty arrays mean the prompt was
                    // interrupted, which is reported as denied with no rejects.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        rejects.put(permissions[i]);
                    }
                }

                // Example: results [GRANTED, DENIED] for CAMERA and RECORD_AUDIO send
                // {"result":"PERMISSION_DENIED","rejects":["android.permission.RECORD_AUDIO"]}.
                if (allGranted) {
                    SendResultToUnity(PERMISSION_GRANTED, callback, null);
                } else {
                    SendResultToUnity(PERMISSION_DENIED, callback, rejects);
                }

                // Removing itself ends this request, so a later grantPermission call adds a fresh
                // fragment.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commit();
            }
        }
    }

    /**
     * Builds {"result":status}, adds a "rejects" array when one is given, and sends the string
     * form to the named method on the PermissionGranter object. A JSONException is only printed,
     * and the message is still sent with whatever fields were already set.
     */
    public static void SendResultToUnity(String status, String unityCallbackMethodName, JSONArray rejects){
        JSONObject res = new JSONObject();

        try {
            res.put("result", status);
            if(rejects != null) {
                res.put("rejects", rejects);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, unityCallbackMethodName,  res.toString());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void OpenSettings(Activity currentActivity, boolean quitApp) {
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI selects this app's own page rather than the general settings list.
        Uri uri = Uri.fromParts("package", currentActivity.getPackageName(), null);
        i.setData(uri);
        currentActivity.startActivity(i);
        if(quitApp) {
            currentActivity.finish();
        }
    }

    /**
     * Treats every permission as held below API 23. From API 23 on, it asks the application
     * context, which checks the calling process or this one.
     */
    public static boolean hasPermission(Activity currentActivity, String permission) {
        return  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
