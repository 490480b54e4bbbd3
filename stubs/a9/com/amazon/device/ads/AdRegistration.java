package com.amazon.device.ads;

/**
 * Stand-in for the Amazon A9 ads SDK's AdRegistration, an ad service that is not rebuilt here: it
 * contacts nothing.
 */
public final class AdRegistration {

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }
}
