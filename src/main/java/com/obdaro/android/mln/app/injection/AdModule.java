/*
 * Builds the ad settings object asynchronously. create fetches an ad configuration from a URL
 * given by a remote setting, and maps each emitted configuration to a new AdModule. The mapping
 * reads preferences and settings for the network fill option, the footer backfill flag, the DFP
 * unit and template map, the A9 config and the Reveal key. These values are fixed once the
 * constructor runs. The three native ad fields are mutable holders that callers fill through
 * setters and read back as Optional, absent until set.
 */
package com.obdaro.android.mln.app.injection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.obdaro.ads.config.AdConfiguration;
import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.data.ads.ANineConfig;
import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;
import com.obdaro.android.mln.app.data.ads.ArticleSwipeNativeAd;
import com.obdaro.android.mln.app.data.ads.NativeBoxAd;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.utils.RxDataUtils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class AdModule {


    private final AdNetworkFillOption adNetworkFillOption;
    /**
     * These three cached native ads stay null until their setters run; each getter wraps its field
     * with Optional.fromNullable.
     */
    private NativeBoxAd frontPageBoxNativeAd;
    private AppOpenNativeAd appOpenNativeAd;
    private ArticleSwipeNativeAd swipeNativeAd;
    private final Boolean enableFooterBackFill;
    private final ANineConfig aNineConfig;
    private final Optional<String> dfpAdUnitId;
    private final Map<String, String> dfpCustomTemplateMap;
    private final String adTargettedUuidHash;
    private final AdConfiguration adConfiguration;
    private final AppAdvisor appAdvisor;
    private final Optional<String> revealKey;


    /**
     * Nothing is built until the returned Observable is subscribed, and each AdConfiguration it
     * emits yields a fresh AdModule from settings read at that moment. An absent AD_CONFIG_URL
     * passes null to AdConfiguration.Companion.create.
     */
    public static Observable<AdModule> create(final String adTargettedUuidHash,
            final SharedPreferences preferences,
            final SettingRetriever settings,
            final Context context) {
        Optional<String> adConfigUrl = settings.getSettingForKey("AD_CONFIG_URL");
        Observable<AdConfiguration> configObservable = AdConfiguration.Companion.create(adConfigUrl.orNull());
        return configObservable.map(new Func1<AdConfiguration, AdModule>() {
            @Override
            public AdModule call(AdConfiguration adConfiguration) {
                AdNetworkFillOption fillOption = AdNetworkFillOption.getFillOption(preferences, settings);
                // True only when the fill option is ADAGOGO_AND_BFILL and ENABLE_FOOTER_BACKFILL
                // parses to true, and a missing setting counts as false. Because &&
                // short-circuits, the setting is not read for other fill options.
                Boolean enableFooterBackFill = fillOption == AdNetworkFillOption.ADAGOGO_AND_BFILL
                        && settings.getSettingForKey("ENABLE_FOOTER_BACKFILL", RxDataUtils.STRING_AS_BOOLEAN)
                        .or(Boolean.valueOf(false));
                String dfpAdUnitId = settings.getSettingForKey("DFP_AD_UNIT_ID").orNull();
                Gson gson = DataUtils.gson();

                // An empty default makes getDfpCustomTemplateId return absent when no template
                // config exists. Malformed JSON makes Gson throw, which surfaces as an error on
                // the Observable. A JSON literal null yields null, which the constructor replaces
                // with an empty map.
                Map<String, String> dfpTemplateIds = ImmutableMap.of();
                Optional<String> dfpCustomTemplateMapping = settings.getSettingForKey("DFP_CUSTOM_TEMPLATE_CONFIG");
                if (dfpCustomTemplateMapping.isPresent()) {
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    dfpTemplateIds = gson.fromJson(dfpCustomTemplateMapping.get(), type);
                }

                // NULL_CONFIG stays in place only when A9_CONFIG is missing; a present config is
                // kept even if it fails the checks below.
                ANineConfig aNineConfig = ANineConfig.NULL_CONFIG;
                Optional<String> a9ConfigJsonString = settings.getSettingForKey("A9_CONFIG");
                if (a9ConfigJsonString.isPresent()) {
                    aNineConfig = gson.fromJson(a9ConfigJsonString.get(), ANineConfig.class);
                    // The app key is registered only when the config is enabled, has a non-empty
                    // platform UUID and has at least one slot. isAmazonA9Enabled reads just the
                    // enabled flag, so it can be true when no key was registered.
                    if (aNineConfig.isEnabled() && !Strings.isNullOrEmpty(aNineConfig.getPlatformUuid())
                            && aNineConfig.getSlots().size() > 0) {
                        AdRegistration.setAppKey(aNineConfig.getPlatformUuid());
                        if ("2978".equals("1042")) {
                            AdRegistration.enableLogging(true);
                            AdRegistration.enableTesting(true);
                        }
                        Timber.d("Received slot mappings: %s", gson.toJson(aNineConfig.getSlots()));
                    } else {
                        Timber.d("A9 disabled or no adUnits configured");
                    }
                } else {
                    Timber.d("Skipping A9 SDK start");
                }

                // Each AdModule gets its own AppAdvisor built from the supplied context.
                AppAdvisor appAdvisor = AppAdvisor.create(context);
                Optional<String> revealKey = settings.getSettingForKey("REVEAL_API_KEY");
                return new AdModule(fillOption, enableFooterBackFill, dfpAdUnitId, dfpTemplateIds, aNineConfig,
                        adTargettedUuidHash, adConfiguration, appAdvisor, revealKey);
            }
        });
    }

    /**
     * Null inputs are normalised: a null fill option becomes NONE, a null template map becomes
     * empty and a null DFP unit becomes absent. enableFooterBackFill and revealKey are stored as
     * given.
     */
    private AdModule(
            final AdNetworkFillOption adNetworkFillOption,
            final Boolean enableFooterBackFill,
            final String dfpAdUnit,
            final Map<String, String> dfpCustomTemplateMap,
            final ANineConfig aNineConfig,
            final String adTargettedUuidHash,
            final AdConfiguration adConfiguration,
            final AppAdvisor appAdvisor,
            final Optional<String> revealKey) {
        this.aNineConfig = aNineConfig;
        this.adTargettedUuidHash = adTargettedUuidHash;
        this.dfpCustomTemplateMap = dfpCustomTemplateMap == null ? ImmutableMap.of() : dfpCustomTemplateMap;
        this.adNetworkFillOption = adNetworkFillOption == null ? AdNetworkFillOption.NONE : adNetworkFillOption;
        this.enableFooterBackFill = enableFooterBackFill;
        this.dfpAdUnitId = Optional.fromNullable(dfpAdUnit);
        this.adConfiguration = adConfiguration;
        this.appAdvisor = appAdvisor;
        this.revealKey = revealKey;
    }

    public Optional<AppOpenNativeAd> getAppOpenNativeAd() {
        return Optional.fromNullable(appOpenNativeAd);
    }


    public void setAppOpenNativeAd(@Nullable final AppOpenNativeAd nativeAd) {
        this.appOpenNativeAd = nativeAd;
    }


    public AdNetworkFillOption getAdNetworkFillOption() {
        return adNetworkFillOption;
    }

    public Boolean isFooterBackFilled() {
        return enableFooterBackFill;
    }


    public Optional<String> getDfpAdUnit() {
        return dfpAdUnitId;
    }

    /**
     * Looks up the template ID by the ad type's id string, so a type with no entry in
     * DFP_CUSTOM_TEMPLATE_CONFIG yields absent.
     */
    public Optional<String> getDfpCustomTemplateId(@NonNull MlnAdType type) {
        String value = dfpCustomTemplateMap.get(type.getId());

        return Optional.fromNullable(value);
    }

    /**
     * Only MOBILE_OPEN uses a custom template, whether or not a template ID is configured for it.
     */
    public boolean shouldUseCustomTemplate(@NonNull MlnAdType type) {
        return type.equals(MlnAdType.MOBILE_OPEN);
    }

    public Optional<NativeBoxAd> getFrontPageBoxNativeAd() {
        return Optional.fromNullable(frontPageBoxNativeAd);
    }

    public void setFrontPageBoxNativeAd(final NativeBoxAd frontPageBoxNativeAd) {
        this.frontPageBoxNativeAd = frontPageBoxNativeAd;
    }

    public Optional<ArticleSwipeNativeAd> getArticleSwipeNativeAd() {
        return Optional.fromNullable(swipeNativeAd);
    }

    public void setArticleSwipeNativeAd(final ArticleSwipeNativeAd articleSwipeNativeAd) {
        this.swipeNativeAd = articleSwipeNativeAd;
    }

    public boolean isAmazonA9Enabled() {
        return aNineConfig.isEnabled();
    }

    /**
     * Returns null when the slot map has no entry for the ad type's id.
     */
    public String getA9SlotUuid(final MlnAdType adType) {
        return aNineConfig.getSlots().get(adType.getId());
    }

    /**
     * Pairs keep their order, so [("a","1"),("b","2")] gives {a=1, b=2}. Guava's builder rejects
     * null keys or values, and build() throws on a repeated key.
     */
    public static Map<String, String> convertTargetingListToMap(List<Pair<String,String>> raw) {
        ImmutableMap.Builder<String,String> builder = ImmutableMap.builder();
        for (Pair<String,String> entry : raw) {
            builder.put(entry.component1(), entry.component2());
        }
        return builder.build();
    }

    public String getAdTargettedUuidHash() {
        return adTargettedUuidHash;
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public AppAdvisor getAppAdvisor() {
        return appAdvisor;
    }

    public Optional<String> getRevealKey() {
        return revealKey;
    }
}
