package com.obdaro.mlndata.utils;

import rx.functions.Func1;

public final class RxDataUtils {

    /** "true", in any case, is true; anything else is false. */
    public static final Func1<String, Boolean> STRING_AS_BOOLEAN = Boolean::valueOf;

    private RxDataUtils() {
    }
}
