/*
 * Hosts the Unity player and keeps a static handle to the first live instance. It registers a
 * Vending receiver for install-referrer broadcasts from onCreate until onDestroy. When a new
 * intent arrives, an integer bookid extra is forwarded as text to the Unity SceneManager object.
 */
package com.zalsavio.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ZalsaVioActivity extends UnityPlayerActivity {
  public static ZalsaVioActivity context;
  /**
   * Registered in onCreate and unregistered in onDestroy, so each instance owns its own receiver.
   */
  private Vending referrerReceiver = new Vending();
  /**
   * Written by Vending when a broadcast carries a referrer, and null until then.
   */
  public static String referrer;

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    Log.d("Unity", "onCreate called!");
    // Only the first instance is stored in context, until it is destroyed. Later instances leave it
    // pointing at the first one while that one lives.
    if (context == null) {
      context = this;
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction("android.vending.INSTALL_REFERRER");
    registerReceiver(referrerReceiver, filter);

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy () {
    unregisterReceiver(referrerReceiver);
    if (context == this) {
      context = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
      String bookid = "";
      if(intent != null) {
          Bundle bundle = intent.getExtras();
          if(bundle != null) {
              // getInt returns 0 when the key is absent, so a bundle without bookid sends "0".
              bookid = String.valueOf(bundle.getInt("bookid"));
          }
      }
      if(bookid != null && bookid != "") {
          Log.d("Unity", "SwitchToPlayerByKey => " + bookid);
          UnityPlayer.UnitySendMessage("SceneManager", "SwitchToPlayerByKey", bookid);
      }
  }
}
