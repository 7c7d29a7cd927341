/*
 * Robolectric tests that play the game through MainActivity, from the title screen's Start to the
 * score page. They feed touch, tilt and frame time, and check score, lives, popups, sharing, sound
 * and pausing. Helpers drive the real frame loop by advancing the main looper alongside the wall
 * clock. They place drops straight into the level's pool, so outcomes do not depend on random
 * spawns. The other test classes reuse start, play and playToScorePage.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.game.Drop;
import app.game.Entity;
import app.game.GameLevel;

import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Playing the levels from the title screen's Start to the score page. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    static GameLevel start(MainActivity activity) {
        activity.currentScreen.findViewById(R.id.pc).performClick();
        App.idle();
        assertSame(activity.getGameScreen(), activity.currentScreen);
        GameLevel level = (GameLevel) activity.getGameScreen().getGame().getScreen();
        // Pushes the level's spawn timer far out, so during a test drops come from drop().
        level.spawnTimer = 1000000;
        return level;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // 17 ms per frame is about 60 frames a second. This advances only the looper clock,
            // while ticks also waits in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    /** Runs the frame loop, its clock kept to the real clock, until the level has ticked at least n times. */
    static void ticks(GameLevel level, int n) {
        // Capped at 1000 one-millisecond steps, so a level that stops ticking ends the loop after
        // about a second instead of hanging.
        int until = level.getElapsed() + n;
        for (int ms = 0; ms < 1000 && level.getElapsed() < until; ms++) {
            App.runFor(1);
        }
    }

    static void touch(GameScreen screen, int action, float gameX) {
        long now = SystemClock.uptimeMillis();
        // Scales a game x in the 480-unit width to view pixels; y stays at 10 pixels.
        screen.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, gameX * screen.gameView.getWidth() / 480f, 10, 0));
    }

    /**
     * Activates an inactive drop at the player's x. In these tests mode 2 adds 20 points and mode
     * 1 costs a life, as the assertions after each show.
     */
    static void drop(GameLevel level, int mode) {
        ((Drop) Entity.findInactive(level.drops)).init(mode, level.playerX, 90, 0, -20, 0, 0, 10);
    }

    static String drawnScore(GameScreen screen, GameLevel level) {
        // Drawing one frame to an offscreen 480x320 canvas brings the bar's score text up to date
        // before it is read.
        screen.gameView.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        return level.barIcon.text.toString();
    }

    /** Plays level 1 by touch: one caught drop, then hazards until the score page shows. */
    static GameScreen playToScorePage(MainActivity activity) {
        return play(activity, start(activity));
    }

    static GameScreen play(MainActivity activity, GameLevel level) {
        GameScreen screen = activity.getGameScreen();
        touch(screen, MotionEvent.ACTION_DOWN, 100);
        ticks(level, 1);
        // The delta of 1 lets the player stand within one unit of the touched x after a single
        // tick.
        assertEquals(100, level.playerX, 1);
        drop(level, 2);
        ticks(level, 1);
        assertEquals("20", drawnScore(screen, level));
        // A hazard is dropped only while the player is unhurt with lives left, so each costs one
        // life until none remain. The score page then shows, within at most 600 ticks.
        for (int i = 0; i < 600 && !(activity.currentScreen instanceof ChartPageScreen); i++) {
            if (level.hurtTimer == 0 && level.getLives() > 0) {
                drop(level, 1);
            }
            ticks(level, 1);
        }
        assertEquals(0, level.getLives());
        return screen;
    }

    @Test
    public void levelOnePlaysByTouchToTheScorePage() throws Exception {
        MainActivity activity = App.launch();
        GameScreen screen = activity.getGameScreen();
        GameLevel level = start(activity);
        touch(screen, MotionEvent.ACTION_DOWN, 100);
        ticks(level, 1);
        drop(level, 2);
        ticks(level, 1);
        assertEquals("20", drawnScore(screen, level));
        drop(level, 1);
        ticks(level, 1);
        assertEquals(2, level.getLives());
        boolean ouch = false;
        for (Object popup : level.popups) {
            // Looks for an active popup reading Ouch!, which a hazard hit shows.
            ouch |= ((app.game.Popup) popup).isActive() && ((app.game.Popup) popup).sprite.text.toString().equals("Ouch!");
        }
        assertTrue(ouch);

        activity = App.launch();
        screen = playToScorePage(activity);
        ChartPageScreen page = (ChartPageScreen) activity.currentScreen;
        assertEquals("20 pts.", ((TextView) page.findViewById(R.id.textViewPoint)).getText().toString());
        Properties scores = new Properties();
        scores.load(new java.io.FileInputStream(screen.getScoreBoard().getScoreFile()));
        assertEquals("20", scores.getProperty("highScore.0.score"));
        TextView first = (TextView) page.getResultFragment().getView().findViewById(R.id.txtScore1);
        assertEquals("1st: 20", first.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.teal_200), first.getCurrentTextColor());
    }

    @Test
    public void levelTwoMovesTheFigureByTilt() {
        MainActivity activity = App.launch();
        // Item 1 in the level dialog is the second level, id 2, the tilt one that getDifficulty
        // reports.
        activity.currentScreen.findViewById(R.id.qy).performClick();
        shadowOf(App.dialog()).clickOnItem(1);
        App.idle();
        SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before Start, so it exists when the level begins.
        shadowOf(sensors).addSensor(accelerometer);
        GameLevel level = start(activity);
        assertEquals(2, level.getDifficulty());
        // Negative x tilt drives the player right past 400 of 480, and positive x then brings it
        // back left under 80.
        tilt(sensors, accelerometer, -5);
        ticks(level, 10);
        assertTrue(level.playerX > 400);
        tilt(sensors, accelerometer, 5);
        ticks(level, 20);
        assertTrue(level.playerX < 80);
    }

    static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        // z stays at 8.5, so only x changes between calls.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 8.5f}).build());
    }

    @Test
    public void scorePageSharesOpensTheMenuPageAndGoesBack() {
        MainActivity activity = App.launch();
        playToScorePage(activity);
        ChartPageScreen page = (ChartPageScreen) activity.currentScreen;
        // The dialog is answered with its neutral button so the page's own buttons can be clicked.
        App.click(App.dialog(), AlertDialog.BUTTON_NEUTRAL);
        page.findViewById(R.id.buttonEval).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("20 pts. in Level: Touch"));
        page.findViewById(R.id.imageButtonMenu).performClick();
        assertEquals("http://www.studio.example/android/", shadowOf(activity).getNextStartedActivity().getDataString());
        page.findViewById(R.id.buttonUpload).performClick();
        App.idle();
        assertTrue(activity.currentScreen instanceof LevelScreen);
        // buttonUpload returns to the level screen and closes the score board.
        assertTrue(activity.getGameScreen().getScoreBoard().closed);
    }

    @Test
    public void soundEffectsPlayOnlyWhileEnabled() {
        MainActivity activity = App.launch();
        GameScreen screen = activity.getGameScreen();
        screen.play(1);
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.se1));
        shadowOf(screen.soundPool).clearPlayed();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound_effect_enable", false).commit();
        // Reloading the settings makes the changed preference apply to the next play call.
        activity.getAppSettings().loadSettings();
        screen.play(1);
        assertFalse(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.se1));
    }

    @Test
    public void frameLoopStopsOnPauseAndRunsAgainOnResume() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = App.launch(new Intent(Intent.ACTION_MAIN));
        GameLevel level = start(controller.get());
        ticks(level, 3);
        // While paused, 10 frames of looper time must leave the elapsed tick count unchanged.
        controller.pause();
        int elapsed = level.getElapsed();
        frames(10);
        assertEquals(elapsed, level.getElapsed());
        controller.resume();
        ticks(level, 3);
        assertTrue(level.getElapsed() > elapsed);
    }
}
