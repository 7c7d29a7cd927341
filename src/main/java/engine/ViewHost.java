package engine;

/**
 * What hosts the game's view: it plays the sound effects and takes the final score.
 */
public interface ViewHost {
    void play(int id);

    void submitScore(int score);
}
