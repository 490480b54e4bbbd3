package com.obdaro.ads.config.networks

import com.obdaro.ads.config.data.NetworkData

class NetworkImpl private constructor(val id: String) {

    companion object {
        /**
         * Null when the data has no id; AdConfiguration drops blank ids before it gets here.
         */
        fun create(data: NetworkData): NetworkImpl? = data.id?.let { NetworkImpl(it) }
    }
}
