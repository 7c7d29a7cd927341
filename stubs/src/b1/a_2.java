package b1;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad. A load delivers an ad at once; showing it reports
 * shown and then dismissed, since there is no ad to look at.
 */
public class a_2 {
    public P0.l_2 callback;

    /** Load an interstitial for the ad unit. */
    public static void b(Context context, String adUnitId, P0.g_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    /** Set the full-screen content callback. */
    public void c(P0.l_2 callback) {
        this.callback = callback;
    }

    /** Show. */
    public void e(Activity activity) {
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
