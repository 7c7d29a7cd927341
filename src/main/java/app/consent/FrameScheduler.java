/*
 * Works out, for a fixed tick interval, how many logic ticks each rendered frame should run and
 * when the next frame is due. start takes the interval, derives the caps, reads the catch-up from
 * the session and stamps the current time. Each tick call runs the ticks decided on the previous
 * call, then one onFrame, then derives the next count from how late it is. stop marks the
 * scheduler idle with a negative interval, and the driving loop waits for timeUntilNextFrame.
 */
package app.consent;

/**
 * 一定間隔のTick発生タイミングを計算する簡易タイマークラス
 */
public class FrameScheduler {

    /** ログ出力のためのクラス名 */
    public static final String TAG = "D0";

    /** セッション */
    public GameSettings session;

    /** Tickの間隔[nanosec]。-1は停止 */
    public long tickNanos = -1;

    /** Tickのレシーバ */
    public TickListener listener = null;

    /** 次にupdateを行うべき時刻[nanosec] */
    public long nextFrameTime;

    /** 次の1フレームで呼び出す回数 */
    public int pendingTicks;

    /** 遅れの補正時間[nanosec] */
    public long catchUpNanos;

    /**
     * Bounds on ticks per frame, set by start from the interval.
     */
    public int minTicks = 1, maxTicks = 1;

    /**
     * Counters for the debug fps and tick report, reset after each report.
     */
    public int frameCount = 0, tickCount = 0;
    public long nextReportNanos = 0;

    /**
     * When non-null, tick appends each frame's wait and tick count, and the text is flushed into
     * the periodic report.
     */
    public StringBuilder debugLog = null;

    /**
     * コンストラクタ
     */
    public FrameScheduler(GameSettings session) {
        this.session = session;
        session.isDebugBuild();
    }

    /**
     * @param data 付加情報の文字列
     */
    public void appendDebug(CharSequence data) {
        if (debugLog != null) {
            debugLog.append(data);
        }
    }

    /**
     * 次のフレームの実行まで待機する時間を返す。
     *
     * @return 時間[nanosec]；nextFrameTimeを過ぎていれば負になる
     */
    public long timeUntilNextFrame() {
        long currentTime = System.nanoTime();
        return nextFrameTime - currentTime;
    }

    /**
     * デバッグ情報を記録するかを示す。
     *
     * @return デバッグ情報が有効な場合true
     */
    public boolean isDebugging() {
        return debugLog != null;
    }

    /**
     * スケジューリング中かを返す
     *
     * @return スケジューリング中ならtrue
     */
    public boolean isRunning() {
        return 0 <= tickNanos;
    }

    /**
     * スケジューリングを開始する。
     *
     * @param listener Tickレシーバ
     * @param tickNanos Tick間隔[nanosec]
     */
    public void start(TickListener listener, long tickNanos) {
        stop();

        this.listener = listener;
        this.tickNanos = tickNanos;
        // maxTicks covers 100 ms of ticks: a 16,666,667 ns interval gives 100,000,000 / 16,666,667
        // = 5, and minTicks is 5 / 3 = 1.
        maxTicks = Math.max(1, (int)(100 * 1000 * 1000 / tickNanos));
        minTicks = Math.max(1, maxTicks / 3);
        pendingTicks = 0;
        // The setting is in milliseconds. A value of -1 becomes -(tickNanos - 1), which cancels
        // the round-up in tick, so the tick count is floored instead of ceiled.
        catchUpNanos = session.getWaitAfterRender() * 1000000L; //ms to ns
        if (catchUpNanos == -1000000L) {
            catchUpNanos = -(tickNanos - 1);
        }
        if (session.isDebugBuild()) {
            frameCount = 0;
            tickCount = 0;
            nextReportNanos = 0;
            if (debugLog != null) {
                debugLog.setLength(0);
            }
        }
        // The first frame is due at once.
        nextFrameTime = System.nanoTime();
    }

    /**
     * スケジューリングを停止する。
     */
    public void stop() {
        tickNanos = -1;
        listener = null;
        pendingTicks = 0;
    }

    /**
     * 1フレーム分の処理を行う。
     */
    public void tick() {
        if (! isRunning()) {
            return;
        }

        // A frame first runs the pendingTicks computed last time, then onFrame once. The first
        // frame after start runs none.
        for (int i = 0; i < pendingTicks; ++i) {
            // update でスケジューリングの停止・再開が行われることがあるため毎回確認する
            if (listener != null) {
                listener.onTick();
            }
            // A listener that stopped the scheduler ends the frame here, with no onFrame and no
            // new schedule.
            if (! isRunning()) {
                return;
            }
        }
        if (listener != null) {
            listener.onFrame();
        }

        final long currentTime = System.nanoTime();
        if (session.isDebugBuild()) {
            int countedFrames = frameCount++;
            tickCount += pendingTicks;
            // nextReportNanos starts at 0, so the first frame reports at once; later reports come
            // every 3 s and divide the counts by 3 to give per-second rates.
            if (nextReportNanos < currentTime) {
                float updatePerFrame = tickCount / (float)3;
                float framePerSec = countedFrames / (float)3;
                frameCount = 0;
                tickCount = 0;
                nextReportNanos = currentTime + 3000000000L;
                if (debugLog != null) {
                    session.logDebug(TAG, "fps:" + framePerSec + " tps:" + updatePerFrame + " tickInfo:" + debugLog.toString());
                    debugLog.setLength(0);
                } else {
                    session.logDebug(TAG, "fps:" + framePerSec + " tps:" + updatePerFrame);
                }
            }
        }

        long catchUp = catchUpNanos;
        long fulfillTime = currentTime - nextFrameTime;
        int nextTicks;
        // Example with 10 ms ticks and no catch-up: 25 ms late gives (25 + 0 + 9.999999) / 10 = 3
        // ticks; an early frame gets 1 tick.
        if (0 <= fulfillTime && 0 < tickNanos) {
            // 時間を満たすのに必要なtick数を求める
            nextTicks = (int) Math.max((fulfillTime + catchUp + tickNanos - 1) / tickNanos, 1);

        } else {
            nextTicks = 1;
        }

        // Each frame may run at most minTicks more ticks than the last one and never more than
        // maxTicks, so a long stall ramps up instead of bursting.
        int allowedTicks = Math.min(maxTicks, pendingTicks + minTicks);

        if (nextTicks <= allowedTicks) { // 間に合っている
            // Advancing by whole ticks keeps the schedule aligned to the interval.
            nextFrameTime += nextTicks * tickNanos;
        } else { // 超えたのでリセット
            // When too far behind, the schedule restarts from now instead of catching up. A
            // negative catch-up never sets it in the past.
            nextFrameTime = currentTime + Math.max(0, catchUp);
            nextTicks = allowedTicks;
        }
        pendingTicks = nextTicks;

        if (debugLog != null) {
            debugLog.append(" w").append((nextFrameTime - currentTime) / 1000000f)
                    .append(" t").append(pendingTicks);
        }
    }

}
