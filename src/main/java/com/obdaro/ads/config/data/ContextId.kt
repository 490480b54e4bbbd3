/*
 * Names ad contexts; slot configurations are looked up by context and SlotId.
 */
package com.obdaro.ads.config.data

enum class ContextId {
    APP_OPEN, FRONT_PAGE, CATEGORY, ARTICLE, MEDIA
}
