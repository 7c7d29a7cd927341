/*
 * Drives FrameScheduler from the main thread's message queue: start resets the scheduler and posts
 * this runnable, and each run ticks once and re-posts itself for the next frame.
 */
package app.consent;

import android.os.Handler;
import android.os.Looper;

/**
 * ハンドラを用いたタイミング制御のスケジューラ
 */
public class HandlerFrameScheduler extends Handler implements Runnable {

    /** タイマークラス */
    public FrameScheduler scheduler;

    /**
     * Session を指定して生成する。
     *
     * @param session セッション
     */
    public HandlerFrameScheduler(GameSettings session) {
        super(Looper.getMainLooper());
        scheduler = new FrameScheduler(session);
    }

    /**
     * Tick レシーバを設定し Tick 待機を開始する。
     *
     * @param listener Tickレシーバ
     * @param tickNanos Tick間隔 [nanosec]
     */
    public void start(TickListener listener, long tickNanos) {
        scheduler.start(listener, tickNanos);
        // Removing first leaves at most one pending run, even after repeated start calls.
        removeCallbacks(this);
        post(this);
    }

    /**
     * Tick待機を終了する。
     */
    public void stop() {
        scheduler.stop();
        removeCallbacks(this);
    }

    /** Tick処理 */
    @Override
    public void run() {
        scheduler.tick();
        if (scheduler.isRunning()) {
            // 次のTick呼び出しをMessageQueueに登録する。
            long delay = scheduler.timeUntilNextFrame() / 1000000;
            postDelayed(this, delay);
        }
    }
}
