/*
 * Declares an abstract subclass of LevelDatabase with no members of its own.
 */
package app.game;

import engine.LevelDatabase;

public abstract class GameBase extends LevelDatabase
{
}
