/*
 * Gives a caller one object for reading device country and locale, screen density and default
 * shared preferences, posting an in-app ad keyword result broadcast and opening a text share
 * chooser. The methods that touch the Android context all read the shared ctx field, so it must be
 * assigned first; the logging and default-locale methods do not use it. The share path hands its
 * chooser to the static start helper, which logs each call before launching.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.safedk.android.utils.Logger;

import java.util.Locale;

class TOSNativeMiscAndroid {
    /**
     * Must hold a non-null Context before any method that reads it runs, or that method throws
     * NullPointerException.
     */
    public Context ctx;

    private void nativeLogAndroid(String msg){
        Log.d("TOSSDK", msg);
    }

    private String nativeGetCarrierGeo(){
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        //Country code of the registered network operator
        return tm.getNetworkCountryIso().toUpperCase();
    }

    private String nativeGetLocaleGeo(){
        //Try to get the country by using the current configuration's locale
        return ctx.getResources().getConfiguration().locale.getCountry().toUpperCase();
    }

    private String nativeGetLocaleString(){
        // Joins language and country with an underscore, e.g. "en_US".
        return Locale.getDefault().toString();
    }

    private String nativeGetLocaleLanguageCode(){
        // Gives a three-letter code, e.g. "eng" for English, and throws MissingResourceException
        // when the locale has none.
        return Locale.getDefault().getISO3Language();
    }

    private void nativeTOSALCustAdSendKWCheckNotifForALAdId(String alAdUnitId, boolean remoteKeywordsApplying){
        // The action and extra keys must match what the receiver looks up; LocalBroadcastManager
        // delivers only inside this app.
        Intent intent = new Intent("TOSAppLovinCustomAdKeywordResult");
        intent.putExtra("adUnitId", alAdUnitId);
        intent.putExtra("remoteKeywordsApply", remoteKeywordsApplying);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    private float nativeScreenDensityScale(){
        // Pixels per dp, e.g. 2.0 makes 10 dp span 20 px.
        return ctx.getResources().getDisplayMetrics().density;
    }

    private String nativeGetDefSharedPrefString(String key, String defaultVal){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing key yields defaultVal, while a value stored under another type throws
        // ClassCastException, as in the int and boolean readers.
        return prefs.getString(key, defaultVal);
    }

    private int nativeGetDefSharedPrefInt(String key, int defaultVal){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getInt(key, defaultVal);
    }

    private boolean nativeGetDefSharedPrefBoolean(String key, boolean defaultVal){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(key, defaultVal);
    }

    private void nativeShare(String shareBody, String shareSubject){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser makes the user pick a target app each time, under the title "Share via".
        safedkStartActivity(ctx, Intent.createChooser(sharingIntent, "Share via"));
    }

    //Logs the call and starts the activity, skipping a null intent
    public static void safedkStartActivity(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
