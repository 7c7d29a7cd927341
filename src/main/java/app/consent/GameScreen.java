/*
 * Plays a level in a Canvas view scaled to a 480-unit-wide play area and keeps the result for the
 * score chart page. selectLevel starts a level and opens a fresh ScoreChart. updateLoop runs a
 * frame loop only while the screen is started and resumed and the level is unfinished, and every
 * lifecycle callback rechecks this. Ticks and draws lock the same LevelDatabase. At game over the
 * score moves to the main thread, is saved in the chart, is sent if the player joined, and is then
 * handed to the host.
 */
package app.consent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import engine.LevelDatabase;
import engine.Renderer;
import engine.TouchInput;
import engine.ViewHost;

import java.util.Date;

/**
 * The game screen. It plays the selected level in a view that keeps the 480:320 play area, runs
 * its frames, plays its sounds and, at game over, keeps the score in the level's ScoreChart
 * before handing on to the host.
 */
public class GameScreen extends Screen implements ViewHost, TickListener {
    /**
     * Loaded in this order into the renderer's image array, so an image's index here is the index
     * the renderer uses.
     */
    public static final int[] IMAGES = {R.drawable.img0, R.drawable.img1, R.drawable.img2, R.drawable.img3,
            R.drawable.img4, R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8};
    /**
     * A sound's index here is the id passed to play. A 0 entry loads nothing, so id 3 stays
     * silent.
     */
    public static final int[] SOUNDS = {R.raw.se0, R.raw.se1, R.raw.se2, 0, R.raw.se4};

    public Renderer renderer;
    public GameView gameView;
    public SoundPool soundPool;
    public int[] soundIds = new int[SOUNDS.length];
    public HandlerFrameScheduler handlerScheduler;
    public TickLoop tickLoop;
    public TiltSensor tiltSensor;
    /**
     * Carries game over from the frame loop to the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The score chart page reads these. scoreDate stays null until a game over, and the page
     * builds no URL while it is null.
     */
    public ScoreChart scoreBoard;
    public int score;
    public Date scoreDate;

    /** The play view: draws the game's screen and turns touches into game coordinates. */
    public class GameView extends View {
        public GameView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            LevelDatabase game = getGame();
            // Locked because ticks can change the game from the loop's thread while this draws.
            synchronized (game) {
                if (game.getScreen() != null) {
                    // The scale maps the 480-unit play width onto the view: a view 960 px wide
                    // draws at 2.0.
                    renderer.begin(canvas, getWidth() / 480f);
                    game.getScreen().render();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            TouchInput touch = renderer.getTouch();
            int action = event.getActionMasked();
            // Only x is tracked, in play units: a touch at 480 px on a 960 px wide view gives 240.
            touch.x = event.getX() * 480f / getWidth();
            // Down and move keep the touch pressed; up or cancel releases it. Returning true keeps
            // the gesture's later events coming to this view.
            touch.pressed = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            return true;
        }
    }

    public LevelDatabase getGame() {
        return getSession().getDatabase();
    }

    @Override
    public void onCreateScreen(Bundle savedInstanceState) {
        super.onCreateScreen(savedInstanceState);
        Bitmap[] images = new Bitmap[IMAGES.length];
        for (int i = 0; i < IMAGES.length; i++) {
            images[i] = loadImage(IMAGES[i]);
        }
        renderer = new Renderer(images);
        // At most four sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        for (int i = 0; i < SOUNDS.length; i++) {
            if (SOUNDS[i] != 0) {
                soundIds[i] = soundPool.load(getContext(), SOUNDS[i], 1);
            }
        }
        gameView = new GameView(getContext());
        AspectRatioLayout layout = new AspectRatioLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(gameView);
        setContentView(layout);
    }

    /** Loads through the settings' bitmap cache when it is in use. */
    public Bitmap loadImage(int resId) {
        GameSettings settings = getSession();
        TextureCache.Entry entry = (TextureCache.Entry) settings.getBitmapCache().get(resId);
        if (entry == null) {
            entry = new TextureCache.Entry(BitmapFactory.decodeResource(getContext().getResources(), resId, CommonUtil.getDecodeOptions()));
            if (settings.isUseBitmapCacheForTexture()) {
                settings.getBitmapCache().put(resId, entry);
            }
        }
        return entry.bitmap;
    }

    @Override
    public void onDestroyScreen() {
        // Stopping the loop first ends ticks and tilt input before the chart and the sound pool
        // are released.
        stopLoop();
        finishScoreBoard();
        soundPool.release();
        super.onDestroyScreen();
    }

    /** Height against width of the play area, as AspectRatioLayout reads them. */
    public int getAspectWidth() {
        return 320;
    }

    public int getAspectHeight() {
        return 480;
    }

    public void showResult(int id) {
        selectLevel(id, true);
    }

