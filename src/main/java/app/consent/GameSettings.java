/*
 * Holds the app's settings in fields loaded from a PrefStore, along with the screen, accelerometer
 * and session-key values that depend on them. loadSettings is the entry point: it reloads the
 * store, which runs migratePreferences and then setDefaultPreferences, reads each value into its
 * field, derives the contents scale from the draw API and display size, loads or creates the
 * session key and its hash, and detects a forced orientation. Subclasses supply the app name,
 * database, device class, preferred draw API, orientation and user data through the abstract
 * methods. Setters such as setCurrentLevelId and setJoinScoreChart update the field and commit the
 * preference in a single step.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import engine.MaskedInt;
import engine.LevelDatabase;
import engine.LevelInfo;
import app.storage.DataCleaner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings backed by PrefStore (SharedPreferences)
 *  local storage data
 *  accelerometer
 */
public abstract class GameSettings {
    /**
     * Tag for logDebug and openUrl; logDebug only logs when isDebugBuild returns true, which it
     * never does here.
     */
    public static final String LOG_TAG = "d";
    /**
     * Read by getApiUrl only in debug builds; release builds use the fixed address in getApiUrl.
     */
    public static String apiBaseUrl = "https://www2.studio.example/api/";

    public Context context;

    /**
     * Set by setInForeground; nothing in this class reads it except the getter.
     */
    public boolean inForeground = false;

    /**
     * Calibrated gravity vector, read in loadSettings from keys that differ for landscape and
     * portrait; when missing it falls back to getNeutralGravity.
     */
    public float neutralX;
    public float neutralY;
    public float neutralZ;
    public float accelerometerLpf;

    public boolean soundEffectEnabled;
    public boolean musicEnabled;

    public PrefStore prefs = new PrefStore(this);

    public int appBaseVersion = 0;
    public int appVersion = 0;

    public int osVersion = 0; // Build.VERSION.SDK_INT

    public CookieManager cookieManager;

    /**
     * 32-byte key from loadSessionKey; null when the key could not be written to its file.
     */
    public byte[] sessionKey = null;
    /**
     * Digest computed from sessionKey by computeSessionKeyHash.
     */
    public byte[] sessionKeyHash = null;

    public int accelerometerSamplingDelay;

    /**
     * Time value stored and returned for callers; this class does not read it itself.
     */
    public long lastTime = 0;

    public int waitAfterRender = 0;
    /**
     * Preferred draw API recorded in prefs when the settings were last migrated; a change triggers
     * a reset of the draw settings.
     */
    public int loadedPreferDrawApi;
    public int currentLevelId;
    /**
     * Lazily loaded LevelInfo for currentLevelId; set back to null whenever the id changes.
     */
    public LevelInfo currentLevel = null;
    public int screenZoomType = 0;

    public int soundApi;
    public int timerApi;

    public int screenOrientationMode;

    public int joinScoreChart;

    public boolean soundOnUiThread = false;

    /**
     * 1 selects the draw path that enables scale detection and the preferred default timing;
     * loadSettings keeps the stored value within 0..1.
     */
    public int drawApi = 1;

    public boolean surfaceViewFixedSizeGl;

    // android.hardware.screen.portrait / android.hardware.screen.landscape がどちらかだけついている場合
    public Boolean landscapeOverride = null;

    /**
     * 0 means auto in the prefs; loadSettings replaces 0 with computeContentsScaleIndex, so after
     * loading the value is 1, 2 or 3.
     */
    public int contentsScaleIndex = 0;

    // Bitmap Cache
    public boolean useBitmapCacheForTexture = true;
    /**
     * Values are TextureCache.Entry objects whose bitmaps disposeBitmapCacheForGLTexture recycles.
     */
    public Map bitmapCache = new HashMap();

