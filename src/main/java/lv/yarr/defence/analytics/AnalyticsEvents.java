/*
 * Central catalogue of the analytics event names and parameter keys the game sends. It is grouped
 * as one nested class per event, each holding an EVENT_NAME and the PARAM keys that go with it.
 * Some names are built at runtime: DaysPlayed and MinutesPlayed put a count into the name.
 * TechnologyUnlocked and TechnologyUpgradeUnlocked go through the private getEventName overloads,
 * which join a prefix, a building segment chosen by the upgrade type's class, and the capitalized
 * enum constant name. The Source enums carry the string keys that tag where currency or rewarded
 * ads came from.
 */
package lv.yarr.defence.analytics;

import lv.yarr.defence.App;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.utils.StringUtils;

@SuppressWarnings("unused")
public class AnalyticsEvents {

    /**
     * Shared parameter keys for several events; QuestUnlocked.PARAM_AMOUNT and
     * Rewarded.PARAM_SOURCE hold the same strings as PARAM_AMOUNT and PARAM_SOURCE, so either
     * constant yields the same key.
     */
    public static final String PARAM_CURRENCY_TYPE = "currencyType";
    public static final String PARAM_GAME_MODE = "game_mode";
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_AMOUNT = "amount";
    public static final String PARAM_TOTAL = "total";


    public static class BuildingDeactivated {

        public static final String EVENT_NAME = "BuildingDeactivated";
        public static final String PARAM_BUILDING = "building";

    }

    public static class BuildingDestroyed {

        public static final String EVENT_NAME = "BuildingDestroyed";
        public static final String PARAM_BUILDING = "building";
    }

    public static class DaysPlayed {

        /**
         * Concatenates the count with no padding or range check, so 3 gives "Day3 played" and 0
         * still gives "Day0 played".
         */
        public static String eventName(int daysCount) {
            return "Day" + daysCount + " played";
        }

    }

    public static class MinutesPlayed {

        public static String eventName(int minutesCount) {
            // Only a count of exactly 1 takes the singular wording: 1 gives "1minutePlayed", while
            // 5 gives "5minutesPlayed" and 0 gives "0minutesPlayed".
            if (minutesCount == 1) {
                return "1minutePlayed";
            } else {
                return minutesCount + "minutesPlayed";
            }
        }

    }

    public static class FreeSuperCash {

        public static final String EVENT_NAME = "FreeSuperCash";

    }

    public static class DoubleSpeedClicked {

        public static final String EVENT_NAME = "DoubleSpeedClicked";

    }

    public static class PauseClicked {

        public static final String EVENT_NAME = "PauseClicked";

    }

    public static class TechnologyItemResearchCompletedForPremium {

        public static final String EVENT_NAME = "TechnologyItemResearchPremium";

    }

    public static class TechnologyResearchCompletedForPremium {

        public static final String EVENT_NAME = "TechnologyResearchPremium";

    }

    public static class HallResearchCompletedForPremium {

        public static final String EVENT_NAME = "HallResearchPremium";

    }

    public static class TechnologyUpgradeUnlocked {

        public static final String EVENT_NAME = "TechnologyUpgradeUnlocked";
        public static final String PARAM_TECHNOLOGY = "technology";

        /**
         * Delegates to the private dispatcher, which appends a building segment and the constant
         * name to EVENT_NAME. An upgrade type of an unlisted class yields "UndefinedEvent", or an
         * IllegalArgumentException in debug runs.
         */
        public static String getEventName(UpgradeType upgradeType) {
            return AnalyticsEvents.getEventName(EVENT_NAME, upgradeType);
        }
    }

    public static class TechnologyUnlocked {

        public static final String EVENT_NAME = "TechnologyUnlocked";
        public static final String PARAM_TECHNOLOGY = "technology";

        /**
         * Appends the capitalized Technology constant name straight after EVENT_NAME, with no
         * building segment; a null technology fails with a NullPointerException on name().
         */
        public static String getEventName(Technology technology) {
            return AnalyticsEvents.getEventName(EVENT_NAME, technology);
        }
    }

    public static class EnemySpawnBaseDestroyed {

        public static final String EVENT_NAME = "EnemySpawnBaseDestroyed";
        public static final String PARAM_BASE_INDEX = "baseIndex";
    }


    public static class QuestUnlocked {

