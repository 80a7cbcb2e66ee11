/*
 * Serves a locally built alert dialog through AppLovin MAX mediation as an interstitial, rewarded
 * or banner ad, driven by a pipe-separated "tos_config" string in the server parameters. Each load
 * entry point stores the activity and listener, then loadCustomDialogAd validates the input,
 * parses the config into fields, checks per-device impression caps kept in SharedPreferences, and
 * either reports a load at once or asks Unity to check keywords and waits for a local broadcast.
 * Show calls read those parsed fields, display the dialog (or for "blocker" only fire callbacks)
 * and bump the impression counters, so a load must come before each show on the same instance.
 */
package com.elvenor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The listener fields act as the format selector: every result goes to the first non-null one in
 * the order interstitial, rewarded, banner, so the format reported depends on which fields are set
 * rather than on which method was called.
 */
public class TOSAppLovinCustomAd extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter {

    /**
     * Activity from the latest entry point; used for the dialog, the app label and broadcast
     * registration.
     */
    private Context ctx;
    /**
     * Only onDestroy resets these three listeners to null; each load or show call sets just its
     * own.
     */
    private MaxInterstitialAdapterListener loadListenerInterstitial;
    private MaxRewardedAdapterListener loadListenerRewarded;
    private MaxAdViewAdapterListener loadListenerBanner;
    /**
     * Config after "<app_name>" substitution; it is also sent whole with every analytics event.
     */
    private String tosConfigFromServer;
    private String mTitle;
    private String mMessage;
    /**
     * Only the value 2 adds a confirm button; any other value shows the dismiss button alone.
     */
    private int mNumButtons;
    private String mConfirm;
    private String mDismiss;
    /**
     * The code checks for "blocker", "url" and "force_url"; any other value shows a dialog whose
     * buttons only close it.
     */
    private String mAction;
    /**
     * The value "store" asks Unity to open the store listing instead of a URL.
     */
    private String mDestURL;
    /**
     * Empty means no keyword round trip to Unity is needed before reporting a load.
     */
    private String mKwString;
    /**
     * Null or empty turns off both impression caps and the counter updates after a show.
     */
    private String mCustID;
    /**
     * A cap of 0 means unlimited, both here and for the daily cap below.
     */
    private int mLTImpCap;
    private int mDailyImpCap;
    /**
     * Ad unit of the latest load; the broadcast receiver ignores results for any other unit.
     */
    private String requestingALAdUnitId;
    private SharedPreferences prefs;
    /**
     * Counter writes made through this editor are committed by the apply call at the end of
     * showCustomDialogAd.
     */
    private SharedPreferences.Editor prefsEditor;

