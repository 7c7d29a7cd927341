/*
 * Level-selection page: each time it starts it reloads the level list from the session database,
 * maps the session's current level id to a list index, and keeps the two in step through
 * refreshLevelView. A selector button opens a single-choice picker over the levels. Other buttons
 * start the current level, open app pages or return to the screen class given by getBackClass.
 */
package app.consent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.levels.Level;
import engine.LevelDao;

import java.util.ArrayList;

public abstract class LevelScreen extends Screen {

    public static final String TAG = "E0";
    public Button selectorButton = null;
    public int currentLevel;
    /**
     * Raw list of Level objects filled by setupLevelSelector; currentLevel is an index into it.
     */
    public ArrayList levels;

    public void showLevelPicker() {
        // The count is captured when the picker opens, so the dialog reports the list size at that
        // moment.
        final int levelCount = levels.size();
        new SingleChoiceDialog() {
            @Override
            public int getItemCount() {
                return levelCount;
            }

            @Override
            public void onItemChosen(int index) {
                Level level = (Level) levels.get(index);
                // Secret levels only show their description, with a Cancel button.
                if (level.isSecret()) {
                    String description = level.getDescription();
                    String name = level.getName();
                    new AlertDialog.Builder(LevelScreen.this.getContext())
                            .setTitle(name)
                            .setMessage(description)
                            .setNegativeButton("Cancel", null)
                            .show();

                    // Secret levels can only be picked in debug builds
                    if (LevelScreen.this.getSession().isDebugBuild()) {
                        currentLevel = index;
                        refreshLevelView();
                    }
                } else {
                    String name = level.getName();
                    String levelMessage = level.getMessage();
                    // The message dialog is skipped for a null or empty message, but the level is
                    // selected either way.
                    if (levelMessage != null && levelMessage.length() > 0) {
                        new AlertDialog.Builder(LevelScreen.this.getContext())
                                .setTitle(name)
                                .setMessage(levelMessage)
                                .setPositiveButton("Ok", null)
                                .show();
                    }
                    currentLevel = index;
                    refreshLevelView();
                }
            }

            @Override
            public String getItemLabel(int i) {
                return ((Level) levels.get(i)).getName();
            }
        }.show(getContext(), "Select a Level", currentLevel);
    }

    @Override
    public void onCreateScreen(Bundle savedInstanceState) {
        super.onCreateScreen(savedInstanceState);
        setContentLayout(R.layout.yz);
        if (getSession().isDebugBuild()) {
            ((Button) findViewById(R.id.really_a_toast)).setText("Tools(D)");
        }

        findViewById(R.id.pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the session as no longer in the foreground before handing the current
                // level id to startLevel.
                getSession().setInForeground(false);
                startLevel(getSession().getCurrentLevelId());
            }
        });

        findViewById(R.id.p5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSession().openAppPage(1);
            }
        });

        findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSession().openAppPage(2);
            }
        });

        findViewById(R.id.really_a_toast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBackScreen();
            }
        });
    }

    public final void setupLevelSelector() {
        LevelDao levelDao = getSession().getDatabase().getLevelDao();
        levels = levelDao.getAll();
        // Stores the DAO's mapping of the saved id back into the session, then finds its index; a
        // negative indexOf result is clamped to 0, so an unknown id falls back to the first level.
        getSession().setCurrentLevelId(levelDao.levelIdFor(getSession().getCurrentLevelId()));
        currentLevel = Math.max(0, levelDao.indexOf(getSession().getCurrentLevelId()));
        Button button = selectorButton = (Button) findViewById(R.id.qy);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLevelPicker();
                }
            });
            // With fewer than two levels there is nothing to choose, so the button is hidden and
            // selectorButton is nulled, which makes refreshLevelView skip the label.
            if (levels.size() < 2) {
                selectorButton.setVisibility(View.GONE);
                selectorButton = null;
            } else {
                selectorButton.setVisibility(View.VISIBLE);
            }
        }
        refreshLevelView();
    }

    /**
     * Finishes this activity and starts getBackClass(), passing this activity's class as the
     * backActivityClass extra.
     */
    public void goToBackScreen() {
        getActivity().finish();
        Intent intent = new Intent(getContext(), getBackClass());
        intent.putExtra("backActivityClass", getActivity().getClass());
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroyScreen() {
        super.onDestroyScreen();
    }

    public void onLevelReady() {
    }

    /**
     * Starting a level is delegated to the host's showAdOnResult with the level id.
     */
    public void startLevel(int level) {
        getHost().showAdOnResult(level);
    }

    /**
     * Needs a non-empty list and currentLevel in range; with no levels, index 0 throws
     * IndexOutOfBoundsException. Writes the chosen level's id to the session, where the next
     * setupLevelSelector reads it back.
     */
    public void refreshLevelView() {
        Level level = (Level) levels.get(currentLevel);
        getSession().setCurrentLevelId(level.getLevelInfo().getId());
        if (selectorButton != null) {
            selectorButton.setText(level.getButtonLabel());
        }
    }

    @Override
    public void onStart() {
        // Runs on every start, so the level list and selection are rebuilt from the database each
        // time the screen becomes visible.
        super.onStart();
        getSession().logDebug(TAG, "setupLevelSelector");
        setupLevelSelector();
    }

    public abstract Class getBackClass();
}