        public static final String EVENT_NAME = "QuestUnlocked";
        public static final String PARAM_QUEST_TYPE = "questType";
        public static final String PARAM_AMOUNT = "amount";
        public static final String PARAM_REWARD_AMOUNT = "rewardAmount";
        public static final String PARAM_REWARD_TYPE = "rewardType";
    }

    public static class QuestScreenOpened {

        public static final String EVENT_NAME = "QuestScreenOpened";

    }

    public static class ShopScreenOpened {

        public static final String EVENT_NAME = "ShopScreenOpened";

    }

    public static class MapScreenOpened {

        public static final String EVENT_NAME = "MapScreenOpened";

    }

    public static class LandSelected {

        public static final String EVENT_NAME = "LandSelected";
        public static final String PARAM_TYPE = "type";
    }

    public static class MapChanged {

        public static final String EVENT_NAME = "MapChanged";

    }

    public static class RemoveObstacle {

        /**
         * The string value differs from the class name, so the sent name must be read here rather
         * than inferred from RemoveObstacle.
         */
        public static final String EVENT_NAME = "ObstacleRemoved";
        public static final String PARAM_MONEY_LEFT = "moneyLeft";

    }

    public static class TechnologyScreenOpened {

        public static final String EVENT_NAME = "TechnologyScreenOpened";

    }

    public static class UnlockNewTerritory {

        public static final String EVENT_NAME = "UnlockNewTerritory";
        public static final String PARAM_INDEX = "index";
        public static final String PARAM_MONEY_LEFT = "moneyLeft";

    }

    /**
     * Fixed upgrade event names per building, with no suffix, unlike the names
     * TechnologyUpgradeUnlocked builds. The harvester entry uses the "Harvaster" spelling that
     * forHarvester also uses.
     */
    public static class Upgrade {
        public static final String CANNON_EVENT_NAME = "UpgradeCannon";
        public static final String FREEZER_EVENT_NAME = "UpgradeFreezer";
        public static final String HARVESTER_EVENT_NAME = "UpgradeHarvaster";
        public static final String WALL_EVENT_NAME = "UpgradeWall";
        public static final String MULTIPLEXER_EVENT_NAME = "UpgradeMultiplexer";
        public static final String COLLATERAL_CANNON_EVENT_NAME = "UpgradeCollateralCannon";
        public static final String DAMAGE_MULTIPLEXER_EVENT_NAME = "UpgradeDamageMultiplexer";
        public static final String LASER_EVENT_NAME = "UpgradeLaser";
        public static final String ROCKET_EVENT_NAME = "UpgradeRocket";

        public static final String PARAM_TYPE = "type";
        public static final String PARAM_MONEY_LEFT = "moneyLeft";
    }

    /**
     * Construction event names for the same set of buildings as Upgrade, with the same harvester
     * spelling, paired with PARAM_MONEY_LEFT.
     */
    public static class Build {
        public static final String CANNON_EVENT_NAME = "BuildCannon";
        public static final String FREEZER_EVENT_NAME = "BuildFreezer";
        public static final String HARVESTER_EVENT_NAME = "BuildHarvaster";
        public static final String MULTIPLEXER_EVENT_NAME = "BuildMultiplexer";
        public static final String WALL_EVENT_NAME = "BuildWall";
        public static final String COLLATERAL_CANNON_EVENT_NAME = "BuildCollateralCannon";
        public static final String DAMAGE_MULTIPLEXER_EVENT_NAME = "BuildDamageMultiplexer";
        public static final String LASER_EVENT_NAME = "BuildLaser";
        public static final String ROCKET_EVENT_NAME = "BuildRocket";

        public static final String PARAM_MONEY_LEFT = "moneyLeft";
    }

    public static class LevelCompleted {

        public static final String EVENT_NAME = "LevelCompleted";

        public static final String PARAM_LEVEL = "level";
        public static final String PARAM_TIME_PLAYED = "timePlayed";
    }

    public static class LevelStarted {

        public static final String EVENT_NAME = "LevelStarted";

        public static final String PARAM_LEVEL = "level";
    }

    public static class LevelFailed {

        public static final String EVENT_NAME = "LevelFailed";

        public static final String PARAM_LEVEL = "level";
        public static final String PARAM_TIME_PLAYED = "timePlayed";
    }

    public static class Prestige {

        public static final String EVENT_NAME = "Prestige";

        public static final String PARAM_REWARD = "reward";
        public static final String PARAM_MONEY_LEFT = "moneyLeft";
    }

