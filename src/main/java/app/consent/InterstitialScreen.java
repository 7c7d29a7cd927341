package app.consent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The screen shown while the consent form or an interstitial ad is up: a plain black page.
 */
public class InterstitialScreen extends Screen {
    @Override
    public void onCreateScreen(Bundle savedInstanceState) {
        super.onCreateScreen(savedInstanceState);
        View view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }
}
