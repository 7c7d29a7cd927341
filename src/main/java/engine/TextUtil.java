package engine;

/**
 * Text helpers for the game's display.
 */
public final class TextUtil {
    public static void appendInt(StringBuilder b, int value) {
        b.append(value);
    }
}
