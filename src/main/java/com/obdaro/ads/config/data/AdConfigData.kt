/*
 * Holds optional config for each ad context, one field per ContextId. It reports only contexts
 * that have at least one populated slot, in ContextId declaration order.
 */
package com.obdaro.ads.config.data

data class AdConfigData(
    val appOpen: AdContextData? = null,
    val frontPage: AdContextData? = null,
    val category: AdContextData? = null,
    val article: AdContextData? = null,
    val media: AdContextData? = null
) {
    fun populatedContextsById(): List<Pair<ContextId, AdContextData>> {
        // The when must list every ContextId, so a new constant needs a field and a branch here.
        return ContextId.values().mapNotNull { ctxId ->
            when (ctxId) {
                // The !! relies on the null check inside notNullAndPopulated, which Kotlin cannot
                // smart cast across a call.
                ContextId.APP_OPEN -> if (notNullAndPopulated(appOpen)) ContextId.APP_OPEN to appOpen!! else null
                ContextId.FRONT_PAGE -> if (notNullAndPopulated(frontPage)) ContextId.FRONT_PAGE to frontPage!! else null
                ContextId.CATEGORY -> if (notNullAndPopulated(category)) ContextId.CATEGORY to category!! else null
                ContextId.ARTICLE -> if (notNullAndPopulated(article)) ContextId.ARTICLE to article!! else null
                ContextId.MEDIA -> if (notNullAndPopulated(media)) ContextId.MEDIA to media!! else null
            }
        }
    }

    /**
     * A context whose slots are all empty counts as absent.
     */
    private fun notNullAndPopulated(context: AdContextData?): Boolean {
        return context != null && context.populatedSlotsById().isNotEmpty()
    }
}
