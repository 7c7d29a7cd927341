/*
 * Preference screen built from R.xml.preferences; when it holds the accelerometer calibration
 * entry, clicking that entry asks the hosting BaseActivity to show its calibration dialog.
 */
package app.consent;

import android.os.Bundle;

import androidx.preference.Preference;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        if (findPreference("menu_calibrate_accelerometer") != null) {
            findPreference("menu_calibrate_accelerometer").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // The cast assumes the host is a BaseActivity; on devices without a
                            // calibration dialog the call does nothing, and the click still counts
                            // as handled.
                            BaseActivity activity = (BaseActivity) getActivity();
                            activity.showCalibrationDialog();
                            return true;
                        }
                    }
            );
        }
    }
}
