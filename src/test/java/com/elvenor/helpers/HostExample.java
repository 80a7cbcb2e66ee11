/*
 * Runs the chosen number of rounds, each with a new adapter that is initialized, loaded in the
 * chosen format and, if it loaded and is not a banner, shown, after which the dialog's button is
 * pressed. Between steps every message queued for Unity is printed and drained, and each keyword
 * check is answered through the native plugin so a held load can finish. The counters left in
 * storedData are printed next, and then the helper's getters, preference readers, share and log
 * calls run through the same plugin. Results go to standard output, not to assertions.
 */
package com.elvenor.helpers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.TreeMap;

import unnamed.NativePlugin;

/**
 * Plays the hosts' part, with Robolectric as the Android host: AppLovin MAX creating and driving
 * the adapter, the game's Unity side answering it, and the native plugin calling the helper.
 * Input comes from system properties; the README gives the command and the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final String format = System.getProperty("format", "interstitial");
    private final String adUnitId = System.getProperty("adUnitId", "example-unit");
    /**
     * The default is a two-button dialog whose positive press goes to the given address; the
     * adapter replaces <app_name> in the title, as the tests show with "Card Game".
     */
    private final String tosConfig = System.getProperty("tosConfig",
            "Welcome to <app_name>|Visit our site?|2|Open|Later|url|https://example.com|");
    private final boolean keywordAnswer = Boolean.parseBoolean(System.getProperty("keywordAnswer", "true"));
    private final String button = System.getProperty("button", "positive");
    /**
     * A non-numeric value throws when the test instance is built; zero or less runs no adapter
     * rounds.
     */
    private final int repeat = Integer.parseInt(System.getProperty("repeat", "1"));

    private Activity activity;
    private NativePlugin nativePlugin;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        nativePlugin = new NativePlugin(activity);
        AppLovinSdk sdk = AppLovinSdk.getInstance(new AppLovinSdkSettings(activity), activity);
        System.out.println("== Part one: MAX and Unity drive TOSAppLovinCustomAd (" + format + ")");
        for (int round = 1; round <= repeat; round++) {
            System.out.println("-- round " + round);
            runAdapter(sdk);
        }
        System.out.println("storedData impression counters: " + new TreeMap<>(
                activity.getSharedPreferences("storedData", Activity.MODE_PRIVATE).getAll()));
        System.out.println("== Part two: the native plugin calls TOSNativeMiscAndroid");
        runHelper();
    }

    private void runAdapter(AppLovinSdk sdk) throws Exception {
        // Built by class name through its public constructor that takes the AppLovinSdk; every
        // round gets the same SDK.
        TOSAppLovinCustomAd adapter = (TOSAppLovinCustomAd) Class.forName("com.elvenor.helpers.TOSAppLovinCustomAd")
                .getConstructor(AppLovinSdk.class).newInstance(sdk);
        // Draining Unity before each callback is printed makes the messages the adapter sent
        // before that callback appear above it.
        Callbacks callbacks = new Callbacks() {
            @Override
            protected void record(String call) {
                answerUnity();
                System.out.println("callback " + call);
                super.record(call);
            }
        };
        AdUnitParameters parameters = new AdUnitParameters(adUnitId, tosConfig);
        adapter.initialize(parameters, activity, (status, message) -> System.out.println("initialize: " + status));
        if (format.equals("rewarded")) {
            adapter.loadRewardedAd(parameters, activity, callbacks.rewarded);
        } else if (format.equals("banner")) {
            adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, callbacks.banner);
        } else {
            adapter.loadInterstitialAd(parameters, activity, callbacks.interstitial);
        }
        // A config with keywords makes the load wait for Unity's answer; draining here sends that
        // answer, so the load callback can arrive before the show check below.
        answerUnity();
        if (!format.equals("banner") && callbacks.calls.stream().anyMatch(c -> c.endsWith("AdLoaded()"))) {
            // The latest dialog is remembered so that one left from an earlier round is not
            // pressed again when this show opens none, as happens with a blocker config.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            if (format.equals("rewarded")) {
                adapter.showRewardedAd(parameters, activity, callbacks.rewarded);
            } else {
                adapter.showInterstitialAd(parameters, activity, callbacks.interstitial);
            }
            answerUnity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before) {
                pressButton(dialog);
            }
        }
        adapter.onDestroy();
    }

    /** Prints the messages sent to Unity so far, and answers a keyword check as the game does. */
    private void answerUnity() {
        // A while loop rather than a single pass, because answering a keyword check can queue
        // further messages.
        while (!UnityPlayer.sentMessages.isEmpty()) {
            String[] message = UnityPlayer.sentMessages.remove(0);
            System.out.println("to Unity " + message[0] + " " + message[1] + ": " + message[2]);
            if (message[1].equals("TOSAppLovinCustomAdCheckKeywords")) {
                // Limit 2 keeps everything after the first "<||>" together; "unit<||>vip,beta"
                // gives the unit "unit".
                String unit = message[2].split("<\\|\\|>", 2)[0];
                System.out.println("Unity answers keywords for " + unit + ": " + keywordAnswer);
                nativePlugin.call("nativeTOSALCustAdSendKWCheckNotifForALAdId", unit, keywordAnswer);
                // Idling the main looper runs the work the answer posted there, so its callbacks
                // are recorded before the loop checks the queue again.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void pressButton(AlertDialog dialog) {
        ShadowAlertDialog shown = shadowOf(dialog);
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        System.out.println("dialog title: " + shown.getTitle() + " | message: " + shown.getMessage()
                + " | buttons: " + (positive.getVisibility() == Button.VISIBLE ? "[" + positive.getText() + "] " : "")
                + "[" + negative.getText() + "]");
        // Positive is pressed only when it was asked for and is visible; a one-button config such
        // as "T|M|1||Close|..." hides it, so "Close" is pressed instead.
        Button pressed = button.equals("positive") && positive.getVisibility() == Button.VISIBLE ? positive : negative;
        System.out.println("press [" + pressed.getText() + "]");
        pressed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerUnity();
    }

    private void runHelper() {
        nativePlugin.call("nativeLogAndroid", "hello from the native plugin");
        // Reads the first line logged under TOSSDK; get(0) throws if the call logged nothing.
        System.out.println("log TOSSDK: " + ShadowLog.getLogsForTag("TOSSDK").get(0).msg);
        for (String getter : new String[]{"nativeGetCarrierGeo", "nativeGetLocaleGeo", "nativeGetLocaleString",
                "nativeGetLocaleLanguageCode", "nativeScreenDensityScale"}) {
            System.out.println(getter + ": " + nativePlugin.call(getter));
        }
        // Each entry is "key,default[,stored]": a stored value is written first, as another part of the app would.
        Map<String, String> prefs = Map.of("String", System.getProperty("stringPref", "greeting,none,hello"),
                "Int", System.getProperty("intPref", "level,0,3"),
                "Boolean", System.getProperty("booleanPref", "sound,false,true"));
        // Map.of has no fixed order, so a TreeMap runs the entries in the order Boolean, Int,
        // String.
        for (Map.Entry<String, String> pref : new TreeMap<>(prefs).entrySet()) {
            // Limit 3 splits "level,0,3" into key level, default 0 and stored 3, so putInt stores
            // 3 and the getter prints 3; "level,0" stores nothing and prints the default 0.
            String[] entry = pref.getValue().split(",", 3);
            String type = pref.getKey();
            // The default is boxed to the type the matching getter takes, because a reflective
            // invoke of the Int or Boolean reader needs an Integer or Boolean, not a String.
            Object fallback = type.equals("Int") ? (Object) Integer.parseInt(entry[1])
                    : type.equals("Boolean") ? (Object) Boolean.parseBoolean(entry[1]) : entry[1];
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            if (entry.length == 3 && type.equals("Int")) {
                editor.putInt(entry[0], Integer.parseInt(entry[2])).apply();
            } else if (entry.length == 3 && type.equals("Boolean")) {
                editor.putBoolean(entry[0], Boolean.parseBoolean(entry[2])).apply();
            } else if (entry.length == 3) {
                editor.putString(entry[0], entry[2]).apply();
            }
            System.out.println("nativeGetDefSharedPref" + type + "(" + entry[0] + ", " + fallback + "): "
                    + nativePlugin.call("nativeGetDefSharedPref" + type, entry[0], fallback));
        }
        nativePlugin.call("nativeShare", System.getProperty("shareBody", "Come play with me!"),
                System.getProperty("shareSubject", "A card game"));
        // The share call starts a chooser whose EXTRA_INTENT holds the send intent carrying the
        // body and the subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started " + chooser.getAction() + " \"" + chooser.getStringExtra(Intent.EXTRA_TITLE)
                + "\" with " + shared.getAction() + " " + shared.getType() + " subject: "
                + shared.getStringExtra(Intent.EXTRA_SUBJECT) + " | text: " + shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
