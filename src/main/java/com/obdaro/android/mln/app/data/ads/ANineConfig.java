package com.obdaro.android.mln.app.data.ads;

import java.util.Collections;
import java.util.Map;

/**
 * Amazon A9 settings, parsed from the A9_CONFIG setting.
 */
public class ANineConfig {

    public static final ANineConfig NULL_CONFIG = new ANineConfig();

    private boolean enabled;
    private String platformUuid;
    /** MlnAdType id to A9 slot uuid. */
    private Map<String, String> slots = Collections.emptyMap();

    public boolean isEnabled() {
        return enabled;
    }

    public String getPlatformUuid() {
        return platformUuid;
    }

    public Map<String, String> getSlots() {
        return slots;
    }
}
