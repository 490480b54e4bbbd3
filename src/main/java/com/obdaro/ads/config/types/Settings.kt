/*
 * Tags a slot's settings with its slot id; create turns missing settings into an empty map.
 */
package com.obdaro.ads.config.types

import com.obdaro.ads.config.data.SlotConfigData
import com.obdaro.ads.config.data.SlotId

data class Settings(val slotId: SlotId, val values: Map<String, String>) {

    companion object {
        fun create(slotId: SlotId, slotCfg: SlotConfigData) = Settings(slotId, slotCfg.settings ?: emptyMap())
    }
}
