package com.obdaro.mlndata;

import com.obdaro.android.tools.data.DataUtils;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * An app's remote settings: string values by key, as the MLN service answers them for that app.
 */
public class SettingRetriever {

    private final Map<String, String> settings;

    public SettingRetriever(Map<String, String> settings) {
        this.settings = settings;
    }

    /**
     * Fetches the settings on subscription, on the io scheduler. An error answer or a failed load
     * gives no settings instead of an error.
     */
    public static Observable<SettingRetriever> load(final String url) {
        return Observable.fromCallable(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Settings answered " + response.code());
                }
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                return new SettingRetriever(DataUtils.gson().fromJson(response.body().charStream(), type));
            }
        }).subscribeOn(Schedulers.io())
                .onErrorReturn(error -> new SettingRetriever(Collections.emptyMap()));
    }

    public Optional<String> getSettingForKey(String key) {
        return Optional.fromNullable(settings.get(key));
    }

    public <T> Optional<T> getSettingForKey(String key, Func1<String, T> converter) {
        return getSettingForKey(key).transform(converter::call);
    }
}
