/*
 * Thin wrapper over a named libGDX Preferences store. Every put flushes at once, so each write is
 * persisted on its own, while gets only read with a caller-supplied default. Nothing is batched,
 * so a run of puts causes one flush per call.
 */
package lv.yarr.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PreferencesHelper {
    private final Preferences prefs;

    public PreferencesHelper(String name) {
        // Gdx.app must already be initialized; the name selects which preferences store is opened.
        this.prefs = Gdx.app.getPreferences(name);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value).flush();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        prefs.putFloat(key, value).flush();
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // Stored through putInteger, so getInt reads back the same entry.
        prefs.putInteger(key, value).flush();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInteger(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.putLong(key, value).flush();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value).flush();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
