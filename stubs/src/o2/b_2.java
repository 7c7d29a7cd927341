package o2;

import android.app.Activity;

import java.util.function.Consumer;

/** Stand-in for the consent SDK's consent form: there is nothing to show, so it is dismissed at once. */
public class b_2 {
    public void a(Activity activity, Consumer<e_2> onDismissed) {
        onDismissed.accept(null);
    }
}
