package com.obdaro.android.mln.app.interactor;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.applist.data.AppDescription;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests the user's app list from the MLN service, one request at a time.
 */
public class AppListLoginInteractor {

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String baseUrl;
    @Nullable
    private Call call;

    public AppListLoginInteractor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Replaces any request in flight. The receiver hears on the main thread; a refused login, an
     * error answer, an unreadable list or a network failure is onLoginFailed.
     */
    public void requestApps(String username, String password, final Receiver receiver) {
        cancelRequest();
        Request request = new Request.Builder()
                .url(baseUrl + "apps")
                .header("Authorization", Credentials.basic(username, password))
                .build();
        final Call thisCall = client.newCall(request);
        call = thisCall;
        thisCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                deliver(thisCall, receiver, null);
            }

            @Override
            public void onResponse(Call answered, Response response) {
                List<AppDescription> apps = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        apps = DataUtils.gson().fromJson(body.charStream(),
                                new TypeToken<List<AppDescription>>() {}.getType());
                    }
                } catch (RuntimeException e) {
                    // An unreadable list leaves apps null: a failed login.
                }
                deliver(thisCall, receiver, apps);
            }
        });
    }

    private void deliver(final Call finished, final Receiver receiver, @Nullable final List<AppDescription> apps) {
        mainHandler.post(() -> {
            // A cancelled or replaced call is not heard.
            if (call != finished) {
                return;
            }
            call = null;
            if (apps == null) {
                receiver.onLoginFailed();
            } else {
                receiver.onLoginSuccess(apps);
            }
        });
    }

    public boolean isRequesting() {
        return call != null;
    }

    public void cancelRequest() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    public interface Receiver {
        void onLoginSuccess(List<AppDescription> appInfoList);

        void onLoginFailed();
    }
}
