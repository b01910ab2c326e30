/*
 * Applies player actions to the shared GameData and persists the changes through GameDataStorage.
 * It covers building, moving, removing and upgrading buildings, exploring map land, researching
 * technologies and hall upgrades, quest progress, coins, premium currency and technology elements.
 * Most mutating methods run in the same order: check funds with haveEnoughCoins or
 * haveEnoughPremiumCurrency, change the data, deduct with the unchecked spendCoins, then save and
 * report to GameAnalyst or dispatch an event. Coins, exploration, quests, buildings and spawn
 * kills are read from the selected map, while premium currency, technologies and the hall upgrade
 * sit on GameData itself. Building upgrades take two steps: tryUpgrade charges for and records a
 * pending upgrade, and onBuildingUpgradeCompleted later raises the stored level and the entity's
 * runtime Upgrade.
 */
package lv.yarr.defence.logic;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.ads.AdsService;
import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BaseData;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonData;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.DamageMultiplexerData;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.ElementsDistribution;
import lv.yarr.defence.data.ElementsVisualType;
import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.GameDataStorage;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonData;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.MultiplexerData;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.RocketCannonData;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.WallData;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.data.events.BuildingMovedEvent;
import lv.yarr.defence.data.events.HallUpgradeResearchEvent;
import lv.yarr.defence.data.events.QuestProgressChangedEvent;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.events.NoAdsPurchasedEvent;
import lv.yarr.defence.events.OfferPurchasedEvent;
import lv.yarr.defence.purchases.PurchaseKey;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.DamageMultiplexerComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.entities.components.MultiplexerComponent;
import lv.yarr.defence.screens.game.entities.components.WallComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.FreezeCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.LaserCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.RocketCannonComponent;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;
import lv.yarr.defence.screens.game.upgrades.Upgrade;
import lv.yarr.defence.utils.GameDataUtil;
import lv.yarr.defence.utils.ResearchUtil;

public class GameLogic {
    private final static String TAG = "GameLogic";

    /**
     * Building tuning; this class reads only base.hpRestoreRate from it, for offline healing in
     * the constructor and for the time-to-full-hp estimate.
     */
    private final BuildingsInfo buildingsInfo;
    /**
     * Game state mutated in place by every method here; the dataStorage calls write it, or parts
     * of it, to storage.
     */
    private final GameData data;
    private final GameDataStorage dataStorage;

    /**
     * When true, saveWholeState, saveCommonState, saveSpawnState and saveTechnology return without
     * writing. The other storage calls here (saveQuests, saveMapCommonState) do not check it.
     */
    private boolean obsoleteData;

    /**
     * Credits the base of every map with the health it would have regained while the game was
     * closed, before any other logic runs.
     */
    public GameLogic(GameData data, GameDataStorage dataStorage, BuildingsInfo buildingsInfo) {
        this.data = data;
        this.dataStorage = dataStorage;
        this.buildingsInfo = buildingsInfo;

        // A lastPlayedTime of 0 means no earlier session was stamped, so no offline time is
        // credited.
        if(data.getLastPlayedTime() > 0) {
            float timePassedSecs = (TimeUtils.millis() - data.getLastPlayedTime()) / 1000f;

            for(int i = 0; i < data.getMapsData().size; i++) {
                BaseData baseData = data.getMapsData().getValueAt(i).getBase();
                // hpRestoreRate is a fraction of full health per second, so with rate 0.01, 30
                // seconds away and hpRate 0.5 the base gets 0.5 + 0.3 = 0.8; the min below stops
                // it at 1.
                float hpRate = baseData.getHpRate() + buildingsInfo.base.hpRestoreRate * timePassedSecs;
                baseData.setHpRate(Math.min(1, hpRate));
            }
        }
    }

    public float getSecondsToBaseFullHp(BuildingComponent buildingComponent) {
        // Missing health divided by health restored per second (rate times max hp). Example: max
        // 200, hp 100, rate 0.01 gives 100 / 2 = 50 seconds.
        return (buildingComponent.getMaxHp() - buildingComponent.getHp()) / (buildingsInfo.base.hpRestoreRate * buildingComponent.getMaxHp());
    }

    ///////////////////////////////////////////////
    //DATA SAVING
    ///////////////////////////////////////////////
    public void saveWholeState(boolean updateProgress) {
        // Stale data must not overwrite what is already stored, so the call is dropped entirely.
        if(obsoleteData) return;
        // updateProgress stamps both the global and the selected map's last-played time. The map
        // stamp is passed false so it doesn't trigger its own save, because the full save below
        // writes it anyway.
        if(updateProgress) {
            setLastPlayedTime();
            setCurrentMapLastPlayedTime(false);
        }
        dataStorage.save(data);
    }

    /**
     * Same guard and time stamping as saveWholeState, but hands the data to
     * dataStorage.saveCommonState instead of a full save. The currency methods use this path with
     * updateProgress false.
     */
    public void saveCommonState(boolean updateProgress) {
        if(obsoleteData) return;
        if(updateProgress) {
            setLastPlayedTime();
            setCurrentMapLastPlayedTime(false);
        }
        dataStorage.saveCommonState(data);
    }

    /**
     * Writes only the selected map's spawn state; skipped when the data is obsolete.
     */
    public void saveSpawnState() {
        if(obsoleteData) return;
        dataStorage.saveSpawnState(data.getSelectedMapData());
    }

    /**
     * Stamps the selected map's last-played time and saves that map's common state right away.
     */
    public void setCurrentMapLastPlayedTime() {
        setCurrentMapLastPlayedTime(true);
    }

    public void incQuestProgress(QuestData quest) {
        // Adds one step through changeQuestProgress, so the clamp, the completed guard and the
        // event all apply.
        changeQuestProgress(quest, 1);
    }

    public void setQuestProgress(QuestData quest, int progress) {
        // Turns an absolute value into a delta, e.g. progress 3 set to 5 becomes a change of +2;
        // an equal value dispatches no event.
        if(quest.getProgress() != progress)
            changeQuestProgress(quest, progress - quest.getProgress());
    }

    public void changeQuestProgress(QuestData quest, int progressDelta) {
        // A completed quest is frozen: no clamp, no save and no event.
        if(quest.isCompleted()) return; //just in case
        // The new progress is kept within 0..total, so a delta of +10 on a 4/5 quest gives 5/5 and
        // a negative delta can't go below 0.
        quest.setProgress(MathUtils.clamp(quest.getProgress() + progressDelta, 0, quest.getTotal()));
        // Quests are written only when this change completes one; smaller progress stays in memory
        // until another save.
        if(quest.isCompleted()) dataStorage.saveQuests(data);
        // Dispatched on every change that passes the completed guard, including one that leaves
        // progress unchanged after clamping.
        QuestProgressChangedEvent.dispatch(App.inst().getEvents());
    }

