/*
 * Checks that the helper's native methods, called by name through NativePlugin, read device,
 * locale and default-preference values from the Android context, start a share chooser and write
 * to the log. Each test gets a fresh activity and plugin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TOSNativeMiscAndroidTest {
    private Activity activity;
    private NativePlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new NativePlugin(activity);
    }

    @Test
    @Config(qualifiers = "fr-rCA-xhdpi")
    public void deviceAndLocale() {
        // The carrier country is set in lower case and is expected back in upper case.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        assertEquals(List.of("GB", "CA", "fr_CA", "fra", 2.0f), List.of(plugin.call("nativeGetCarrierGeo"),
                plugin.call("nativeGetLocaleGeo"), plugin.call("nativeGetLocaleString"),
                plugin.call("nativeGetLocaleLanguageCode"), plugin.call("nativeScreenDensityScale")));
    }

    @Test
    public void defaultPreferenceGetters() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("name", "Ann").putInt("level", 3).putBoolean("sound", true).commit();
        // Stored keys return their values; missing keys return the default passed in, 7 included.
        assertEquals(List.of("Ann", 3, true, "none", 7, false), List.of(
                plugin.call("nativeGetDefSharedPrefString", "name", "none"),
                plugin.call("nativeGetDefSharedPrefInt", "level", 0),
                plugin.call("nativeGetDefSharedPrefBoolean", "sound", false),
                plugin.call("nativeGetDefSharedPrefString", "missing", "none"),
                plugin.call("nativeGetDefSharedPrefInt", "missing", 7),
                plugin.call("nativeGetDefSharedPrefBoolean", "missing", false)));
    }

    @Test
    public void shareStartsChooser() {
        plugin.call("nativeShare", "Play with me", "Invite");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a plain-text send intent that carries the body as its text and the
        // subject.
        assertEquals(List.of(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "text/plain", "Play with me", "Invite"),
                List.of(chooser.getAction(), shared.getAction(), shared.getType(),
                        shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_SUBJECT)));
    }

    @Test
    public void logLine() {
        plugin.call("nativeLogAndroid", "native line");
        // The message is logged unchanged under the TOSSDK tag.
        assertEquals("native line", ShadowLog.getLogsForTag("TOSSDK").get(0).msg);
    }
}
