package com.obdaro.android.mln.ads;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.obdaro.mlndata.SettingRetriever;

public enum AdNetworkFillOption {
    NONE,
    ADAGOGO_AND_BFILL;

    public static final String KEY = "AD_NETWORK_FILL_OPTION";

    /**
     * A value saved in the preferences under KEY wins over the setting. Null when neither names an
     * option.
     */
    @Nullable
    public static AdNetworkFillOption getFillOption(SharedPreferences preferences, SettingRetriever settings) {
        String name = preferences.getString(KEY, settings.getSettingForKey(KEY).orNull());
        for (AdNetworkFillOption option : values()) {
            if (option.name().equals(name)) {
                return option;
            }
        }
        return null;
    }
}
