/*
 * Uses the settings layout and creates its AppSettings on the first getSettings call, then returns
 * that same instance on every later call.
 */
package app.consent;

/**
 * The settings activity (Tools).
 */
public class SettingsActivity extends BaseActivity {
    public AppSettings settings;

    public SettingsActivity() {
        super(R.layout.activity_settings);
    }

    @Override
    public GameSettings getSettings() {
        if (settings == null) {
            settings = new AppSettings(this);
        }
        return settings;
    }
}
