package com.obdaro.android.mln.ads.adagogo;

public enum MlnAdType {
    MOBILE_OPEN("mobile_open");

    private final String id;

    MlnAdType(String id) {
        this.id = id;
    }

    /**
     * Key of this type in DFP_CUSTOM_TEMPLATE_CONFIG and in A9's slots.
     */
    public String getId() {
        return id;
    }
}
