/*
 * Slot positions within a context; declaration order sets populatedSlotsById's output order.
 */
package com.obdaro.ads.config.data

enum class SlotId {
    HEADER, INLINE, FOOTER
}
