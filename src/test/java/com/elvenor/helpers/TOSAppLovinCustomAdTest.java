/*
 * Drives the adapter as MAX and the game would, and checks three outcomes: the listener calls
 * Callbacks records, the messages queued for Unity and the counters in the storedData preferences.
 * setUp gives each test a fresh activity, an empty Unity queue and an initialized adapter. The
 * main looper is idled after each button press or keyword answer. Configs are pipe-separated; the
 * tests show fields for title, message, button count, button labels, action, target, keywords, cap
 * id, lifetime cap and daily cap.
 */
package com.elvenor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.NativePlugin;

@RunWith(RobolectricTestRunner.class)
public class TOSAppLovinCustomAdTest {
    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that the daily counters begin
     * with.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final String LOADED = "onInterstitialAdLoaded()", DISPLAYED = "onInterstitialAdDisplayed()",
            CLICKED = "onInterstitialAdClicked()", HIDDEN = "onInterstitialAdHidden()",
            CAPPED = "onInterstitialAdLoadFailed(769 Frequency capped on device)";

    private Activity activity;
    private SharedPreferences storedData;
    private TOSAppLovinCustomAd adapter;
    private final Callbacks callbacks = new Callbacks();
    private String initializationStatus;

    @Before
    public void setUp() {
        // sentMessages is static and outlives each test, so it is emptied first.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        storedData = activity.getSharedPreferences("storedData", Activity.MODE_PRIVATE);
        newAdapter();
    }

    /** MAX creates and initializes an adapter for each ad. */
    private void newAdapter() {
        adapter = new TOSAppLovinCustomAd(AppLovinSdk.getInstance(new AppLovinSdkSettings(activity), activity));
        // Initialized with an empty config; the status name is stored in initializationStatus for
        // the first test to check.
        adapter.initialize(new AdUnitParameters("unit", ""), activity, (status, message) -> initializationStatus = status.name());
    }

    private void load(String adUnitId, String config) {
        adapter.loadInterstitialAd(new AdUnitParameters(adUnitId, config), activity, callbacks.interstitial);
    }

    /**
     * Show gets an empty config, yet the dialog test finds the title from the loaded config, so
     * show works from what load kept.
     */
    private void show() {
        adapter.showInterstitialAd(new AdUnitParameters("unit", ""), activity, callbacks.interstitial);
    }

    private void loadRewardedAndShow(String config) {
        AdUnitParameters parameters = new AdUnitParameters("unit", config);
        adapter.loadRewardedAd(parameters, activity, callbacks.rewarded);
        adapter.showRewardedAd(parameters, activity, callbacks.rewarded);
    }

    /** Each message sent to Unity as "method: message", taken out of the stand-in's list. */
    private List<String> unity() {
        List<String> messages = new ArrayList<>();
        UnityPlayer.sentMessages.forEach(m -> messages.add(m[1] + ": " + m[2]));
        UnityPlayer.sentMessages.clear();
        return messages;
    }

    private void answerKeywords(String adUnitId, boolean apply) {
        new NativePlugin(activity).call("nativeTOSALCustAdSendKWCheckNotifForALAdId", adUnitId, apply);
        // Idling runs the work the answer posts to the main looper, so the load callback is
        // recorded before any assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeSucceedsAndLoads() {
        assertEquals("INITIALIZED_SUCCESS", initializationStatus);
        load("unit", "Hi|Play?|2|Yes|No|url|store|");
        assertEquals(List.of(LOADED), callbacks.calls);
    }

    @Test
    public void loadErrors() {
        // Four failures, in order: an empty config, an empty ad unit id, a config one field short,
        // and a non-numeric button count.
        load("unit", "");
        load("", "T|M|1||OK|none||");
        load("unit", "T|M|1||OK|none|");
        load("unit", "<app_name>|M|two||OK|none||");
        assertEquals(List.of("onInterstitialAdLoadFailed(771 Empty Server Parameter)",
                "onInterstitialAdLoadFailed(770 Empty AL Ad Unit ID)",
                "onInterstitialAdLoadFailed(772 Invalid Server Configuration)",
                "onInterstitialAdLoadFailed(772 Invalid Server Configuration)"), callbacks.calls);
        // Only the two config errors reach Unity; each echoes the config, with <app_name> already
        // replaced by "Card Game", and names the exception, while the empty parameter and the
        // empty id send nothing.
        assertEquals(List.of("TOSAppLovinCustomAdSendAnlEvent: cCustDialogErrConfig<||>T|M|1||OK|none|<||>cDetails<||>"
                        + "java.lang.ArrayIndexOutOfBoundsException: Index 7 out of bounds for length 7",
                "TOSAppLovinCustomAdSendAnlEvent: cCustDialogErrConfig<||>Card Game|M|two||OK|none||<||>cDetails<||>"
                        + "java.lang.NumberFormatException: For input string: \"two\""), unity());
    }

