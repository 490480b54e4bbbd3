package com.obdaro.ads.config.data

data class AdContextData(
    val header: SlotConfigData? = null,
    val inline: SlotConfigData? = null,
    val footer: SlotConfigData? = null
) {
    fun populatedSlotsById(): List<Pair<SlotId, SlotConfigData>> {
        // Output follows SlotId declaration order; slots that are null are left out.
        return SlotId.values().mapNotNull { slotId ->
            when (slotId) {
                SlotId.HEADER -> header
                SlotId.INLINE -> inline
                SlotId.FOOTER -> footer
            }?.let { slotId to it }
        }
    }
}
