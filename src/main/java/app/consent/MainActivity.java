/*
 * Supplies ConsentAdActivity with this game's settings and its three screens.
 */
package app.consent;

/**
 * The launcher activity: the title screen, the game and the score chart page.
 */
public class MainActivity extends ConsentAdActivity {
    public AppSettings settings;

    @Override
    public GameSettings getAppSettings() {
        // Created once and reused, so every caller shares one AppSettings and its Game.
        if (settings == null) {
            settings = new AppSettings(this);
        }
        return settings;
    }

    @Override
    public LevelScreen createTitleScreen() {
        return new LevelScreen() {
            @Override
            public Class getBackClass() {
                return SettingsActivity.class;
            }
        };
    }

    @Override
    public GameScreen createGameScreen() {
        return new GameScreen();
    }

    @Override
    public ChartPageScreen createChartPageScreen() {
        // An empty anonymous subclass, because ChartPageScreen is abstract.
        return new ChartPageScreen() {
        };
    }
}