    @Test
    public void keywordGate() {
        // Keywords hold the load and ask Unity instead; no callback fires until the answer for
        // this ad unit id arrives, and an answer for another id is ignored.
        load("unit", "T|M|1||OK|none||vip,beta");
        assertEquals(List.of("TOSAppLovinCustomAdCheckKeywords: unit<||>vip,beta"), unity());
        answerKeywords("other", true);
        assertTrue(callbacks.calls.isEmpty());
        answerKeywords("unit", true);
        load("unit", "T|M|1||OK|none||vip");
        // A false answer turns the held load into No Fill.
        answerKeywords("unit", false);
        assertEquals(List.of(LOADED, "onInterstitialAdLoadFailed(773 No Fill)"), callbacks.calls);
    }

    @Test
    public void twoButtonDialogClicksThroughOnPositive() {
        load("unit", "Title|Message|2|Go|Skip|url|store|");
        show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Field one is the title, field two the message, and field four labels the positive
        // button.
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(List.of(LOADED, DISPLAYED), callbacks.calls);
        press(AlertDialog.BUTTON_POSITIVE);
        // The show sends the impression event, the positive press sends the click event, and the
        // target "store" sends GoToStoreListing with an empty message.
        assertEquals(List.of("TOSAppLovinCustomAdSendAnlEvent: cCustDialogImp<||>Title|Message|2|Go|Skip|url|store|",
                "TOSAppLovinCustomAdSendAnlEvent: cCustDialogClickPos<||>Title|Message|2|Go|Skip|url|store|",
                "TOSAppLovinCustomAdGoToStoreListing: "), unity());

        load("unit", "T|M|2|Go|Skip|url|https://example.com|");
        show();
        press(AlertDialog.BUTTON_POSITIVE);
        // A target other than "store" is sent as GoToURL, after the impression and click events.
        assertEquals("TOSAppLovinCustomAdGoToURL: https://example.com", unity().get(2));
        assertEquals(List.of(LOADED, DISPLAYED, CLICKED, HIDDEN, LOADED, DISPLAYED, CLICKED, HIDDEN), callbacks.calls);
    }

    @Test
    public void dismissClicksThroughOnlyWithForceUrl() {
        load("unit", "T|M|2|Go|Skip|url|store|");
        show();
        // With the action "url", the negative button only hides the ad.
        press(AlertDialog.BUTTON_NEGATIVE);
        load("unit", "T|M|1||Close|force_url|https://example.com|");
        show();
        // A button count of 1 hides the positive button.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        press(AlertDialog.BUTTON_NEGATIVE);
        // With "force_url", the negative press still counts as a click and sends the address.
        assertEquals(List.of(LOADED, DISPLAYED, HIDDEN, LOADED, DISPLAYED, CLICKED, HIDDEN), callbacks.calls);
        List<String> messages = unity();
        // Index 1 is the first ad's negative click; index 4 is the second ad's navigation.
        assertTrue(messages.get(1).startsWith("TOSAppLovinCustomAdSendAnlEvent: cCustDialogClickNeg<||>"));
        assertEquals("TOSAppLovinCustomAdGoToURL: https://example.com", messages.get(4));
    }

    @Test
    public void blockerShowsNoDialog() {
        // A blocker config shows no dialog, yet it still sends an impression and reports display
        // and hide at once.
        load("unit", "|||||blocker||");
        show();
        newAdapter();
        loadRewardedAndShow("|||||blocker||");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The rewarded path adds video start, video completion and a reward of amount 0 with an
        // empty label.
        assertEquals(List.of(LOADED, DISPLAYED, HIDDEN,
                "onRewardedAdLoaded()", "onRewardedAdDisplayed()", "onRewardedAdVideoStarted()",
                "onRewardedAdVideoCompleted()", "onUserRewarded(0 )", "onRewardedAdHidden()"), callbacks.calls);
        assertEquals("TOSAppLovinCustomAdSendAnlEvent: cCustDialogImp<||>|||||blocker||", unity().get(0));
    }

