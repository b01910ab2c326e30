/*
 * Resolves named configuration values that can come from AldatroGDX.getRemoteValue, falling back
 * to built-in defaults. Each typed getter goes through getString, which requires a default for the
 * key, asks for the remote value, and uses the default when that value is null or empty. Numeric
 * getters parse that string and return 0 with a logged error when parsing fails. Booleans are kept
 * as integers, where 1 means true.
 */
package lv.yarr.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;

import lv.yarr.analytics.aldatro.AldatroGDX;

public class RemoteConst {
    /**
     * Key names used for the remote lookup; any key passed to a getter needs an entry in defaults,
     * or getString throws.
     */
    public static final String LEVEL_DATA_KEY = "levelData";
    public static final String NEW_LEVEL_DATA_KEY = "newLevelData";
    public static final String ENEMIES_DATA_KEY = "enemies";
    public static final String BUILDINGS_DATA_KEY = "buildings";
    public static final String SHOP_CHEST_DATA = "shopChestData";
    public static final String ELEMENTS_PER_LEVEL_DATA_KEY = "elementsPerLevel";
    public static final String SKILLS_DATA_KEY = "skills";
    public static final String VICTORY_AD_OFFER_MIN_LEVEL = "victoryAdOfferMinimumLevel";
    public static final String VICTORY_AD_OFFER_EVERY = "victoryAdOfferEvery";
    public static final String VICTORY_AD_OFFER_COUNTER_INITIAL = "victoryAdOfferCounterInitial";
    public static final String INC_VICTORY_REWARD_MUL = "increaseVictoryRewardMul";
    public static final String INC_AWAY_REWARD_MUL = "increaseAwayRewardMul";
    public static final String LEVEL_TO_GET_RATE_US = "levelToGetRateUs";
    public static final String DIFFICULTY_INCREASE = "difficultyIncreasePerWin";
    public static final String DIFFICULTY_DECREASE = "difficultyDecreasePerLoose";
    public static final String DIFFICULTY_INCREASE_SPAWN = "difficultyIncreasePerEnemySpawn";
    public static final String DYNAMIC_DIFFICULTY_START_LEVEL = "dynamicDifficultyStartLevel";
    public static final String USE_NEW_WAVE_GENERATION = "useNewWaveGeneration";
    public static final String SKILLS_ENABLED = "skillsEnabled";
    public static final String DRAG_ORIGIN_BUILDING_OFFSET = "dragOriginBuildingOffset";
    public static final String DRAG_ORIGIN_SKILLS_OFFSET = "dragOriginSkillsOffset";
    public static final String SKIP_INTERSTITIAL_AFTER_FIRST_LAUNCH = "skipInterstitialAfterFirstLaunch";
    public static final String SKIP_INTERSTITIAL_AFTER_START = "skipInterstitialAfterStart";
    public static final String SKIP_INTERSTITIAL_AFTER_INTERSTITIAL = "skipInterstitialAfterInterstitial";
    public static final String SKIP_INTERSTITIAL_AFTER_REWARDED = "skipInterstitialAfterRewarded";
    public static final String SKIP_INTERSTITIAL_BEFORE_LEVEL = "skipInterstitialBeforeLevel";
    public static final String FIRST_OBSTACLE_REMOVAL_KEY = "firstObstacleRemoval";
    public static final String OBSTACLE_REMOVAL_PRICE_POW_MUL_KEY = "obstacleRemovalPricePowMul";
    public static final String SHOULD_STOP_TOWERS_DURING_UPGRADE = "shouldStopTowersDuringUpgrade";

