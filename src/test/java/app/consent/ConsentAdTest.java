/*
 * Robolectric tests of MainActivity's consent state and interstitial timing, which read and set
 * its private fields by reflection. They cover loading an ad on launch, skipping it when the first
 * game starts but showing one at game over, a 45-second gap between ads, and dropping the ad once
 * consent becomes required.
 */
package app.consent;

import static org.junit.Assert.*;

import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The consent and interstitial rules around the title screen, the game and the score page. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdTest {
    static Object ad(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "interstitialAd");
    }

    static long lastShown(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "lastAdShownTime");
    }

    @Test
    public void startLoadsAnInterstitialOnceConsentIsNotRequired() {
        MainActivity activity = App.launch();
        assertFalse(activity.isConsentInvalid());
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "adsInitialized"));
        assertNotNull(ad(activity));
    }

    @Test
    public void theFirstGameSkipsTheAdAndGameOverShowsIt() {
        MainActivity activity = App.launch();
        Object loaded = ad(activity);
        app.game.GameLevel level = GameTest.start(activity);
        assertSame(loaded, ad(activity));
        GameTest.play(activity, level);
        assertTrue(System.currentTimeMillis() - lastShown(activity) < 60000);
        assertNotNull(ad(activity));
        assertNotSame(loaded, ad(activity));
    }

    @Test
    public void adsAreAtLeast45SecondsApart() {
        App.launch().finish();
        MainActivity activity = App.launch();
        long now = System.currentTimeMillis();
        // With the last ad 30 s ago, Start must show none and leave the time unchanged. At 45 s
        // ago one shows, and the time becomes at least now.
        ReflectionHelpers.setField(activity, "lastAdShownTime", now - 30000);
        GameTest.start(activity);
        assertEquals(now - 30000, lastShown(activity));

        activity.goBack();
        App.idle();
        ReflectionHelpers.setField(activity, "lastAdShownTime", now - 45000);
        GameTest.start(activity);
        assertTrue(lastShown(activity) >= now);

        activity.goBack();
        App.idle();
        // A last-shown time in the future still allows an ad: the check passes only if showing one
        // overwrote it with an earlier, current time.
        ReflectionHelpers.setField(activity, "lastAdShownTime", now + 60000);
        GameTest.start(activity);
        assertTrue(lastShown(activity) < now + 60000);
    }

    @Test
    public void invalidConsentDropsTheAdAndShowsNone() {
        MainActivity activity = App.launch();
        ConsentInformation consent = ReflectionHelpers.getField(activity, "consentInfo");
        // Setting the status field directly makes consent required; requestAdIfNeeded must then
        // drop the loaded ad.
        consent.status = ConsentInformation.ConsentStatus.REQUIRED;
        activity.requestAdIfNeeded();
        assertNull(ad(activity));
        boolean[] ran = {false};
        // With no ad, the continuation runs at once, without idling, and lastAdShownTime stays at
        // its initial 0.
        activity.showAdIfCanAndThen(() -> ran[0] = true);
        assertTrue(ran[0]);
        assertEquals(0, lastShown(activity));
    }
}
