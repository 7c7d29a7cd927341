package engine;

import app.levels.Level;

import java.util.ArrayList;

/**
 * The game's list of levels, filled once by addLevels. Subclasses start a level as the game's
 * screen.
 */
public abstract class LevelDao {
    public LevelDatabase game;
    public ArrayList levels;

    public LevelDao(LevelDatabase game) {
        this.game = game;
    }

    public abstract void addLevels(ArrayList levels);

    public abstract void startLevel(int num);

    public LevelDatabase getGame() {
        return game;
    }

    public LevelInfo createLevel(int id) {
        return new LevelInfo(id);
    }

    public ArrayList getAllLevels() {
        if (levels == null) {
            levels = new ArrayList();
            addLevels(levels);
        }
        return levels;
    }

    public ArrayList getAll() {
        ArrayList all = new ArrayList();
        for (Object info : getAllLevels()) {
            all.add(new Level((LevelInfo) info));
        }
        return all;
    }

    /** Returns -1 when no level has the id. */
    public int indexOf(int id) {
        ArrayList all = getAllLevels();
        for (int i = 0; i < all.size(); i++) {
            if (((LevelInfo) all.get(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Returns null when no level has the id. */
    public LevelInfo getLevel(int id) {
        int index = indexOf(id);
        return index < 0 ? null : (LevelInfo) getAllLevels().get(index);
    }

    public int getLevelIdAt(int index) {
        return ((LevelInfo) getAllLevels().get(index)).getId();
    }

    public int getDefaultIndex() {
        return 0;
    }

    /** An unknown id, such as 0 before any choice, becomes the default level's id. */
    public int levelIdFor(int id) {
        return indexOf(id) >= 0 ? id : getLevelIdAt(getDefaultIndex());
    }
}