    public void onQuestRewardClaimed(QuestData quest) {
        // Claiming needs a completed quest; otherwise the call logs an error and changes nothing.
        if(!quest.isCompleted()) {
            Gdx.app.error(TAG, "Trying to claim not completed quest");
            return;
        }
        // Claims go to the quests of the selected map, so the quest must belong to that map.
        data.getSelectedMapData().getQuestsData().questClaimed(quest);
        dataStorage.saveQuests(data);
    }

    /**
     * Stamps the selected map with the current time; shouldSave picks between saving immediately
     * and leaving it to a caller that saves afterwards.
     */
    private void setCurrentMapLastPlayedTime(boolean shouldSave) {
        MapData mapData = currentMap();
        mapData.setLastPlayedTime(TimeUtils.millis());
        if(shouldSave) dataStorage.saveMapCommonState(mapData);
    }


    ///////////////////////////////////////////////
    //TECHNOLOGIES
    ///////////////////////////////////////////////
    public void saveTechnology(TechnologyData technologyData) {
        // Technologies are saved one at a time; stale data blocks this too.
        if(obsoleteData) return;
        dataStorage.saveTechnology(technologyData);
    }

    /**
     * Raises the selected map's level by one, then credits the reward coins (which saves common
     * state) and adds the earned elements (each saving its technology).
     */
    public void onLevelCompleted(double coins, ObjectIntMap<Technology> elementsMap) {
        MapData mapData = data.getSelectedMapData();
        mapData.setLevel(mapData.getLevel() + 1);
        changeCoins(coins, AnalyticsEvents.SoftEarn.Source.LEVEL_COMPLETED);
        addElements(elementsMap);
    }

    /**
     * Grants the next land without checking or spending coins, though analytics still logs it as
     * paid with coins.
     */
    public void exploreDebug() {
        exploreMap(CurrencyType.COINS);
        saveWholeState();
    }

    public void exploreForCash(double coinAmount) {
        // The balance check comes first so that nothing changes when coins are short.
        if(!haveEnoughCoins(coinAmount)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return;
        }

        // Land is granted before the coins are taken; spendCoins itself doesn't save, so the full
        // save below persists both changes.
        exploreMap(CurrencyType.COINS);
        spendCoins(coinAmount, AnalyticsEvents.SoftSpend.Source.EXPLORE_MAP);
        saveWholeState();
    }

    /**
     * Charges now and only starts the selected map's exploration timer; the land itself is granted
     * later by finishTimedExplore.
     */
    public void startTimedExploreForCash(double amount) {
        if(!haveEnoughCoins(amount)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return;
        }

        startTimedExploreMap();
        spendCoins(amount, AnalyticsEvents.SoftSpend.Source.EXPLORE_MAP);
        saveWholeState();
    }

    public void finishTimedExplore(double premiumCost) {
        // Skipping the wait costs premium currency, checked against the global premium balance.
        if(!haveEnoughPremiumCurrency(premiumCost)) {
            Gdx.app.error(TAG, "You have not enough premium currency");
            return;
        }
        // Spent before the exploration completes, and logged under the land-unlock source.
        GameLogicUtil.spendPremiumCurrency(premiumCost, AnalyticsEvents.PremiumSpend.Source.UNLOCK_LAND);
        finishTimedExplore();
    }

    /**
     * Grants the land and zeroes the timer start, which isExploringMap reads as no exploration
     * running.
     */
    public void finishTimedExplore() {
        // The no-currency overload logs the unlock without a payment type, even when the premium
        // overload above called this method.
        exploreMap();
        data.getSelectedMapData().setExplorationTimerStartTime(0);
        saveWholeState();
    }

    /**
     * A timer start of 0 means no timed exploration is in progress.
     */
    public boolean isExploringMap() {
        return data.getSelectedMapData().getExplorationTimerStartTime() > 0;
    }

    /**
     * Exploration time and level requirement are looked up for the next exploration level, one
     * above the current one.
     */
    public float getSecToExploreNext() {
        return GameMath.evalLandExploreTimeSec(data.getSelectedMapData().getExplorationLvl() + 1);
    }

    public int getRequiredLevelToNextLandAvailable() {
        return GameMath.getLevelRequiredToUnlockLand(data.getSelectedMapData().getExplorationLvl() + 1);
    }

    public boolean isNextExploreLevelAvailable() {
        MapData mapData = data.getSelectedMapData();
        // Compares the next exploration level against the selected map's level through GameMath.
        return GameMath.isLandAvailable(mapData.getExplorationLvl() + 1, mapData.getLevel());
    }

    public float getSecLeftToExploreNext() {
        // Returns -1 when nothing is exploring; callers reach this through the isExploringMap
        // checks below.
        if(!isExploringMap()) return -1;
        // End time minus now, in seconds. The (long) cast applies to the duration before
        // multiplying, so 90.7 s becomes 90000 ms; started 30000 ms ago this gives 60. The result
        // goes negative once the time is overdue.
        return (data.getSelectedMapData().getExplorationTimerStartTime() + (long) getSecToExploreNext() * 1000l - TimeUtils.millis()) / 1000f;
    }

    public float getExploreTimeProgress() {
        if(!isExploringMap()) return 0;
        // Share of the duration already elapsed, e.g. 1 - 60/90.7 is about 0.34; the clamp keeps
        // overdue timers at 1.
        return MathUtils.clamp(1.f - getSecLeftToExploreNext()/getSecToExploreNext(), 0, 1);
    }

    public boolean shouldFinishExploration() {
        // True once the remaining time reaches zero or below, so the caller can then call
        // finishTimedExplore.
        if(!isExploringMap()) return false;
        return getSecLeftToExploreNext() <= 0;
    }

    private void exploreMap() {
        exploreMap(null);
    }

    /**
     * A null currency marks an exploration that finished by timer; a non-null one is logged as an
     * unlock paid with that currency.
     */
    private void exploreMap(CurrencyType paid) {
        MapData mapData = data.getSelectedMapData();
        mapData.explore();
        if(paid != null) {
            GameAnalyst.logUnlockNewTerritory(mapData.getExplorationLvl(), paid);
        }else {
            GameAnalyst.logUnlockNewTerritory(mapData.getExplorationLvl());
        }
    }

    private void startTimedExploreMap() {
        MapData mapData = data.getSelectedMapData();
        // Only starts the timer on the map; the next land is granted by explore() when the timer
        // is finished.
        mapData.startExploreTimer();
    }