    @Test
    public void rewardedDialogRewardsOnShow() {
        loadRewardedAndShow("T|M|1||Close|none||");
        // The reward is given while the dialog is still showing, and no hide is reported.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(List.of("onRewardedAdLoaded()", "onRewardedAdDisplayed()", "onRewardedAdVideoStarted()",
                "onRewardedAdVideoCompleted()", "onUserRewarded(0 )"), callbacks.calls);
    }

    @Test
    public void bannerFillsOnlyForBlocker() {
        // The blocker config fills a banner and reports it displayed; the url config gets No Fill.
        adapter.loadAdViewAd(new AdUnitParameters("unit", "|||||blocker||"), MaxAdFormat.BANNER, activity, callbacks.banner);
        adapter.loadAdViewAd(new AdUnitParameters("unit", "T|M|1||OK|url|store|"), MaxAdFormat.BANNER, activity, callbacks.banner);
        assertEquals(List.of("onAdViewAdLoaded(View)", "onAdViewAdDisplayed()", "onAdViewAdLoadFailed(773 No Fill)"),
                callbacks.calls);
    }

    @Test
    public void lifetimeCapCountsShows() {
        // Cap id c1 with lifetime cap 1: the first show uses up the cap, so the next load fails as
        // capped, while a config without a cap id still loads.
        load("unit", "|||||blocker|||c1|1");
        show();
        load("unit", "|||||blocker|||c1|1");
        load("unit", "|||||blocker||");
        show();
        assertEquals(List.of(LOADED, DISPLAYED, HIDDEN, CAPPED, LOADED, DISPLAYED, HIDDEN), callbacks.calls);
        assertEquals(1, storedData.getInt("ALCustomDialogAd_ltImpCount_c1", 0));
        assertEquals(TODAY + ",1", storedData.getString("ALCustomDialogAd_dailyImpCount_c1", null));
        // Both counters are written for c1 even though no daily cap is given, and nothing is
        // written for the uncapped ad.
        assertEquals(2, storedData.getAll().size());
    }

    @Test
    public void dailyCapAppliesToToday() {
        // c1 already has one show today, c2's count is from another day, and c3 holds an
        // unparsable value.
        storedData.edit().putString("ALCustomDialogAd_dailyImpCount_c1", TODAY + ",1")
                .putString("ALCustomDialogAd_dailyImpCount_c2", "2000-01-01,5")
                .putString("ALCustomDialogAd_dailyImpCount_c3", "garbage").commit();
        // A lifetime cap of 0 does not block; a daily cap of 2 lets c1's second show through and
        // caps the load after it.
        load("unit", "|||||blocker|||c1|0|2");
        show();
        load("unit", "|||||blocker|||c1|0|2");
        // c2's old date restarts its count, so it loads and its show writes today with count 1.
        load("unit", "|||||blocker|||c2|0|2");
        show();
        load("unit", "|||||blocker|||c3|0|2");
        assertEquals(List.of(LOADED, DISPLAYED, HIDDEN, CAPPED, LOADED, DISPLAYED, HIDDEN, CAPPED), callbacks.calls);
        assertEquals(TODAY + ",2", storedData.getString("ALCustomDialogAd_dailyImpCount_c1", null));
        assertEquals(TODAY + ",1", storedData.getString("ALCustomDialogAd_dailyImpCount_c2", null));
        // The unparsable c3 counter caps the load and reports the exception, third after the two
        // impressions.
        assertEquals("TOSAppLovinCustomAdSendAnlEvent: cCustDialogErrImpCap<||>|||||blocker|||c3|0|2<||>cDetails<||>"
                + "java.lang.ArrayIndexOutOfBoundsException: Index 1 out of bounds for length 1", unity().get(2));
    }

    @Test
    public void onDestroyDropsKeywordReceiver() {
        load("unit", "T|M|1||OK|none||vip");
        adapter.onDestroy();
        answerKeywords("unit", true);
        assertTrue(callbacks.calls.isEmpty());
    }

    @Test
    public void debugLogFollowsStoredFlag() {
        load("unit", "T|M|1||OK|none||");
        // Without the stored flag, nothing is logged under TOSSDK.
        assertTrue(ShadowLog.getLogsForTag("TOSSDK").isEmpty());
        storedData.edit().putBoolean("TOSDebug.SHOW_DEBUG_LOGS", true).commit();
        load("unit", "T|M|1||OK|none||");
        // With TOSDebug.SHOW_DEBUG_LOGS set in storedData, the second TOSSDK line names the parsed
        // title.
        assertEquals("[TOSAppLovinCustomAd.java] - mTitle: T", ShadowLog.getLogsForTag("TOSSDK").get(1).msg);
    }
}
