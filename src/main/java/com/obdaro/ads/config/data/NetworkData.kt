/*
 * A parsed network entry; a missing id makes NetworkImpl.create return null.
 */
package com.obdaro.ads.config.data

data class NetworkData(val id: String? = null)
