/*
 * Receives the install-referrer broadcast and, when it carries a referrer extra, copies it into
 * the activity's static referrer field.
 */
package com.zalsavio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Vending extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("Unity", "Vending: onReceive");
    String referrer = intent.getStringExtra("referrer");
    if (referrer != null) {
      ZalsaVioActivity.referrer = referrer;
    }
  }
}
