package app.levels;

import engine.LevelInfo;

/**
 * A level as the level picker shows it: its title names it, and its description is the message
 * shown when it is chosen.
 */
public class Level {
    public LevelInfo info;

    public Level(LevelInfo info) {
        this.info = info;
    }

    public LevelInfo getLevelInfo() {
        return info;
    }

    public String getName() {
        return info.getTitle();
    }

    public String getButtonLabel() {
        return info.getTitle();
    }

    public String getDescription() {
        return info.getDescription();
    }

    public String getMessage() {
        return info.getDescription();
    }

    /** No level of this game is secret. */
    public boolean isSecret() {
        return false;
    }
}
