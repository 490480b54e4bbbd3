/*
 * Shares one default Gson instance; Java code reaches it through INSTANCE.getGson().
 */
package com.obdaro.ads.config.data

import com.google.gson.Gson

object DataUtils {
    val gson = Gson()
}
