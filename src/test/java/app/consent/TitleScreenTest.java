/*
 * Exercises the title screen's buttons and deep links through App.launch(). It covers the level
 * picker and its stored choice, the two web buttons, the Tools button that hands over to
 * SettingsActivity, and view intents that should or should not bring the title screen back. Each
 * test reads the shown screen through currentScreen and started intents through the activity's
 * shadow.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
    @Test
    public void levelPickerChangesAndKeepsTheLevel() {
        MainActivity activity = App.launch();
        Button levelButton = (Button) activity.currentScreen.findViewById(R.id.qy);
        // The picker checks the current level, item 0. Choosing item 1 shows a hint dialog
        // starting with Tilt the device and relabels the button.
        levelButton.performClick();
        AlertDialog picker = App.dialog();
        assertEquals("Select a Level", shadowOf(picker).getTitle().toString());
        assertEquals("Level: Tilt", picker.getListView().getAdapter().getItem(1).toString());
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        shadowOf(picker).clickOnItem(1);
        App.idle();
        assertTrue(App.message(App.dialog()).startsWith("Tilt the device"));
        assertEquals("Level: Tilt", levelButton.getText().toString());

        // Finishing and relaunching shows that the choice was stored, with picker item 1 kept as
        // level id 2.
        activity.finish();
        MainActivity again = App.launch();
        assertEquals(2, again.getAppSettings().getCurrentLevelId());
        assertEquals("Level: Tilt", ((Button) again.currentScreen.findViewById(R.id.qy)).getText().toString());
    }

    @Test
    public void webButtonsOpenTheAppPageAndTheWebsite() {
        MainActivity activity = App.launch();
        // Both buttons start ACTION_VIEW intents with web addresses as their data.
        activity.currentScreen.findViewById(R.id.p5).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.studio.example/android/app/program/", page.getDataString());
        activity.currentScreen.findViewById(R.id.pj).performClick();
        assertEquals("http://www.studio.example/android/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void toolsOpensTheSettingsActivity() {
        MainActivity activity = App.launch();
        // really_a_toast starts SettingsActivity with MainActivity as the backActivityClass extra
        // and finishes the title activity.
        activity.currentScreen.findViewById(R.id.really_a_toast).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(MainActivity.class, settings.getSerializableExtra("backActivityClass"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkBringsTheTitleScreen() {
        ActivityController<MainActivity> controller = App.launch(link("/startTitle"));
        MainActivity activity = controller.get();
        assertTrue(activity.currentScreen instanceof LevelScreen);

        // Once Start (pc) has put the game on screen, a link with another path leaves the game in
        // place, as does the title path launched from history. Only a fresh title link returns to
        // LevelScreen and finishes the settings database.
        activity.currentScreen.findViewById(R.id.pc).performClick();
        App.idle();
        assertSame(activity.getGameScreen(), activity.currentScreen);
        controller.newIntent(link("/other"));
        assertSame(activity.getGameScreen(), activity.currentScreen);
        controller.newIntent(link("/startTitle").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertSame(activity.getGameScreen(), activity.currentScreen);
        controller.newIntent(link("/startTitle"));
        App.idle();
        assertTrue(activity.currentScreen instanceof LevelScreen);
        assertTrue(activity.getAppSettings().getDatabase().isFinished());
    }

    /**
     * Builds a view intent for the app's link scheme with the given path.
     */
    static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("program://app" + path));
    }
}
