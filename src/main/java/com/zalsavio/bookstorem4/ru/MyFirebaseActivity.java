/*
 * Extends VKActivity to enable Firebase Analytics and subscribe to the "NewUser" messaging topic
 * when created. It also offers static helpers for logging events and changing topic subscriptions.
 * LogEvent relies on the static analytics instance set in onCreate, so it does nothing until this
 * activity has been created once.
 */
package com.zalsavio.bookstorem4.ru;

import android.os.Bundle;
import android.util.Log;

import com.amaya.VKActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseActivity extends VKActivity {

	private static final String TAG = "MyFirebaseActivity";
    private static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.d(TAG, "onCreate called setAnalyticsCollectionEnabled!");
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Log.d(TAG, "onCreate called setAnalyticsCollectionEnabled 2!");

        FirebaseMessaging.getInstance().subscribeToTopic("NewUser");
	}

	/**
	 * Parses dict as semicolon-separated key=value pairs into string params, so
	 * "level=3;mode=easy" gives level "3" and mode "easy". A piece without a value, such as "a=",
	 * is skipped, and in "a=b=c" only "b" is kept.
	 */
	public static void LogEvent(String event, String dict) {
        if (mFirebaseAnalytics != null && event != null && dict != null) {
            Bundle bundle = new Bundle();

            String[] dicts = dict.split(";");
            // An empty dict still gives one empty piece, so the event is logged with no params,
            // while a dict of only semicolons gives no pieces and nothing is logged.
            if (dicts != null && dicts.length != 0) {
                for(int i = 0; i < dicts.length; i++) {
                    String keyValue = dicts[i];
                    String[] keyValArr = keyValue.split("=");
                    if (keyValArr != null && keyValArr.length > 1) {
                        bundle.putString(keyValArr[0], keyValArr[1]);
                        Log.d(TAG, " bundle.putString " + event + " (1)=>" + keyValArr[0] + " (2)=> " + keyValArr[1]);
                    }

                }
                mFirebaseAnalytics.logEvent(event, bundle);
                Log.d(TAG, "event  : " + event + " dict : " + dict);
            }

        }
    }

    public static void FireBaseSubscribeToTopic(String id) {
        Log.d(TAG, "subscribeToTopic : " + id);
        FirebaseMessaging.getInstance().subscribeToTopic(id);
        // The token is fetched only for the log line, which reports whether it was available, not
        // its value.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "getToken : " + (token != null ? "received" : "null"));
    }

    public static void FireBaseUnsubscribeFromTopic(String id) {
        Log.d(TAG, "unsubscribeFromTopic : " + id);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(id);

    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
