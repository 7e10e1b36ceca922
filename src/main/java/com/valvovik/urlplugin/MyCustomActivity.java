package com.valvovik.urlplugin;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerProxyActivity;

/**
 * Static state outlives this activity, so the Unity side can read the launch URL at any time after
 * onCreate.
 */
public class MyCustomActivity extends UnityPlayerProxyActivity {

	private static String urlLink = "";	
	
	@Override
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);
		
		// Launched without a URL (e.g. from the home screen): keep the previous value
		Uri data = getIntent().getData();
		if (data != null) {
			urlLink = data.toString();
		}
		Log.d("Unity", "onCreate");
	}
	
	/**
	 * Returns an empty string until some launch carries a URL, never null.
	 */
	public static String GetUrlScheme(){
		Log.d("Unity", "GetUrlScheme");
		return urlLink;
	}
}
