// Stand-in for the VK sign-in activity (a sign-in service, not served here): a plain Unity activity.
package com.amaya;

import com.unity3d.player.UnityPlayerActivity;

public class VKActivity extends UnityPlayerActivity {
}
