/*
 * Checks how AdModule.create combines preferences and remote settings. A fill option saved in the
 * default preferences overrides the setting, and a saved name that is no option gives NONE. Footer
 * backfill stays off under NONE even when ENABLE_FOOTER_BACKFILL is true. A
 * DFP_CUSTOM_TEMPLATE_CONFIG of the JSON text null gives no template ids. create passes a fixed
 * hash and blocks for the single module.
 */
package com.obdaro.android.mln.app.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    private AdModule create(Map<String, String> settings) {
        return AdModule.create("hash", preferences, new SettingRetriever(settings), context).toBlocking().single();
    }

    @Test
    public void aFillOptionSavedInThePreferencesWinsAndAnUnknownOneIsNone() {
        Map<String, String> settings = ImmutableMap.of(
                AdNetworkFillOption.KEY, "ADAGOGO_AND_BFILL", "ENABLE_FOOTER_BACKFILL", "true");
        // commit writes synchronously, so create sees the value; the preferences stay between the
        // two cases, and the second case overwrites them.
        preferences.edit().putString(AdNetworkFillOption.KEY, "NONE").commit();
        AdModule ads = create(settings);
        assertEquals(AdNetworkFillOption.NONE, ads.getAdNetworkFillOption());
        assertFalse(ads.isFooterBackFilled());

        // ADAGOGO_ONLY is no enum constant, so getFillOption gives null and the module reports
        // NONE.
        preferences.edit().putString(AdNetworkFillOption.KEY, "ADAGOGO_ONLY").commit();
        assertEquals(AdNetworkFillOption.NONE, create(settings).getAdNetworkFillOption());
    }

    @Test
    public void aTemplateConfigOfNullGivesNoTemplates() {
        // Gson parses the text null to null, which must not make create fail.
        AdModule ads = create(ImmutableMap.of("DFP_CUSTOM_TEMPLATE_CONFIG", "null"));
        assertFalse(ads.getDfpCustomTemplateId(MlnAdType.MOBILE_OPEN).isPresent());
    }
}
