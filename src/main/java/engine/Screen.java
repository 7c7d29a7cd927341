package engine;

/**
 * One screen of the game in a 480x320 play area: tick advances it a frame, render draws it.
 */
public abstract class Screen {
    public LevelDatabase game;

    public Screen(LevelDatabase game) {
        this.game = game;
    }

    public final LevelDatabase getGame() {
        return game;
    }

    public int getWidth() {
        return 480;
    }

    public int getHeight() {
        return 320;
    }

    public abstract float getPlayHeight();

    public abstract void tick();

    public abstract void render();
}
