/*
 * Checks that the manifest routes a bookstorem4 link to MyCustomActivity, and that GetUrlScheme
 * still returns the last link after a later launch that carries none.
 */
package com.valvovik.urlplugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCustomActivityTest {
    @Test
    public void deepLinkUrlIsKeptAcrossLaunchesWithoutOne() {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bookstorem4://book/42"));
        // Resolving through the package manager tests the intent filter, not just the class.
        String opened = context.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(MyCustomActivity.class.getName(), opened);

        Robolectric.buildActivity(MyCustomActivity.class, link).setup();
        assertEquals("bookstorem4://book/42", MyCustomActivity.GetUrlScheme());

        // A launch with no data must leave the stored link in place, so it is static state that
        // outlives the first instance.
        Robolectric.buildActivity(MyCustomActivity.class).setup();
        assertEquals("bookstorem4://book/42", MyCustomActivity.GetUrlScheme());
    }
}
