/*
 * Drives the settings activity end to end under Robolectric. open() launches the game, clicks
 * really_a_toast on the title screen and builds a SettingsActivity from the intent that click
 * started. press() then finds a menu button by its label and clicks it. Each test reaches one menu
 * entry this way and checks its dialog, stored preference, score file, started intent or the
 * server's score lists. App.idle() runs pending main-looper work after each click, so dialogs and
 * fragments exist before App.dialog() and App.message() read them.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import scores.ScoreServer;

/** The settings activity, opened from the title screen's Tools button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Builds the activity from the intent MainActivity actually started, so it carries whatever
     * extras the Tools click set. setup() takes it through create, start and resume before it is
     * returned.
     */
    static ActivityController<SettingsActivity> open() {
        MainActivity main = App.launch();
        main.currentScreen.findViewById(R.id.really_a_toast).performClick();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        App.displayContext(controller.get());
        App.idle();
        return controller;
    }

    /**
     * Clicks the menu button whose text equals label, then idles the looper so the dialog or
     * fragment it opens is ready. Fails the test if no button matches. The menu is taken as the
     * first child of content_pane's first child, and every child there is cast to Button.
     */
    static void press(SettingsActivity activity, String label) {
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_pane)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Button) list.getChildAt(i)).getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                App.idle();
                return;
            }
        }
        fail("no button " + label);
    }

    /**
     * Adds one entry per value to the level-1 score chart, with times of 1000 × index so the
     * entries differ, then saves the file. The chart is returned for later reloads. For values 30
     * and 50 the file holds both, ranked best first as 50 then 30.
     */
    static ScoreChart scores(SettingsActivity activity, int... values) {
        ScoreChart chart = new ScoreChart(activity.getSettings(), 1);
        for (int i = 0; i < values.length; i++) {
            chart.addScore(chart.new ScoreEntry(values[i], 1000L * i, 0));
        }
        chart.saveScores();
        return chart;
    }

    @Test
    public void settingsScreenChangesAPreferenceAndUpReturnsToTheGame() {
        SettingsActivity activity = open().get();
        // Settings puts a PreferenceFragmentCompat into content_pane, which is why the fragment is
        // looked up by that id.
        press(activity, "Settings");
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_pane);
        fragment.getListView().measure(0, 0);
        fragment.findPreference("sound_effect_enable").performClick();
        // The click writes to shared preferences, so the settings object must reload before the
        // flag can be read. One click turns sound effects off.
        activity.getSettings().loadSettings();
        assertFalse(activity.getSettings().isSoundEffectEnabled());
        assertEquals("Screen orientation", fragment.findPreference("screen_orientation_mode").getTitle().toString());

        // The first Up leaves the preference screen for the menu and keeps the activity open. Only
        // the second Up finishes it and starts MainActivity.
        activity.onSupportNavigateUp();
        App.idle();
        assertFalse(activity.isFinishing());
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calibrationStoresTheReadingOrTheDefaultAndStopsOnPause() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        // The shadow sensor manager has no accelerometer until one is added, so it must be
        // registered before the calibration dialog starts listening.
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        press(activity, "Calibrate accelerometer");
        // Before any calibration, the dialog shows a neutral setting of +0.000.
        assertEquals("Current setting: +0.000\n\nHold your device neutrally, and press 'Calibrate'.", App.message(App.dialog()));
        // Sends one reading of x 2, y 1, z 9. App.runFor(1200) then lets the dialog take it in
        // before Calibrate is pressed.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {2, 1, 9}).build());
        App.runFor(1200);
        App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
        // Calibrate stores the negated reading as the neutral point: x 2 becomes -2 and z 9
        // becomes -9. The dialog shown afterwards reports -2.000.
        assertEquals(-2, activity.getSettings().getNeutralX(), 0.01);
        assertEquals(-9, activity.getSettings().getNeutralZ(), 0.01);
        assertTrue(App.message(App.dialog()).startsWith("Current setting: -2.000"));
        // The neutral button restores the default neutral point, whose z is -1.
        App.click(App.dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(-1, activity.getSettings().getNeutralZ(), 0);
        // Pausing the activity must unregister the sensor listener, leaving the manager with no
        // listeners at all.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void localHighScoresAreListedAndDeletedOnlyOnYes() {
        SettingsActivity activity = open().get();
        // Saves two local scores for level 1, which is shown as Level: Touch. The list dialog
        // ranks them by score, with 50 first.
        ScoreChart chart = scores(activity, 30, 50);
        press(activity, "Local high scores");
        AlertDialog list = App.dialog();
        assertEquals("Level: Touch", shadowOf(list).getTitle().toString());
        assertEquals("1st: 50", list.getListView().getAdapter().getItem(0).toString());
        assertEquals("2nd: 30", list.getListView().getAdapter().getItem(1).toString());

        // No keeps the file, so both entries still load. Only Yes, after a prompt naming the
        // level, empties it.
        press(activity, "Delete local high scores");
        App.click(App.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(chart.loadScores());
        assertEquals(2, chart.getScoreList().size());
        press(activity, "Delete local high scores");
        assertTrue(App.message(App.dialog()).contains("local high scores of Level: Touch?"));
        App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
        chart.loadScores();
        assertEquals(0, chart.getScoreList().size());
    }

    @Test
    public void deletingMyScoresEmptiesTheServersListOrSaysFailed() throws Exception {
        // Port 0 lets the test server take any free port, and pointApiAt then aims the app's API
        // at the port it actually got.
        ScoreServer server = new ScoreServer(0);
        try {
            ChartOnlineTest.pointApiAt(server.server.getAddress().getPort());
            SettingsActivity activity = open().get();
            // Registers session s for this device's session key. Chart 1/1 gets two rows: one
            // under this device's key with score 20 and one under another key with score 30.
            server.sessions.put("s", activity.getSettings().getSessionKeyHex());
            server.scores.put("1/1", new java.util.ArrayList<>(java.util.List.of(
                    new String[] {activity.getSettings().getSessionKeyHex(), "1", "20"}, new String[] {"other", "2", "30"})));
            press(activity, "Delete my scores from the chart");
            App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
            // The delete request completes asynchronously, so the test polls until the result
            // dialog says Success. Afterwards only the other player's row remains.
            ChartOnlineTest.waitFor(() -> App.dialog().isShowing() && "Success".equals(App.message(App.dialog())));
            assertEquals(1, server.getScores(1, 1).size());
            assertEquals("other", server.getScores(1, 1).get(0)[0]);

            // With the server stopped, the same request must end in a Failed dialog instead.
            server.stop();
            press(activity, "Delete my scores from the chart");
            App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
            ChartOnlineTest.waitFor(() -> App.dialog().isShowing() && "Failed".equals(App.message(App.dialog())));
        } finally {
            // Stopping in finally also covers the path where an assertion fails before the first
            // stop.
            server.stop();
        }
    }

    @Test
    public void joinDialogMarksTheCurrentChoiceAndStoresTheNewOne() {
        SettingsActivity activity = open().get();
        // Join value 2 is the No choice, so the No button carries a check mark while Yes stays
        // unmarked.
        activity.getSettings().setJoinScoreChart(2);
        press(activity, "Join the score chart");
        AlertDialog dialog = App.dialog();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No \u2611", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The neutral button closes without storing, so the value stays 2. Yes then stores 1, read
        // back after loadSettings().
        App.click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, activity.getSettings().getJoinScoreChart());
        press(activity, "Join the score chart");
        App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
        activity.getSettings().loadSettings();
        assertEquals(1, activity.getSettings().getJoinScoreChart());
    }

    @Test
    public void resetRestoresDefaultsClearsCachedDataAndKeepsScores() throws Exception {
        SettingsActivity activity = open().get();
        ScoreChart chart = scores(activity, 40);
        activity.getSettings().setJoinScoreChart(1);
        // Creates a file in the cache directory, which reset must delete.
        File cached = new File(activity.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        press(activity, "Reset settings");
        // Cancelling reset changes nothing, so the join value set above is still 1.
        App.click(App.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, activity.getSettings().getJoinScoreChart());
        press(activity, "Reset settings");
        App.click(App.dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirmed reset writes the default join value as the string 0 in the default preferences
        // and deletes the cached file. It leaves the level-1 score file loadable with its one
        // entry, then finishes the activity and starts a new SettingsActivity.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("join_score_chart", null));
        assertFalse(cached.exists());
        assertTrue(chart.loadScores());
        assertEquals(1, chart.getScoreList().size());
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesLicencesAndAbout() {
        SettingsActivity activity = open().get();
        // Privacy policy and Licences each start an activity with a web address as its data.
        // Open-source licences starts OssLicensesMenuActivity, and About shows a dialog whose
        // message begins with the version and program description.
        press(activity, "Privacy policy");
        assertEquals("http://www.studio.example/iphone/page/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        press(activity, "Licences");
        assertEquals("https://www3.studio.example/score_chart/licenses.html", shadowOf(activity).getNextStartedActivity().getDataString());
        press(activity, "Open-source licences");
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        press(activity, "About");
        String about = App.message(App.dialog());
        assertTrue(about, about.startsWith("Program Ver.1.1.0\nA game of catching drops.\nProgram: catch the drops"));
    }
}
