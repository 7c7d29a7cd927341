/*
 * Builds the settings menu in code as a vertical list of buttons inside a ScrollView, so the list
 * can scroll when it is taller than the screen. Each button runs one action of the hosting
 * activity when clicked. The buttons appear in the order they are added here.
 */
package app.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * The settings activity's menu: a button for each of its actions.
 */
public class ContentFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The method references below bind to this activity object when the view is created. Each
        // click then calls that same activity.
        BaseActivity activity = (BaseActivity) getActivity();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        addButton(list, "Settings", activity::showSettingsFragment);
        addButton(list, "Calibrate accelerometer", activity::showCalibrationDialog);
        addButton(list, "Local high scores", activity::showLocalHighScores);
        addButton(list, "Delete local high scores", activity::confirmDeleteLocalScores);
        addButton(list, "Delete my scores from the chart", activity::confirmDeleteOwnScores);
        addButton(list, "Join the score chart", activity::showJoinScoreChartDialog);
        addButton(list, "Reset settings", activity::confirmResetSettings);
        addButton(list, "Privacy policy", activity::openPrivacyPolicy);
        addButton(list, "Licences", activity::openLicensesPage);
        addButton(list, "Open-source licences", activity::openOpenSourceLicenses);
        addButton(list, "About", activity::showAboutDialog);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        return scroll;
    }

    /**
     * Adds one entry to the list. The action runs each time the button is clicked, on the thread
     * that delivers the click.
     */
    public void addButton(LinearLayout list, String label, Runnable action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        list.addView(button);
    }
}
