package app.game;

import engine.LevelDao;

/**
 * The game, whose levels come from GameLevelDao.
 */
public class Game extends GameBase {
    @Override
    public LevelDao createLevelDao() {
        return new GameLevelDao(this);
    }
}
