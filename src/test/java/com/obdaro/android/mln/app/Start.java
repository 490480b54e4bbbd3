/*
 * Runs once like a test and reports by printing rather than by asserting. Unset credentials
 * default to empty strings. It waits until the prompt, the app list or a started app shows; if
 * none does within about ten seconds, the await fails.
 */
package com.obdaro.android.mln.app;

import static com.obdaro.android.mln.app.LoginActivityTest.shown;

import android.widget.ListAdapter;
import android.widget.ListView;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the MLN service stand-in, then LoginActivity under Robolectric, logged
 * in with -Dusername and -Dpassword (-Dapp goes straight to that app); prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MockWebServer service = LoginActivityTest.startMlnService();
        LoginActivity activity = LoginActivityTest.launch(System.getProperty("app")).get();
        LoginActivityTest.logIn(activity, System.getProperty("username", ""), System.getProperty("password", ""));
        LoginActivityTest.await(() -> shown(activity, R.id.login_prompt) || shown(activity, R.id.apps)
                || activity.adModule != null);
        // Checked in this order, so whichever view shows first in the chain decides what is
        // printed.
        if (shown(activity, R.id.apps)) {
            ListAdapter apps = ((ListView) activity.findViewById(R.id.apps)).getAdapter();
            for (int i = 0; i < apps.getCount(); i++) {
                System.out.println("App: " + apps.getItem(i));
            }
        } else if (activity.adModule != null) {
            // Prints the status text, the fill option the module chose and the ids of the active
            // slots.
            System.out.println(LoginActivityTest.text(activity, R.id.app_status) + ", ads: fill option "
                    + activity.adModule.getAdNetworkFillOption() + ", ad slots "
                    + activity.adModule.getAdConfiguration().getActiveSlots().keySet());
        } else {
            // Reached when the prompt is back; the failure line tells a refused login apart from a
            // plain prompt.
            System.out.println(shown(activity, R.id.login_failed) ? "Login failed" : "Login prompt");
        }
        service.shutdown();
    }
}
