/*
 * Turns each MAX listener interface into a recording proxy, so the adapter can call any listener
 * method without a hand-written implementation. All three listeners write into the one calls list,
 * in the order the adapter calls them, and record is the hook a subclass overrides to act on each
 * call.
 */
package com.elvenor.helpers;

import android.view.View;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Listeners as MAX hands them to the adapter; each callback is kept as "name(arguments)". */
public class Callbacks {
    public final List<String> calls = new ArrayList<>();
    public final MaxInterstitialAdapterListener interstitial = listener(MaxInterstitialAdapterListener.class);
    public final MaxRewardedAdapterListener rewarded = listener(MaxRewardedAdapterListener.class);
    public final MaxAdViewAdapterListener banner = listener(MaxAdViewAdapterListener.class);

    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName()).append('(');
            // args is null for a method with no parameters, which gives
            // "onInterstitialAdLoaded()"; Object methods such as toString also reach this handler
            // and are recorded.
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                // An error prints as its code and message, as in "773 No Fill"; a reward prints as
                // amount and label, so amount 0 with an empty label gives "0 ".
                call.append(i > 0 ? ", " : "").append(
                        arg instanceof MaxError ? ((MaxError) arg).getCode() + " " + ((MaxError) arg).getMessage()
                        : arg instanceof MaxReward ? ((MaxReward) arg).getAmount() + " " + ((MaxReward) arg).getLabel()
                        : arg instanceof View ? "View" : String.valueOf(arg));
            }
            record(call.append(')').toString());
            return null;
        }));
    }

    protected void record(String call) {
        calls.add(call);
    }
}