    /**
     * The ad load, start and show events use lowercase snake_case names with an ERROR or PLACEMENT
     * key, while the game events above use CamelCase.
     */
    public static class AdRewNotLoaded {

        public static final String EVENT_NAME = "rew_not_loaded";

        public static final String ERROR = "error";
    }

    public static class AdIntNotLoaded {

        public static final String EVENT_NAME = "int_not_loaded";

        public static final String ERROR = "error";
    }

    public static class AdRewLoaded {

        public static final String EVENT_NAME = "rew_loaded";

    }

    public static class AdIntLoaded {

        public static final String EVENT_NAME = "int_loaded";

    }

    public static class AdRewShown {

        public static final String EVENT_NAME = "rew_shown";

        public static final String PLACEMENT = "placement";
    }

    public static class AdIntShown {

        public static final String EVENT_NAME = "int_shown";

        public static final String PLACEMENT = "placement";

    }

    public static class AdRewStart {

        public static final String EVENT_NAME = "rew_start";

        public static final String PLACEMENT = "placement";
    }

    public static class AdIntStart {

        public static final String EVENT_NAME = "int_start";

        public static final String PLACEMENT = "placement";

    }

    /**
     * Sends the day as a parameter of one fixed event name, whereas DaysPlayed folds the count
     * into the event name itself.
     */
    public static class UserRetention {

        public static final String EVENT_NAME = "user_retention";

        public static final String PARAM_DAY = "day";

    }

    /**
     * Carries the minutes as a parameter of one fixed name, in contrast to MinutesPlayed, which
     * builds a new name per count.
     */
    public static class TimePlayed {

        public static final String EVENT_NAME = "time_played";

        public static final String PARAM_TIME_MINUTES = "time_minutes";

    }

    public static class AdEvent {

        public static final String EVENT_NAME = "ad_action";

        public static final String PARAM_ACTION = "action";
        public static final String PARAM_AD_TYPE = "ad_type";
    }

    /**
     * Every purchase lifecycle event below uses the same "sku" key, so one SKU value can be
     * followed from purchase_start through success or failure.
     */
    public static class PurchaseComplete {

        public static final String EVENT_NAME = "purchase_complete";

        public static final String SKU = "sku";
    }

    public static class PurchaseFailedNotValid {

        public static final String EVENT_NAME = "purchase_failed_notValid";

        public static final String SKU = "sku";
    }

    public static class PurchaseFailed {

        public static final String EVENT_NAME = "purchase_failed";

        public static final String SKU = "sku";
    }

    public static class PurchaseStart {

        public static final String EVENT_NAME = "purchase_start";

        public static final String SKU = "sku";
    }

    public static class ChestAcquired {

        public static final String EVENT_NAME = "chest_acquired";

        public static final String TYPE = "type";
    }

    /**
     * These keys are exactly the ones EventLogger.buildParams reads when logRevenue is called. A
     * parameter set under any other name is not passed to RevenueParams by that path, and a
     * missing one arrives there as null.
     */
    public static class Revenue {

        public static final String EVENT_NAME = "af_purchase";

        public static final String PARAM_PRICE = "af_revenue";
        public static final String PARAM_ORDER_ID = "order_id";
        public static final String PARAM_CURRENCY = "af_currency";
        public static final String PARAM_QUANTITY = "af_quantity";
        public static final String PARAM_PRODUCT_ID = "af_content_id";

    }

    public static class AppOpen {
        public static final String EVENT_NAME = "AppStart";

    }

    public static class AppResume {
        public static final String EVENT_NAME = "AppResume";

    }

    public static class Rewarded {

        public static final String EVENT_NAME = "AdsRewarded";

        public static final String PARAM_SOURCE = "source";

        /**
         * key holds the string kept apart from the constant name, so the two can differ; for
         * example, SPEED_UP_TECH maps to "SpeedUpTechnology".
         */
        public enum Source {
            EXTRA_LIFE("ExtraLife"),
            RESTORE_MAIN_BASE_HP("RestoreMainBaseHP"),
            DOUBLE_INCOME_WIN("DoubleIncomeAfterWin"),
            IDLE_INCOME("IdleIncome"),
            FREE_SUPER_CASH("FreeSuperCash"),
            MAP_BOOST("MapBoost"),
            SPEED_UP_TECH("SpeedUpTechnology"),
            SPEED_UP_HALL("SpeedUpHall"),
            ;

