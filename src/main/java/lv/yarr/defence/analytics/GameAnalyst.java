/*
 * Static helpers that turn game and ad moments into analytics events. Each method obtains an event
 * logger from the App's analytics wrapper, sets an event name and adds key/value params. It then
 * finishes with log(), log(AnalyticsWrapper.FIRST_DAY_ONLY) or, for revenue, logRevenue(). Many
 * params are read from live App state at call time: game_mode is the selected map type's key,
 * moneyLeft is that map's coin count, and timePlayed comes from the time-played tracker, so those
 * methods need App.inst() to hold game data with a selected map. The interstitial and rewarded
 * load/show methods defer their logging to the libGDX render thread.
 */
package lv.yarr.defence.analytics;

import com.badlogic.gdx.Gdx;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.data.shop.ShopChestItemType;

public class GameAnalyst {

    /**
     * Each logging method here starts from the logger obtained here and configures it through
     * chained name and param calls before a terminal log call.
     */
    public static AnalyticsWrapper.EventLogger logger() {
        return App.inst().getAnalyticsWrapper().obtainEventLogger();
    }

    /**
     * The chest enum's toString() becomes the type value, so overriding toString on
     * ShopChestItemType changes what is reported.
     */
    public static void logChestAcquired(ShopChestItemType chestType) {
        logger().name("chest_acquired").param("type", chestType.toString()).log();
    }

    /**
     * The four purchase events share the sku param, which carries the product id exactly as
     * passed.
     */
    public static void logPurchaseStarted(String productId) {
        logger().name("purchase_start").param("sku", productId).log();
    }

    public static void logPurchaseFailed(String productId) {
        logger().name("purchase_failed").param("sku", productId).log();
    }

    public static void logPurchaseFailedNotValid(String productId) {
        logger().name("purchase_failed_notValid").param("sku", productId).log();
    }

    public static void logPurchaseCompleted(String productId) {
        logger().name("purchase_complete").param("sku", productId).log();
    }

    /**
     * timePlayed is the tracker's running total cast to int, which truncates: a total of 125.9 is
     * sent as 125. It is read when this event is logged, not when the level began.
     */
    public static void logLevelCompleted(int levelCompleted) {
        logger().name("LevelCompleted")
                .param("game_mode", getGameModeParam())
                .param("level", levelCompleted)
                .param("timePlayed", (int) App.inst().getTimePlayedTrackSystem().getTotalTimePlayed())
                .log();
    }

    public static void logLevelStarted(int level) {
        logger().name("LevelStarted")
                .param("game_mode", getGameModeParam())
                .param("level", level)
                .log();
    }

    public static void logLevelFailed(int levelFailed) {
        logger().name("LevelFailed")
                .param("game_mode", getGameModeParam())
                .param("level", levelFailed)
                .param("timePlayed", (int) App.inst().getTimePlayedTrackSystem().getTotalTimePlayed())
                .log();
    }

    /**
     * Sent with AnalyticsWrapper.FIRST_DAY_ONLY, as are DoubleSpeedClicked, StealFromHarvester and
     * the minutes-played events; what that flag filters is decided inside the wrapper.
     */
    public static void logPauseClicked() {
        logger().name("PauseClicked")
                .param("game_mode", getGameModeParam())
                .log(AnalyticsWrapper.FIRST_DAY_ONLY);
    }

    public static void logDoubleSpeedClicked() {
        logger().name("DoubleSpeedClicked")
                .param("game_mode", getGameModeParam())
                .log(AnalyticsWrapper.FIRST_DAY_ONLY);
    }

