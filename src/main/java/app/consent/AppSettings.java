package app.consent;

import android.content.Context;

import app.game.Game;

import engine.LevelDatabase;

/**
 * This game's settings: a landscape phone game with two levels, drawn on a Canvas at 60 frames a
 * second. The score API address can be pointed elsewhere by the "api_url" preference.
 */
public class AppSettings extends GameSettings {
    public Game game;

    public AppSettings(Context context) {
        super(context);
    }

    @Override
    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    @Override
    public String getBuildLabel() {
        return null;
    }

    @Override
    public StringTable getStringTable() {
        return new StringTable();
    }

    @Override
    public int getFrameRate() {
        return 60;
    }

    @Override
    public LevelDatabase getDatabase() {
        if (game == null) {
            game = new Game();
        }
        return game;
    }

    /** Recent scores kept: one per level. */
    @Override
    public int getLevelCount() {
        return getDatabase().getLevelDao().getAllLevels().size();
    }

    @Override
    public boolean isLandscape() {
        return true;
    }

    /** 1: a phone held flat, with the accelerometer. */
    @Override
    public int getDeviceClass() {
        return 1;
    }

    @Override
    public int getPreferredDrawApi() {
        return 0;
    }

    @Override
    public String getUserId() {
        return getSessionKeyHashHex();
    }

    /** Scores are kept in each level's file, so no score waits elsewhere. */
    @Override
    public int getPendingScoreCount() {
        return 0;
    }

    @Override
    public int getPendingGameActionCount() {
        return 0;
    }

    @Override
    public int getGameId() {
        return 1;
    }

    /** Scores saved before app versions were stored were keyed the old way: migrate them once. */
    @Override
    public Integer getScoreMigrationVersion() {
        return 0;
    }

    @Override
    public String getApiUrl() {
        return getPrefs().getString("api_url", super.getApiUrl());
    }
}
