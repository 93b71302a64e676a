/*
 * Checks start-up in two tests on AppTestBase: one runs the normal launch to HomeActivity and
 * checks what the splash left behind, the other drives LauncherActivity through an api_status 0
 * reply, then an unparseable body, then the normal reply, pressing the snackbar's RETRY between
 * each. StubServer.override swaps the body served for E1, and StubServer.requests shows what was
 * fetched.
 */
package com.obsavik.gotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.LauncherActivity;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;

import org.junit.Test;

/** J1: the splash screen loads the communities and opens the home screen; its error paths. */
public class StartTest extends AppTestBase {
    /**
     * Communities path, overridden and counted in the error test.
     */
    private static final String E1 = "/v1.0/main/builders/communities/models";

    @Test
    public void splashLoadsCommunitiesThenOpensHome() {
        HomeActivity home = home();
        // By the time home() returns, the entries are filled and a bandwidth figure is stored
        // under avg_band_width.
        assertFalse(GotourApp.entries.isEmpty());
        assertTrue(home.getSharedPreferences("app_preference", Context.MODE_PRIVATE).contains("avg_band_width"));
        assertTrue(Phone.texts(home.getWindow().getDecorView()).contains("Search"));
    }

    @Test
    public void errorsShowWithRetryAndRetryFetchesAgain() {
        StubServer.override(E1, "{\"api_status\":0,\"message\":\"Service closed for maintenance\"}");
        LauncherActivity launcher = Phone.launch();
        // The message field of an api_status 0 reply is shown as it is, in the snackbar.
        Phone.waitFor("the server's message", () -> "Service closed for maintenance".equals(snackbar(launcher)));

        StubServer.override(E1, "not json");
        retry(launcher);
        Phone.waitFor("the failure message", () -> "SOMETHING WENT WRONG".equals(snackbar(launcher)));

        // Null drops the override so the normal body is served again; clearing the requests first
        // means the count below covers only this retry.
        StubServer.override(E1, null);
        StubServer.clearRequests();
        retry(launcher);
        assertEquals(HomeActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertEquals(1, StubServer.requests().stream().filter(r -> r.contains(E1)).count());
        assertTrue(launcher.isFinishing());
    }

    /**
     * Fails unless the snackbar's action reads RETRY, then clicks it so the launcher fetches
     * again.
     */
    private static void retry(LauncherActivity launcher) {
        View action = launcher.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("RETRY", ((TextView) action).getText().toString());
        action.performClick();
    }
}