    /**
     * Maps the scale index to a zoom factor: 3 gives 2.0, 2 gives 1.5, and 1, 0 or any other value
     * gives 1.0.
     */
    public static float getZoomScale(int contentsScaleIndex) {

        switch (contentsScaleIndex) {
            case 3: return 2.0f;
            case 2: return 1.5f;

            case 1: return 1.0f;
        }
        return 1.0f;
    }

    // Constructor
    public GameSettings(Context context) {
        this.context = context;
    }

    public final boolean isDebugBuild() {
        return false;
    }

    public float getZoomScale() {
        return GameSettings.getZoomScale(getContentsScaleIndex());
    }

    // tablet check
    public boolean hasLargeScreenDevice() {
        return isLargeScreen(this);
    }

    /**
     * Reads the size bits of the configuration's screenLayout; any size other than small or normal
     * counts as large, including large, xlarge and the undefined value 0.
     */
    public static boolean isLargeScreen(GameSettings settings) {

        final int screenLayout = settings.getContext().getResources().getConfiguration().screenLayout;
        final int SCREENLAYOUT_SIZE_MASK = 0xf;
        final int SCREENLAYOUT_SIZE_SMALL = 0x1;
        final int SCREENLAYOUT_SIZE_NORMAL = 0x2;

        settings.logDebug(LOG_TAG, "SCREENLAYOUT_SIZE: " + (screenLayout & SCREENLAYOUT_SIZE_MASK));

        return (SCREENLAYOUT_SIZE_MASK & screenLayout) != SCREENLAYOUT_SIZE_SMALL &&
                (SCREENLAYOUT_SIZE_MASK & screenLayout) != SCREENLAYOUT_SIZE_NORMAL;
    }

    // On large screens, forces the orientation when the device supports only one of portrait and landscape.
    public static void detectScreenOrientation(GameSettings settings) {

        Context context = settings.getContext();
        final boolean hasLargeScreenDevice = settings.hasLargeScreenDevice();

        // Cleared first so that an override from an earlier call does not survive on a device that
        // supports both orientations or is not large.
        settings.landscapeOverride = null;
        if (hasLargeScreenDevice) {
            PackageManager pm = context.getPackageManager();

            final boolean portrait = pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT); // Portrait モードで利用可能
            final boolean landscape = pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE); // landscape モードで利用可能

            settings.logDebug(LOG_TAG, "android.hardware.screen: " + portrait + "," + landscape);

