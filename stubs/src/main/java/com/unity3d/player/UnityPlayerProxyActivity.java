// Stand-in for Unity's proxy activity (an engine, not served here): a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