            public final String key;

            Source(String key) {
                this.key = key;
            }
        }

    }

    /**
     * Events for premium coins earned: purchase for real money, shop, quests and other sources.
     */
    public static class PremiumEarn {

        public static final String EVENT_NAME = "PremiumEarn";

        /**
         * Every key here is under 100 characters, so it fits the 1 to 100 character limit that
         * EventLogger.param applies to string values.
         */
        public enum Source {
            REAL_MONEY("RealMoney"),
            SHOP_FREE("ShopFree"),
            SHOP_REWARDED("ShopRewarded"),
            SHOP_CHEST("ShopChest"),
            QUEST("Quest"),
            PORTAL("Portal"),
            SHOP_STARTER_PACK("ShopStarterPack"),
            SHOP_LASER_PACK("ShopLaserPack"),
            ;

            public final String key;

            Source(String key) {
                this.key = key;
            }
        }
    }

    public static class PremiumSpend {

        public static final String EVENT_NAME = "PremiumSpend";

        /**
         * BUY_MAP_BOOST's key "MapBoost" equals Rewarded.Source.MAP_BOOST's key, so the two are
         * told apart only by the event name they go out with.
         */
        public enum Source {
            SKIP_DEACTIVATION("SkipDeactivation"),

            UNLOCK_LAND("UnlockLand"),

            SPEEDUP_TECH("SpeedupTech"),
            SPEEDUP_TECH_ITEM("SpeedupTechItem"),

            SPEEDUP_HALL("SpeedupHall"),

            BUY_COINS("BuyCoins"),
            BUY_MAP_BOOST("MapBoost"),

            BUY_CHEST_UNCOMMON("ChestUncommon"),
            BUY_CHEST_EPIC("ChestEpic"),
            BUY_CHEST_RARE("ChestRare");

            public final String key;

            Source(String key) {
                this.key = key;
            }
        }
    }

    public static class SoftEarn {

        public static final String EVENT_NAME = "SoftEarn";

        /**
         * The closing semicolon sits on its own line, so a new CONSTANT("Key") entry can be
         * appended after the last one without editing it.
         */
        public enum Source {
            //add new KEY_VALUE for analytics
            MAP_COINS("MapCoins"),
            SHOP_COINS_BOUGHT("ShopCoinsBought"),
            SHOP_CHEST_BOUGHT("ShopChestBought"),
            QUEST("Quest"),
            STARTER_PACK("StarterPack"),
            LASER_PACK("LaserPack"),
            ENEMY_SPAWN_REWARD("EnemySpawnReward"),
            BUILDING_REMOVED("BuildingRemoved"),
            LEVEL_COMPLETED("LevelCompleted"),
            ;

            public final String key;

            Source(String key) {
                this.key = key;
            }
        }
    }

    public static class SoftSpend {

        public static final String EVENT_NAME = "SoftSpend";

        /**
         * Here the last constant ends with the semicolon, so appending a source means replacing
         * that semicolon with a comma.
         */
        public enum Source {
            //add new KEY_VALUE for analytics
            TECHNOLOGY_ITEM_RESEARCH("TechnologyItemResearch"),
            UPGRADE_RESEARCH("UpgradeResearch"),
            HALL_RESEARCH("HallResearch"),
            TECHNOLOGY_RESEARCH("TechnologyResearch"),
            BUILDING_BUILD("BuildingBuild"),
            OBSTACLE_REMOVE("ObstacleRemove"),
            EXPLORE_MAP("ExploreMap");

            public final String key;

            Source(String key) {
                this.key = key;
            }
        }
    }

    /**
     * Analytics for collecting soft resources by harvesters
     */
    public static class HarvesterCollect {

        public static final String EVENT_NAME = "HarvasterCollect";
    }

    /**
     * Analytics when an enemy steals from harvesters
     */
    public static class StealFromHarvester {

        /**
         * The constant is named STEAL_FROM_HARVESTER_EVENT rather than EVENT_NAME, as is
         * HITS_BASE_EVENT in HitsBase, so code reaching for EVENT_NAME won't find either.
         */
        public static final String STEAL_FROM_HARVESTER_EVENT = "StealFromHarvester";
    }

    /**
     * Analytics when the final base is being beaten
     */
    public static class HitsBase {

        public static final String HITS_BASE_EVENT = "EnemyHitsBase";
    }

