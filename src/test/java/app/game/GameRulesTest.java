/*
 * Plays the game's rules tick by tick on a Game with no activity. start() gives it a renderer over
 * nine blank 32 by 32 bitmaps and a host that records every sound and submitted score, then starts
 * the level. It also sets spawnTimer far ahead, so only drops the test places exist. drop() reuses
 * an inactive pooled drop, and each level.tick() runs one step before the test checks score,
 * lives, popups and the recorded lists. The modes used are 1 for a hazard, 2 for a catchable drop
 * and 3 for a life.
 */
package app.game;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import engine.Renderer;
import engine.ViewHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of play, on the game itself with a recording host and no random drops. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    Game game = new Game();
    List<Integer> sounds = new ArrayList<>();
    List<Integer> submitted = new ArrayList<>();
    GameLevel level;

    @Before
    public void startLevel() {
        start(1);
    }

    void start(int id) {
        Bitmap[] images = new Bitmap[9];
        for (int i = 0; i < images.length; i++) {
            images[i] = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        }
        game.renderer = new Renderer(images);
        game.host = new ViewHost() {
            public void play(int sound) {
                sounds.add(sound);
            }

            public void submitScore(int score) {
                submitted.add(score);
            }
        };
        game.startLevel(id);
        level = (GameLevel) game.getScreen();
        level.spawnTimer = 1000000;
    }

    /**
     * Mode, height and vertical speed come from the caller, while x is the figure's x, so the drop
     * meets the figure unless moved. A negative dy falls.
     */
    Drop drop(int mode, double y, double dy) {
        Drop drop = (Drop) Entity.findInactive(level.drops);
        drop.init(mode, level.playerX, y, 0, dy, 0, 0, 10);
        return drop;
    }

    /**
     * Returns the text of the first active popup, or null when none is showing.
     */
    String shownPopup() {
        for (Object popup : level.popups) {
            if (((Popup) popup).isActive()) {
                return ((Popup) popup).sprite.text.toString();
            }
        }
        return null;
    }

    @Test
    public void caughtDropsScoreWithCombosUpToTheCap() {
        // The first catch scores 20 and the second, as a 2 combo, scores 23. With the combo set to
        // 30, the next catch adds the capped 100, taking 43 to 143. Each catch plays sound 1.
        drop(2, 90, -20);
        level.tick();
        drop(2, 90, -20);
        level.tick();
        assertEquals(20 + 23, level.getScore());
        assertEquals("2 combos\n+23 pts.", level.popup.sprite.text.toString());
        level.combo = 30;
        drop(2, 90, -20);
        level.tick();
        assertEquals(143, level.getScore());
        assertEquals(List.of(1, 1, 1), sounds);
    }

    @Test
    public void aDropAsideOrRisingIsNotCaught() {
        // A drop 40 beside the figure and a drop rising with dy 5 both score nothing.
        Drop aside = drop(2, 90, -20);
        aside.x = level.playerX + 40;
        drop(2, 90, 5);
        level.tick();
        assertEquals(0, level.getScore());
    }

    @Test
    public void hazardsTakeOneLifeThenTheFigureIsSafeWhileHurt() {
        // A hazard costs one of three lives and plays sound 2. A second hazard during the next 29
        // ticks costs nothing, but a third, reaching the figure 30 or more ticks after the hit,
        // costs the next life.
        drop(1, 90, -20);
        level.tick();
        assertEquals(2, level.getLives());
        assertEquals("Ouch!", shownPopup());
        drop(1, 90, -20);
        for (int i = 0; i < 29; i++) {
            level.tick();
        }
        assertEquals(2, level.getLives());
        drop(1, 90, -20);
        level.tick();
        level.tick();
        assertEquals(1, level.getLives());
        assertEquals(List.of(2, 2), sounds);
    }

    @Test
    public void aLifeItemAddsALife() {
        drop(3, 90, -20);
        level.tick();
        assertEquals(4, level.getLives());
        assertEquals("Life+1", shownPopup());
    }

    @Test
    public void aMissedDropEndsTheCombo() {
        // A catchable drop falling past at y -15 resets a combo of 5, shows Miss and plays sound
        // 4. A missed hazard plays nothing.
        level.combo = 5;
        drop(2, -15, -10);
        level.tick();
        assertEquals(0, level.combo);
        assertEquals("Miss", shownPopup());
        assertEquals(List.of(4), sounds);
        drop(1, -15, -10);
        level.tick();
        assertEquals(List.of(4), sounds);
    }

    @Test
    public void theLastLifeEndsTheGameAndTheScoreIsSubmittedOnce() {
        drop(2, 90, -20);
        level.tick();
        // After one catch (sound 1), a hazard on the last life sets phase 1 and plays sound 0
        // before the hit's sound 2. The 200 following ticks submit the score 20 exactly once.
        level.setLives(1);
        drop(1, 90, -20);
        level.tick();
        assertEquals(1, level.getPhase());
        assertEquals(List.of(1, 0, 2), sounds);
        for (int i = 0; i < 200; i++) {
            level.tick();
        }
        assertEquals(List.of(20), submitted);
    }

    @Test
    public void dropsSpawnFromTheCentreAfterTheTimer() {
        // With spawnTimer 2, the drop appears on the second tick. drop.x − drop.dx gives its x
        // before this tick's move, which is 240, the middle of 480. The drop moves upward, and the
        // timer is set again.
        level.spawnTimer = 2;
        level.tick();
        assertNull(activeDrop());
        level.tick();
        Drop drop = activeDrop();
        assertEquals(240, drop.x - drop.dx, 1e-9);
        assertTrue(drop.dy > 0);
        assertTrue(level.spawnTimer > 0);
    }

    Drop activeDrop() {
        for (Object drop : level.drops) {
            if (((Drop) drop).isActive()) {
                return (Drop) drop;
            }
        }
        return null;
    }

    @Test
    public void touchMovesTheFigureOnlyWhilePressed() {
        // A touch x is ignored until the touch is pressed. Pressing moves the figure straight to
        // it and hides the touch hint.
        assertTrue(level.showTouchHint);
        game.renderer.getTouch().x = 100;
        level.tick();
        assertEquals(240, level.playerX, 0);
        game.renderer.getTouch().pressed = true;
        level.tick();
        assertEquals(100, level.playerX, 0);
        assertFalse(level.showTouchHint);
    }

    @Test
    public void tiltPushesTheFigureAndTheWallPushesBack() {
        // Level 2 is the tilt level. Full tilt moves the figure 70 in one tick, from 240 to 310.
        // Three ticks later it rests at the wall at 460 with its velocity reversed past -70.
        start(2);
        game.getTiltSensor().x = 1;
        level.tick();
        assertEquals(310, level.playerX, 1e-9);
        for (int i = 0; i < 3; i++) {
            level.tick();
        }
        assertEquals(460, level.playerX, 0);
        assertTrue(level.playerVelocity < -70);
    }

    @Test
    public void theLaunchSpeedPeaksAtTheGivenHeight() {
        // positiveRoot(-0.3, 180) gives the launch speed v, about 10.24, for which v² / 0.6 + v /
        // 2 = 180. hasRealRoots fills root1 and root2, and here root2 is the larger. The last call
        // finds no real roots.
        QuadraticSolver solver = new QuadraticSolver();
        double v = solver.positiveRoot(-0.3, 180);
        assertEquals(10.24, v, 0.01);
        assertEquals(180, v * v / 0.6 + v / 2, 1e-6);
        assertTrue(solver.hasRealRoots(v, -0.3, -40));
        assertTrue(solver.root2 > solver.root1);
        assertFalse(solver.hasRealRoots(1, -0.3, 100));
    }
}
