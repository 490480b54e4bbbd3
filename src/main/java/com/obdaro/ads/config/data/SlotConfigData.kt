package com.obdaro.ads.config.data

/**
 * One slot: network ids in priority order, targeting key-values and the slot's own settings.
 */
data class SlotConfigData(
    val networkOrder: List<String>? = null,
    val targeting: Map<String, String>? = null,
    val settings: Map<String, String>? = null
)
