/*
 * Drives the app's activities under Robolectric against a local PeshiServer started fresh for each
 * test, and checks the toasts, session contents, started intents and view state that each job
 * leaves behind. Replies arrive asynchronously, so the helpers poll the main looper until a toast
 * or some text appears. Tests that stop the server partway through exercise the app's error paths.
 */
package com.jaltabex.dgppeshi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltabex.dgppeshi.sessionmanager.SessionManager;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.PeshiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each job of the app, through its activities and the back-end stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Reads and writes the same SharedPreferences file as the app, so a test can seed a login
     * before an activity starts and inspect the session afterwards.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and the Ion line routes the app's requests to this server as a
        // proxy.
        server = PeshiServer.start(0);
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to ten seconds and fails with "timed out" after that; each pass idles the main
     * looper so queued callbacks such as delivered replies run, then sleeps briefly so work on
     * other threads can move on.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the action, waits for the toast it leads to and returns its text. */
    private static String toastAfter(Runnable action) throws InterruptedException {
        // Counting from the current total means an earlier toast cannot end the wait; only one
        // shown after the action does.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String login(MainActivity activity, String phone, String password) throws InterruptedException {
        activity.username.setText(phone);
        activity.password.setText(password);
        return toastAfter(activity.login::performClick);
    }

    private static DashboardActivity openDashboard() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // An empty maingate count means the first data load has not finished, so the tests read
        // counts only after it has.
        waitFor(() -> dashboard.maingate_count.length() > 0);
        return dashboard;
    }

    private DashboardActivity dashboardOf(String phone) throws InterruptedException {
        // Only the phone number changes between tests; the session is written before the activity
        // is built, so it is already there when the dashboard starts.
        session.createLoginSession("Someone", phone, "secret", "someone.jpg", "maingate");
        return openDashboard();
    }

    /** A dashboard opened anew shows that the logged-in worker is on duty. */
    private static void assertNewDashboardShowsOnDuty() throws InterruptedException {
        DashboardActivity dashboard = openDashboard();
        assertTrue(dashboard.simpleSwitch.isChecked());
        assertEquals("ON", dashboard.onoroff.getText().toString());
    }

    @Test
    public void logInSavesTheSessionAndOpensTheDashboard() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Login Success", login(activity, "9800000004", "priya4"));
        assertTrue(session.isLoggedIn());
        assertEquals("9800000004", session.getUserDetails().get("phonenumber"));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNewDashboardShowsOnDuty();
    }

    @Test
    public void logInFailsOnWrongPasswordEmptyFieldsOrNoServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Login Failed.Try Again!", login(activity, "9800000004", "wrong"));
        // Empty fields must give the same failure toast as a wrong password.
        assertEquals("Login Failed.Try Again!", login(activity, "", ""));
        // With the server stopped the request itself fails, and this must still end in the same
        // toast, with no session saved and no activity started.
        server.stop(0);
        assertEquals("Login Failed.Try Again!", login(activity, "9800000004", "priya4"));
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedSessionOpensTheDashboardAtOnce() {
        session.createLoginSession("Priya Sen", "9800000004", "priya4", "priya.jpg", "groundfloor");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A saved session makes MainActivity finish during setup and hand over to the dashboard.
        assertTrue(activity.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardCountsWorkersOnDutyAtEachPlace() throws Exception {
        DashboardActivity dashboard = dashboardOf("9800000004");
        TextView[] counts = {dashboard.maingate_count, dashboard.ground_floor_count, dashboard.fourthfloor_count,
                dashboard.reception_count, dashboard.pcchamber_count, dashboard.computer_section_count,
                dashboard.pantry_count, dashboard.dsp_peshi_count};
        // Expected counts for the eight places, in the same order as the counts array, derived
        // from the rows of stubs/workers.csv.
        String[] expected = {"2", "1", "1", "1", "1", "2", "0", "1"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(expected[i], counts[i].getText().toString());
        }
    }

    @Test
    public void dashboardShowsNoDataWithoutServer() throws Exception {
        server.stop(0);
        session.createLoginSession("Priya Sen", "9800000004", "priya4", "priya.jpg", "groundfloor");
        assertEquals("No data", toastAfter(() -> Robolectric.buildActivity(DashboardActivity.class).setup()));
    }

    @Test
    public void dutySwitchChangesOwnStatusAndReloadsCounts() throws Exception {
        DashboardActivity dashboard = dashboardOf("9800000011");
        // The first click turns the switch on, and the pantry count reaching 1 shows that the
        // counts were reloaded with this worker's new status.
        assertEquals("Success", toastAfter(dashboard.simpleSwitch::performClick));
        assertEquals("ON", dashboard.onoroff.getText().toString());
        waitFor(() -> dashboard.pantry_count.getText().toString().equals("1"));
        // A dashboard built anew after the change must also show ON, so the new status outlived
        // the first activity.
        assertNewDashboardShowsOnDuty();
        // The second click turns the switch off, and the pantry count must fall back to 0.
        assertEquals("Success", toastAfter(dashboard.simpleSwitch::performClick));
        assertEquals("OFF", dashboard.onoroff.getText().toString());
        waitFor(() -> dashboard.pantry_count.getText().toString().equals("0"));
    }

    @Test
    public void dutySwitchReportsUnknownWorkerAndNoServer() throws Exception {
        DashboardActivity dashboard = dashboardOf("9800000099");
        // A phone number the server does not know gets the failed reply and its toast; stopping
        // the server afterwards must give the separate error toast.
        assertEquals("Failed.Try Again!", toastAfter(dashboard.simpleSwitch::performClick));
        server.stop(0);
        assertEquals("Error.Try Again!", toastAfter(dashboard.simpleSwitch::performClick));
    }

    @Test
    public void adminHasNoDutySwitch() throws Exception {
        DashboardActivity dashboard = dashboardOf("admin");
        // For the admin account the switch is hidden and its status label is taken out of the
        // layout.
        assertEquals(View.INVISIBLE, dashboard.simpleSwitch.getVisibility());
        assertNull(dashboard.dutystatus.getParent());
    }

    @Test
    public void cardListsWhoIsOnDutyThereAndUpGoesBack() throws Exception {
        DashboardActivity dashboard = dashboardOf("9800000004");
        // Clicking a card starts DetailsListActivity, and the recorded intent is used to build
        // that activity here as the system would.
        dashboard.maingate.performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        DetailsListActivity details = Robolectric.buildActivity(DetailsListActivity.class, intent).setup().get();
        assertEquals("Maingate", details.getSupportActionBar().getTitle());
        ListView list = details.listView;
        assertEquals(2, list.getAdapter().getCount());
        // Asking the adapter for row 0 with no recycled view makes it inflate and fill a fresh
        // row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ramesh Kumar", ((TextView) row.findViewById(R.id.worker_name)).getText().toString());
        assertEquals("Constable", ((TextView) row.findViewById(R.id.worker_designation)).getText().toString());
        assertEquals("9800000001", ((TextView) row.findViewById(R.id.worker_phonenumber)).getText().toString());
        // The Up button must be handled, and the parent intent must lead back to the dashboard.
        assertTrue(shadowOf(details).clickMenuItem(android.R.id.home));
        assertEquals(DashboardActivity.class.getName(),
                details.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void placeWithNobodyOnDutyShowsNoData() throws Exception {
        DashboardActivity dashboard = dashboardOf("9800000004");
        dashboard.pantry.performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Opening the details of a place with nobody on duty must end in the No Data toast.
        assertEquals("No Data", toastAfter(() -> Robolectric.buildActivity(DetailsListActivity.class, intent).setup()));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        DashboardActivity dashboard = dashboardOf("9800000004");
        // Logging out from the menu must clear the session, finish the dashboard and return to the
        // login screen.
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        assertFalse(session.isLoggedIn());
        assertTrue(dashboard.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
