package com.obdaro.android.mediation;

import android.content.Context;

/**
 * Mediation advice for one app session.
 */
public class AppAdvisor {

    public static AppAdvisor create(Context context) {
        return new AppAdvisor();
    }
}
