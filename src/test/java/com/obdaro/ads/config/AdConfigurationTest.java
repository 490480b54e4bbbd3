/*
 * Checks AdConfiguration.create against the local MlnService. One test checks a loaded app's
 * active networks and per-slot configurations. The other checks that a null URL, an error answer
 * or an unreachable server each still give one configuration with no networks and no slots. Each
 * test gets its own server, which is started before the test and shut down after it.
 */
package com.obdaro.ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.ads.config.networks.NetworkImpl;
import com.obdaro.android.mln.app.injection.AdModule;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mlnservice.MlnService;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigurationTest {

    private MockWebServer service;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the server take any free port; the tests build their URLs from service.url.
        service = MlnService.start(0);
    }

    @After
    public void stopService() throws Exception {
        service.shutdown();
    }

    private static AdConfiguration load(String url) {
        // Blocks for the one emitted configuration; single throws if the stream ends empty or
        // emits more than one.
        return AdConfiguration.Companion.create(url).toBlocking().single();
    }

    @Test
    public void aSlotGivesItsNetworksInPriorityOrderItsTargetingAndSettings() {
        // The news app's ad configuration comes from the server's data for that app.
        AdConfiguration config = load(service.url("/apps/news/adconfig").toString());
        // Networks without an id are dropped; a repeated id is built once.
        assertEquals(Arrays.asList("dfp", "adagogo"), new ArrayList<>(config.getActiveAdNetworks().keySet()));

        SlotConfiguration header = config.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.HEADER);
        List<String> networkIds = new ArrayList<>();
        for (NetworkImpl network : header.getNetworks()) {
            networkIds.add(network.getId());
        }
        // The slot's order, a repeated id once, and "a9", which has no network, dropped.
        assertEquals(Arrays.asList("adagogo", "dfp"), networkIds);
        assertEquals(ImmutableMap.of("section", "front", "tier", "gold"),
                AdModule.convertTargetingListToMap(header.getTargeting()));
        assertEquals(SlotId.HEADER, header.getSettings().getSlotId());
        assertEquals("30", header.getSettings().getValues().get("refreshSeconds"));

        // A slot that is present but has no targeting gives an empty list, not null.
        assertTrue(config.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.FOOTER).getTargeting().isEmpty());
        // A slot or a context that is absent from the data gives null rather than an empty
        // configuration.
        assertNull(config.getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.INLINE));
        assertNull(config.getSlotConfiguration(ContextId.ARTICLE, SlotId.HEADER));
    }

    @Test
    public void aMissingUrlAnErrorAnswerOrNoServerGiveTheEmptyConfiguration() throws Exception {
        String errorAnswer = service.url("/apps/sport/adconfig").toString();
        String noServer = service.url("/apps/news/adconfig").toString();
        service.shutdown();
        // null is passed as the URL too; each of the three cases must still emit exactly one
        // configuration.
        for (String url : Arrays.asList(null, errorAnswer, noServer)) {
            AdConfiguration config = load(url);
            assertTrue(config.getActiveAdNetworks().isEmpty() && config.getActiveSlots().isEmpty());
        }
    }
}
