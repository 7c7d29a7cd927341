/*
 * Holds every SharedPreferences entry in a map, serves reads from that map and routes writes
 * through one lazily created editor. Writes reach disk only when commitEdits runs, either directly
 * or through putStringAndCommit, clearAll or reload. reload refills the map and then has the
 * owning GameSettings migrate the values and add defaults before committing, so both work on
 * current data.
 */
package app.consent;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class PrefStore {
    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor editor;
    public Map cache = new HashMap();
    public GameSettings settings;

    public PrefStore(GameSettings settings) {
        this.settings = settings;
    }

    public void commitEdits() {
        if (editor != null) {
            // The editor is dropped after each commit, and the next write starts a new one.
            editor.commit();
            this.editor = null;
        }
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        // Only a Boolean stored under the key counts; a value of any other type returns the
        // default.
        if (cache.containsKey(key) && cache.get(key) instanceof Boolean) {
            return (Boolean) cache.get(key);
        }
        return defaultValue;
    }

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }
    public SharedPreferences getPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(settings.getContext());
        }
        return sharedPrefs;
    }

    public final String getString(String key, String defaultValue) {

        // Only String values are returned, so getInt and getDouble can parse only values stored as
        // strings; anything else, or unparsable text, gives the default.
        if (cache.containsKey(key) && cache.get(key) instanceof String) {
            return (String) cache.get(key);
        }
        return defaultValue;
    }
    public final double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key, Double.toString(defaultValue)));
        } catch (NumberFormatException exc) {
            return defaultValue;
        }
    }
    public final int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, Integer.toString(defaultValue)));
        } catch (NumberFormatException exc) {
            return defaultValue;
        }
    }
    public void putString(String key, String value) {
        cache.put(key, value);

        getEditor().putString(key, value);
    }
    public void putStringAndCommit(String key, String value) {
        putString(key, value);
        commitEdits();
    }
    public void remove(String key) {
        // Only the map entry is removed; the putDefault methods then treat the key as missing.
        cache.remove(key);
    }
    public void clearAll() {
        getEditor().clear();
        commitEdits();
        reload();
    }

    public final void putDefaultBoolean(String key, boolean defaultValue) {
        // Writes only when the key is missing or holds another type, so stored values stay.
        if (!cache.containsKey(key) || !((cache.get(key) instanceof Boolean))) {
            getEditor().putBoolean(key, defaultValue);
            cache.put(key, defaultValue);
        }
    }
    public final void putDefaultString(String key, String defaultValue) {
        if (!cache.containsKey(key) || !((cache.get(key) instanceof String))) {
            getEditor().putString(key, defaultValue);
            cache.put(key, defaultValue);
        }
    }
    public void reload() {

        loadAll();
        // finally commits whatever migration and defaults wrote, even when one of them throws.
        try {   // migration
            settings.migratePreferences();

            settings.setDefaultPreferences();

        } finally {
            commitEdits();
        }
    }

    public void loadAll() {
        cache.clear();
        cache.putAll(getPrefs().getAll());
    }
}