    private void finishTimedExploreMap() {
        MapData mapData = data.getSelectedMapData();
        mapData.stopExploreTimer();
    }

    public boolean removeObstacle(BuildingData buildingData, double coinAmount) {
        // Returns false without touching the map when coins are short, so callers can keep the
        // obstacle in place.
        if(!haveEnoughCoins(coinAmount)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return false;
        }
        // The obstacle is removed from the selected map before charging; the whole state is then
        // saved once.
        data.getSelectedMapData().removeBuilding(buildingData);
        spendCoins(coinAmount, AnalyticsEvents.SoftSpend.Source.OBSTACLE_REMOVE);
        saveWholeState();
        return true;
    }

    public BuildingData build(BuildingType buildingType, int x, int y, boolean free, double coinAmount, boolean working) {
        // Free builds skip the balance check; paid ones return null when the coins are short.
        if(!free && !haveEnoughCoins(coinAmount)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return null;
        }

        BuildingData buildingData;
        // Each building type gets its own data class with the same init arguments. The three wall
        // shapes share WallData, which keeps the shape passed in. An unlisted type throws before
        // the map is changed.
        switch (buildingType) {
            case CANNON:
                buildingData = new CannonData().init(x, y, coinAmount, working, free);
                break;
            case FREEZE_CANNON:
                buildingData = new FreezeCannonData().init(x, y, coinAmount, working, free);
                break;
            case HARVESTER:
                buildingData = new HarvesterData().init(x, y, coinAmount, working, free);
                break;
            case WALL_2x2:
            case WALL_1x2:
            case WALL_2x1:
                buildingData = new WallData(buildingType).init(x, y, coinAmount, working, free);
                break;
            case MULTIPLEXER:
                buildingData = new MultiplexerData().init(x, y, coinAmount, working, free);
                break;
            case DAMAGE_MULTIPLEXER:
                buildingData = new DamageMultiplexerData().init(x, y, coinAmount, working, free);
                break;
            case COLLATERAL_CANNON:
                buildingData = new CollateralCannonData().init(x, y, coinAmount, working, free);
                break;
            case LASER_CANNON:
                buildingData = new LaserCannonData().init(x, y, coinAmount, working, free);
                break;
            case ROCKET_CANNON:
                buildingData = new RocketCannonData().init(x, y, coinAmount, working, free);
                break;
            default:
                throw new IllegalStateException("Invalid building type: " + buildingType);
        }

        // Added to the selected map, charged, saved, and only then logged to analytics.
        data.getSelectedMapData().addBuilding(buildingData);
        spendCoins(coinAmount, AnalyticsEvents.SoftSpend.Source.BUILDING_BUILD);
        saveWholeState();
        GameAnalyst.logBuild(buildingType);
        return buildingData;
    }

    public void move(Entity building, int newX, int newY) {
        // The old position is copied out before setPosition overwrites it, so the event can carry
        // both positions.
        GridPoint2 oldPosition = new GridPoint2();

        BuildingComponent buildingComponent = BuildingComponent.get(building);
        BuildingData buildingData = buildingComponent.getBuildingData();

        oldPosition.x = buildingData.getX();
        oldPosition.y = buildingData.getY();

        buildingData.setPosition(newX, newY);
        // Saved before the event, so listeners see the new position already stored.
        saveWholeState();

        BuildingMovedEvent.dispatch(App.inst().getEvents(), building, buildingData, oldPosition);
    }

    public void unlockMap(MapType mapType) {
        MapData mapData = data.getMapData(mapType);
        // An already unlocked map only logs an error and is not saved again.
        if(mapData.getState() == MapState.UNLOCKED) {
            Gdx.app.error(TAG, "Map has been already unlocked");
            return;
        }

        mapData.setState(MapState.UNLOCKED);
        // Only this map's common state is written, and without the obsolete-data check.
        dataStorage.saveMapCommonState(mapData);
    }

    public void research(TechnologyData technology, double coins) {
        if(!haveEnoughCoins(coins)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return;
        }

        // Starts the research with a duration from ResearchUtil for this technology.
        technology.research(ResearchUtil.getResearchTime(technology));

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_RESEARCH);

        // Coins are saved through the common state and the technology through its own record; no
        // full save is done here.
        saveCommonState(false);
        saveTechnology(technology);

        // Runs after the research has started, so the availability flag now sees it as in
        // progress.
        refreshResearchAvailability();

