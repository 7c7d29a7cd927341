/*
 * Runs FrameScheduler on its own thread under this object's monitor. run sleeps until a schedule
 * is set, performs one tick, then waits until the next frame is due. schedule and wakeScheduler
 * change the scheduler and notify the waiting loop, and stop ends the loop after its current step.
 */
package app.consent;

/**
 * Tick処理を行うループ
 */
public final class TickLoop implements Runnable {

    /** タイマークラス */
    public FrameScheduler scheduler;

    /** スレッド終了要求 */
    public boolean stopRequested = false;

    /**
     * Session を指定して生成する。
     *
     * @param session セッション
     */
    public TickLoop(GameSettings session) {
        scheduler = new FrameScheduler(session);
    }

    /**
     * Tick レシーバを設定し Tick 待機を開始する。
     *
     * @param listener Tickレシーバ
     * @param tickNanos Tick間隔 [nanosec]
     */
    public synchronized void schedule(TickListener listener, long tickNanos) {
        scheduler.start(listener, tickNanos);
        notifyAll();
    }

    /**
     * 終了する。
     */
    public void stop() {
        stopRequested = true;
        wakeScheduler();
    }

    /** Tick待機の終了操作 */
    public final synchronized void wakeScheduler() {
        scheduler.stop();
        notifyAll();
    }

    @Override
    public synchronized void run() {
        for (;;) {
            try {
                // wait releases the monitor, so schedule and wakeScheduler can run while the loop
                // sleeps.
                while (!scheduler.isRunning() && !stopRequested) {
                    wait();
                }
                if (stopRequested) {
                    break;
                }

                scheduler.tick();
                if (scheduler.isRunning()) {
                    long timeToWait = scheduler.timeUntilNextFrame();
                    if (timeToWait > 0) {
                        // Splits the wait into ms and the nanosecond remainder: 16,666,667 ns
                        // waits 16 ms plus 666,667 ns.
                        wait(timeToWait / 1000000L, (int)(timeToWait % 1000000));
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt is printed and the loop goes on; only stopRequested ends it.
                e.printStackTrace();
            }
        }
    }
}