    /**
     * Ends any play and closes the last level's score chart; with play, starts the level with the id
     * and opens its score chart.
     */
    public void selectLevel(int id, boolean play) {
        stopLoop();
        finishScoreBoard();
        LevelDatabase game = getGame();
        synchronized (game) {
            game.renderer = renderer;
            game.host = this;
            game.startLevel(play ? id : -1);
        }
        // A new chart is opened only for a level that is running. Score and date are reset so the
        // chart page does not show the previous game's result.
        if (!game.isFinished()) {
            scoreBoard = new ScoreChart(getSession(), id);
            scoreBoard.loadScores();
            scoreBoard.startPosting();
            score = 0;
            scoreDate = null;
        }
        updateLoop();
    }

    /**
     * The chart is finished, but the field still holds it, so getScoreBoard keeps returning it.
     */
    public void finishScoreBoard() {
        if (scoreBoard != null) {
            scoreBoard.finish();
        }
    }

    public ScoreChart getScoreBoard() {
        return scoreBoard;
    }

    public int getScore() {
        return score;
    }

    public Date getScoreDate() {
        return scoreDate;
    }

    public String getPlayResult() {
        return "I scored " + score + " pts. in " + getGame().getSelectedLevel().getTitle() + " of " + getSession().getAppName() + ".";
    }

    @Override
    public void play(int id) {
        // Stays silent when sound effects are off or the id has no loaded sound. Otherwise the
        // sound plays once at full volume and normal rate.
        if (getSession().isSoundEffectEnabled() && soundIds[id] != 0) {
            soundPool.play(soundIds[id], 1, 1, 1, 0, 1);
        }
    }

    /** Called from the frame loop; the game over is handled on the main thread. */
    @Override
    public void submitScore(int newScore) {
        // The call comes from the loop, and onGameOver stops that loop and updates the chart.
        mainHandler.post(() -> onGameOver(newScore));
    }

    public void onGameOver(int newScore) {
        stopLoop();
        ScoreChart.ScoreEntry entry = scoreBoard.new ScoreEntry(newScore, System.currentTimeMillis(), 0);
        score = newScore;
        scoreDate = entry.getDate();
        scoreBoard.addScore(entry);
        // The score is saved before any post. It is sent only if the player has joined the chart
        // (value 1).
        scoreBoard.saveScores();
        if (getSession().getJoinScoreChart() == 1) {
            scoreBoard.requestPost();
        }
        // The host is told last, once the score and date are set for the chart page.
        getHost().onGameFinished(this);
    }

    /** Runs the frame loop while this screen is started and resumed and a level is being played. */
    public void updateLoop() {
        boolean running = handlerScheduler != null || tickLoop != null;
        // The loop starts when all three conditions hold and nothing is running. It stops when any
        // condition fails and something is running. Otherwise it is left alone, so repeated calls
        // never start a second loop.
        if (started && isResumed() && !getGame().isFinished()) {
            if (!running) {
                startLoop();
            }
        } else if (running) {
            stopLoop();
        }
    }

    public void startLoop() {
        GameSettings settings = getSession();
        // At 60 frames a second this gives 1,000,000,000 / 60 = 16,666,666 ns, and the sensor gets
        // 16.666666 ms.
        long tickNanos = 1000000000L / settings.getFrameRate();
        tiltSensor = new TiltSensor(settings);
        tiltSensor.startListeningDefault(tickNanos / 1000000f);
        if (settings.getTimerApi() == 0) {
            tickLoop = new TickLoop(settings);
            // With timer API 0, ticks run on a thread of their own.
            new Thread(tickLoop, "TickLoop").start();
            tickLoop.schedule(this, tickNanos);
        } else {
            handlerScheduler = new HandlerFrameScheduler(settings);
            handlerScheduler.start(this, tickNanos);
        }
    }

    public void stopLoop() {
        if (handlerScheduler != null) {
            handlerScheduler.stop();
            handlerScheduler = null;
        }
        if (tickLoop != null) {
            tickLoop.stop();
            tickLoop = null;
        }
        if (tiltSensor != null) {
            tiltSensor.stopListening();
            tiltSensor = null;
        }
        // Cleared so that a finger held down at stop does not count as pressed when play resumes.
        renderer.getTouch().pressed = false;
    }

    /** One game tick. */
    @Override
    public void onTick() {
        LevelDatabase game = getGame();
        synchronized (game) {
            // Read once into a local, because stopLoop may clear the field while a tick runs.
            TiltSensor sensor = tiltSensor;
            if (sensor != null) {
                sensor.smoothValues();
                game.updateTilt(sensor, getSession());
            }
            if (game.getScreen() != null) {
                game.getScreen().tick();
            }
        }
    }

    /** One frame: redraw. */
    @Override
    public void onFrame() {
        // postInvalidate can be called off the main thread; onDraw then runs on the main thread.
        gameView.postInvalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle step rechecks the loop, so it follows the screen's state.
        updateLoop();
    }

    @Override
    public void onStop() {
        super.onStop();
        updateLoop();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoop();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateLoop();
    }
}