        // Push permission is asked for only when the research takes time, so there is something to
        // notify about later.
        if(technology.getResearchTimeLeft() > 0) App.inst().getNotificationSystem().requestPushPermission("technology_research");
    }

    public void startResearchHallUpgrade(double coins) {
        if(!haveEnoughCoins(coins)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return;
        }

        // Coins are charged before the hall upgrade start time and duration are stored.
        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.HALL_RESEARCH);

        // The start time plus the stored duration define when the hall upgrade finishes.
        data.getTechnologiesData().setHallUpgradeStart(TimeUtils.millis());
        data.getTechnologiesData().setHallUpgradeTime(evalHallUpgradeTime());

        saveWholeState();

        HallUpgradeResearchEvent.dispatch(App.inst().getEvents());
    }

    public boolean shouldReceiveHallUpgradeNotice() {
        // getHallUpgradeLevel is the level the next upgrade would reach; the notice starts only
        // above level 1.
        int nextUpgradeLevel = data.getTechnologiesData().getHallUpgradeLevel();
        boolean inUpgradeState = data.getTechnologiesData().isHallUpgradeInResearchState();
        // All four must hold: level above 1, no hall upgrade running, enough defeated portals, and
        // the price covered by the selected map's coins. When no upgrade is left the price is
        // Double.MAX_VALUE, so the last test fails as well.
        return nextUpgradeLevel > 1 && !inUpgradeState && isHallUpgradeRequirementMet() && evalHallUpgradePrice() <= data.getSelectedMapData().getCoins();
    }

    public double evalHallUpgradePrice() {
        // Double.MAX_VALUE as the price makes every affordability check fail once no upgrade is
        // left.
        if(!isHallNextHallUpgradeAvailable()) return Double.MAX_VALUE;

        int level = data.getTechnologiesData().getHallUpgradeLevel();
        return GameMath.evalHallUpgradePrice(level);
    }

    public float evalHallUpgradeTime() {
        // Float.MAX_VALUE stands for no further upgrade, like the price above.
        if(!isHallNextHallUpgradeAvailable()) return Float.MAX_VALUE;
        int level = data.getTechnologiesData().getHallUpgradeLevel();
        return GameMath.evalHallUpgradeTime(level);
    }

    public boolean isHallUpgradeRequirementMet() {
        if(!isHallNextHallUpgradeAvailable()) return false;

        int level = data.getTechnologiesData().getHallUpgradeLevel();
        // Portals needed for the current hall upgrade level, compared with the total across all
        // maps.
        int defeatedNeeded = GameMath.evalHallUpgradeRequired(level);

        return getDefeatedPortalsCount() >= defeatedNeeded;
    }

    public boolean isHallNextHallUpgradeAvailable() {
        int level = data.getTechnologiesData().getHallUpgradeLevel();
        // The hall upgrade level indexes the portal-requirement table, so with 5 entries levels 0
        // to 4 have a next upgrade and level 5 does not.
        return Const.Hall.HALL_UPGRADE_PORTAL_REQUIRED.size > level;
    }

    public int getDefeatedPortalsCount() {
        int killRows = 0;
        // Reads the maps through App.inst().getGameData() rather than the data field, and sums
        // enemy spawns killed over every map.
        for(ObjectMap.Entry<MapType, MapData> mapEntry : App.inst().getGameData().getMapsData()) {
            killRows += mapEntry.value.getEnemySpawnsKilled();
        }
        return killRows;
    }

    public void research(UpgradeData upgrade, double coins) {
        if(!haveEnoughCoins(coins)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return;
        }
        // Same flow as the technology research, but followed by a full save and no push-permission
        // request.
        upgrade.research(ResearchUtil.getResearchTime(upgrade));

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.UPGRADE_RESEARCH);
        saveWholeState();

        refreshResearchAvailability();
    }

    /**
     * Reached through upgradeTech when a technology gains a level without being unlocked yet. It
     * logs the unlock and refreshes the research flag.
     */
    private void unlockTechnology(TechnologyData technology) {
        technology.unlock();
        saveTechnology(technology);
        GameAnalyst.logTechnologyUnlocked(technology.getTechnology());

        refreshResearchAvailability();
    }

    public void unlockUpgrade(TechnologyData technology, UpgradeData upgrade) {
        // The upgrade is written by saving its technology's record, which is why the technology is
        // passed in.
        upgrade.unlock();
        saveTechnology(technology);
        GameAnalyst.logTechnologyUnlocked(upgrade.getUpgradeType());

        refreshResearchAvailability();
    }

    ///////////////////////////////////////////////
    //BUILDING UPGRADES
    ///////////////////////////////////////////////
    private boolean canPerformUpgrade(BuildingData data, double cost) {
        // Called before any change by every tryUpgrade overload; a false result leaves the
        // building and the coins untouched.
        if(!haveEnoughCoins(cost)) {
            Gdx.app.error(TAG, "You have not enough coins");
            return false;
        }

        // A positive deactivation time means the building is inactive, and inactive buildings
        // can't be upgraded.
        if(data.getDeactivationTime() > 0) {
            Gdx.app.error(TAG, "Building is not active to upgrade");
            return false;
        }
        return true;
    }

    public boolean tryUpgrade(CannonData cannon, CannonUpgradeType upgradeType, double coins) {
        // Every tryUpgrade overload follows the same steps: validate, add the cost to the
        // building's spending, record the pending upgrade, charge, save, log. The level itself is
        // raised only in onBuildingUpgradeCompleted.
        if(!canPerformUpgrade(cannon, coins))
            return false;

        // The building's spending total grows by the cost paid here.
        cannon.addMoneySpendOn(coins);

        // Each handled constant is stored as the pending upgrade; a constant without a case throws
        // IllegalStateException.
        switch (upgradeType) {
            case SPEED:
                cannon.setCurrentUpgrade(CannonUpgradeType.SPEED);
                break;
            case DAMAGE:
                cannon.setCurrentUpgrade(CannonUpgradeType.DAMAGE);
                break;
            case RANGE:
                cannon.setCurrentUpgrade(CannonUpgradeType.RANGE);
                break;
            case CARTRIDGE:
                cannon.setCurrentUpgrade(CannonUpgradeType.CARTRIDGE);
                break;
            default:
                throw new IllegalStateException("Unknown cannon tech: " + upgradeType);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(cannon.getBuildingType(), upgradeType);
        return true;
    }

    /**
     * Freeze cannon variant; handles SPEED, RANGE and POWER as its pending upgrade.
     */
    public boolean tryUpgrade(FreezeCannonData cannon, FreezeCannonUpgradeType upgradeType, double coins) {
        if(!canPerformUpgrade(cannon, coins))
            return false;

        cannon.addMoneySpendOn(coins);

        switch (upgradeType) {
            case SPEED:
                cannon.setCurrentUpgrade(FreezeCannonUpgradeType.SPEED);
                break;
            case RANGE:
                cannon.setCurrentUpgrade(FreezeCannonUpgradeType.RANGE);
                break;
            case POWER:
                cannon.setCurrentUpgrade(FreezeCannonUpgradeType.POWER);
                break;
            default:
                throw new IllegalStateException("Unknown cannon tech: " + upgradeType);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(cannon.getBuildingType(), upgradeType);
        return true;
    }

    /**
     * Harvester variant; only CAPACITY and PRODUCTION are accepted.
     */
    public boolean tryUpgrade(HarvesterData harvester, HarvesterUpgradeType upgradeType, double coins) {
        if(!canPerformUpgrade(harvester, coins))
            return false;

        harvester.addMoneySpendOn(coins);

        switch (upgradeType) {
            case CAPACITY:
                harvester.setCurrentUpgrade(HarvesterUpgradeType.CAPACITY);
                break;
            case PRODUCTION:
                harvester.setCurrentUpgrade(HarvesterUpgradeType.PRODUCTION);
                break;
            default:
                throw new IllegalStateException("Unknown cannon tech: " + upgradeType);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(harvester.getBuildingType(), upgradeType);
        return true;
    }

    /**
     * Collateral cannon variant; DAMAGE, RANGE and COOLDOWN are accepted.
     */
    public boolean tryUpgrade(CollateralCannonData data, CollateralCannonUpgradeType upgrade, double coins) {
        if(!canPerformUpgrade(data, coins))
            return false;

        data.addMoneySpendOn(coins);

        switch (upgrade) {
            case DAMAGE:
                data.setCurrentUpgrade(CollateralCannonUpgradeType.DAMAGE);
                break;
            case RANGE:
                data.setCurrentUpgrade(CollateralCannonUpgradeType.RANGE);
                break;
            case COOLDOWN:
                data.setCurrentUpgrade(CollateralCannonUpgradeType.COOLDOWN);
                break;
            default:
                throw new IllegalStateException("Unknown collateral cannon tech: " + upgrade);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(data.getBuildingType(), upgrade);
        return true;
    }

    /**
     * Laser cannon variant; DURATION, DAMAGE and RANGE are accepted.
     */
    public boolean tryUpgrade(LaserCannonData data, LaserCannonUpgradeType upgrade, double coins) {
        if(!canPerformUpgrade(data, coins))
            return false;

        data.addMoneySpendOn(coins);

        switch (upgrade) {
            case DURATION:
                data.setCurrentUpgrade(LaserCannonUpgradeType.DURATION);
                break;
            case DAMAGE:
                data.setCurrentUpgrade(LaserCannonUpgradeType.DAMAGE);
                break;
            case RANGE:
                data.setCurrentUpgrade(LaserCannonUpgradeType.RANGE);
                break;
            default:
                throw new IllegalStateException("Unknown laser cannon tech: " + upgrade);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(data.getBuildingType(), upgrade);
        return true;
    }

    /**
     * Rocket cannon variant; SPEED, DAMAGE and RANGE are accepted.
     */
    public boolean tryUpgrade(RocketCannonData data, RocketCannonUpgradeType upgrade, double coins) {
        if(!canPerformUpgrade(data, coins))
            return false;

        data.addMoneySpendOn(coins);

        switch (upgrade) {
            case SPEED:
                data.setCurrentUpgrade(RocketCannonUpgradeType.SPEED);
                break;
            case DAMAGE:
                data.setCurrentUpgrade(RocketCannonUpgradeType.DAMAGE);
                break;
            case RANGE:
                data.setCurrentUpgrade(RocketCannonUpgradeType.RANGE);
                break;
            default:
                throw new IllegalStateException("Unknown rocket cannon tech: " + upgrade);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(data.getBuildingType(), upgrade);
        return true;
    }

    /**
     * Multiplexer variant; POWER is its only upgrade.
     */
    public boolean tryUpgrade(MultiplexerData data, MultiplexerUpgradeType upgrade, double cost) {
        if(!canPerformUpgrade(data, cost))
            return false;

        data.addMoneySpendOn(cost);

        switch (upgrade) {
            case POWER:
                data.setCurrentUpgrade(MultiplexerUpgradeType.POWER);
                break;
            default:
                throw new IllegalStateException("Unknown multiplexer tech: " + upgrade);
        }

        spendCoins(cost, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(data.getBuildingType(), upgrade);
        return true;
    }

    /**
     * Damage multiplexer variant; POWER is its only upgrade.
     */
    public boolean tryUpgrade(DamageMultiplexerData data, DamageMultiplexerUpgradeType upgrade, double cost) {
        if(!canPerformUpgrade(data, cost))
            return false;

        data.addMoneySpendOn(cost);

        switch (upgrade) {
            case POWER:
                data.setCurrentUpgrade(DamageMultiplexerUpgradeType.POWER);
                break;
            default:
                throw new IllegalStateException("Unknown multiplexer tech: " + upgrade);
        }

        spendCoins(cost, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(data.getBuildingType(), upgrade);
        return true;
    }

    /**
     * Wall variant, used for all three wall shapes; ARMOR is its only upgrade.
     */
    public boolean tryUpgrade(WallData cannon, WallUpgradeType upgradeType, double coins) {
        if(!canPerformUpgrade(cannon, coins))
            return false;

        cannon.addMoneySpendOn(coins);

        switch (upgradeType) {
            case ARMOR:
                cannon.setCurrentUpgrade(WallUpgradeType.ARMOR);
                break;
            default:
                throw new IllegalStateException("Unknown cannon tech: " + upgradeType);
        }

        spendCoins(coins, AnalyticsEvents.SoftSpend.Source.TECHNOLOGY_ITEM_RESEARCH);
        saveWholeState();
        GameAnalyst.logUpgrade(cannon.getBuildingType(), upgradeType);
        return true;
    }

    public void removeBuilding(BuildingData buildingData, double refoundCost) {
        // The refund is credited first, through changeCoins, which saves common state and logs the
        // earning.
        changeCoins(refoundCost, AnalyticsEvents.SoftEarn.Source.BUILDING_REMOVED);
        // Removing a building that was placed for free hands a free build back to the player.
        if(buildingData.isFree()) {
            data.addFreeBuild(buildingData.getBuildingType());
        }
        removeBuilding(buildingData);
    }

    public void removeBuilding(BuildingData buildingData) {
        // Removes from the selected map and saves the whole state; no coins change on this path.
        data.getSelectedMapData().removeBuilding(buildingData);
        saveWholeState();
    }

    public void onEnemySpawnKilled() {
        MapData mapData = data.getSelectedMapData();
        // Each killed spawn raises the selected map's count, which getDefeatedPortalsCount sums
        // for the hall upgrade requirement.
        mapData.setEnemySpawnsKilled(mapData.getEnemySpawnsKilled() + 1);
        saveWholeState();
    }

    /////////////////////////////////////////////
    //CURRENCY
    ////////////////////////////////////////////
    void changePremiumCurrency(double deltaAmount) {
        // Package-private premium balance change; a negative delta spends. A result below zero
        // throws before anything is stored, e.g. 5 on account minus 8 fails.
        double newAmount = data.getPremiumCurrencyAmount() + deltaAmount;
        if(newAmount < 0) {
            throw new IllegalStateException("Trying to spend " + deltaAmount + " premium with " + data.getPremiumCurrencyAmount() + " on account");
        }

        data.setPremiumCurrencyAmount(newAmount);
        // Saved straight away through the common state, without stamping play time.
        saveCommonState(false);
    }

    public void changeCoins(double deltaAmount, final AnalyticsEvents.SoftEarn.Source source) {
        MapData mapData = currentMap();
        // A negative delta spends, a positive one earns, both on the selected map's coins.
        double newAmount = mapData.getCoins() + deltaAmount;
        // Overdrawing throws and leaves the balance as it was, e.g. 100 coins with a delta of
        // -150.
        if(newAmount < 0) {
            throw new IllegalStateException("Trying to spend " + deltaAmount + " with " + mapData.getCoins() + " on account");
        }

        mapData.setCoins(newAmount);
        saveCommonState(false);

        // Logged as an earning whenever a source is given, with the delta and the new balance; a
        // null source skips analytics.
        if(source != null)
            GameAnalyst.logSoftEarn(deltaAmount, mapData.getCoins(), source);
    }

    /////////////////////////////////////////////
    //ELEMENTS
    ////////////////////////////////////////////
    public void addElements(ObjectIntMap<Technology> elementsMap) {
        // A null map adds nothing; each entry goes to its technology, which is saved one by one.
        if(elementsMap == null) return;
        for(ObjectIntMap.Entry<Technology> entry : elementsMap) {
            addElement(entry.key, entry.value);
        }
    }

    public ObjectIntMap<Technology> distributeElements(int elementsCount, ElementsDistribution distribution) {
        // Zero or negative counts give an empty map instead of running the distribution.
        if(elementsCount <= 0) return new ObjectIntMap<Technology>();

        // First split among element visual types, then each visual's share is divided among the
        // technologies using that visual.
        ObjectIntMap<ElementsVisualType> visualsMap = distributeElementsToVisuals(elementsCount, distribution);
        ObjectIntMap<Technology> techsMap = new ObjectIntMap<Technology>(Technology.values().length);

        for(ObjectIntMap.Entry<ElementsVisualType> entry : visualsMap) {
            Array<Technology> techs = getTechnologiesUsingElementVisuals(entry.key);
            // Equal integer share per technology, e.g. 7 elements over 3 technologies gives 2
            // each.
            int count = (int) ((float)entry.value / techs.size);
            for(Technology tech : techs) {
                techsMap.put(tech, count);
            }
            // The remainder of the integer split, 1 in the example above, is added to the first
            // key in techsMap's iteration order.
            int diff = entry.value - count * techs.size;
            techsMap.put(techsMap.keys().toArray().first(), techsMap.get(techsMap.keys().toArray().first(), 0) + diff);
        }

        // Finally, amounts above what a technology can still take are pushed on to the others.
        fixElementsDistributionOverflows(techsMap);

        return techsMap;
    }

    /**
     * Caps each technology at what it can still take and carries the excess forward. The
     * rearranged list holds the technologies of all visual types one type after another, so an
     * excess can pass from one visual type into the next; whatever is still left after the last
     * technology is dropped.
     */
    public void fixElementsDistributionOverflows(ObjectIntMap<Technology> techsMap) {
        //order technologies of each visual type by elements left to fill, fewest first
        Array<Technology> rearranged = new Array<Technology>();
        for(ElementsVisualType visualType : ElementsVisualType.values()) {
            Array<Technology> technologies = getTechnologiesUsingElementVisuals(visualType);
            technologies.sort((t0, t1) -> getElementsLeftToFill(t0) - getElementsLeftToFill(t1));
            for(Technology technology : technologies) rearranged.add(technology);
        }

        //start cycle from fullest techs
        int overflows = 0;
        for (Technology technology : rearranged) {
            // cur is this technology's share plus any excess carried from the previous one.
            int cur = overflows + techsMap.get(technology, 0);
            // Example: A can take 2 and holds 4, so 2 carry on and A keeps 2; B can take 5 and
            // holds 1, so cur is 3, nothing carries, and B keeps 3.
            overflows = Math.max(0, cur - getElementsLeftToFill(technology));
            techsMap.put(technology, cur - overflows);
        }
    }

    /**
     * Each row of distribution.dist is a set of weights indexed by ElementsVisualType ordinal. A
     * row splits what is left of elementsCount, and elements that don't fit are split again by the
     * next row.
     */
    public ObjectIntMap<ElementsVisualType> distributeElementsToVisuals(int elementsCount, ElementsDistribution distribution) {
        ObjectIntMap<ElementsVisualType> visualsMap = new ObjectIntMap<ElementsVisualType>();
        for(FloatArray dist : distribution.dist) {
            // Stops early once every element has been placed.
            if(elementsCount <= 0) break;
            ObjectIntMap<ElementsVisualType> cycleVolume = new ObjectIntMap<ElementsVisualType>(ElementsVisualType.values().length);
            int countLeft = elementsCount;
            for(int i=0; i < ElementsVisualType.values().length; i++) {
                ElementsVisualType visual = ElementsVisualType.values()[i];
                // Floors each weighted share, e.g. 10 elements with weights 0.5, 0.3 and 0.2 give
                // 5, 3 and 2; a zero share isn't put into the map.
                int count = MathUtils.floor(elementsCount * dist.get(i));
                if(count > 0) cycleVolume.put(visual, count);
                countLeft -= count;
            }
            // The rounding remainder goes to the first key in cycleVolume's iteration order.
            cycleVolume.put(cycleVolume.keys().toArray().first(), cycleVolume.get(cycleVolume.keys().toArray().first(), 0) + countLeft);

            // Each share is cut to what its visual type can still take, read from the stored
            // technology data. Only the accepted amount is taken off elementsCount, so if the
            // first type accepts 2 of its 5, then 3 remain for the next row.
            for(ObjectIntMap.Entry<ElementsVisualType> kv : cycleVolume) {
                int left = getElementsLeftToFill(kv.key);
                int accepted = Math.min(left, kv.value);
                elementsCount -= accepted;
                cycleVolume.put(kv.key, accepted);
            }

            // Accepted amounts from every row are summed per visual type.
            for(ObjectIntMap.Entry<ElementsVisualType> kv : cycleVolume) {
                visualsMap.put(kv.key, visualsMap.get(kv.key, 0) + kv.value);
            }
        }

        return visualsMap;
    }

    /**
     * Sums the elements progression from index defaultLevel to the end and subtracts the elements
     * this technology has already collected. Example: entries 10, 20 and 30 with defaultLevel 1
     * give 50, and with 15 collected 35 remain. The result never goes below 0.
     */
    private int getElementsLeftToFill(Technology technology) {
        TechnologyData techData = data.getTechnologiesData().getTechnologyData(technology);
        IntArray progression = technology.elementsLevelingProgression;
        int maxLevel = technology.defaultLevel;
        int elements=0;
        for(int i=maxLevel; i < progression.size; i++) {
            elements += progression.get(i);
        }
        return Math.max(0, elements - techData.getElementsData().getElementsTotal());
    }

    private int getElementsLeftToFill(ElementsVisualType elementsVisualType) {
        // Remaining capacity of a visual type is the sum over all technologies that use that
        // visual.
        Array<Technology> techs = getTechnologiesUsingElementVisuals(elementsVisualType);
        int total = 0;
        for(Technology technology : techs) {
            total += getElementsLeftToFill(technology);
        }
        return total;
    }

    /**
     * Builds a new array on each call, in Technology.values() order, so callers may sort it
     * freely.
     */
    private Array<Technology> getTechnologiesUsingElementVisuals(ElementsVisualType visualType) {
        Array<Technology> techs = new Array<Technology>();
        for(Technology technology : Technology.values()) {
            if(technology.elementsVisualType == visualType)
                techs.add(technology);
        }
        return techs;
    }

    private void addElement(Technology technology, int elementsCount) {
        // Zero adds nothing and saves nothing; any other count, negative ones included, is added
        // and the technology saved.
        if(elementsCount == 0) return;
        TechnologyData techData = data.getTechnologiesData().getTechnologyData(technology);
        techData.addElements(elementsCount);
        saveTechnology(techData);
    }

    public void spendElement(TechnologyData techData, int elementsCount) {
        // Zero or negative counts are ignored.
        if(elementsCount <= 0) return;

        // Spending more than the technology has throws instead of letting its balance go below
        // zero.
        if(techData.getElementsLeft() < elementsCount)
            throw new RuntimeException("Not enough elements spend on tech: " + techData.getTechnology());

        techData.spendElements(elementsCount);
        saveTechnology(techData);
    }

    public void upgradeTech(TechnologyData technologyData) {
        // Throws if GameMath reports no next level, before anything changes.
        if(!GameMath.hasTechnologyNextLevelUpgrade(technologyData))
            throw new RuntimeException("No next level upgrade for tech: " + technologyData.getTechnology());

        technologyData.addLevel();
        // A technology that gains a level without being unlocked yet is unlocked here, which also
        // saves it and refreshes research availability.
        if(technologyData.getResearchState() != ResearchState.UNLOCKED)
            unlockTechnology(technologyData);
        saveTechnology(technologyData);
    }

    /////////////////////////////////////////////
    //INTERNAL STUFF
    ////////////////////////////////////////////
    private void spendCoins(double cost, AnalyticsEvents.SoftSpend.Source source) {
        // Deducts without checking the balance and without saving; every caller checks
        // haveEnoughCoins beforehand and saves afterwards.
        MapData mapData = currentMap();
        mapData.setCoins(mapData.getCoins() - cost);
        if(source != null)
            GameAnalyst.logSoftSpend(cost, mapData.getCoins(), source);
    }

    public boolean haveEnoughPremiumCurrency(double coins) {
        // Compares against the global premium balance; an equal amount is enough.
        return data.getPremiumCurrencyAmount() >= coins;
    }

    public boolean haveEnoughCoins(double count) {
        // Compares against the selected map's coins; an equal amount is enough.
        return currentMap().getCoins() >= count;
    }
    public boolean haveEnoughElements(TechnologyData technology) {
        // Enough when the elements left cover the amount GameMath asks for the next level.
        return technology.getElementsLeft() >= GameMath.evalTechnologyNextLevelElements(technology);
    }

    public void setObsoleteData(boolean obsoleteData) {
        // Set to true to freeze every guarded save; setting false lets them write again.
        this.obsoleteData = obsoleteData;
    }

    private void setLastPlayedTime() {
        // Global last-played time, read by the constructor on the next start to credit offline
        // base healing.
        data.setLastPlayedTime(TimeUtils.millis());
    }

    private void refreshResearchAvailability() {
        // Research is available only while no technology or upgrade research is in progress.
        data.getTechnologiesData().setResearchAvailable(!GameDataUtil.hasResearchInProgress(data));
    }

    private void saveWholeState() {
        // Full save without stamping play time, used after each player action in this class.
        saveWholeState(false);
    }

    public boolean isRewardedVideoAvailable(String key) {
        // Asks the ads service whether a rewarded video is loaded for this key.
        return getAds().isRewardedLoaded(key);
    }

    private MapData currentMap() {
        // All coin and exploration logic goes through the selected map, so switching maps switches
        // balances.
        return data.getSelectedMapData();
    }

    private AdsService getAds() {
        return App.inst().getActionResolver().getAds();
    }

    public void noAdsPurchased() {
        // Only the first purchase is recorded and announced, so repeated calls dispatch no second
        // event.
        if(!App.inst().getSettings().isNoAdsPurchased()) {
            App.inst().getSettings().setNoAdsPurchased();
            NoAdsPurchasedEvent.dispatch(App.inst().getEvents());
        }
    }

    public void offerPurchased(PurchaseKey key) {
        // Only forwards the purchase key as an event; no data here is changed.
        OfferPurchasedEvent.dispatch(key);
    }

    public void onBuildingUpgradeCompleted(Entity entity, BuildingComponent buildingComponent) {
        // The component is marked upgraded even when no pending upgrade is stored.
        buildingComponent.setUpgraded();

        Upgrade upgrade = null;
        BuildingData buildingData = buildingComponent.getBuildingData();
        UpgradeType buildingUpgrade = buildingData.getCurrentUpgrade();

        // With a pending upgrade, the matching level in the building data goes up by one and the
        // entity's runtime Upgrade object is looked up to level up as well.
        if(buildingUpgrade != null) {
            // The casts rely on build having made the data class that matches each building type,
            // and on the entity carrying the matching component.
            switch (buildingData.getBuildingType()) {
                case CANNON:

                    // Example: a cannon with DAMAGE pending at damage level 2 goes to level 3, and
                    // the cannon component's damage upgrade is leveled below.
                    CannonData cannonData = (CannonData) buildingData;
                    CannonComponent cannonComponent = CannonComponent.get(entity);
                    CannonUpgradeType cannonUpgrade = (CannonUpgradeType) buildingUpgrade;
                    switch (cannonUpgrade) {
                        case SPEED:
                            cannonData.setSpeedUpgradeLvl(cannonData.getSpeedUpgradeLvl() + 1);
                            upgrade = cannonComponent.getSpeedUpgrade();
                            break;
                        case DAMAGE:
                            cannonData.setDamageUpgradeLvl(cannonData.getDamageUpgradeLvl() + 1);
                            upgrade = cannonComponent.getDamageUpgrade();
                            break;
                        case RANGE:
                            cannonData.setRangeUpgradeLvl(cannonData.getRangeUpgradeLvl() + 1);
                            upgrade = cannonComponent.getRangeUpgrade();
                            break;
                        case CARTRIDGE:
                            cannonData.setCartridgeUpgradeLvl(cannonData.getCartridgeUpgradeLvl() + 1);
                            upgrade = cannonComponent.getCartridgeUpgrade();
                            break;
                    }
                    break;

                case FREEZE_CANNON:

                    FreezeCannonData freezeCannonData = (FreezeCannonData) buildingData;
                    FreezeCannonComponent freezeCannonComponent = FreezeCannonComponent.get(entity);
                    FreezeCannonUpgradeType frCannonUpgrade = (FreezeCannonUpgradeType) buildingUpgrade;
                    switch (frCannonUpgrade) {
                        case SPEED:
                            freezeCannonData.setSpeedUpgradeLvl(freezeCannonData.getSpeedUpgradeLvl() + 1);
                            upgrade = freezeCannonComponent.getSpeedUpgrade();
                            break;
                        case RANGE:
                            freezeCannonData.setRangeUpgradeLvl(freezeCannonData.getRangeUpgradeLvl() + 1);
                            upgrade = freezeCannonComponent.getRangeUpgrade();
                            break;
                        case POWER:
                            freezeCannonData.setPowerUpgradeLvl(freezeCannonData.getPowerUpgradeLvl() + 1);
                            upgrade = freezeCannonComponent.getFreezePowerUpgrade();
                            break;
                    }
                    break;

                case HARVESTER:

                    HarvesterData harvesterData = (HarvesterData) buildingData;
                    HarvesterComponent harvesterComponent = HarvesterComponent.get(entity);
                    HarvesterUpgradeType harvesterUpgrade = (HarvesterUpgradeType) buildingUpgrade;
                    switch (harvesterUpgrade) {
                        case CAPACITY:
                            harvesterData.setCapacityUpgradeLvl(harvesterData.getCapacityUpgradeLvl() + 1);
                            upgrade = harvesterComponent.getCapacityUpgrade();
                            break;
                        case PRODUCTION:
                            harvesterData.setProductionUpgradeLvl(harvesterData.getProductionUpgradeLvl() + 1);
                            upgrade = harvesterComponent.getProductionUpgrade();
                            break;
                    }
                    break;

                // All three wall shapes share WallData and WallComponent, and armor is their only
                // upgrade.
                case WALL_2x2:
                case WALL_1x2:
                case WALL_2x1:

                    WallData wallData = (WallData) buildingData;
                    WallComponent wallComponent = WallComponent.get(entity);
                    WallUpgradeType wallUpgrade = (WallUpgradeType) buildingUpgrade;
                    switch (wallUpgrade) {
                        case ARMOR:
                            wallData.setArmorUpgradeLvl(wallData.getArmorUpgradeLvl() + 1);
                            upgrade = wallComponent.getArmorUpgrade();
                            break;
                    }
                    break;

                case MULTIPLEXER:

                    MultiplexerData multiplexerData = (MultiplexerData) buildingData;
                    MultiplexerComponent multiplexerComponent = MultiplexerComponent.get(entity);
                    MultiplexerUpgradeType muliplexerUpgrade = (MultiplexerUpgradeType) buildingUpgrade;
                    switch (muliplexerUpgrade) {
                        case POWER:
                            multiplexerData.setPowerUpgradeLvl(multiplexerData.getPowerUpgradeLvl() + 1);
                            upgrade = multiplexerComponent.getPowerUpgrade();
                            break;
                    }
                    break;

                case DAMAGE_MULTIPLEXER:

                    DamageMultiplexerData dmgMultiplexerData = (DamageMultiplexerData) buildingData;
                    DamageMultiplexerComponent dmgMultiplexerComponent = DamageMultiplexerComponent.get(entity);
                    DamageMultiplexerUpgradeType dmgMuliplexerUpgrade = (DamageMultiplexerUpgradeType) buildingUpgrade;
                    switch (dmgMuliplexerUpgrade) {
                        case POWER:
                            dmgMultiplexerData.setPowerUpgradeLvl(dmgMultiplexerData.getPowerUpgradeLvl() + 1);
                            upgrade = dmgMultiplexerComponent.getPowerUpgrade();
                            break;
                    }
                    break;

                case COLLATERAL_CANNON:

                    CollateralCannonData collateralCannonData = (CollateralCannonData) buildingData;
                    CollateralCannonComponent collateralCannonComponent = CollateralCannonComponent.get(entity);
                    CollateralCannonUpgradeType cCannonUpgrade = (CollateralCannonUpgradeType) buildingUpgrade;
                    switch (cCannonUpgrade) {
                        case DAMAGE:
                            collateralCannonData.setDmgUpgradeLvl(collateralCannonData.getDmgUpgradeLvl() + 1);
                            upgrade = collateralCannonComponent.getDamageUpgrade();
                            break;
                        case RANGE:
                            collateralCannonData.setRangeUpgradeLvl(collateralCannonData.getRangeUpgradeLvl() + 1);
                            upgrade = collateralCannonComponent.getRangeUpgrade();
                            break;
                        case COOLDOWN:
                            collateralCannonData.setCooldownUpgradeLvl(collateralCannonData.getCooldownUpgradeLvl() + 1);
                            upgrade = collateralCannonComponent.getCooldownUpgrade();
                            break;
                    }
                    break;

                case LASER_CANNON:

                    LaserCannonData laserCannonData = (LaserCannonData) buildingData;
                    LaserCannonComponent laserCannonComponent = LaserCannonComponent.get(entity);
                    LaserCannonUpgradeType laserCannonUpgrade = (LaserCannonUpgradeType) buildingUpgrade;
                    switch (laserCannonUpgrade) {
                        case DURATION:
                            laserCannonData.setDurationUpgradeLvl(laserCannonData.getDurationUpgradeLvl() + 1);
                            upgrade = laserCannonComponent.getDurationUpgrade();
                            break;
                        case DAMAGE:
                            laserCannonData.setDamageUpgradeLvl(laserCannonData.getDamageUpgradeLvl() + 1);
                            upgrade = laserCannonComponent.getDamageUpgrade();
                            break;
                        case RANGE:
                            laserCannonData.setRangeUpgradeLvl(laserCannonData.getRangeUpgradeLvl() + 1);
                            upgrade = laserCannonComponent.getRangeUpgrade();
                            break;
                    }
                    break;

                case ROCKET_CANNON:

                    RocketCannonData rocketCannonData = (RocketCannonData) buildingData;
                    RocketCannonComponent rocketCannonComponent = RocketCannonComponent.get(entity);
                    RocketCannonUpgradeType rocketCannonUpgrade = (RocketCannonUpgradeType) buildingUpgrade;
                    switch (rocketCannonUpgrade) {
                        case SPEED:
                            rocketCannonData.setSpeedUpgradeLvl(rocketCannonData.getSpeedUpgradeLvl() + 1);
                            upgrade = rocketCannonComponent.getSpeedUpgrade();
                            break;
                        case DAMAGE:
                            rocketCannonData.setDamageUpgradeLvl(rocketCannonData.getDamageUpgradeLvl() + 1);
                            upgrade = rocketCannonComponent.getDamageUpgrade();
                            break;
                        case RANGE:
                            rocketCannonData.setRangeUpgradeLvl(rocketCannonData.getRangeUpgradeLvl() + 1);
                            upgrade = rocketCannonComponent.getRangeUpgrade();
                            break;
                    }
                    break;

            }
            // A pending value with no case leaves upgrade null, so no runtime level-up happens,
            // but the pending value is still cleared.
            if(upgrade != null) upgrade.levelUp();
            // Clearing the pending upgrade lets tryUpgrade start a new one on this building.
            buildingData.setCurrentUpgrade(null);
        }

        // Saves whether or not an upgrade was applied, so the upgraded flag and the cleared
        // upgrade are both stored.
        saveWholeState();
    }
}