    public TOSAppLovinCustomAd(final AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final MaxAdapter.OnCompletionListener onCompletionListener) {
        ctx = activity;
        // Every entry point reloads prefs from its activity because tosLog reads prefs and would
        // fail if it were still unset.
        prefs = activity.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        tosLog("initialize() with serverParameters: " + parameters.getServerParameters());
        // Reports success immediately; no setup work happens here.
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public void onDestroy() {
        tosLog("onDestroy()");
        loadListenerInterstitial = null;
        loadListenerRewarded = null;
        loadListenerBanner = null;

        // Removes the keyword receiver in case a Unity keyword check was still pending when the
        // adapter is destroyed.
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        ctx = activity;
        prefs = activity.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        tosLog("loadInterstitialAd() parameters.getAdUnitId(): " + parameters.getAdUnitId() + " serverParameters: " + parameters.getServerParameters());
        loadListenerInterstitial = listener;

        // Load only prepares state and reports load success or failure; nothing is shown until
        // showInterstitialAd.
        loadCustomDialogAd(parameters);
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        ctx = activity;
        prefs = activity.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        tosLog("showInterstitialAd() parameters.getAdUnitId(): " + parameters.getAdUnitId() + " serverParameters: " + parameters.getServerParameters());
        loadListenerInterstitial = listener;

        // Relies on the fields parsed by the preceding load.
        showCustomDialogAd();
    }

    @Override
    public void loadRewardedAd( final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener )
    {
        ctx = activity;
        prefs = activity.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        tosLog("loadRewardedAd() parameters.getAdUnitId(): " + parameters.getAdUnitId() + " serverParameters: " + parameters.getServerParameters());
        loadListenerRewarded = listener;

        loadCustomDialogAd(parameters);
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        ctx = activity;
        prefs = activity.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        tosLog("showRewardedAd() parameters.getAdUnitId(): " + parameters.getAdUnitId() + " serverParameters: " + parameters.getServerParameters());
        loadListenerRewarded = listener;

        showCustomDialogAd();
    }
    
    @Override
    public void loadAdViewAd( final MaxAdapterResponseParameters parameters, final MaxAdFormat maxAdFormat, final Activity activity, final MaxAdViewAdapterListener listener )
    {
        ctx = activity;
        prefs = activity.getSharedPreferences("storedData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        tosLog("loadAdViewAd() parameters.getAdUnitId(): " + parameters.getAdUnitId() + " serverParameters: " + parameters.getServerParameters());
        loadListenerBanner = listener;

        // A banner load can only succeed with the "blocker" action, since showCustomDialogAd is
        // never called for banners.
        loadCustomDialogAd(parameters);
    }

    private void loadCustomDialogAd(final MaxAdapterResponseParameters parameters) {
        // The "tos_config" string is read from the nested "custom_parameters" bundle of the server
        // parameters.
        Bundle customParams = parameters.getServerParameters().getBundle("custom_parameters");
        // Checks run in order with codes 771 (empty config), 770 (empty ad unit), 772 (parse
        // failure) and 769 (capped); each reports to the first non-null listener and returns
        // early.
        if(TextUtils.isEmpty(customParams.getString("tos_config"))) {
            MaxAdapterError error = new MaxAdapterError(771, "Empty Server Parameter");
            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdLoadFailed(error);
            }else if(loadListenerRewarded != null) {
                loadListenerRewarded.onRewardedAdLoadFailed(error);
            }else {
                loadListenerBanner.onAdViewAdLoadFailed(error);
            }
            return;
        }
        if(TextUtils.isEmpty(parameters.getAdUnitId())) {
            MaxAdapterError error = new MaxAdapterError(770, "Empty AL Ad Unit ID");
            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdLoadFailed(error);
            }else if(loadListenerRewarded != null) {
                loadListenerRewarded.onRewardedAdLoadFailed(error);
            }else {
                loadListenerBanner.onAdViewAdLoadFailed(error);
            }
            return;
        }
        // Kept so the receiver can match the Unity reply to this request.
        requestingALAdUnitId = parameters.getAdUnitId();

        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel is
        // used instead.
        final int stringId = applicationInfo.labelRes;
        final String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
                : ctx.getString(stringId);
        // For example "Welcome to <app_name>|..." becomes "Welcome to Elvenor|..." when the app
        // label is Elvenor.
        tosConfigFromServer = customParams.getString("tos_config").replace("<app_name>", appName);
        if(!parseConfiguration()) {
            MaxAdapterError error = new MaxAdapterError(772, "Invalid Server Configuration");
            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdLoadFailed(error);
            }else if(loadListenerRewarded != null) {
                loadListenerRewarded.onRewardedAdLoadFailed(error);
            }else {
                loadListenerBanner.onAdViewAdLoadFailed(error);
            }
            return;
        }

