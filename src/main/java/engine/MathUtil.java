package engine;

import app.consent.CommonUtil;

/**
 * The game's number helpers, beside those of CommonUtil.
 */
public abstract class MathUtil extends CommonUtil {
    public static double clamp(double val, double lo, double hi) {
        return val < lo ? lo : val > hi ? hi : val;
    }

    /** In [0, 1). */
    public static double random() {
        return random.nextDouble();
    }

    /** In [lo, hi]. */
    public static int randomInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    /** value at t = 0, falling by a factor e every span. */
    public static double decay(double value, double span, double t) {
        return value * Math.exp(-t / span);
    }

    /** Eases from value at t = 0 toward 0, a factor e closer every span. */
    public static double ease(double value, double span, double t) {
        return decay(value, span, t);
    }
}
