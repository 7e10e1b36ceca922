package com.zalsavio.bookstorem4.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric is the Android host here. Brings the manifest's launcher activity up to
 * resumed and prints what the app logs, Unity messages included.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void main(String[] args) {
        // Runs through JUnit so the Robolectric runner sets up the Android environment; a plain
        // main has none.
        JUnitCore.main(Launch.class.getName());
    }

    @Test
    public void launch() throws ClassNotFoundException {
        // Sends every log, Unity messages included, to standard output.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's main launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, intent).setup();
    }
}
