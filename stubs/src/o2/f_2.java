package o2;

import android.app.Activity;
import android.content.Context;

import java.util.function.Consumer;

/** Stand-in for the consent SDK's entry point. */
public final class f_2 {
    /** The consent information. */
    public static c_2 a(Context context) {
        return new c_2();
    }

    /** Load the consent form: none is available. */
    public static void b(Activity activity, Consumer<b_2> onLoaded, Consumer<e_2> onFailed) {
        onFailed.accept(new e_2("No consent form available"));
    }
}
