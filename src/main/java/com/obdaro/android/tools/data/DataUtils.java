/*
 * Gives Java code the Kotlin object's single shared Gson instance.
 */
package com.obdaro.android.tools.data;

import com.google.gson.Gson;

public final class DataUtils {

    private DataUtils() {
    }

    public static Gson gson() {
        return com.obdaro.ads.config.data.DataUtils.INSTANCE.getGson();
    }
}
