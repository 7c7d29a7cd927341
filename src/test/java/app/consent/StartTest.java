/*
 * Launches MainActivity from its default intent and checks that, once the main looper has run, the
 * title screen is a visible LevelScreen. The level button qy must read Level: Touch and pc must
 * read Start. print() walks the view tree depth first and writes each visible TextView's class and
 * text to standard output, so the title screen's contents appear in the test log.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesTitleScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during launch before the current screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentScreen instanceof LevelScreen);
        View title = activity.currentScreen.getView();
        assertEquals(View.VISIBLE, title.getVisibility());
        System.out.println("Title screen:");
        print(title);
        assertEquals("Level: Touch", ((TextView) title.findViewById(R.id.qy)).getText().toString());
        assertEquals("Start", ((TextView) title.findViewById(R.id.pc)).getText().toString());
    }

    static void print(View view) {
        // Only a visible TextView is printed, but the children of any ViewGroup are visited even
        // when the group itself is hidden.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
