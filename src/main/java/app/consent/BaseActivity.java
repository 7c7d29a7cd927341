/*
 * Base activity for a settings-style screen whose subclass supplies the GameSettings through
 * getSettings. onCreate loads the settings and applies their orientation, then on a fresh start
 * places ContentFragment in the content pane. Back and up navigation go through popBackOrFinish,
 * which either finishes the activity or leaves one fragment to be popped. The remaining methods
 * are menu actions that open dialogs, pages or fragments; the score actions load a ScoreChart for
 * the current level before asking for confirmation. The resumed flag and the calibration dialog
 * are state shared with the lifecycle callbacks.
 */
package app.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import engine.LevelDao;
import engine.LevelInfo;

import java.io.Serializable;
import java.util.List;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set in onCreate from the "backActivityClass" intent extra; stays null when the extra is
     * missing or cannot be read, and then finishing opens nothing else.
     */
    public Class backActivityClass;
    /**
     * Created in onCreate only when getDeviceClass() is nonzero, so it may be null and every
     * caller checks before use.
     */
    public CalibrationDialog calibrationDialog;
    /**
     * True between onResume and onPause; isActivityResumed reports it.
     */
    public boolean resumed = false;

    public BaseActivity(int layoutId) {
        super(layoutId);
    }

    /**
     * Click handler for dialog buttons that only need the dialog to close, which AlertDialog does
     * on its own after any button click.
     */
    public static void doNothing(DialogInterface dialog, int which) {}

    /**
     * Up navigation follows the same rule as back: with no fragment on the back stack the activity
     * finishes, otherwise one fragment is popped.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (popBackOrFinish()) {
            return true;
        }
        getSupportFragmentManager().popBackStack();
        return true;
    }

    // With an empty back stack, closes this activity and opens the activity passed as "backActivityClass"
    public boolean popBackOrFinish() {
        // Returns true when the event is handled here and false when the caller must pop the back
        // stack itself.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            if (backActivityClass != null) {
                startActivity(new Intent(this, backActivityClass));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fragment that showSettingsFragment places in the content pane; subclasses may override this
     * to show another one.
     */
    public Fragment createContentFragment() {
        return new SettingsFragment();
    }

    public Context getAppContext() {
        return getSettings().getContext();
    }

    /**
     * Uses the level cached in the settings, or the level at the DAO's default index when none is
     * set, so callers can read its id and title without a null check on this path.
     */
    public final LevelInfo getCurrentLevel() {
        LevelInfo levelInfo = getSettings().getCurrentLevelInfo();
        if (levelInfo == null) {
            LevelDao levelDao = getSettings().getDatabase().getLevelDao();
            levelInfo = levelDao.getLevel(levelDao.getLevelIdAt(levelDao.getDefaultIndex()));
        }
        return levelInfo;
    }

    /**
     * Returns null when the extra is absent; onCreate casts the result to Class inside a try
     * block.
     */
    public final Serializable getSerializableIntent(String name, Class cls) {

        // Intent.getSerializableExtra(String, Class) is available since API level 33
        if (Build.VERSION.SDK_INT >= 33) {
            return getIntent().getSerializableExtra(name, cls);
        } else {
            return getIntent().getSerializableExtra(name);
        }
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Value 1 means accepted and 2 means declined, while 0 (the preference default) means no
     * choice yet; the setter commits at once.
     */
    public final void onJoinScoreChartAccept(DialogInterface dialog, int which) {
        getSettings().setJoinScoreChart(1);
    }

    public final void onJoinScoreChartDecline(DialogInterface dialog, int which) {
        getSettings().setJoinScoreChart(2);
    }

    /**
     * Adding to the back stack makes the entry count nonzero, so the next back press pops this
     * fragment instead of finishing the activity.
     */
    public void showSettingsFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_pane, createContentFragment())
                .addToBackStack(null).commit();
    }

    /**
     * Message is the app name and version, the build label in parentheses when present, then a
     * string resource and the text of a raw resource, both resolved through getResourceId; if the
     * raw text cannot be read, the error is printed and the dialog opens without that text.
     */
    public void showAboutDialog() {
        StringBuilder message = new StringBuilder();

        message.append(getSettings().getAppName() + " Ver." + getSettings().getVersionName());

        if (getSettings().getBuildLabel() != null) {
            message.append(" ("+ getSettings().getBuildLabel() + ")");
        }
        message.append("\n");

        message.append(getAppContext().getString(getSettings().getResourceId(262144))+"\n");
        try {
            message.append(new String(CommonUtil.readAllBytes(getAppContext().getResources().openRawResource(getSettings().getResourceId(196608)))));
        } catch(Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setTitle("About this app")
                .setMessage(message.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onBackPressed() {
        if (popBackOrFinish()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSettings().loadSettings();     // 設定を読み込む
        getSettings().applyOrientation(this);

        // After a recreation the FragmentManager restores its fragments, so the content fragment
        // is added only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.content_pane, ContentFragment.class, null)
                    .commit();
        }

        // Only devices with a nonzero device class get the calibration dialog; elsewhere
        // showCalibrationDialog does nothing.
        if (getSettings().getDeviceClass() != 0) {
            calibrationDialog = new CalibrationDialog(getSettings());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        try {
            backActivityClass = (Class) getSerializableIntent("backActivityClass", Class.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;

        // Sensors are stopped whenever the activity leaves the foreground, so no readings are
        // taken in the background.
        if (calibrationDialog != null) {
            calibrationDialog.stopSensors();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    public void showCalibrationDialog() {
        if (calibrationDialog != null) {
            calibrationDialog.showCalibrationDialog();
        }
    }

    public void openOpenSourceLicenses() {
        startActivity(new Intent(this, OssLicensesMenuActivity.class));
    }

    /**
     * Scores are loaded before the dialog opens, and the listener keeps that ScoreChart; Yes
     * clears the entries and saves the empty list, while Cancel changes nothing.
     */
    public void confirmDeleteLocalScores() {
        LevelInfo levelInfo = getCurrentLevel();
        ScoreChart scoreBoard = new ScoreChart(getSettings(), levelInfo.getId());
        scoreBoard.loadScores();

        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to DELETE all the local high scores of " + (levelInfo.getTitle() != null ? levelInfo.getTitle() : "this level")+"?")
                .setPositiveButton("Yes (DELETE)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scoreBoard.clearScores();
                        scoreBoard.saveScores();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Same load-then-confirm flow as confirmDeleteLocalScores, but the confirm button deletes the
     * player's scores on the server and then saves instead of clearing.
     */
    public void confirmDeleteOwnScores() {
        LevelInfo levelInfo = getCurrentLevel();
        ScoreChart scoreBoard = new ScoreChart(getSettings(), levelInfo.getId());
        scoreBoard.loadScores();

        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to DELETE all your scores of " + (levelInfo.getTitle() != null ? levelInfo.getTitle() : "this level")+" from the score chart?")
                .setPositiveButton("Yes (DELETE)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scoreBoard.deleteScores();
                        scoreBoard.saveScores();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Each row shows a rank label from ScoreChart.ordinalSuffix with the zero-based position, then
     * the score; a null list shows no dialog at all, while an empty list shows a dialog with no
     * rows.
     */
    public void showLocalHighScores() {
        LevelInfo levelInfo = getCurrentLevel();
        ScoreChart scoreBoard = new ScoreChart(getSettings(), levelInfo.getId());
        scoreBoard.loadScores();

        List<ScoreChart.ScoreEntry> scores = scoreBoard.getScoreList();

        if (scores == null) {
            return;
        }

        int n = scores.size();

        String [] rankings = new String [n];

        for (int i = 0; i < n; i++) {
            ScoreChart.ScoreEntry scoreEntry = scores.get(i);
            rankings[i] = ScoreChart.ordinalSuffix(i) + ": " + scoreEntry.getScore();
        }

        new AlertDialog.Builder(this)
                .setTitle(levelInfo.getTitle() != null ? levelInfo.getTitle() : "Local High Scores")
                .setItems(rankings, null)
                .setPositiveButton("OK", null)
                .show();
    }

    public void openPrivacyPolicy() {
        getSettings().openUrl("http://www.studio.example/iphone/page/privacy");
    }

    /**
     * On Yes the settings are reset and the activity restarts with its own intent, so onCreate
     * reads the defaults again and reapplies the orientation.
     */
    public void confirmResetSettings() {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to reset all the settings to default values?\n(Scores and unlocking levels will not be reset.)")
                .setPositiveButton("Yes (Reset)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSettings().resetSettings();

                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void openLicensesPage() {
        getSettings().openUrl("https://www3.studio.example/score_chart/licenses.html");
    }


    /**
     * The current choice gets a check mark on its button: 1 marks Yes, 2 marks No, and 0 marks
     * neither; the buttons call the accept and decline handlers, which store the new value.
     */
    public void showJoinScoreChartDialog() {
        final int joinScoreChart = getSettings().getJoinScoreChart();

        View view = getLayoutInflater().inflate(R.layout.dialog_launch_consentad, null);

        new AlertDialog.Builder(getSettings().getContext())
                    .setView(view)
                .setPositiveButton("Yes" + (joinScoreChart == 1 ? " \u2611" : ""), (dialog, which) -> onJoinScoreChartAccept(dialog, which))
                .setNegativeButton("No" + (joinScoreChart == 2 ? " \u2611" : ""), (dialog, which) -> onJoinScoreChartDecline(dialog, which))
                .setNeutralButton("Back", (dialog, which) -> doNothing(dialog, which)) // クリックしても変化無し．ダイアログを閉じることしかできない
                .create()
                .show();
    }

    /**
     * Every method above reads its preferences, level data and resources through the object
     * returned here.
     */
    public abstract GameSettings getSettings();
}
