/*
 * Registers the two playable levels and starts a session. Level id 1 is the touch mode and id 2
 * the tilt mode, and Stage reads the selected level's id as its difficulty.
 */
package app.game;

import engine.LevelDao;
import engine.LevelDatabase;
import engine.LevelInfo;

import java.util.ArrayList;

public class GameLevelDao extends LevelDao
{
    public GameLevelDao(LevelDatabase database){
        super(database);
    }

    @Override
    public void addLevels(ArrayList levels)
    {
        LevelInfo info=createLevel(1);
        info.setTitle("Level: Touch");
        info.setDescription("Touch the bottom of the screen to move Mr.Papi.");
        levels.add(info);

        info=createLevel(2);
        info.setTitle("Level: Tilt");
        info.setDescription("Tilt the device left or right to move Mr.Papi.\n(DIFFICULT)");
        levels.add(info);
    }

    @Override
    public void startLevel(int num)
    {
        LevelDatabase database=getGame();
        database.setScreen(new GameLevel(database));
    }
}
