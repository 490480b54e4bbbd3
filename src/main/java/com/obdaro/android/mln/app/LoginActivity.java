/*
 * Screen that shows the login prompt, the user's app list and an app status line, driven by
 * AppLoginPresenter through the View callbacks. onCreate builds the presenter over an
 * AppListLoginInteractor on the mln_base_url string and hands it the optional EXTRA_APP_ID extra.
 * The presenter is attached in onStart and detached in onStop. When the presenter calls startApp,
 * the app's settings are loaded, an AdModule is built from them with a hash of this install's
 * UUID, and the result is stored in adModule on the main thread.
 */
package com.obdaro.android.mln.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.interactor.AppListLoginInteractor;
import com.obdaro.android.mln.app.presenter.AppLoginPresenter;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.applist.data.AppDescription;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The app's start: logs in to the MLN service, lets the user pick an app and starts its session.
 */
public class LoginActivity extends Activity implements AppLoginPresenter.View {

    /** Id of the app to go straight to after login. */
    public static final String EXTRA_APP_ID = "com.obdaro.android.mln.app.APP_ID";
    /**
     * Preferences key of the random per-install UUID, which adTargettedUuidHash creates once and
     * reuses afterwards.
     */
    private static final String INSTALL_UUID = "install_uuid";

    /**
     * startApp observes its result through this handler's post, so the field and the view are
     * updated on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Settings URLs are built as baseUrl + "apps/" + id + "/settings", so the string needs a
     * trailing slash for that path to form.
     */
    private String baseUrl;
    private AppLoginPresenter presenter;
    /**
     * Rows in the same order as the adapter's names, so a clicked position indexes straight into
     * this list.
     */
    private List<AppDescription> apps = new ArrayList<>();
    private View loginPrompt;
    private EditText username;
    private EditText password;
    private View loginFailed;
    private View loading;
    private ListView appList;
    private TextView appStatus;
    /** The started app's ad settings, once built. */
    AdModule adModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginPrompt = findViewById(R.id.login_prompt);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginFailed = findViewById(R.id.login_failed);
        loading = findViewById(R.id.loading);
        appList = findViewById(R.id.apps);
        appStatus = findViewById(R.id.app_status);

        baseUrl = getString(R.string.mln_base_url);
        // LoginActivityTest shows that a launch id among the user's apps starts that app after
        // login without showing the list.
        presenter = new AppLoginPresenter(new AppListLoginInteractor(baseUrl), getIntent().getStringExtra(EXTRA_APP_ID));
        // The fields are read when the button is clicked; the tests show that empty fields send no
        // request.
        findViewById(R.id.login).setOnClickListener(
                v -> presenter.requestApps(username.getText().toString(), password.getText().toString()));
        appList.setOnItemClickListener((parent, view, position, id) -> presenter.setApp(apps.get(position).getId()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches on every start; the tests show that a login left at stop is sent again when the
        // screen comes back.
        presenter.attachView(this);
    }

    @Override
    protected void onStop() {
        presenter.detachView();
        super.onStop();
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showLoginPrompt(String username, String password, boolean failed) {
        // Refills the fields with what was sent, so a refused login keeps the typed credentials on
        // screen.
        this.username.setText(username);
        this.password.setText(password);
        loginFailed.setVisibility(failed ? View.VISIBLE : View.GONE);
        loginPrompt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoginPrompt() {
        loginPrompt.setVisibility(View.GONE);
    }

    @Override
    public void showAppSelection(List<AppDescription> appList) {
        // Keeps the list itself so that click positions map back to AppDescription ids.
        apps = appList;
        List<String> names = new ArrayList<>();
        for (AppDescription app : appList) {
            names.add(app.getName());
        }
        // Each name becomes one text row; getItem gives back the name string, which the tests
        // read.
        this.appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        this.appList.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppSelection() {
        appList.setVisibility(View.GONE);
    }

    /**
     * Reads the app's remote settings and builds its AdModule for the session. Settings that fail
     * to load count as none, and the app still starts.
     */
    @Override
    public void startApp(final String targetAppId) {
        // Replaced by app_started only when the AdModule arrives; on an error it stays as is.
        appStatus.setText(getString(R.string.app_starting, targetAppId));
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Computed before the load starts; on the first call this also stores the new UUID.
        final String uuidHash = adTargettedUuidHash(preferences);
        // SettingRetriever.load already turns a failed or error answer into empty settings, so the
        // error handler below sees only failures from AdModule.create or later.
        SettingRetriever.load(baseUrl + "apps/" + targetAppId + "/settings")
                .flatMap(settings -> AdModule.create(uuidHash, preferences, settings, getApplicationContext()))
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(module -> {
                    // Set on the main thread; the tests poll this field to see that the start has
                    // finished.
                    adModule = module;
                    appStatus.setText(getString(R.string.app_started, targetAppId));
                }, error -> Timber.e(error, "Could not start %s", targetAppId));
    }

    /**
     * Hash of the install's own UUID, made on first use and kept in the preferences.
     */
    private static String adTargettedUuidHash(SharedPreferences preferences) {
        String uuid = preferences.getString(INSTALL_UUID, null);
        if (uuid == null) {
            // On the first run, a new random UUID is saved with apply, which writes in the
            // background, and is used right away.
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(INSTALL_UUID, uuid).apply();
        }
        // SHA-256 of the UUID's UTF-8 bytes as lowercase hex, 64 characters.
        return Hashing.sha256().hashString(uuid, StandardCharsets.UTF_8).toString();
    }
}
