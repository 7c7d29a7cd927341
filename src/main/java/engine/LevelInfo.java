/*
 * Holds a level's id, fixed once constructed, with a title and description that stay null until
 * setTitle and setDescription fill them; LevelDao lists levels and finds them by this id.
 */
package engine;

/**
 * A level's id, title and description.
 */
public class LevelInfo {
    public int id;
    public String title;
    public String description;

    public LevelInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
