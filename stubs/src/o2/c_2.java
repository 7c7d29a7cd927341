package o2;

import android.app.Activity;

import java.util.function.Consumer;

/**
 * Stand-in for the consent SDK's consent information. No consent is needed where this runs: an
 * update succeeds at once with status 1 (not required), and no form is available.
 */
public class c_2 {
    public int status = 0;

    /** Request a consent information update. */
    public void b(Activity activity, d_2 params, Runnable onUpdated, Consumer<e_2> onFailed) {
        status = 1;
        onUpdated.run();
    }

    /** 0 unknown, 1 not required, 2 required, 3 obtained. */
    public int c() {
        return status;
    }

    /** Whether a consent form is available. */
    public boolean a() {
        return false;
    }
}
