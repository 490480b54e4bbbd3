/*
 * Drives LoginActivity under Robolectric against the local MlnService. The helpers launch the
 * activity with an optional app id, type credentials and click login, and read view visibility and
 * text; Start reuses them. Answers arrive on other threads and are posted to the main looper, so
 * await sleeps and idles that looper until a condition holds. The tests cover login with app
 * selection and start, refused logins, an app named at launch, and a login interrupted by stop and
 * restart.
 */
package com.obdaro.android.mln.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.injection.AdModule;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import mlnservice.MlnService;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MockWebServer service;

    @Before
    public void startService() throws IOException {
        service = startMlnService();
    }

    @After
    public void stopService() throws IOException {
        service.shutdown();
    }

    static MockWebServer startMlnService() throws IOException {
        // Uses the port from the app's own base URL, so the activity's requests, built on that
        // string, reach this server.
        return MlnService.start(HttpUrl.parse(RuntimeEnvironment.getApplication().getString(R.string.mln_base_url)).port());
    }

    static ActivityController<LoginActivity> launch(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_APP_ID, appId);
        // setup runs create, start and resume, so the presenter is attached before the test
        // clicks.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    static void logIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Clicking reads the fields at that moment, so they are set first.
        activity.findViewById(R.id.login).performClick();
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms come to about ten seconds; each idle runs the tasks posted to the
        // main thread, such as a delivered login answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    static boolean shown(LoginActivity activity, int id) {
        // Compares with VISIBLE only, so GONE and INVISIBLE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logInShowsTheUsersAppsAndPickingOneStartsItWithItsOwnSettings() throws Exception {
        LoginActivity activity = launch(null).get();
        assertTrue(shown(activity, R.id.login_prompt));
        logIn(activity, "alice", "wonderland");
        // Loading shows right after the click, before any answer arrives.
        assertTrue(shown(activity, R.id.loading));
        await(() -> shown(activity, R.id.apps));
        ListView apps = activity.findViewById(R.id.apps);
        assertEquals(2, apps.getAdapter().getCount());
        // getItem gives the name string because the adapter was built from names.
        assertEquals("Sport Live", apps.getAdapter().getItem(1));

        // Picking row 1 starts the sport app; its settings load and AdModule build finish off the
        // main thread.
        apps.performItemClick(null, 1, 1);
        await(() -> activity.adModule != null);
        // The status text changes in the same main-thread callback that sets adModule.
        assertEquals("sport started", text(activity, R.id.app_status));
        // Footer backfill is set, but needs a fill option that sport lacks; the rest is absent.
        AdModule ads = activity.adModule;
        assertEquals(AdNetworkFillOption.NONE, ads.getAdNetworkFillOption());
        assertFalse(ads.isFooterBackFilled());
        assertFalse(ads.getDfpCustomTemplateId(MlnAdType.MOBILE_OPEN).isPresent() || ads.isAmazonA9Enabled());
        assertNull(ads.getA9SlotUuid(MlnAdType.MOBILE_OPEN));
        assertTrue(ads.getAdConfiguration().getActiveSlots().isEmpty());
    }

    @Test
    public void aWrongPasswordOrNoAppsBringTheLoginBackFailedAndEmptyFieldsSendNothing() throws Exception {
        LoginActivity activity = launch(null).get();
        logIn(activity, "", "");
        // Empty credentials are stopped before any request is made, so the server counts none.
        assertEquals(0, service.getRequestCount());
        assertTrue(shown(activity, R.id.login_prompt));
        assertFalse(shown(activity, R.id.loading));

        logIn(activity, "alice", "wrong");
        // The server answers 401, which comes back as a failed login and brings the prompt back.
        await(() -> shown(activity, R.id.login_prompt));
        assertTrue(shown(activity, R.id.login_failed));
        assertEquals("alice", text(activity, R.id.username));
        assertEquals("wrong", text(activity, R.id.password));

        // bob logs in but has no apps, which also brings the prompt back marked as failed.
        logIn(activity, "bob", "builder");
        // The prompt is hidden while the request runs.
        assertFalse(shown(activity, R.id.login_prompt));
        await(() -> shown(activity, R.id.login_prompt));
        assertTrue(shown(activity, R.id.login_failed));
        assertFalse(shown(activity, R.id.apps));
    }

    @Test
    public void anAppNamedAtLaunchStartsWithItsAdSettingsAndAnUnknownOneShowsTheList() throws Exception {
        LoginActivity activity = launch("news").get();
        logIn(activity, "alice", "wonderland");
        await(() -> activity.adModule != null);
        // A launch id among the user's apps skips the list.
        assertFalse(shown(activity, R.id.apps));
        AdModule ads = activity.adModule;
        assertEquals(AdNetworkFillOption.ADAGOGO_AND_BFILL, ads.getAdNetworkFillOption());
        assertTrue(ads.isFooterBackFilled());
        assertEquals("/6499/news", ads.getDfpAdUnit().get());
        assertEquals("11738246", ads.getDfpCustomTemplateId(MlnAdType.MOBILE_OPEN).get());
        assertTrue(ads.isAmazonA9Enabled());
        assertEquals("a9-slot-open", ads.getA9SlotUuid(MlnAdType.MOBILE_OPEN));
        assertEquals("reveal-news", ads.getRevealKey().get());
        // The hex SHA-256 of the install UUID is 64 characters.
        assertEquals(64, ads.getAdTargettedUuidHash().length());
        assertEquals(2, ads.getAdConfiguration().getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.HEADER)
                .getNetworks().size());

        // An id that is not among the user's apps falls back to the list, and adModule stays null.
        LoginActivity other = launch("weather").get();
        logIn(other, "alice", "wonderland");
        await(() -> shown(other, R.id.apps));
        assertNull(other.adModule);
    }

    @Test
    public void leavingDuringLoginCancelsItAndComingBackSendsItAgain() throws Exception {
        ActivityController<LoginActivity> controller = launch(null);
        LoginActivity activity = controller.get();
        logIn(activity, "alice", "wonderland");
        // Pause then stop detaches the presenter while the login is still in flight.
        controller.pause().stop();
        // Were the cancelled request heard here, the loading would end.
        Thread.sleep(500);
        // Runs anything the answer posted, so a delivery that got through would end the loading
        // now.
        shadowOf(Looper.getMainLooper()).idle();

        // Restart then resume attaches again; the test expects the login to be sent again with
        // loading shown.
        controller.restart().resume();
        assertTrue(shown(activity, R.id.loading));
        await(() -> shown(activity, R.id.apps));
        assertFalse(shown(activity, R.id.loading));
    }
}
