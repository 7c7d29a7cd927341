package engine;

import app.consent.GameSettings;
import app.consent.TiltSensor;

import java.util.ArrayList;

/**
 * The game: its levels, the level being played and the screen that plays it, what that screen
 * draws with, hears through and reads tilt from, and a list of setting entries.
 */
public abstract class LevelDatabase {
    public LevelDao levelDao;
    public LevelInfo selectedLevel;
    public Screen screen;
    public Renderer renderer;
    public ViewHost host;
    public TouchInput tilt = new TouchInput();
    public int tiltMin = -1;
    public int tiltMax = 1;
    public Entries entries = new Entries();

    /** Setting entries as a flat list: key, value, key, value... */
    public static class Entries extends ArrayList<String> {
        @Override
        public String[] toArray() {
            return toArray(new String[0]);
        }
    }

    public abstract LevelDao createLevelDao();

    public LevelDao getLevelDao() {
        if (levelDao == null) {
            levelDao = createLevelDao();
        }
        return levelDao;
    }

    /** Selects the level and starts it; an unknown id, such as -1, ends play. */
    public void startLevel(int id) {
        selectedLevel = getLevelDao().getLevel(id);
        setScreen(null);
        if (selectedLevel != null) {
            getLevelDao().startLevel(id);
        }
    }

    public LevelInfo getSelectedLevel() {
        return selectedLevel;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** True while no level is being played. */
    public boolean isFinished() {
        return screen == null;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public ViewHost getSound() {
        return host;
    }

    public void submitScore(int score) {
        host.submitScore(score);
    }

    public TextSprite createText(Renderer renderer) {
        return new TextSprite(renderer);
    }

    /** Tilts in degrees that give the tilt input's x of -1 and 1. */
    public void setTiltRange(int min, int max) {
        tiltMin = min;
        tiltMax = max;
    }

    public TouchInput getTiltSensor() {
        return tilt;
    }

    /** Sets the tilt input's x from the sensor's smoothed tilt to the side against its neutral. */
    public void updateTilt(TiltSensor sensor, GameSettings settings) {
        float nx = settings.getNeutralX();
        float ny = settings.getNeutralY();
        float nz = settings.getNeutralZ();
        double degrees = Math.toDegrees(TiltSensor.pitchOf(sensor.getDeltaX() + nx, sensor.getDeltaY() + ny, sensor.getDeltaZ() + nz)
                - TiltSensor.pitchOf(nx, ny, nz));
        tilt.x = (float) MathUtil.clamp(degrees < 0 ? degrees / -tiltMin : degrees / tiltMax, -1, 1);
    }

    public Entries getEntries() {
        return entries;
    }

    /** The index of the key's entry, or -1; keys stand at even indexes with their values after them. */
    public int keyIndex(String key) {
        for (int i = 0; i + 1 < entries.size(); i += 2) {
            if (entries.get(i).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** Returns null for a key with no entry. */
    public String getSetting(String key) {
        int i = keyIndex(key);
        return i >= 0 ? entries.get(i + 1) : null;
    }

    public void put(String key, String value) {
        int i = keyIndex(key);
        if (i >= 0) {
            entries.set(i + 1, value);
        } else {
            entries.add(key);
            entries.add(value);
        }
    }
}