    /**
     * Unlike StealFromHarvester below, this event uses the plain log() with no first-day flag.
     */
    public static void logEnemyHitsBase() {
        logger().name("EnemyHitsBase")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logEnemyStealFromHarvester() {
        logger().name("StealFromHarvester")
                .param("game_mode", getGameModeParam())
                .log(AnalyticsWrapper.FIRST_DAY_ONLY);
    }

    /**
     * The count is carried in the event name itself, built by
     * AnalyticsEvents.MinutesPlayed.eventName, and no params are attached.
     */
    public static void logMinutesPlayed(int minutesPlayed) {
        logger().name(AnalyticsEvents.MinutesPlayed.eventName(minutesPlayed))
                .log(AnalyticsWrapper.FIRST_DAY_ONLY);
    }

    /**
     * Uses the same pattern as minutes played, with the count in the name, but is logged without
     * the first-day flag.
     */
    public static void logDaysPlayed(int daysPlayed) {
        logger().name(AnalyticsEvents.DaysPlayed.eventName(daysPlayed))
                .log();
    }

    /**
     * Math.round on a double yields a long, so a reward of 12.5 is sent as 13 and 12.4 as 12.
     * moneyLeft is the selected map's coin count as read at this moment.
     */
    public static void logPrestige(double reward) {
        logger().name("Prestige")
                .param("game_mode", getGameModeParam())
                .param("reward", Math.round(reward))
                .param("moneyLeft", App.inst().getGameData().getSelectedMapData().getCoins())
                .log();
    }

    public static void logObstacleRemoved() {
        logger().name("ObstacleRemoved")
                .param("game_mode", getGameModeParam())
                .param("moneyLeft", App.inst().getGameData().getSelectedMapData().getCoins())
                .log();
    }

    public static void logTechnologyScreenOpened(){
        logger().name("TechnologyScreenOpened")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logMapScreenOpened(){
        logger().name("MapScreenOpened")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logShopScreenOpened(){
        logger().name("ShopScreenOpened")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logQuestScreenOpened(){
        logger().name("QuestScreenOpened")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logMapChanged(){
        logger().name("MapChanged")
                .param("game_mode", getGameModeParam())
                .log();
    }

    /**
     * The value is the enum constant's name(), not the type's key field that getGameModeParam
     * reports for game_mode.
     */
    public static void logLandSelected(MapType mapType) {
        logger().name("LandSelected")
                .param("type", mapType.name())
                .log();
    }

    /**
     * Maps a building type to its event name, and the three wall sizes collapse into one BuildWall
     * event. A type with no case leaves eventName null and nothing is sent, so a BuildingType
     * without a case here or in logUpgrade is never logged. A null buildingType throws
     * NullPointerException at the switch.
     */
    public static void logBuild(BuildingType buildingType){
        String eventName = null;
        switch (buildingType){
            case FREEZE_CANNON:
                eventName = "BuildFreezer";
                break;
            case CANNON:
                eventName = "BuildCannon";
                break;
            case WALL_1x2:
            case WALL_2x1:
            case WALL_2x2:
                eventName = "BuildWall";
                break;
            case HARVESTER:
                eventName = "BuildHarvaster";
                break;
            case COLLATERAL_CANNON:
                eventName = "BuildCollateralCannon";
                break;
            case MULTIPLEXER:
                eventName = "BuildMultiplexer";
                break;
            case LASER_CANNON:
                eventName = "BuildLaser";
                break;
            case ROCKET_CANNON:
                eventName = "BuildRocket";
                break;
            case DAMAGE_MULTIPLEXER:
                eventName = "BuildDamageMultiplexer";
                break;
        }

        if (eventName != null) {
            logger().name(eventName)
                    .param("game_mode", getGameModeParam())
                    .param("moneyLeft", App.inst().getGameData().getSelectedMapData().getCoins())
                    .log();
        }
    }

    /**
     * Uses the same mapping as logBuild with an Upgrade prefix, and adds the upgrade's key as
     * type. upgradeType is dereferenced only inside the if, so an unmapped building type returns
     * without touching it.
     */
    public static void logUpgrade(BuildingType buildingType, UpgradeType upgradeType){

        String eventName = null;
        switch (buildingType){
            case FREEZE_CANNON:
                eventName = "UpgradeFreezer";
                break;
            case CANNON:
                eventName = "UpgradeCannon";
                break;
            case WALL_1x2:
            case WALL_2x1:
            case WALL_2x2:
                eventName = "UpgradeWall";
                break;
            case HARVESTER:
                eventName = "UpgradeHarvaster";
                break;
            case COLLATERAL_CANNON:
                eventName = "UpgradeCollateralCannon";
                break;
            case MULTIPLEXER:
                eventName = "UpgradeMultiplexer";
                break;
            case LASER_CANNON:
                eventName = "UpgradeLaser";
                break;
            case ROCKET_CANNON:
                eventName = "UpgradeRocket";
                break;
            case DAMAGE_MULTIPLEXER:
                eventName = "UpgradeDamageMultiplexer";
                break;
        }

        if (eventName != null) {
            logger().name(eventName)
                    .param("game_mode", getGameModeParam())
                    .param("type", upgradeType.getKey())
                    .param("moneyLeft", App.inst().getGameData().getSelectedMapData().getCoins())
                    .log();
        }
    }

    /**
     * Gdx.app.postRunnable runs the lambda on the render thread at the start of the next frame, so
     * this may be called from another thread. The error string is captured for the lambda, and the
     * event is sent a frame later.
     */
    public static void logNotLoadedInterstitial(final String error) {
        Gdx.app.postRunnable(() -> logger().name("int_not_loaded")
                .param("error", error)
                .log());
    }

    public static void logNotLoadedRewarded(final String error) {
        Gdx.app.postRunnable(() -> logger().name("rew_not_loaded")
                .param("error", error)
                .log());
    }

    public static void logLoadedInterstitial() {
        Gdx.app.postRunnable(() -> logger().name("int_loaded")
                .log());
    }

    public static void logLoadedRewarded() {
        Gdx.app.postRunnable(() -> logger().name("rew_loaded")
                .log());
    }

    /**
     * placement is captured into the deferred event as passed. The matching start methods below
     * log immediately instead.
     */
    public static void logShownInterstitial(final String placement) {
        Gdx.app.postRunnable(() -> logger().name("int_shown")
                .param("placement", placement)
                .log());
    }

    public static void logShownRewarded(final String placement) {
        Gdx.app.postRunnable(() -> logger().name("rew_shown")
                .param("placement", placement)
                .log());
    }

    /**
     * Logged synchronously on the caller's thread, unlike the loaded and shown events above.
     */
    public static void logStartInterstitial(String placement) {
        logger().name("int_start")
                .param("placement", placement)
                .log();
    }

    public static void logStartRewarded(String placement) {
        logger().name("rew_start")
                .param("placement", placement)
                .log();
    }

    /**
     * Sends the source's key together with game_mode under AdsRewarded.
     */
    @Deprecated
    public static void logRewarded(AnalyticsEvents.Rewarded.Source source) {
        logger().name("AdsRewarded")
                .param("source", source.key)
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logFreePremiumClaim() {
        logger().name("FreeSuperCash")
                .log();
    }

    /**
     * Two overloads log the same UnlockNewTerritory event. This one adds currencyType's
     * analyticsKey and the other omits it, so events of this name arrive both with and without
     * currencyType.
     */
    public static void logUnlockNewTerritory(int point, CurrencyType currencyType) {
        logger().name("UnlockNewTerritory")
                .param("game_mode", getGameModeParam())
                .param("index", point)
                .param("moneyLeft", App.inst().getGameData().getSelectedMapData().getCoins())
                .param("currencyType", currencyType.analyticsKey)
                .log();
    }

    public static void logUnlockNewTerritory(int point) {
        logger().name("UnlockNewTerritory")
                .param("game_mode", getGameModeParam())
                .param("index", point)
                .param("moneyLeft", App.inst().getGameData().getSelectedMapData().getCoins())
                .log();
    }

    public static void logHarvesterCollect() {
        logger().name("HarvasterCollect")
                .param("game_mode", getGameModeParam())
                .log();
    }

    /**
     * The technology value comes from AnalyticsEvents.TechnologyUpgradeUnlocked.getEventName. The
     * upgrade is identified by that computed string while the event name stays fixed.
     */
    public static void logTechnologyUnlocked(UpgradeType upgradeType) {
        logger().name("TechnologyUpgradeUnlocked")
                .param("game_mode", getGameModeParam())
                .param("technology", AnalyticsEvents.TechnologyUpgradeUnlocked.getEventName(upgradeType))
                .log();
    }

    public static void logTechnologyUnlocked(Technology technology) {
        logger().name("TechnologyUnlocked")
                .param("game_mode", getGameModeParam())
                .param("technology", AnalyticsEvents.TechnologyUnlocked.getEventName(technology))
                .log();
    }

    public static void logTechnologyResearchCompletedForPremium(Technology technology) {
        logger().name("TechnologyResearchPremium")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logTechnologyItemResearchCompletedForPremium(Technology technology) {
        logger().name("TechnologyResearchPremium")
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logHallResearchCompletedForPremium() {
        logger().name("HallResearchPremium")
                .param("game_mode", getGameModeParam())
                .log();
    }

    /**
     * AppStart and AppResume carry no params and read no game data, so they can be logged before
     * any map is selected.
     */
    public static void logAppStart() {
        logger().name("AppStart")
                .log();
    }

    public static void logAppResume() {
        logger().name("AppResume")
                .log();
    }

    public static void logEnemySpawnPointDead(int destroyedIndex) {
        logger().name("EnemySpawnBaseDestroyed")
                .param("game_mode", getGameModeParam())
                .param("baseIndex", destroyedIndex)
                .log();
    }

    /**
     * Revenue event with af_-prefixed keys, sent through logRevenue instead of log. The quantity
     * is fixed at 1L, and amount stays a string forwarded unparsed, so "4.99" arrives as that
     * exact text.
     */
    public static void logRevenue(String orderId, String productId, String amount, String currencyFacebookString) {
        logger().name("af_purchase")
                .param("af_quantity", 1L)
                .param("order_id", orderId)
                .param("af_content_id", productId)
                .param("af_revenue", amount)
                .param("af_currency", currencyFacebookString)
                .logRevenue();
    }

    /**
     * Reads the selected map's type key on every call, so each event reports the map selected at
     * the moment it is logged. A null selected map or type makes this throw NullPointerException.
     */
    private static String getGameModeParam() {
        return App.inst().getGameData().getSelectedMapData().getType().key;
    }

    /**
     * The quest type and reward type go through toString(), while amount and rewardAmount are the
     * values QuestData returns.
     */
    public static void logQuestOpened(QuestData questData) {
        logger().name("QuestUnlocked")
                .param("questType", questData.getType().toString())
                .param("amount", questData.getTotal())
                .param("rewardType", questData.getRewardType().toString())
                .param("rewardAmount", questData.getReward())
                .log();
    }

    /**
     * The destroyed and deactivated events identify the building by its analyticsKey, not by the
     * per-type event names used in logBuild.
     */
    public static void logBuildingDestroyed(BuildingType buildingType) {
        logger().name("BuildingDestroyed")
                .param("building", buildingType.analyticsKey)
                .log();
    }

    public static void logBuildingDeactivated(BuildingType buildingType) {
        logger().name("BuildingDeactivated")
                .param("building", buildingType.analyticsKey)
                .log();
    }

    /**
     * amount and total are sent as doubles without rounding, unlike Prestige's reward, and total
     * is supplied by the caller rather than read from game data. PremiumSpend, SoftEarn and
     * SoftSpend have the same shape with their own event name and Source enum.
     */
    public static void logPremiumEarn(double amount, double total, AnalyticsEvents.PremiumEarn.Source source) {
        logger().name("PremiumEarn")
                .param("source", source.key)
                .param("amount", amount)
                .param("total", total)
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logPremiumSpend(double amount, double total, AnalyticsEvents.PremiumSpend.Source source) {
        logger().name("PremiumSpend")
                .param("source", source.key)
                .param("amount", amount)
                .param("total", total)
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logSoftEarn(double amount, double total, AnalyticsEvents.SoftEarn.Source source) {
        logger().name("SoftEarn")
                .param("source", source.key)
                .param("amount", amount)
                .param("total", total)
                .param("game_mode", getGameModeParam())
                .log();
    }

    public static void logSoftSpend(double amount, double total, AnalyticsEvents.SoftSpend.Source source) {
        logger().name("SoftSpend")
                .param("source", source.key)
                .param("amount", amount)
                .param("total", total)
                .param("game_mode", getGameModeParam())
                .log();
    }

    // ###########
    // Utility
    // ###########

    private static String convertBooleanParam(boolean bool) {
        return bool ? "true" : "false";
    }

    /**
     * Substitutes defaultValue for a null value, so notNull(null, "none") returns "none".
     */
    private static String notNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