    /**
     * Starts empty and is replaced by the static block below; it is the only source of fallbacks
     * and also the registry of accepted keys.
     */
    private static ObjectMap<String, String> defaults = new ObjectMap<>();
    static {
        // An anonymous subclass with an instance initializer fills the map. Data keys default to
        // the empty string, which getString returns as it is, since only the remote value is
        // checked for emptiness.
        defaults = new ObjectMap<String, String>() {{
            put(LEVEL_DATA_KEY, "");
            put(NEW_LEVEL_DATA_KEY, "");
            put(ENEMIES_DATA_KEY, "");
            put(BUILDINGS_DATA_KEY, "");
            put(ELEMENTS_PER_LEVEL_DATA_KEY, "");
            put(SKILLS_DATA_KEY, "");
            put(SHOP_CHEST_DATA, "");

            put(INC_VICTORY_REWARD_MUL, String.valueOf(3));
            put(INC_AWAY_REWARD_MUL, String.valueOf(3));

            put(LEVEL_TO_GET_RATE_US, String.valueOf(11));

            put(DIFFICULTY_INCREASE_SPAWN, String.valueOf(5));
            put(DIFFICULTY_INCREASE, String.valueOf(20));
            put(DIFFICULTY_DECREASE, String.valueOf(10));
            put(DYNAMIC_DIFFICULTY_START_LEVEL, String.valueOf(30));

            put(VICTORY_AD_OFFER_EVERY, String.valueOf(3));
            put(VICTORY_AD_OFFER_COUNTER_INITIAL, String.valueOf(0));
            put(VICTORY_AD_OFFER_MIN_LEVEL, String.valueOf(5));

            // Booleans are stored as "1" or "0" so that getBoolean can read them through getInt.
            put(USE_NEW_WAVE_GENERATION, String.valueOf(convertToInt(false)));
            put(SKILLS_ENABLED, String.valueOf(convertToInt(true)));

            // String.valueOf(190f) yields "190.0", which getFloat parses but getInt would reject,
            // so these keys must be read as floats.
            put(DRAG_ORIGIN_BUILDING_OFFSET, String.valueOf(190f));
            put(DRAG_ORIGIN_SKILLS_OFFSET, String.valueOf(190f));

            put(SKIP_INTERSTITIAL_AFTER_FIRST_LAUNCH, String.valueOf(120));
            put(SKIP_INTERSTITIAL_AFTER_START, String.valueOf(30));
            put(SKIP_INTERSTITIAL_AFTER_INTERSTITIAL, String.valueOf(60));
            put(SKIP_INTERSTITIAL_AFTER_REWARDED, String.valueOf(90));
            put(SKIP_INTERSTITIAL_BEFORE_LEVEL, String.valueOf(6));

            // String.valueOf(300.0) gives "300.0"; read it with getDouble or getFloat, since
            // Integer.parseInt and Long.parseLong reject the decimal point and would give 0.
            put(FIRST_OBSTACLE_REMOVAL_KEY, String.valueOf(300.0));
            put(OBSTACLE_REMOVAL_PRICE_POW_MUL_KEY, String.valueOf(1.11f));
            put(SHOULD_STOP_TOWERS_DURING_UPGRADE, String.valueOf(convertToInt(false)));
            
        }};
    }

    /**
     * Throws for any key without a default, even when a remote value exists, so adding a key means
     * adding its default too. A remote empty string counts as absent.
     */
    public static String getString(String key) {
        String defaultValue = defaults.get(key);
        if (defaultValue == null) {
            throw new RuntimeException("Set default value for key " + key);
        }

        String value = AldatroGDX.getRemoteValue(key);
        if (value == null || value.isEmpty()) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * True only when the value parses to exactly 1; "2", "0" or unparsable text all give false.
     */
    public static boolean getBoolean(String key) {
        return convertToBoolean(getInt(key));
    }

    /**
     * On failure it logs under the tag Remote and returns 0, not the default. The catch also
     * swallows the RuntimeException that getString throws for an unknown key, turning it into 0.
     */
    public static double getDouble(String key) {
        double result = 0;
        try {
            result = Double.parseDouble(getString(key));
        } catch (Exception e) {
            Gdx.app.error("Remote", "Error parsing remote double: " + key);
        }
        return result;
    }

    /**
     * Same fallback as getDouble: 0 on any parse failure or unknown key.
     */
    public static float getFloat(String key) {
        float result = 0;
        try {
            result = Float.parseFloat(getString(key));
        } catch (Exception e) {
            Gdx.app.error("Remote", "Error parsing remote float: " + key);
        }
        return result;
    }

    /**
     * A remote "3.5" fails Integer.parseInt and yields 0 rather than 3.
     */
    public static int getInt(String key) {
        int result = 0;
        try {
            result = Integer.parseInt(getString(key));
        } catch (Exception e) {
            Gdx.app.error("Remote", "Error parsing remote int: " + key);
        }
        return result;
    }

    /**
     * Same fallback: 0 on a parse failure or an unknown key.
     */
    public static long getLong(String key) {
        long result = 0;
        try {
            result = Long.parseLong(getString(key));
        } catch (Exception e) {
            Gdx.app.error("Remote", "Error parsing remote long: " + key);
        }
        return result;
    }

    private static boolean convertToBoolean(int value) {
        return value == 1;
    }

    private static int convertToInt(boolean value) {
        return value ? 1 : 0;
    }
}
