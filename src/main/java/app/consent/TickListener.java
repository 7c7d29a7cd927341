package app.consent;

/**
 * Receives a FrameScheduler's ticks, and each frame once its ticks have run.
 */
public interface TickListener {
    void onFrame();
    void onTick();
}
