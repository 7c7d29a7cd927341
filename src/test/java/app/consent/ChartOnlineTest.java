/*
 * Robolectric tests of the score page's chart dialog, score posting and the online chart. The
 * posting tests point the API URL preference at a local port and play level 1 to the score page
 * with GameTest. They answer the dialog and then poll the looper until asynchronous results
 * arrive. Any ScoreServer a test starts is stopped after it by stopServer.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scores.ScoreServer;

/** The online score chart against the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChartOnlineTest {
    ScoreServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    static void pointApiAt(int port) {
        // commit, unlike apply, stores the value before returning, so it is in place when the
        // activity is launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_url", "http://127.0.0.1:" + port + "/api/").commit();
    }

    /**
     * Polls up to 300 times at 50 ms each, about 15 seconds, idling the main looper each time so
     * posted callbacks run. The final assert fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            App.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String chartUrl(ChartPageScreen page) {
        return shadowOf((WebView) page.getWebFragment().getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void joiningPostsTheScoreAndShowsTheChart() throws Exception {
        // Port 0 lets the server take a free port, which is then read back for the API URL.
        server = new ScoreServer(0);
        pointApiAt(server.server.getAddress().getPort());
        MainActivity activity = App.launch();
        GameScreen screen = GameTest.playToScorePage(activity);
        ChartPageScreen page = (ChartPageScreen) activity.currentScreen;
        // Accepting stores 1 as the join setting; declining, in the last test, stores 2.
        App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, activity.getAppSettings().getJoinScoreChart());
        waitFor(() -> chartUrl(page) != null);

        List<String[]> posted = server.getScores(1, 1);
        assertEquals(1, posted.size());
        assertEquals("20", posted.get(0)[2]);
        // The chart URL carries the score date in whole seconds, so the millisecond time is
        // divided by 1000 before the expected query and hash are built.
        long dt = screen.getScoreDate().getTime() / 1000;
        assertEquals(server.getUrl() + "chart?gid=1&fv=22&lid=1&sc=20&dt=" + dt + "&hs=20&hdt=" + dt
                + "&ha=" + CommonUtil.computeChartHash(1, 22, 1, 20, dt, 20, dt), chartUrl(page));
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(server.getApiUrl()).contains("ses="));
        Properties saved = new Properties();
        saved.load(new FileInputStream(screen.getScoreBoard().getScoreFile()));
        assertEquals("1", saved.getProperty("highScore.0.posted"));

        // Posting the already posted score again must be skipped, leaving the server with a single
        // score.
        screen.getScoreBoard().requestPost();
        waitFor(() -> screen.getScoreBoard().getLastResult() != null && !screen.getScoreBoard().getLastResult().ok);
        assertEquals("Request skipped.", screen.getScoreBoard().getLastResult().errorMessage);
        assertEquals(1, server.getScores(1, 1).size());
    }

    @Test
    public void aFailedPostShowsTheErrorAndRetryPostsOnceTheServerIsBack() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // first post fails and the error fragment appears.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        pointApiAt(port);
        MainActivity activity = App.launch();
        GameTest.playToScorePage(activity);
        ChartPageScreen page = (ChartPageScreen) activity.currentScreen;
        App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> page.errorFragment.getView() != null);
        String error = ((TextView) page.errorFragment.getView().findViewById(R.id.textError)).getText().toString();
        assertTrue(error, error.startsWith("Error. (Details: "));

        // A server started on that same port before Retry lets the retried post succeed.
        server = new ScoreServer(port);
        page.errorFragment.getView().findViewById(R.id.buttonRetry).performClick();
        waitFor(() -> server.getScores(1, 1).size() == 1);
        waitFor(() -> chartUrl(page) != null);
    }

    @Test
    public void decliningStoresNoAndPostsNothing() throws Exception {
        MainActivity activity = App.launch();
        GameScreen screen = GameTest.playToScorePage(activity);
        App.click(App.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, activity.getAppSettings().getJoinScoreChart());
        // Gives any post time to record a result, so the null that follows shows that none was
        // started.
        Thread.sleep(300);
        assertNull(screen.getScoreBoard().getLastResult());

        screen.getScoreBoard().requestPost();
        waitFor(() -> screen.getScoreBoard().getLastResult() != null);
        assertEquals("Request skipped.", screen.getScoreBoard().getLastResult().errorMessage);
        boolean[] ran = {false};
        // afterPost still runs its callback when nothing was posted, once the looper idles.
        screen.getScoreBoard().afterPost(() -> ran[0] = true);
        App.idle();
        assertTrue(ran[0]);
    }
}
