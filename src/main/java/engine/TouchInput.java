package engine;

/**
 * An input's state: whether it is pressed and its x, in game coordinates for touch or in [-1, 1]
 * for tilt.
 */
public class TouchInput {
    public volatile boolean pressed;
    public volatile float x;

    public boolean isPressed() {
        return pressed;
    }

    public float getX() {
        return x;
    }
}
