package app.consent;

import android.os.Bundle;

import androidx.preference.Preference;

/**
 * Preference screen. Its calibrate entry opens the host activity's accelerometer calibration
 * dialog.
 */
public class SettingsFragment extends androidx.preference.c_2 {

    @Override
    public void U1(Bundle savedInstanceState, String rootKey) {
        c2(R.xml.preferences, rootKey);

        // The entry may be absent from the XML, in which case no listener is set.
        if (b("menu_calibrate_accelerometer") != null) {
            b("menu_calibrate_accelerometer").q0(
                    new Preference.d_2() {
                        @Override
                        public boolean a(Preference preference) {

                            // The host must be a BaseActivity; any other host throws
                            // ClassCastException.
                            BaseActivity activity = (BaseActivity) r();
                            activity.startSensorHelper();
                            return true;
                        }
                    }
            );
        }
    }
}
