/*
 * Persists user options and one-off flags in a libGDX Preferences store, flushing after every
 * write. The constructor stamps the first-launch time once and copies the sound, music and
 * vibration flags into static fields, which the static getters read without an instance. The
 * instance setters update both the static copy and the stored value. Construct it before any
 * static getter is used, or those getters return false.
 */
package lv.yarr.defence;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;

public class Settings {
    private static final String FIRST_TIME_LAUNCHED = "first_launch";
    private static final String KEY_SOUNDS = "sounds";
    private static final String KEY_MUSIC = "musicSetting";
    private static final String KEY_VIBRATIONS = "vibrations";
    private static final String KEY_NO_ADS = "no_ads";
    private static final String KEY_APP_RATE_REQUESTED = "app_rate_requested";

    private final Preferences preferences;

    /**
     * Static mirrors shared by every instance; whichever constructor or setter ran last sets the
     * value.
     */
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static boolean vibrationsEnabled;

    public Settings(Preferences preferences) {
        this.preferences = preferences;

        // Written only when absent, so the stored timestamp stays that of the very first launch.
        if (!preferences.contains(FIRST_TIME_LAUNCHED)) {
            preferences.putLong(FIRST_TIME_LAUNCHED, TimeUtils.millis()).flush();
        }

        // Missing keys default to true, so a fresh install starts with all three options enabled.
        soundEnabled = preferences.getBoolean(KEY_SOUNDS, true);
        musicEnabled = preferences.getBoolean(KEY_MUSIC, true);
        vibrationsEnabled = preferences.getBoolean(KEY_VIBRATIONS, true);
    }

    /**
     * Returns the stored millisecond timestamp; the constructor guarantees the key exists.
     */
    public long getFirstTimeLaunched() {
        return preferences.getLong(FIRST_TIME_LAUNCHED);
    }

    public boolean isAppRateRequested() {
        return preferences.getBoolean(KEY_APP_RATE_REQUESTED, false);
    }

    public void setAppRateRequested() {
        preferences.putBoolean(KEY_APP_RATE_REQUESTED, true).flush();
    }

    public void setNoAdsPurchased() {
        preferences.putBoolean(KEY_NO_ADS, true).flush();
    }

    public boolean isNoAdsPurchased() {
        return preferences.getBoolean(KEY_NO_ADS, false);
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static boolean isVibrationsEnabled() {
        return vibrationsEnabled;
    }

    /**
     * Updates the in-memory copy first, then persists and flushes at once.
     */
    public void setSoundEnabled(boolean enabled) {
        Settings.soundEnabled = enabled;

        preferences.putBoolean(KEY_SOUNDS, enabled).flush();
    }

    public void setMusicEnabled(boolean enabled) {
        Settings.musicEnabled = enabled;

        preferences.putBoolean(KEY_MUSIC, enabled).flush();
    }

    public void setVibrationsEnabled(boolean enabled) {
        Settings.vibrationsEnabled = enabled;

        preferences.putBoolean(KEY_VIBRATIONS, enabled).flush();
    }
}
