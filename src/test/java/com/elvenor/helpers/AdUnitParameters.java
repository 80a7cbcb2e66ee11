/*
 * Gives the adapter one parameters object that answers both the initialization and the response
 * interfaces, so a test can pass the same instance to initialize, load and show. Only the ad unit
 * id and the nested config string carry data; every other getter returns a fixed empty, null or
 * test value.
 */
package com.elvenor.helpers;

import android.os.Bundle;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.util.Collections;
import java.util.Map;

/**
 * What MAX hands the adapter: the ad unit id and server parameters whose "custom_parameters"
 * bundle holds "tos_config".
 */
public class AdUnitParameters implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
    private final String adUnitId;
    /**
     * Built once per instance, and each call returns this same Bundle, so changes made through the
     * getter stay visible.
     */
    private final Bundle serverParameters = new Bundle();

    public AdUnitParameters(String adUnitId, String tosConfig) {
        this.adUnitId = adUnitId;
        Bundle custom = new Bundle();
        custom.putString("tos_config", tosConfig);
        serverParameters.putBundle("custom_parameters", custom);
    }

    @Override public String getAdUnitId() { return adUnitId; }
    @Override public Map<String, Object> getLocalExtraParameters() { return Collections.emptyMap(); }
    @Override public Bundle getServerParameters() { return serverParameters; }
    @Override public Bundle getCustomParameters() { return new Bundle(); }
    /**
     * Consent answers are left null rather than false.
     */
    @Override public Boolean hasUserConsent() { return null; }
    @Override public Boolean isAgeRestrictedUser() { return null; }
    @Override public Boolean isDoNotSell() { return null; }
    @Override public String getConsentString() { return null; }
    @Override public boolean isTesting() { return true; }
    @Override public String getThirdPartyAdPlacementId() { return null; }
    @Override public String getBidResponse() { return null; }
    @Override public long getBidExpirationMillis() { return 0; }
}