        // Runs after parsing because the caps and mCustID come from the config.
        if(!impCapPass()) {
            MaxAdapterError error = new MaxAdapterError(769, "Frequency capped on device");
            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdLoadFailed(error);
            } else if(loadListenerRewarded != null) {
                loadListenerRewarded.onRewardedAdLoadFailed(error);
            } else {
                loadListenerBanner.onAdViewAdLoadFailed(error);
            }
            return;
        }

        // With no keywords, interstitial and rewarded report loaded at once, while a banner fills
        // only for "blocker" with an empty View that is reported displayed right away; otherwise
        // it gets 773 No Fill.
        if(TextUtils.isEmpty(mKwString)) {
            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdLoaded();
            }else if(loadListenerRewarded != null) {
                loadListenerRewarded.onRewardedAdLoaded();
            }else{
                if(!TextUtils.isEmpty(mAction) && mAction.equals("blocker")) {
                    loadListenerBanner.onAdViewAdLoaded(new View(ctx));
                    loadListenerBanner.onAdViewAdDisplayed();
                }else {
                    loadListenerBanner.onAdViewAdLoadFailed(new MaxAdapterError(773, "No Fill"));
                }
            }
        }else {
            // Keyword check is done on the Unity side; the result comes back via mMessageReceiver
            LocalBroadcastManager.getInstance(ctx).registerReceiver(mMessageReceiver, new IntentFilter("TOSAppLovinCustomAdKeywordResult"));
            // The Unity message is the ad unit ID and the keywords joined by "<||>", for example
            // "unit1<||>kw".
            UnityPlayer.UnitySendMessage("TOS-SDK Manager", "TOSAppLovinCustomAdCheckKeywords", parameters.getAdUnitId() + "<||>" + mKwString);
        }
    }

    /**
     * Expects extras "adUnitId" and "remoteKeywordsApply" and gives the same outcomes as the
     * no-keyword branch when the keywords apply.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply for another ad unit is ignored and the receiver stays registered for the
            // matching one.
            if(!intent.getStringExtra("adUnitId").equals(requestingALAdUnitId)) {
                return;
            }
            // Unregistered once matched so a later broadcast cannot fire load callbacks a second
            // time.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mMessageReceiver);

            // A missing extra counts as false, which ends in 773 No Fill.
            if(intent.getBooleanExtra("remoteKeywordsApply", false)) {
                if(loadListenerInterstitial != null) {
                    loadListenerInterstitial.onInterstitialAdLoaded();
                }else if(loadListenerRewarded != null) {
                    loadListenerRewarded.onRewardedAdLoaded();
                }else {
                    if (!TextUtils.isEmpty(mAction) && mAction.equals("blocker")) {
                        loadListenerBanner.onAdViewAdLoaded(new View(ctx));
                        loadListenerBanner.onAdViewAdDisplayed();
                    } else {
                        loadListenerBanner.onAdViewAdLoadFailed(new MaxAdapterError(773, "No Fill"));
                    }
                }
            }else {
                MaxAdapterError error = new MaxAdapterError(773, "No Fill");
                if(loadListenerInterstitial != null) {
                    loadListenerInterstitial.onInterstitialAdLoadFailed(error);
                }else if(loadListenerRewarded != null) {
                    loadListenerRewarded.onRewardedAdLoadFailed(error);
                }else{
                    loadListenerBanner.onAdViewAdLoadFailed(error);
                }
            }
        }
    };

    private void showCustomDialogAd() {
        // Falls back to the base class application context when no activity has been stored.
        Context c = ctx != null ? ctx.getApplicationContext() : getApplicationContext();

        // iconId stays 0 when the package lookup fails.
        int iconId = 0;
        PackageManager pm = c.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            iconId = ai.icon;
        } catch (PackageManager.NameNotFoundException e) {}

        // "blocker" shows no UI: it logs an impression and fires display and hidden at once, and
        // any case without an interstitial listener is treated as rewarded, including the full
        // reward sequence.
        if(mAction.equals("blocker")) {
            sendCustomDialogEvent("cCustDialogImp");
            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdDisplayed();
                loadListenerInterstitial.onInterstitialAdHidden();
            }else{
                loadListenerRewarded.onRewardedAdDisplayed();
                loadListenerRewarded.onRewardedAdVideoStarted();
                loadListenerRewarded.onRewardedAdVideoCompleted();
                loadListenerRewarded.onUserRewarded(getReward());
                loadListenerRewarded.onRewardedAdHidden();
            }
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setIcon(iconId);
            if (mTitle != null) {
                builder.setTitle(mTitle);
            }
            if (mMessage != null) {
                builder.setMessage(mMessage);
            }
            // Not cancelable, so the user can leave only through a button, and every button fires
            // a hidden callback.
            builder.setCancelable(false);

            // The two-button layout navigates only from the confirm button, and only when the
            // action is "url".
            if (mNumButtons == 2) {
                builder.setPositiveButton(mConfirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendCustomDialogEvent("cCustDialogClickPos");
                        if (mAction.equals("url")) {
                            if(loadListenerInterstitial != null) {
                                loadListenerInterstitial.onInterstitialAdClicked();
                            }else {
                                loadListenerRewarded.onRewardedAdClicked();
                            }
                            // The URL itself is not opened here; Unity does the navigation in both
                            // cases.
                            if (mDestURL.equals("store")) {
                                UnityPlayer.UnitySendMessage("TOS-SDK Manager", "TOSAppLovinCustomAdGoToStoreListing", "");
                            } else {
                                UnityPlayer.UnitySendMessage("TOS-SDK Manager", "TOSAppLovinCustomAdGoToURL", mDestURL);
                            }
                        }
                        // Hidden fires after the click and any navigation request, whatever the
                        // action.
                        if(loadListenerInterstitial != null) {
                            loadListenerInterstitial.onInterstitialAdHidden();
                        }else {
                            loadListenerRewarded.onRewardedAdHidden();
                        }
                    }
                });
                builder.setNegativeButton(mDismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendCustomDialogEvent("cCustDialogClickNeg");
                        if(loadListenerInterstitial != null) {
                            loadListenerInterstitial.onInterstitialAdHidden();
                        }else {
                            loadListenerRewarded.onRewardedAdHidden();
                        }
                    }
                });
            }else {
                // Single-button layout: with "force_url" the dismiss button itself counts as a
                // click and navigates.
                builder.setNegativeButton(mDismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendCustomDialogEvent("cCustDialogClickNeg");
                        if (mAction.equals("force_url")) {
                            if(loadListenerInterstitial != null) {
                                loadListenerInterstitial.onInterstitialAdClicked();
                            }else {
                                loadListenerRewarded.onRewardedAdClicked();
                            }
                            if (mDestURL.equals("store")) {
                                UnityPlayer.UnitySendMessage("TOS-SDK Manager", "TOSAppLovinCustomAdGoToStoreListing", "");
                            } else {
                                UnityPlayer.UnitySendMessage("TOS-SDK Manager", "TOSAppLovinCustomAdGoToURL", mDestURL);
                            }
                        }
                        if(loadListenerInterstitial != null) {
                            loadListenerInterstitial.onInterstitialAdHidden();
                        }else {
                            loadListenerRewarded.onRewardedAdHidden();
                        }
                    }
                });
            }
            // Display callbacks fire right after show, so a rewarded user gets the reward when the
            // dialog appears, not when a button is pressed.
            builder.show();

            if(loadListenerInterstitial != null) {
                loadListenerInterstitial.onInterstitialAdDisplayed();
            }else {
                loadListenerRewarded.onRewardedAdDisplayed();
                loadListenerRewarded.onRewardedAdVideoStarted();
                loadListenerRewarded.onRewardedAdVideoCompleted();
                loadListenerRewarded.onUserRewarded(getReward());
            }
            sendCustomDialogEvent("cCustDialogImp");
        }

        // Counters update only with a customer ID and use the same keys that impCapPass reads.
        if(!TextUtils.isEmpty(mCustID)) {
            int ltImpCount = prefs.getInt("ALCustomDialogAd_ltImpCount_" + mCustID, 0);
            ltImpCount++;
            prefsEditor.putInt("ALCustomDialogAd_ltImpCount_" + mCustID, ltImpCount);

            // The daily value is stored as "day,count"; for example "day,2" becomes "today,3" when
            // day is today, and any other day resets it to "today,1".
            String rawDayImp = prefs.getString("ALCustomDialogAd_dailyImpCount_" + mCustID, "2000-01-01,0");
            String dayImp[] = TextUtils.split(rawDayImp, Pattern.quote(","));
            String dayStr = dayImp[0];
            int dailyImp = !TextUtils.isEmpty(dayImp[1]) ? Integer.parseInt(dayImp[1]) : 0;
            String todayStr = todayDateStringIso();
            if(dayStr.equals(todayStr)) {
                prefsEditor.putString("ALCustomDialogAd_dailyImpCount_" + mCustID, todayStr + "," + (dailyImp + 1));
            }else {
                prefsEditor.putString("ALCustomDialogAd_dailyImpCount_" + mCustID, todayStr + ",1");
            }
            // Both counters are committed together in one apply.
            prefsEditor.apply();
        }
    }

    private void tosLog(String message) {
        // Logging is off unless the "TOSDebug.SHOW_DEBUG_LOGS" preference is true.
        if(prefs.getBoolean("TOSDebug.SHOW_DEBUG_LOGS", false)) {
            Log.d("TOSSDK", "[TOSAppLovinCustomAd.java] - " + message);
        }
    }

    private String todayDateStringIso()
    {
        // ISO day string in the device's default time zone, so the daily cap rolls over at local
        // midnight.
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
        dateForm.setTimeZone(TimeZone.getDefault());
        return dateForm.format(new Date());
    }

    // Config is pipe-separated: title|message|buttons|confirm|dismiss|action|url|keywords[|custId|ltCap|dailyCap]
    private boolean parseConfiguration() {
        // TextUtils.split keeps trailing empty fields, so "Hi|Accept?|2|OK|Later|url|store|"
        // yields eight pieces with empty keywords, no customer ID and both caps at 0.
        try{
            String configPieces[] = TextUtils.split(tosConfigFromServer, Pattern.quote("|"));
            mTitle = configPieces[0];
            mMessage = configPieces[1];
            // An empty button count becomes 0, which gives the single-button layout.
            mNumButtons = !TextUtils.isEmpty(configPieces[2]) ? Integer.parseInt(configPieces[2]) : 0;
            mConfirm = configPieces[3];
            mDismiss = configPieces[4];
            mAction = configPieces[5];
            mDestURL = configPieces[6];
            mKwString = configPieces[7];
            // Pieces 9 to 11 are optional; a missing or empty cap becomes 0, meaning no limit.
            mCustID = configPieces.length >= 9 ? configPieces[8] : null;
            mLTImpCap = configPieces.length >= 10 && !TextUtils.isEmpty(configPieces[9]) ? Integer.parseInt(configPieces[9]) : 0;
            mDailyImpCap = configPieces.length >= 11 && !TextUtils.isEmpty(configPieces[10]) ? Integer.parseInt(configPieces[10]) : 0;

            tosLog("mTitle: " + mTitle);
            tosLog("mMessage: " + mMessage);
            tosLog("mNumButtons: " + mNumButtons);
            tosLog("mConfirm: " + mConfirm);
            tosLog("mDismiss: " + mDismiss);
            tosLog("mAction: " + mAction);
            tosLog("mDestURL: " + mDestURL);
            tosLog("mKwArray: " + mKwString);
            tosLog("mCustID: " + mCustID);
            tosLog("mLTImpCap: " + mLTImpCap);
            tosLog("mDailyImpCap: " + mDailyImpCap);

            return true;
        }catch(Exception e) {
            // Sends the exception text as a "cDetails" extra so the failing config can be
            // diagnosed.
            sendCustomDialogEvent("cCustDialogErrConfig", "cDetails", e.toString());
            return false;
        }
    }

    /**
     * Passes only if both caps pass; for example a lifetime cap of 3 with a stored count of 3
     * fails, as does a stored "today,5" with a daily cap of 5.
     */
    private boolean impCapPass() {
        if(TextUtils.isEmpty(mCustID)) {
            return true;
        }
        int ltImpCount = prefs.getInt("ALCustomDialogAd_ltImpCount_" + mCustID, 0);
        tosLog("ltImpCount: " + ltImpCount);
        // Lifetime count is compared strictly, so a cap of N allows exactly N impressions.
        boolean ltImpCapPass = mLTImpCap == 0 || ltImpCount < mLTImpCap;

        boolean dailyImpCapPass = true;
        try {
            String rawDayImp = prefs.getString("ALCustomDialogAd_dailyImpCount_" + mCustID, "2000-01-01,0");
            tosLog("rawDayImpStr: " + rawDayImp);
            String dayImp[] = TextUtils.split(rawDayImp, Pattern.quote(","));
            String dayStr = dayImp[0];
            int dailyImp = !TextUtils.isEmpty(dayImp[1]) ? Integer.parseInt(dayImp[1]) : 0;

            String nowDateStr = todayDateStringIso();
            tosLog("nowDateStr: " + nowDateStr);
            // A stored count from another day is stale, so the daily cap passes regardless of its
            // value.
            if (dayStr.equals(nowDateStr)) {
                if(mDailyImpCap != 0 && dailyImp >= mDailyImpCap) {
                    dailyImpCapPass = false;
                }
            } else {
                dailyImpCapPass = true;
            }
        }catch (Exception e) {
            sendCustomDialogEvent("cCustDialogErrImpCap", "cDetails", e.toString());
            return false;
        }
        return ltImpCapPass && dailyImpCapPass;
    }

    private void sendCustomDialogEvent(String event) {
        sendCustomDialogEvent(event, null, null);
    }
    /**
     * Message format is event<||>config, with <||>name<||>value appended only when extraParam is
     * non-null.
     */
    private void sendCustomDialogEvent(String event, String extraParam, String extraParamValue) {
        String msgString = event + "<||>" + tosConfigFromServer;
        if(extraParam != null) {
            msgString += "<||>" + extraParam + "<||>" + extraParamValue;
        }
        UnityPlayer.UnitySendMessage("TOS-SDK Manager", "TOSAppLovinCustomAdSendAnlEvent", msgString);
    }

    @Override
    public String getAdapterVersion() {
        // No adapter version is reported.
        return null;
    }

    @Override
    public String getSdkVersion() {
        // No SDK version is reported either.
        return null;
    }
}