    /**
     * Joins prefix and the capitalized constant name with no separator between them.
     */
    private static String getEventName(String prefix, Technology technology) {
        return prefix + StringUtils.capitalize(technology.name());
    }

    /**
     * Dispatches on the runtime class of upgradeType, testing each upgrade family in turn; the
     * first instanceof match picks the builder. A null argument matches nothing and falls through
     * to the fallback. For a CannonUpgradeType with prefix "TechnologyUpgradeUnlocked", the result
     * is "TechnologyUpgradeUnlockedCannon" followed by the capitalized constant name.
     */
    private static String getEventName(String prefix, UpgradeType upgradeType) {
        if (upgradeType instanceof CannonUpgradeType) {
            return forCannon(prefix, ((CannonUpgradeType) upgradeType));
        }
        if (upgradeType instanceof FreezeCannonUpgradeType) {
            return forFreezeCannon(prefix, ((FreezeCannonUpgradeType) upgradeType));
        }
        if (upgradeType instanceof WallUpgradeType) {
            return forWall(prefix, ((WallUpgradeType) upgradeType));
        }
        if (upgradeType instanceof HarvesterUpgradeType) {
            return forHarvester(prefix, ((HarvesterUpgradeType) upgradeType));
        }
        if (upgradeType instanceof CollateralCannonUpgradeType) {
            return forCollateralCannon(prefix, ((CollateralCannonUpgradeType) upgradeType));
        }
        if (upgradeType instanceof MultiplexerUpgradeType) {
            return forMultiplexer(prefix, ((MultiplexerUpgradeType) upgradeType));
        }
        if (upgradeType instanceof DamageMultiplexerUpgradeType) {
            return forDamageMultiplexer(prefix, ((DamageMultiplexerUpgradeType) upgradeType));
        }
        if (upgradeType instanceof LaserCannonUpgradeType) {
            return forLaser(prefix, ((LaserCannonUpgradeType) upgradeType));
        }
        if (upgradeType instanceof RocketCannonUpgradeType) {
            return forRocket(prefix, ((RocketCannonUpgradeType) upgradeType));
        }
        // An unmatched type is fatal only when the app's debug parameter is set; otherwise the
        // shared "UndefinedEvent" name is returned, so callers still get a name instead of an
        // exception.
        if (App.inst().getParams().debug) {
            throw new IllegalArgumentException("invalid upgradetype param : " + upgradeType);
        }
        return "UndefinedEvent";
    }

    /**
     * Each for* builder puts a fixed building segment between prefix and constant name. Segments
     * such as "CannonCol", "CannonFr" and "DmgMultiplexer" do not match the Upgrade and Build
     * constants, so these names share no spelling with those.
     */
    private static String forRocket(String prefix, RocketCannonUpgradeType type) {
        return prefix + "Rocket" + StringUtils.capitalize(type.name());
    }

    private static String forLaser(String prefix, LaserCannonUpgradeType type) {
        return prefix + "Laser" + StringUtils.capitalize(type.name());
    }

    private static String forMultiplexer(String prefix, MultiplexerUpgradeType type) {
        return prefix + "Multiplexer" + StringUtils.capitalize(type.name());
    }

    private static String forDamageMultiplexer(String prefix, DamageMultiplexerUpgradeType type) {
        return prefix + "DmgMultiplexer" + StringUtils.capitalize(type.name());
    }

    private static String forCollateralCannon(String prefix, CollateralCannonUpgradeType type) {
        return prefix + "CannonCol" + StringUtils.capitalize(type.name());
    }

    private static String forCannon(String prefix, CannonUpgradeType upgradeType) {
        return prefix + "Cannon" + StringUtils.capitalize(upgradeType.name());
    }

    private static String forFreezeCannon(String prefix, FreezeCannonUpgradeType upgradeType) {
        return prefix + "CannonFr" + StringUtils.capitalize(upgradeType.name());
    }

    private static String forWall(String prefix, WallUpgradeType upgradeType) {
        return prefix + "Wall" + StringUtils.capitalize(upgradeType.name());
    }

    /**
     * The "Harvaster" segment matches Upgrade.HARVESTER_EVENT_NAME and Build.HARVESTER_EVENT_NAME;
     * editing it changes every harvester upgrade name produced here.
     */
    private static String forHarvester(String prefix, HarvesterUpgradeType upgradeType) {
        return prefix + "Harvaster" + StringUtils.capitalize(upgradeType.name());
    }
}
