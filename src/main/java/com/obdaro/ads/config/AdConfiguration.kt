/*
 * Turns parsed ad config data into a fixed lookup from each context and slot pair to that slot's
 * networks, targeting and settings, and can load that data from a URL. Construction first builds
 * the network table by id, then walks every populated context and slot, resolving each slot's
 * network order against that table. The companion's create defers the HTTP fetch and parse until
 * subscription, runs it on the IO scheduler, and falls back to an empty configuration when the URL
 * is blank or anything fails.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.data.AdNetworkConfigData
import com.obdaro.ads.config.data.ContextId
import com.obdaro.ads.config.data.DataUtils
import com.obdaro.ads.config.data.NetworkData
import com.obdaro.ads.config.data.SlotConfigData
import com.obdaro.ads.config.data.SlotId
import com.obdaro.ads.config.networks.NetworkImpl
import com.obdaro.ads.config.types.Settings
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.schedulers.Schedulers

class AdConfiguration(config: AdNetworkConfigData) {

    /**
     * Assigned once in init, never added to after construction.
     */
    val activeSlots: Map<Pair<ContextId, SlotId>, SlotConfiguration>
    /**
     * Declared before the init block, so it is already filled when init resolves slot networks
     * against it.
     */
    val activeAdNetworks: Map<String, NetworkImpl> = createNetworkMap(config.networks ?: emptyList())

    init {
        val slotCfgMap = mutableMapOf<Pair<ContextId, SlotId>, SlotConfiguration>()
        // Null slots leave the map empty, so every lookup returns null.
        config.slots?.let { adConfig ->
            adConfig.populatedContextsById().forEach { (ctxId, ctxCfg) ->
                ctxCfg.populatedSlotsById().forEach { (slotId, slotCfg) ->
                    slotCfgMap.put(
                        ctxId to slotId,
                        SlotConfiguration(
                            getNetworksForSlot(activeAdNetworks, slotCfg)
                                .filterNotNull(),
                            slotCfg.targeting
                                ?.map { (k, v) -> k to v }
                                ?: emptyList(),
                            Settings.create(slotId, slotCfg)
                        )
                    )
                }
            }
        }
        activeSlots = slotCfgMap
    }

    fun getSlotConfiguration(contextId: ContextId, slotId: SlotId): SlotConfiguration? {
        // Null when that context had no populated entry for this slot.
        return activeSlots[contextId to slotId]
    }

    companion object {
        /**
         * No networks and null slots, so it has no networks and answers null for every slot.
         */
        private val EMPTY_CONFIGURATION = AdConfiguration(
            AdNetworkConfigData(
                emptyList(),
                null
            )
        )

        private fun getNetworksForSlot(networks: Map<String, NetworkImpl>, slotCfg: SlotConfigData): List<NetworkImpl> {
            // Duplicate ids keep their first position and unknown ids are dropped; an order of a,
            // b, a, x with only a and b known gives a, b.
            return slotCfg.networkOrder?.distinct()?.mapNotNull { networks.get(it) } ?: emptyList()
        }

        private fun createNetworkMap(networks: List<NetworkData>): Map<String, NetworkImpl> {
            // Null or blank ids are skipped, the first entry wins for a repeated id, and entries
            // NetworkImpl.create rejects are left out.
            return networks
                .filter { !(it.id?.isBlank() ?: true) }
                .distinctBy { it.id }
                .map { NetworkImpl.create(it) }
                .filterNotNull()
                .associateBy { it.id }
        }

        fun create(url: String?): Observable<AdConfiguration> {
            // Deferred so the blocking request runs anew on each subscription, not when create is
            // called.
            return Observable.defer<AdConfiguration> {
                val adConfig: AdConfiguration = if (url?.isBlank() ?: true) {
                    EMPTY_CONFIGURATION
                } else {
                    val gson = DataUtils.gson
                    val httpClient = OkHttpClient()
                    val httpRequest = Request.Builder()
                        .url(url)
                        .build()
                    val httpResponse = httpClient.newCall(httpRequest)
                        .execute()
                    val configJson = httpResponse
                        .body()
                        .string()
                    val configData: AdNetworkConfigData = gson.fromJson(configJson, AdNetworkConfigData::class.java)
                    AdConfiguration(configData)
                }
                Observable.just(adConfig)
            }.subscribeOn(Schedulers.io())
                .onErrorReturn { EMPTY_CONFIGURATION }

        }
    }
}
