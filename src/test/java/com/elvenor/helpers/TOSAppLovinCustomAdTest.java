package com.elvenor.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TOSAppLovinCustomAdTest {
    private Activity activity;
    private TOSAppLovinCustomAd adapter;
    private Callbacks callbacks = new Callbacks();

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new TOSAppLovinCustomAd(AppLovinSdk.getInstance(new AppLovinSdkSettings(activity), activity));
        adapter.initialize(new AdUnitParameters("unit", ""), activity, (status, message) -> callbacks.calls.add(status.name()));
    }

    private void load(String adUnitId, String config) {
        adapter.loadInterstitialAd(new AdUnitParameters(adUnitId, config), activity, callbacks.interstitial);
    }

    @Test
    public void initializeSucceedsAndLoads() {
        load("unit", "Hi|Play?|2|Yes|No|url|store|");
        assertEquals(List.of("INITIALIZED_SUCCESS", "onInterstitialAdLoaded()"), callbacks.calls);
    }
}
