package com.obdaro.ads.config.networks

import com.obdaro.ads.config.data.NetworkData

class NetworkImpl private constructor(val id: String) {

    companion object {
        /**
         * Null when the data has no id to build a network under.
         */
        fun create(data: NetworkData): NetworkImpl? = data.id?.takeIf { it.isNotBlank() }?.let { NetworkImpl(it) }
    }
}
