package com.obdaro.ads.config.data

/**
 * The ad network configuration as the service answers it: the networks, and the slots that use them.
 */
data class AdNetworkConfigData(
    val networks: List<NetworkData>? = null,
    val slots: AdConfigData? = null
)
