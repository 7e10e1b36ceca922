/*
 * Exercises AmazonInsightsSDK as Unity does: set the context, keys and receiver, call
 * setABObject2, then fetch project variations and read them through typed getters with defaults.
 * The ABTestClient here takes its values from setConsoleVariables, and results and submissions
 * show up in logs checked through logged and unityGot. Because the SDK keeps its state in static
 * fields, each test resets it by reflection first.
 */
package com.zalsavio.amazoninsights;

import static com.zalsavio.Logs.logged;
import static com.zalsavio.Logs.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.insights.ABTestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/** Unity's part: it creates the SDK object, sets context, keys and its receiver, then calls it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonInsightsSDKTest {
    /**
     * A new instance for each test, though the state the tests depend on is static.
     */
    private final AmazonInsightsSDK sdk = new AmazonInsightsSDK();

    /** The SDK keeps its clients in static fields: each test starts from none. */
    @Before
    public void forgetClients() throws Exception {
        for (String name : new String[] {"insightsInstance", "abClient", "eventClient", "isInitialized"}) {
            Field field = AmazonInsightsSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works because all four fields are static; the flag is reset to false
            // and the three clients to null.
            field.set(null, name.equals("isInitialized") ? (Object) false : null);
        }
        // The static map of fetched variations is emptied, so no test sees another's results.
        Field received = AmazonInsightsSDK.class.getDeclaredField("varsDictionary");
        received.setAccessible(true);
        ((Map<?, ?>) received.get(null)).clear();
    }

    private void initialize() {
        sdk.SetContext(Robolectric.buildActivity(Activity.class).setup().get());
        sdk.SetPublicKey("public");
        sdk.SetPrivateKey("private");
        sdk.SetGameObjectName("ABTests");
        sdk.SetGameObjectMethodName("OnVariations");
        // Must report success once the context, keys and receiver are all set.
        assertTrue(sdk.setABObject2());
    }

    @Test
    public void callsBeforeInitializationGiveDefaults() {
        sdk.GetProjectVariations("Cover");
        sdk.RecordEvent("opened");
        sdk.SubmitEvent();

        assertEquals("plain", sdk.GetVariableAsString("Cover", "text", "plain"));
        assertEquals(3, sdk.GetVariableAsInt("Cover", "count", 3));
        assertFalse(sdk.ContainsVariable("Cover", "text"));
        assertFalse(logged("Unity", "UnitySendMessage"));
        assertFalse(logged("AmazonInsights", "submitted"));
        // Six lines: one each from the three calls and the three reads above.
        assertEquals(6, ShadowLog.getLogsForTag("Unity").stream()
                .filter(item -> item.msg.contains("not Initialized")).count());
    }

    @Test
    public void variationsBeforeAnyFetchGiveDefaults() {
        // Initialized but nothing fetched, so every getter falls back to its default.
        initialize();

        assertEquals("plain", sdk.GetVariableAsString("Cover", "text", "plain"));
        assertFalse(sdk.GetVariableAsBoolean("Cover", "on", false));
        assertFalse(sdk.ContainsVariable("Cover", "text"));
    }

    @Test
    public void fetchedVariationsReachUnityAndTheGetters() {
        // Keys go in sorted order, the same order the expected Unity message lists them in.
        Map<String, String> console = new TreeMap<>();
        console.put("text", "Blue");
        console.put("count", "7");
        console.put("ratio", "0.5");
        console.put("on", "true");
        ABTestClient.setConsoleVariables("Cover", console);
        initialize();

        sdk.GetProjectVariations("Cover");

        // The whole result, keyed by project and then by variable, reaches Unity as the map's
        // string form.
        assertTrue(unityGot("ABTests", "OnVariations", "{Cover={count=7, on=true, ratio=0.5, text=Blue}}"));
        assertEquals("Blue", sdk.GetVariableAsString("Cover", "text", "plain"));
        // "7" must parse into every integral type; the exact float comparisons below hold because
        // 0.5 is exact in binary.
        assertEquals(7, sdk.GetVariableAsShort("Cover", "count", (short) 1));
        assertEquals(7L, sdk.GetVariableAsLong("Cover", "count", 1L));
        assertEquals(7, sdk.GetVariableAsInt("Cover", "count", 1));
        assertEquals(0.5f, sdk.GetVariableAsFloat("Cover", "ratio", 1f), 0f);
        assertEquals(0.5, sdk.GetVariableAsDouble("Cover", "ratio", 1.0), 0.0);
        assertTrue(sdk.GetVariableAsBoolean("Cover", "on", false));
        assertTrue(sdk.ContainsVariable("Cover", "text"));
        // an absent variable, and a project never fetched
        assertEquals(1, sdk.GetVariableAsInt("Cover", "missing", 1));
        assertFalse(sdk.ContainsVariable("Cover", "missing"));
        assertEquals("plain", sdk.GetVariableAsString("Title", "text", "plain"));
        assertFalse(sdk.ContainsVariable("Title", "text"));
    }

    @Test
    public void recordedEventsAreSubmitted() {
        initialize();

        sdk.RecordEvent("opened");
        sdk.RecordEvent("read");
        sdk.SubmitEvent();

        // Events are submitted together, in the order they were recorded.
        assertTrue(logged("AmazonInsights", "submitted events [opened, read]"));
    }
}
