/*
 * Checks the support code under the game one unit at a time. It covers AppSettings defaults and
 * migrations, the session-key file and its hash, the tamper-checked local score file and its move
 * to a new key, the frame scheduler, the thread timer, tilt axes under display rotation, the 480
 * by 320 play-area layout and the chart hash. The fields give each test a fresh plain Activity and
 * its default shared preferences. settings() builds an AppSettings over that activity and loads
 * it, so each call sees what the preferences hold at that moment.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.view.Surface;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.game.GameLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/** The settings, key, score file, timing, tilt and layout rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * JUnit creates a new test instance for each test, so every test starts from its own activity
     * and preferences.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    AppSettings settings() {
        AppSettings settings = new AppSettings(activity);
        settings.loadSettings();
        return settings;
    }

    @Test
    public void settingsGetDefaultsKeepUserValuesAndMigrateOldOnes() {
        AppSettings settings = settings();
        // With empty preferences the defaults are timer API 1, a wait after render of 10 and a
        // filter value of -10. Loading also writes app_base_version 22, while getAppVersion()
        // reports 0.
        assertEquals(1, settings.getTimerApi());
        assertEquals(10, settings.getWaitAfterRender());
        assertEquals(-10, settings.getAccelerometerLpf(), 0);
        assertEquals("22", prefs.getString("app_base_version", null));
        assertEquals(0, settings.getAppVersion());

        // User values are stored as strings and kept. A join value of 7 reads back as 2, an
        // unparseable filter value reads as -1000, and with preferences already present the app
        // version reads 11.
        prefs.edit().putString("timer_api", "0").putBoolean("sound_effect_enable", false)
                .putString("join_score_chart", "7").putString("accelerometer_lpf", "abc").commit();
        settings = settings();
        assertEquals(0, settings.getTimerApi());
        assertFalse(settings.isSoundEffectEnabled());
        assertEquals(2, settings.getJoinScoreChart());
        assertEquals(-1000, settings.getAccelerometerLpf(), 0);
        assertEquals(11, settings.getAppVersion());

        // An older base version of 5 resets timer_api to its default of 1 on the next load but
        // keeps the sound choice.
        prefs.edit().putString("app_base_version", "5").commit();
        settings = settings();
        assertEquals(1, settings.getTimerApi());
        assertFalse(settings.isSoundEffectEnabled());
    }

    @Test
    public void theSessionKeyIsKeptInItsFileAndHashed() throws Exception {
        AppSettings settings = settings();
        // The key lives in the file arutk as 32 bytes and reads back the same on every load. Its
        // hash is the hex MD5 of the prefixed hex key, which the test computes independently and
        // compares.
        File file = activity.getFileStreamPath("arutk");
        assertEquals(32, file.length());
        String key = settings.getSessionKeyHex();
        assertEquals(key, settings().getSessionKeyHex());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("studio-" + key).getBytes("UTF-8"));
        assertEquals(CommonUtil.toHex(md5), settings.getSessionKeyHashHex());

        // A key file of the wrong length, here 5 bytes, is replaced on the next load by a new key,
        // and the file is 32 bytes again.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5]);
        }
        assertNotEquals(key, settings().getSessionKeyHex());
        assertEquals(32, file.length());
    }

    @Test
    public void theScoreFileKeepsTheTopTenAndDropsTamperedEntries() throws Exception {
        AppSettings settings = settings();
        ScoreChart chart = new ScoreChart(settings, 1);
        // Saves twelve scores, 0 to 110. Only the top ten, 110 down to 20, survive a save and
        // reload, and the recent list holds 2 entries.
        for (int i = 0; i < 12; i++) {
            chart.addScore(chart.new ScoreEntry(i * 10, 1000L * i, 0));
        }
        chart.saveScores();
        ScoreChart loaded = new ScoreChart(settings, 1);
        assertTrue(loaded.loadScores());
        List<ScoreChart.ScoreEntry> high = loaded.getScoreList();
        assertEquals(10, high.size());
        assertEquals(110, high.get(0).getScore());
        assertEquals(20, high.get(9).getScore());
        assertEquals(2, loaded.recentScores.size());

        // The file is key=value text in ISO-8859-1. Changing the best score from 110 to 999 makes
        // that entry fail its check, so 9 remain. Loading with another score key drops every
        // entry, and a level with no file makes loadScores() return false.
        File file = chart.getScoreFile();
        String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        Files.write(file.toPath(), text.replace("highScore.0.score=110", "highScore.0.score=999").getBytes("ISO-8859-1"));
        loaded.loadScores();
        assertEquals(9, loaded.getScoreList().size());
        loaded.setScoreKey("someone else");
        loaded.loadScores();
        assertEquals(0, loaded.getScoreList().size());
        assertFalse(new ScoreChart(settings, 2).loadScores());
    }

    @Test
    public void scoresKeptUnderTheOldKeyAreMigratedOnTheFirstRun() {
        AppSettings settings = settings();
        // Scores saved for level 2 under the old key become readable under the current key after
        // migrateScoresIfNeeded().
        ScoreChart old = new ScoreChart(settings, 2);
        old.setScoreKey("c35#jfm&Hf4MF9E&");
        old.addScore(old.new ScoreEntry(70, 5000, 0));
        old.saveScores();
        settings.migrateScoresIfNeeded();
        ScoreChart chart = new ScoreChart(settings, 2);
        assertTrue(chart.loadScores());
        assertEquals(70, chart.getScoreList().get(0).getScore());

        // Saving under the old key again, then migrating with freshly loaded settings, moves
        // nothing this time, so the current key loads no entries.
        old.saveScores();
        settings = settings();
        settings.migrateScoresIfNeeded();
        chart.loadScores();
        assertTrue(chart.getScoreList().isEmpty());
    }

    @Test
    public void theSchedulerTicksFromTheSecondFrameAndAStopEndsTheFrame() {
        List<String> calls = new ArrayList<>();
        // With a one-second period, ticks are driven by hand through tick(). The listener stops
        // the scheduler from onTick once four calls are recorded, so the record ends with that
        // tick and isRunning() turns false.
        FrameScheduler scheduler = new FrameScheduler(settings());
        scheduler.start(new TickListener() {
            public void onFrame() {
                calls.add("frame");
            }

            public void onTick() {
                calls.add("tick");
                if (calls.size() > 3) {
                    scheduler.stop();
                }
            }
        }, 1000000000L);
        for (int i = 0; i < 4; i++) {
            scheduler.tick();
        }
        assertEquals(List.of("frame", "tick", "frame", "tick"), calls);
        assertFalse(scheduler.isRunning());
    }

    @Test
    public void earlyFramesRunOneTickAndTheLevelTicksAtTheFrameRate() {
        FrameScheduler scheduler = new FrameScheduler(settings());
        scheduler.start(new TickListener() {
            public void onFrame() {
            }

            public void onTick() {
            }
        }, 16666666L);
        // The first tick starts timing. Each later frame, due 2 ms from now, yields exactly one
        // pending tick. The next frame time then moves on by one 16666666 ns period from the due
        // time, not from the current time.
        scheduler.tick();
        for (int i = 0; i < 5; i++) {
            long due = System.nanoTime() + 2000000L;
            scheduler.nextFrameTime = due;
            scheduler.tick();
            assertEquals(1, scheduler.pendingTicks);
            assertEquals(due + 16666666L, scheduler.nextFrameTime);
        }

        // On a real level, 500 ms at one tick per 16.67 ms is about 30 ticks, and the test accepts
        // 25 to 35.
        GameLevel level = GameTest.start(App.launch());
        int from = level.getElapsed();
        App.runFor(500);
        int ticks = level.getElapsed() - from;
        assertTrue("ticks: " + ticks, 25 <= ticks && ticks <= 35);
    }

    @Test
    public void theThreadTimerRunsTheGameWhenChosen() throws Exception {
        // A first launch is made and finished before timer_api is set to 0, so the next launch
        // reads the thread-timer choice. The test then polls up to 100 times at 20 ms, two seconds
        // in all, for five elapsed ticks, and pause must clear tickLoop.
        App.launch().finish();
        prefs.edit().putString("timer_api", "0").commit();
        MainActivity main = App.launch();
        GameLevel level = GameTest.start(main);
        for (int i = 0; i < 100 && level.getElapsed() < 5; i++) {
            Thread.sleep(20);
        }
        assertNotNull(main.getGameScreen().tickLoop);
        assertTrue(level.getElapsed() >= 5);
        main.getGameScreen().pause();
        assertNull(main.getGameScreen().tickLoop);
    }

    @Test
    public void tiltAxesFollowTheDisplayRotation() {
        // For a reading of x 1, y 2, z 3, rotation 0 gives x and y deltas of -1 and -2. Rotation
        // 90 swaps the axes to 2 and -1, and z gives -2 in both cases.
        App.displayContext(activity);
        AppSettings settings = settings();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        float[][] expected = {{-1, -2}, {2, -1}};
        for (int rotation = 0; rotation < 2; rotation++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation == 0 ? Surface.ROTATION_0 : Surface.ROTATION_90);
            TiltSensor sensor = new TiltSensor(settings);
            sensor.startListening(1000, 1, -100);
            sensor.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
            sensor.smoothValues();
            assertEquals(expected[rotation][0], sensor.getDeltaX(), 1e-6);
            assertEquals(expected[rotation][1], sensor.getDeltaY(), 1e-6);
            assertEquals(-2, sensor.getDeltaZ(), 1e-6);
            sensor.stopListening();
        }
    }

    @Test
    public void thePlayAreaKeeps480By320() {
        // A 960 by 1000 space gives the game view a height of 960 × 320 / 480 = 640 and a top
        // margin of (1000 − 640) / 2 = 180. A 1000 by 320 space gives a width of 480 and a left
        // margin of (1000 − 480) / 2 = 260. The extra child added to the layout gets the same
        // width and margin as the game view.
        GameScreen screen = App.launch().getGameScreen();
        AspectRatioLayout layout = (AspectRatioLayout) screen.getView();
        View second = new View(layout.getContext());
        layout.addView(second);
        layout.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) screen.gameView.getLayoutParams();
        assertEquals(640, params.height);
        assertEquals(180, params.topMargin);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        params = (android.widget.RelativeLayout.LayoutParams) screen.gameView.getLayoutParams();
        assertEquals(480, params.width);
        assertEquals(260, params.leftMargin);
        params = (android.widget.RelativeLayout.LayoutParams) second.getLayoutParams();
        assertEquals(480, params.width);
        assertEquals(260, params.leftMargin);
    }

    @Test
    public void theChartSeedKeepsSixteenBits() {
        // The hash is kept to 16 bits: with a last argument of 1000 it is (6793 + 179000) & 65535
        // = 54721.
        assertEquals(6793, CommonUtil.computeChartHash(1, 0, 0, 0, 0, 0, 0));
        assertEquals((6793L + 179L * 1000) & 65535, CommonUtil.computeChartHash(1, 0, 0, 0, 0, 0, 1000));
    }
}
