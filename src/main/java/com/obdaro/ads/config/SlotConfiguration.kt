/*
 * Holds one ad slot's network objects, targeting key-value pairs and settings together.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.networks.NetworkImpl
import com.obdaro.ads.config.types.Settings

data class SlotConfiguration(
    val networks: List<NetworkImpl>,
    val targeting: List<Pair<String, String>>,
    val settings: Settings
)