            // Only a device that declares exactly one of the two features gets an override;
            // declaring both or neither leaves it null.
            if (landscape && !portrait) {
                settings.landscapeOverride = true;
            } else if (portrait && !landscape) {
                settings.landscapeOverride = false;
            }

        }
    }

    /**
     * Default preferences
     */
    public void setDefaultPreferences() {

        // Each putDefault call writes only when the cache lacks the key or holds a value of
        // another type, so values the user has already stored are kept.
        PrefStore p = getPrefs();

        p.putDefaultBoolean("sound_effect_enable", true);
        p.putDefaultBoolean("music_enable", true);

        p.putDefaultString(getNeutralXKey(), "0");

        p.putDefaultString("current_level_id", Integer.toString(0));
        p.putDefaultString("screen_zoom_type", Integer.toString(1));

        p.putDefaultString("sound_api", Integer.toString(0));
        p.putDefaultString("timer_api", Integer.toString(1));

        p.putDefaultString("accelerometer_sampling_delay", Integer.toString(1));
        p.putDefaultString("accelerometer_lpf", "-10");

        p.putDefaultString("screen_orientation_mode", "0");

        p.putDefaultBoolean("sound_on_ui_thread", false);

        p.putDefaultString("join_score_chart", Integer.toString(0));

        // draw_api, wait_after_render
        {
            // With preferred draw API 1 and DeviceCapabilities support, the default is draw_api 1
            // and wait_after_render 5 on a nonzero device class, otherwise 2; without both,
            // draw_api is 0 and the wait is 10 or 2.
            int preferredDrawApi = getPreferredDrawApi();
            if (preferredDrawApi == 1 && DeviceCapabilities.isSupported()) {
                p.putDefaultString("draw_api", Integer.toString(1));
                p.putDefaultString("wait_after_render", getDeviceClass() != 0 ? "5" : "2");
            } else {
                p.putDefaultString("draw_api", Integer.toString(0));
                p.putDefaultString("wait_after_render", getDeviceClass() != 0 ? "10" : "2");
            }
        }

        p.putDefaultString("contents_scale_index", Integer.toString(0)); // 0: auto // 0-3

        p.putDefaultBoolean("use_bitmap_cache_for_texture", true);

        p.putDefaultBoolean("surface_view_fized_size_gl", false);
    }

    public void logDebug(String tag, String msg) {
        if (isDebugBuild() == true) {
            Log.d(tag, msg);
        }
    }

    public boolean isUseBitmapCacheForTexture() {
        return this.useBitmapCacheForTexture;
    }

    public Map getBitmapCache() {
        return this.bitmapCache;
    }

    /**
     * Largest number of scores kept locally per level.
     */
    public int getLocalScoreLimit() {
        return 10;
    }

    public double getTiltAngle() {
        // Only device class 2 gets a nonzero tilt; all other classes use 0.
        if (getDeviceClass() == 2) {
            return 0.5237733085234983;
        }
        return 0.0;
    }

    public float[] getNeutralGravity() {
        // For a tilt angle a, the result is (0, -sin a, -cos a); with a = 0 it is (0, 0, -1),
        // gravity straight along negative z.
        double tiltAngle = getTiltAngle();
        if (tiltAngle != 0) {
            return new float[] {0.0f, (float)(-Math.sin(tiltAngle)), (float)(-Math.cos(tiltAngle))};
        } else {
            return new float[] {0.0f, 0.0f, -1.0f};
        }
    }

    public void setCurrentLevelId(int newCurrentLevelId) {
        // Setting the same id does nothing; a new id drops the cached LevelInfo so
        // getCurrentLevelInfo reloads it, and the preference is committed at once.
        if (currentLevelId != newCurrentLevelId) {
            currentLevelId = newCurrentLevelId;
            currentLevel = null;

            getPrefs().putStringAndCommit("current_level_id", Integer.toString(currentLevelId));
        }
    }

    public Display getDefaultDisplay() {
        if (Build.VERSION.SDK_INT >= 30) {
            return context.getDisplay();
        } else {
            return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
    }

    public final int getScreenTierCount() {
        return 3;
    }

    // 解像度依存
    public final int computeContentsScaleIndex() {

        // Draw APIs other than 1 always use index 1.
        if (getDrawApi() != 1) {
            return 1;
        }

        int screenTierCount;
        float zoomFactor;
        try {
            screenTierCount = getScreenTierCount();

            Rect boundsRect = getDisplayRect();

            // Zoom is the lower of longSide/480 and shortSide/320. For bounds of 1920 by 1080 it
            // is min(4.0, 3.375) = 3.375, which gives index 3; for 800 by 480 it is min(1.667,
            // 1.5) = 1.5, which gives index 2.
            zoomFactor = Math.min(Math.max(boundsRect.width(), boundsRect.height()) / 480.0f, Math.min(boundsRect.width(), boundsRect.height()) / 320.0f);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        if (screenTierCount >= 3 && zoomFactor >= 1.9f) {
            return 3;
        } else if (screenTierCount >= 2 && zoomFactor >= 1.4f) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Removes the keys from the in-memory cache, so setDefaultPreferences, which reload runs after
     * migration, writes their default values again.
     */
    public void removeDeprecatedPrefs() {
        PrefStore p = getPrefs();

        p.remove("sound_api");
        p.remove("timer_api");

        p.remove("wait_after_render");

        p.remove("accelerometer_sampling_delay");
        p.remove("accelerometer_lpf");
    }

    public int getJoinScoreChart() {
        return joinScoreChart;
    }

    /**
     * Updates the field and commits the preference at once; values are 0 for unset, 1 for accepted
     * and 2 for declined.
     */
    public void setJoinScoreChart(int joinScoreChart) {
        this.joinScoreChart = joinScoreChart;
        getPrefs().putStringAndCommit("join_score_chart", Integer.toString(joinScoreChart));
    }

    public void openUrl(String urlString) {
        logDebug(LOG_TAG, "url: "+urlString);

        // When no app can handle the link, startActivity throws; the error is only logged as a
        // warning.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(LOG_TAG,"Exception: "+e.toString());
        }
    }

    public void openAppPage(int step) {
        openAppPage(step, 0);
    }

    public void openAppPage(int step, int current_id) {

        String urlString;

        // Step 1 opens the app's own page, built from the web base URL plus "app/" and the slug;
        // any other step opens the base URL. Nothing catches errors from startActivity here.
        switch (step) {
            case 1:
                urlString = getWebBaseUrl() + "app/" + getAppNameSlug() + "/";
                break;
            default:
                urlString = getWebBaseUrl();
                break;
        }
        logDebug(LOG_TAG, "url: "+urlString);

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
    }

    abstract public String getAppName();

    public String getAppNameSlug() {
        // Removes spaces, then lowercases, so an app name such as "Tilt Maze" becomes "tiltmaze".
        String slug = getAppName().replace(" ", "");
        slug = slug.toLowerCase();
        return slug;
    }

    public String getVersionName() {
        return "1.1.0";
    }

    abstract public String getBuildLabel();

    /**
     * Turns an id into a platform resource id through the subclass's string table.
     */
    public int getResourceId(int resourceId) {
        return getStringTable().lookup(resourceId);
    }

    abstract public StringTable getStringTable();

    /**
     * The three neutral-gravity keys end in "L" or "P" according to isLandscape, so each
     * orientation keeps its own calibration.
     */
    public String getNeutralYKey() {
        return "accelerometer_neutral_y_" + (isLandscape() ? "L" : "P");
    }
    public String getNeutralZKey() {
        return "accelerometer_neutral_z_" + (isLandscape() ? "L" : "P");
    }
    public String getNeutralXKey() {
        return "accelerometer_neutral_x_" + (isLandscape() ? "L" : "P");
    }

    abstract public int getFrameRate();
    abstract public LevelDatabase getDatabase();

    abstract public int getLevelCount();

    abstract public boolean isLandscape();

    public String getWebBaseUrl() {
        return "http://www.studio.example/android/";
    }

    public String getApiUrl() {
        // isDebugBuild returns false, so the fixed address is always used here.
        return isDebugBuild() ? apiBaseUrl : "https://www2.studio.example/api/";
    }

    // screen_orientation_mode: 1 = portrait, 2 = landscape, otherwise detected or build default
    public boolean isForcedLandscape() {
        // An explicit mode wins; otherwise an override detected from the device features comes
        // before the subclass default.
        switch (screenOrientationMode) {
            case 2:
                return true;
            case 1:
                return false;
            default:
                if (landscapeOverride != null) {
                    return landscapeOverride;
                } else {
                    return isLandscape();
                }
        }
    }

    /**
     * Any result other than forced landscape requests portrait; no sensor-based orientation is
     * used.
     */
    public void applyOrientation(Activity activity) {
        if (isForcedLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public float getNeutralX() {
        return neutralX;
    }
    public float getNeutralY() {
        return neutralY;
    }
    public float getNeutralZ() {
        return neutralZ;
    }

    public float getAccelerometerLpf() {
        return accelerometerLpf;
    }

    public int getAccelerometerSamplingDelay() {
        return this.accelerometerSamplingDelay;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public void setLastTime(long newLastTime) {
        this.lastTime = newLastTime;
    }

    public LevelInfo getCurrentLevelInfo() {
        // Loaded from the database on first use after loading or an id change, then reused.
        if (currentLevel == null) {
            currentLevel = getDatabase().getLevelDao().getLevel(currentLevelId);
        }
        return currentLevel;
    }

    public boolean isMusicEnabled() {
        return this.musicEnabled;
    }
    public boolean isSoundEffectEnabled() {
        return this.soundEffectEnabled;
    }

    public boolean isSoundOnUiThread() {
        return this.soundOnUiThread;
    }

    public int getCurrentLevelId() {
        return currentLevelId;
    }

    public int getSoundApi() {
        return soundApi;
    }

    public int getTimerApi() {
        // The draw API 1 path reports -1 instead of the stored timer API.
        if (getDrawApi() == 1) {
            return -1;
        } else {
            return timerApi;
        }
    }

    abstract public int getDeviceClass();

    public int getWaitAfterRender() {
        return waitAfterRender;
    }

    public int getScreenZoomType() {
        return screenZoomType;
    }

    public boolean isInForeground() {
        return this.inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public final Rect getDisplayRect() {
        // Requires the context to be an Activity, since the bounds are computed for that
        // activity's window.
        return androidx.window.layout.WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics((Activity) context).getBounds();
    }

    public int getContentsScaleIndex() {
        return this.contentsScaleIndex;
    }

    public boolean isSurfaceViewFixedSizeGl() {
        // Only draw API 1 honours the stored preference; every other draw API reports a fixed-size
        // surface.
        return getDrawApi() == 1 ? surfaceViewFixedSizeGl : true;
    }

    abstract public int getPreferredDrawApi();

    public int getDrawApi() {
        return this.drawApi;
    }

    abstract public String getUserId();

    // The game's id on the score chart ("gid")
    abstract public int getGameId();

    // Records the stored versions and drops preferences that older versions saved with other meanings
    public void migratePreferences() {
        PrefStore p = getPrefs();
        // The stored versions are read into fields before the new values are written, so the
        // checks below compare against the version that saved the prefs. A fresh install reads 0
        // and runs every removal, which does nothing on empty prefs.
        appBaseVersion = p.getInt("app_base_version", 0);
        if (appBaseVersion != 22) {
            p.putString("app_base_version", Integer.toString(22));
        }

        appVersion = p.getInt("app_version", 0);
        if (appVersion != 11) {
            p.putString("app_version", Integer.toString(11));
        }

        osVersion = p.getInt("os_version", 0);
        if (osVersion != Build.VERSION.SDK_INT) {
            p.putString("os_version", Integer.toString(Build.VERSION.SDK_INT));
        }

        // Each check drops a key that an older base version stored, so setDefaultPreferences,
        // called next by reload, writes the current default.
        if (getAppBaseVersion() < 2) {
            p.remove("sound_effect_enable");
        }
        if (getAppBaseVersion() < 3) {
            p.remove("screen_zoom_type");
        }

        if (getAppBaseVersion() < 4) {

            removeDeprecatedPrefs();
        }

        // Compares against the stored OS version, which is 0 on a first run, so these sound keys
        // are also cleared then.
        if (osVersion <= 3) {
            p.remove("sound_effect_enable");
            p.remove("sound_api");
            p.remove("music_enable");
        }

        if (getAppBaseVersion() < 5) {
            // Removes wait_after_render only when it holds the old default 2 on device class 0, so
            // a value the user chose is kept.
            if (p.getInt("wait_after_render", 0) == 2 && getDeviceClass() == 0) {
                p.remove("wait_after_render");
            }
        }

        // timer API
        if (getAppBaseVersion() < 6) {
            p.remove("timer_api");
        }

        if (getAppBaseVersion() < 13 && getPreferredDrawApi() == 0) {
            p.remove("wait_after_render");
        }

        // draw settings depend on the preferred draw API
        loadedPreferDrawApi = p.getInt("loaded_prefer_draw_api", 0);
        // When the subclass's preferred draw API differs from the one recorded, the draw API,
        // scale index and wait are dropped so their defaults are recomputed for the new
        // preference.
        if (loadedPreferDrawApi != getPreferredDrawApi()) {
            p.putString("loaded_prefer_draw_api", Integer.toString(getPreferredDrawApi()));
            p.remove("draw_api");
            p.remove("contents_scale_index");
            p.remove("wait_after_render");
        }
    }

    public Integer getScoreMigrationVersion() {
        return null;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getAppBaseVersion() {
        return appBaseVersion;
    }

    public Context getContext() {
        return this.context;
    }

    public void migrateScoresIfNeeded() {

        Integer v = getScoreMigrationVersion();
        // Runs only when getScoreMigrationVersion matches appVersion. The base implementation
        // returns null, so it never runs here.
        if (v != null && v.equals(appVersion)) {
            migrateLocalScores();
        }
    }

    // Re-saves the local scores of every level that could be loaded with the old key under the current user id
    public final void migrateLocalScores() {
        // Levels whose scores fail to load under the fixed key are skipped; the others are saved
        // again under getUserId.
        for (LevelInfo levelInfo : (ArrayList<LevelInfo>) getDatabase().getLevelDao().getAllLevels()) {
            ScoreChart scoreBoard = new ScoreChart(this, levelInfo.getId());
            scoreBoard.setScoreKey("c35#jfm&Hf4MF9E&");
            if (!scoreBoard.loadScores()) {
                continue;
            }
            scoreBoard.setScoreKey(getUserId());
            scoreBoard.saveScores();
        }
    }

    public void releaseResources() {
        disposeBitmapCacheForGLTexture();
    }

    public void disposeBitmapCacheForGLTexture() {
        logDebug(LOG_TAG, "disposeBitmapCacheForGLTexture");
        // Each cached bitmap is recycled, and then the map is cleared so no recycled bitmap stays
        // reachable through the cache.
        for (TextureCache.Entry entry : (Collection<TextureCache.Entry>) bitmapCache.values()) {
            entry.bitmap.recycle();
        }
        bitmapCache.clear();
    }

    public void handleDeepLink(ConsentAdActivity activity, Uri deepLinkUri) {
        String path = deepLinkUri.getPath();
        // Paths other than "/startTitle" are ignored.
        if (path == null) {
            return;
        }
        if (path.equals("/startTitle")) {
            activity.showMainScreen();
        }
    }

    public boolean hasPendingScores() {
        return getPendingScoreCount() > 0;
    }

    abstract public int getPendingScoreCount();

    public String getSessionKeyHex() {
        return CommonUtil.toHex(sessionKey);
    }

    public String getSessionKeyHashHex() {
        return CommonUtil.toHex(sessionKeyHash);
    }

    // Reads the 32-byte key from the "arutk" file, or creates and stores a new random one
    public final void loadSessionKey() {
        // Cleared first so that a failed read cannot leave an older key in place.
        sessionKey = null;

        try {
            if (getContext().getFileStreamPath("arutk").exists() == true) {
                byte[] sessionKeyNew = CommonUtil.readAllBytes(getContext().openFileInput("arutk"));

                // A file of any length other than 32 bytes is ignored, and a new key replaces it.
                if (sessionKeyNew.length == 32) {
                    sessionKey = sessionKeyNew;
                    return;
                }
            }
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        if (sessionKey == null) {
            sessionKey = new byte[32];
            (new SecureRandom()).nextBytes(sessionKey); // 256 bit key
        }

        // Reached only when the key is new, so a valid existing file is never rewritten; a failed
        // write leaves sessionKey null, so no key is kept that was not saved.
        try (FileOutputStream out_f = getContext().openFileOutput("arutk", Context.MODE_PRIVATE)) { // persist
            out_f.write(sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
            sessionKey = null;
        }
    }

    public final void computeSessionKeyHash() {
        try {
            // The digest covers the text "studio-" followed by the key's hex form; if MD5 is not
            // available, sessionKeyHash keeps its previous value.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(("studio-" + getSessionKeyHex()).getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();

            sessionKeyHash = digest;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public void loadSettings() {

        PrefStore p = getPrefs();
        // reload runs migration and defaults and commits them before any value below is read, so
        // every key read here has been through both.
        p.reload();

        soundEffectEnabled = p.getBoolean("sound_effect_enable", true);
        musicEnabled = p.getBoolean("music_enable", true);

        accelerometerSamplingDelay = CommonUtil.clampInt(p.getInt("accelerometer_sampling_delay", 0), 0, 3);
        accelerometerLpf = (float)p.getDouble("accelerometer_lpf", -1000.0);

        float [] neutralGravity = getNeutralGravity();

        // Neutral keys depend on isLandscape, and the defaults come from getNeutralGravity, for
        // example (0, 0, -1) when the tilt angle is 0.
        neutralX = (float)p.getDouble(getNeutralXKey(), neutralGravity[0]);
        neutralY = (float)p.getDouble(getNeutralYKey(), neutralGravity[1]);
        neutralZ = (float)p.getDouble(getNeutralZKey(), neutralGravity[2]);

        waitAfterRender = CommonUtil.clampInt(p.getInt("wait_after_render", 0), -1, 1000);
        currentLevelId = p.getInt("current_level_id", 0);
        screenZoomType = CommonUtil.clampInt(p.getInt("screen_zoom_type", 0), 0, 1);
        soundApi = CommonUtil.clampInt(p.getInt("sound_api", 0), 0, 1);
        timerApi = CommonUtil.clampInt(p.getInt("timer_api", 0), 0, 1);
        screenOrientationMode = CommonUtil.clampInt(p.getInt("screen_orientation_mode", 0), 0, 2);
        soundOnUiThread = p.getBoolean("sound_on_ui_thread", false);
        // drawApi is read before contentsScaleIndex because computeContentsScaleIndex depends on
        // getDrawApi.
        drawApi = CommonUtil.clampInt(p.getInt("draw_api", 0), 0, 1);
        useBitmapCacheForTexture = p.getBoolean("use_bitmap_cache_for_texture", true);
        surfaceViewFixedSizeGl = p.getBoolean("surface_view_fized_size_gl", false);
        joinScoreChart = CommonUtil.clampInt(p.getInt("join_score_chart", 0), 0, 2);
        contentsScaleIndex = CommonUtil.clampInt(p.getInt("contents_scale_index", 0), 0, 3);
        if (contentsScaleIndex == 0) {
            contentsScaleIndex = computeContentsScaleIndex();
        }
        logDebug(LOG_TAG, "csIndex:"+contentsScaleIndex);

        // The hash is derived from the key, so the key must be loaded first.
        loadSessionKey();
        computeSessionKeyHash();

        // The CRC-32 of the user id is passed to MaskedInt as its user hash.
        MaskedInt.setUserHash((int) CommonUtil.crc32Text(getUserId()));

        // Runs last, so applyOrientation, which BaseActivity calls after loadSettings, sees the
        // new override.
        detectScreenOrientation(this);
    }

    public final PrefStore getPrefs() {
        return prefs;
    }

    abstract public int getPendingGameActionCount();

    public void resetSettings() {

        // clearAll commits an empty store and then reloads, which runs migration and writes the
        // defaults again.
        DataCleaner.getInstance(this.getContext()).clear();
        prefs.clearAll();
    }

    /**
     * Synchronized so that concurrent first calls create only one manager; it uses the default
     * in-memory cookie store and accepts all cookies.
     */
    public synchronized CookieManager getCookieManager() {

        if (cookieManager == null) {
            cookieManager = new CookieManager(
                    null,
                    CookiePolicy.ACCEPT_ALL
            );
        }
        return cookieManager;
    }
}
