/*
 * Static helper for the game's economy and combat numbers. Building prices grow with how many
 * buildings of that type the selected map already has, and land, hall and deactivation costs are
 * read from tables in Const. Cannon, harvester and skill stats are built in one of two ways: a
 * base value plus a fixed step for each upgrade level, or a per-level value array indexed by the
 * current upgrade level or hall level. Mission rewards and enemy money drops scale with the total
 * capacity of the harvesters in the engine. Many methods read global state through App.inst(), so
 * the app singleton must be set up before they are called.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.util.Iterator;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.ElementsVisualType;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.price.PriceFree;
import lv.yarr.defence.data.price.PriceRewarded;
import lv.yarr.defence.data.shop.ShopChestItemData;
import lv.yarr.defence.data.skills.FireballSkillData;
import lv.yarr.defence.data.skills.FreezeSkillData;
import lv.yarr.defence.data.skills.SkillData;
import lv.yarr.defence.data.skills.SkillType;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.DamageMultiplexerComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.entities.components.MultiplexerComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.FreezeCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.LaserCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.RocketCannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.entities.info.ElementsMapInfo;
import lv.yarr.defence.screens.game.entities.info.HarvesterInfo;
import lv.yarr.defence.screens.game.entities.info.skills.FireballSkillInfo;
import lv.yarr.defence.screens.game.entities.info.skills.FreezeSkillInfo;
import lv.yarr.defence.utils.GameDataUtil;
import lv.yarr.defence.utils.ResearchUtil;

public class GameMath {
    /**
     * Logging tag, used only by the debug line in evalHarvesterCapacity.
     */
    private static final String TAG = GameMath.class.getSimpleName();

    public static double evalPremiumPriceForResearchCompletion(TechnologyData techData) {
        // The price is 20 premium units per hour of research time, rounded up to a multiple of 5.
        // For example, 4000 s is about 1.11 h, which gives 22.2; dividing by 5 gives 4.44, which
        // rounds up to 5 and yields 25.
        float timeSec = ResearchUtil.getResearchTime(techData);
        float timeH = timeSec / 3600;
        double price = timeH * 20 / 5d;
        return MathUtils.ceil((float) price) * 5;
    }

    public static int evalPremiumPriceForItemResearchCompletion(UpgradeData upgradeData) {
        double price = upgradeData.getResearchTimeLeft() / 3600 * 20;
        // The result is at least 1, so research with almost no time left still costs one unit.
        return (int) Math.ceil(Math.max(1, price));
    }

    /**
     * Levels 1 and 2 pay fixed amounts. Later levels pay 25 per level or 30% of the total
     * harvester capacity, whichever is larger. For example, level 3 with a capacity of 1000 pays
     * max(75, 300) = 300.
     */
    public static double evalRewardForMission(GameContext ctx, int level) {
        if (level == 1)
            return 20;
        if (level == 2)
            return 100;
        return Math.max(level * 25, getHarvastersCapacity(ctx) * 0.3f);
    }

    /**
     * Sends each building type to its own price formula, and all three wall shapes share one
     * price. A type with no case throws, so a new BuildingType needs a case here.
     */
    public static double evalPrice(GameData gd, BuildingType type) {
        switch (type) {
            case HARVESTER:
                return evalHarvesterPrice(gd);
            case CANNON:
                return evalCanonPrice(gd);
            case FREEZE_CANNON:
                return evalFreezeCanonPrice(gd);
            case WALL_2x1:
            case WALL_1x2:
            case WALL_2x2:
                return evalWallPrice(gd);
            case MULTIPLEXER:
                return evalMultiplexerPrice(gd);
            case DAMAGE_MULTIPLEXER:
                return evalDamageMultiplexerPrice(gd);
            case COLLATERAL_CANNON:
                return evalCollateralPrice(gd);
            case ROCKET_CANNON:
                return evalRocketPrice(gd);
            case LASER_CANNON:
                return evalLaserPrice(gd);
            default:
                throw new IllegalStateException("Invalid building type: " + type);
        }
    }

    public static double evalObstacleRemovalPrice(MapData missData) {
        // The first removal price is multiplied by the remote multiplier once for each obstacle
        // already removed on this map, and the result is never below 1.
        return Math.max(1, RemoteConst.getDouble("firstObstacleRemoval") * Math.pow(RemoteConst.getFloat("obstacleRemovalPricePowMul"), missData.getObstaclesRemovedAmount()));
    }

    public static float evalBuildDeactivationTime(BuildingType type) {
        // Reads the current game data from the singleton instead of taking it as a parameter.
        GameData gd = App.inst().getGameData();
        int count = countBuildings(gd, type, false);
        float timePow = Const.BUILDING_TYPE_DATA.get(type).timerData.timePow;
        float t = Const.BUILDING_TYPE_DATA.get(type).timerData.timeMul;
        // The time grows as mul * count^pow over the buildings of this type already placed. With
        // count 0 and a positive pow, Math.pow gives 0, so the first building has no deactivation
        // time.
        return t * (float) Math.pow(count, timePow);
    }

    public static float evalUpgradeDeactivationTime(int upIdx) {
        // upIdx must be a valid index into the table.
        return Const.CannonCommon.UPGRADE_DEACTIVATION_TIMES_SEC.get(upIdx);
    }

    public static int evalUpgradeDeactivationSpeedupPrice(float upDeactTime) {
        // One premium unit per 300 seconds
        return Math.max(1, MathUtils.ceil(upDeactTime * Const.CannonCommon.UPGRADE_DEACTIVATION_SPEEDUP_PRICE_PER_SEC));
    }

    private static double evalPremiumLandPrice(int missionExpoIdx) {
        // Index 0 pays only the first price. Each later index adds base * powBase^idx, so the
        // extra cost grows geometrically with exploration.
        double p = Const.LandPrices.PREMIUM_FIRST_PRICE;
        if (missionExpoIdx > 0) {
            p += Math.pow(Const.LandPrices.PREMIUM_NEXT_PRICE_POW_BASE, missionExpoIdx) * Const.LandPrices.PREMIUM_NEXT_PRICE_BASE;
        }
        return p;
    }

    public static double evalCashLandPrice(int missionExpoIdx) {
        // Indices past the end of the table reuse its last entry, so the cash land price stops
        // rising after the table runs out.
        final int priceIdx = Math.min(missionExpoIdx, Const.LandPrices.CASH_PRICES.size - 1);
        return Const.LandPrices.CASH_PRICES.get(priceIdx);
    }

    public static boolean isLandAvailable(int missionExpoIdx, int levelIdx) {
        // A land is available once the level index reaches the required level. Because a -1
        // sentinel is returned beyond the table, any non-negative level index unlocks those lands.
        return getLevelRequiredToUnlockLand(missionExpoIdx) <= levelIdx;
    }

    public static int getLevelRequiredToUnlockLand(int missionExpoIdx) {
        // The unlock table is shifted by one, so its entry 0 belongs to exploration index 1.
        final int intIdx = missionExpoIdx - 1;
        if (intIdx >= Const.LandPrices.LEVELS_REQUIRED_TO_UNLOCK.size) {
            return -1;
        }
        return Const.LandPrices.LEVELS_REQUIRED_TO_UNLOCK.get(intIdx);
    }

    public static int evalPremiumSpeedupLandPrice(float expoTime) {
        // Costs 0.2 premium units per second, rounded up. For example, 600 s costs 120.
        return MathUtils.ceil(expoTime * 0.2f);
    }

    public static int evalPremiumSpeedupHallUpgrade(float expoTime) {
        return MathUtils.ceil(expoTime * 0.2f);
    }

    public static double evalCashLandPrice(GameData gd) {
        return evalCashLandPrice(gd.getSelectedMapData().getExplorationLvl());
    }

    public static double evalPremiumLandPrice(GameData gd) {
        return evalPremiumLandPrice(gd.getSelectedMapData().getExplorationLvl());
    }

    public static double evalHallUpgradePrice(int upgradeIdx) {
        return Const.Hall.HALL_PRICES.get(upgradeIdx);
    }

    public static float evalHallUpgradeTime(int upgradeIdx) {
        return Const.Hall.HALL_RESEARCH_TIME.get(upgradeIdx);
    }

    public static int evalHallUpgradeRequired(int upgradeIdx) {
        return Const.Hall.HALL_UPGRADE_PORTAL_REQUIRED.get(upgradeIdx);
    }

    /**
     * Counts only buildings of this type on the selected map.
     */
    public static double evalCanonPrice(GameData gd) {
        final int count = countBuildings(gd, BuildingType.CANNON, false);
        // The price is first + count * base * powBase^count. With no cannons built it equals
        // FIRST_CANON exactly, and the extra cost then grows both linearly and geometrically with
        // count.
        return Const.Prices.FIRST_CANON + count * Const.Prices.CANON_PRICE_ADDITION_BASE * Math.pow(Const.Prices.CANON_PRICE_ADDITION_POW_BASE, count);
    }

    public static double evalFreezeCanonPrice(GameData gd) {
        final int count = countBuildings(gd, BuildingType.FREEZE_CANNON, false);
        // Same first-plus-growing-extra formula as evalCanonPrice, but with the freeze cannon
        // constants.
        return Const.Prices.FIRST_FREEZE_CANON + count * Const.Prices.FREEZE_CANON_PRICE_ADDITION_BASE * Math.pow(Const.Prices.FREEZE_CANON_PRICE_ADDITION_POW_BASE, count);
    }

    public static double evalLaserPrice(GameData gd) {
        final int count = countBuildings(gd, BuildingType.LASER_CANNON, false);
        // Same formula as evalCanonPrice, with the laser cannon constants.
        return Const.Prices.FIRST_LASER_CANON + count * Const.Prices.LASER_CANON_PRICE_ADDITION_BASE * Math.pow(Const.Prices.LASER_CANON_PRICE_ADDITION_POW_BASE, count);
    }

    public static double evalRocketPrice(GameData gd) {
        final int count = countBuildings(gd, BuildingType.ROCKET_CANNON, false);
        // Same formula as evalCanonPrice, with the rocket cannon constants.
        return Const.Prices.FIRST_ROCKET_CANON + count * Const.Prices.ROCKET_CANON_PRICE_ADDITION_BASE * Math.pow(Const.Prices.ROCKET_CANON_PRICE_ADDITION_POW_BASE, count);
    }

    private static double evalMultiplexerPrice(GameData gd) {
        final int count = countBuildings(gd, BuildingType.MULTIPLEXER, false);
        // Purely geometric: every multiplexer already built multiplies the first price once more.
        return Const.Prices.FIRST_MULTIPLEXER * Math.pow(Const.Prices.MULTIPLEXER_PRICE_POW_MUL, count);
    }

    private static double evalDamageMultiplexerPrice(GameData gd) {
        final int count = countBuildings(gd, BuildingType.DAMAGE_MULTIPLEXER, false);
        // Geometric in the same way as evalMultiplexerPrice, with its own constants.
        return Const.Prices.FIRST_DAMAGE_MULTIPLEXER * Math.pow(Const.Prices.DAMAGE_MULTIPLEXER_PRICE_POW_MUL, count);
    }

    private static double evalCollateralPrice(GameData gd) {
        int count = countBuildings(gd, BuildingType.COLLATERAL_CANNON, false);
        // Same formula as evalCanonPrice, with the collateral constants.
        return Const.Prices.FIRST_COLLATERAL + count * Const.Prices.COLLATERAL_PRICE_ADDITION_BASE * Math.pow(Const.Prices.COLLATERAL_PRICE_ADDITION_POW_BASE, count);
    }

    public static double evalWallPrice(GameData gd) {
        // All three wall shapes count toward one shared total.
        int count = countBuildings(gd, BuildingType.WALL_2x2, false)
                + countBuildings(gd, BuildingType.WALL_1x2, false)
                + countBuildings(gd, BuildingType.WALL_2x1, false);
        // The first four walls, of any shapes combined, stay at FIRST_WALL. For example, six walls
        // give an exponent of 2.
        count = Math.max(0, count - 4);
        return Const.Prices.FIRST_WALL * Math.pow(Const.Prices.WALL_PRICE_POW_MUL, count);
    }

    public static double evalHarvesterPrice(GameData gd) {
        int count = countBuildings(gd, BuildingType.HARVESTER, false);
        // On a COMMON map the first two harvesters (count 0 or 1) cost the fixed tutorial price.
        // On any other map the geometric formula applies from the first harvester.
        if (count <= 1 && gd.getSelectedMapData().getType() == MapType.COMMON) {
            return Const.Prices.TUTORIAL_HARVESTER_PRICE;
        }
        return Const.Prices.FIRST_HARVESTER * Math.pow(Const.Prices.HARVESTER_PRICE_POW_MUL, count);
    }

    public static ObjectIntMap<Technology> evalElementsLevelVictoryReward(MapType type, int index) {
        // Builds one entry per elements info for this map type. If two infos share a technology,
        // the later put replaces the earlier amount.
        Array<ElementsMapInfo> mapInfos = App.inst().getElementsInfo().getByMapType(type);
        ObjectIntMap<Technology> out = new ObjectIntMap<>();
        for (ElementsMapInfo mapInfo : mapInfos) {
            out.put(mapInfo.tech, mapInfo.getAmountForLevel(index));
        }
        return out;
    }

    public static int evalRequiredTechLevelForUpgrade(TechnologyData td, UpgradeData ud) {
        // The table index is resolved from the technology together with the upgrade type's key.
        final int idx = GameDataUtil.resolveUpgradeIndex(td.getTechnology(), ud.getUpgradeType().getKey());
        return Const.TechElementsLevels.UPGRADE_REQUIRED_LEVELS.get(idx);
    }

    public static int evalTechnologyNextLevelElements(TechnologyData techData) {
        int level = techData.getCurrentLevel();
        // The current level is used directly as the index, so it must be below the progression
        // size.
        return techData.getTechnology().elementsLevelingProgression.get(level);
    }

    public static boolean hasTechnologyNextLevelUpgrade(TechnologyData techData) {
        int currentElementsAmount = techData.getElementsData().getCurrentLevel();
        IntArray progression = techData.getTechnology().elementsLevelingProgression;
        // A technology with no progression never offers a next level.
        if (progression == null)
            return false;
        return currentElementsAmount < progression.size;
    }

    /**
     * Every caller in this class passes false for sourceNotInventory.
     */
    private static int countBuildings(GameData gd, BuildingType bt, boolean sourceNotInventory) {
        return gd.getSelectedMapData().countBuildings(bt, sourceNotInventory);
    }

    public static int getEnemyMoneyDrop(GameContext ctx) {
        GameData gd = ctx.getData();
        int level = gd.getSelectedMapData().getLevel();
        final float mulMin;
        final float mulMax;
        // Higher map levels pay a smaller share of harvester capacity per kill. For example, level
        // 15 with a capacity of 200 gives a random value between 80 and 120, rounded.
        if (level < 10) {
            mulMin = 0.6f;
            mulMax = 1.1f;
        } else if (level < 20) {
            mulMin = 0.4f;
            mulMax = 0.6f;
        } else {
            mulMin = 0.1f;
            mulMax = 0.3f;
        }
        int capacity = getHarvastersCapacity(ctx);
        return MathUtils.round(capacity * MathUtils.random(mulMin, mulMax));
    }

    public static int getHarvastersCapacity(GameContext ctx) {
        int harvastersCapacity = 0;
        // Sums the maximum capacity of every harvester node registered with the engine's
        // HarvesterController, so it is 0 when there are no harvesters.
        for (HarvesterController.HarvesterNode harvesterNode : ctx.getEngine().getSystem(HarvesterController.class).getNodes()) {
            // The running total is truncated after each addition
            harvastersCapacity = (int) (harvastersCapacity + harvesterNode.getHarvesterComponent().getMaxCapacity());
        }
        return harvastersCapacity;
    }

    public static double evalHarvesterCapacity(HarvesterComponent hc, BuildingComponent bc) {
        final HarvesterInfo harvesterInfo = App.inst().getBuildingsInfo().harvester;
        // The base capacity is multiplied by powBase raised to the capacity upgrade level, then by
        // the building's performance rate.
        double out = hc.getBaseCapacity() * Math.pow(harvesterInfo.capacityUpgradePowBase, hc.getCapacityUpgrade().getCurrentLevel()) * bc.getPerformanceRateValue();
        // The production bonus is added only once the production upgrade has at least one level,
        // and it also scales with performance.
        if (hc.getProductionUpgrade().getCurrentLevel() > 0) {
            double prod = harvesterInfo.baseProductionCapacityBonus *
                    Math.pow(harvesterInfo.productionCapacityBonusPowBase, hc.getProductionUpgrade().getCurrentLevel())
                    * bc.getPerformanceRateValue();
            out += prod;
        }
        Gdx.app.debug(TAG, "Harvester cap: " + out);
        return out;
    }

    public static double evalHarvesterProductionSpeed(GamePhase gamePhase, HarvesterComponent hc, BuildingComponent bc) {
        final HarvesterInfo harvesterInfo = App.inst().getBuildingsInfo().harvester;
        double out = hc.getBaseProductionSpeed() * Math.pow(harvesterInfo.productionUpgradePowBase, hc.getProductionUpgrade().getCurrentLevel()) * bc.getPerformanceRateValue();
        // During the IDLE phase, production is scaled by idleProductionRate.
        if (gamePhase == GamePhase.IDLE) {
            out *= harvesterInfo.idleProductionRate;
        }
        return out;
    }

    public static float evalCannonDmg(CannonComponent cc, BuildingComponent bc) {
        // Adds the flat damage step once per damage upgrade level, then applies the building's
        // damage rate to the total.
        return (cc.getBaseDamage() +
                App.inst().getBuildingsInfo().cannon.dmgIncPerUpgrade * cc.getDamageUpgrade().getCurrentLevel())
                * bc.getDamageRateValue();
    }

    public static float evalCannonDmg(FreezeCannonComponent cc, BuildingComponent bc) {
        // Freeze cannon damage has no upgrade step and is only scaled by the damage rate.
        return cc.getBaseDamage()  * bc.getDamageRateValue();
    }

    public static float evalCannonFreezeDuration(FreezeCannonComponent cc) {
        // Level 0 gives one base freeze time, and each freeze power level adds another. For
        // example, level 2 gives 3 * base.
        return (cc.getFreezePowerUpgrade().getCurrentLevel() + 1) * App.inst().getBuildingsInfo().freezeCannon.baseFreezeTime;
    }

    public static float evalCannonFreezeRate(FreezeCannonComponent cc) {
        return cc.getFreezeRate();
    }

    public static float evalCannonRange(CannonComponent cc) {
        return cc.getBaseRange() + App.inst().getBuildingsInfo().cannon.rangeIncPerUpgrade * cc.getRangeUpgrade().getCurrentLevel();
    }

    public static float evalCannonRange(FreezeCannonComponent cc) {
        // Uses the range upgrade level as the array index, so it must be below the array size or
        // get throws. The other array-based stats below follow the same rule.
        final int tenIdx = cc.getRangeUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().freezeCannon.rangeValuesFloatArray.get(tenIdx);
    }

    public static float evalCannonRange(LaserCannonComponent cc) {
        final int tenIdx = cc.getRangeUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().laserCannon.rangeValuesFloatArray.get(tenIdx);
    }

    public static float evalCannonDuration(LaserCannonComponent cc) {
        final int tenIdx = cc.getDurationUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().laserCannon.durationValuesFloatArray.get(tenIdx);
    }

    public static float evalCannonMinRange(RocketCannonComponent cc) {
        // Every rocket cannon returns the same minimum range, whatever its upgrades.
        return App.inst().getBuildingsInfo().rocketCannon.minRange;
    }

    public static float evalCannonRange(RocketCannonComponent cc) {
        final int tenIdx = cc.getRangeUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().rocketCannon.rangeValuesFloatArray.get(tenIdx);
    }

    public static int evalRocketsAmount(RocketCannonComponent cc) {
        int speedLevel = cc.getSpeedUpgrade().getCurrentLevel();
        // Speed levels 0–1 fire one rocket, 2–3 fire two, 4 fires three, and 5 or more fire four.
        if (speedLevel < 2)
            return 1;
        else if (speedLevel < 4)
            return 2;
        else if (speedLevel == 4)
            return 3;
        else
            return 4;
    }

    public static float evalCannonDps(LaserCannonComponent cc, BuildingComponent bc) {
        final int tenIdx = cc.getDamageUpgrade().getCurrentLevel();
        // The per-level DPS value is further scaled by the building's damage rate.
        return App.inst().getBuildingsInfo().laserCannon.dpsValuesFloatArray.get(tenIdx) * bc.getDamageRateValue();
    }

    public static float evalCannonDmg(RocketCannonComponent cc, BuildingComponent bc) {
        final int idx = cc.getDamageUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().rocketCannon.damageValuesFloatArray.get(idx) * bc.getDamageRateValue();
    }

    public static float evalShotCooldown(RocketCannonComponent cc) {
        final int idx = cc.getSpeedUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().rocketCannon.speedValuesFloatArray.get(idx);
    }

    public static float getCartridgeShotCooldown(CannonComponent cc) {
        int tenIdx = cc.getSpeedUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().cannon.cooldownValuesFloatArray.get(tenIdx);
    }

    public static float getCartridgeShotCooldown(FreezeCannonComponent cc) {
        int tenIdx = cc.getSpeedUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().freezeCannon.cooldownValuesFloatArray.get(tenIdx);
    }

    public static float evalBulletFreezeRange(FreezeCannonComponent cc) {
        final int idx = cc.getFreezePowerUpgrade().getCurrentLevel();
        return App.inst().getBuildingsInfo().freezeCannon.freezeAreasFloatArray.get(idx);
    }

    public static float getCartridgeReloadTime(CannonComponent cc) {
        float cooldownDec = cc.getSpeedUpgrade().getCurrentLevel() * Const.Cannon.CARTRIDGE_RELOAD_DEC_PER_UPGRADE;
        // Each speed level takes CARTRIDGE_RELOAD_DEC_PER_UPGRADE off the base reload time, with a
        // floor of 0.5 s.
        return Math.max(.5f, cc.getBaseCartridgeCooldown() - cooldownDec);
    }

    public static float getCartridgeReloadTime(FreezeCannonComponent cc) {
        // Freeze cannons lose 1 s per speed level, also with a floor of 0.5 s. For example, a base
        // of 3 gives 1 at level 2 and 0.5 at level 3.
        float cooldownDec = cc.getSpeedUpgrade().getCurrentLevel() * 1;
        return Math.max(.5f, cc.getBaseCartridgeCooldown() - cooldownDec);
    }

    public static int getCartridgeCapacity(CannonComponent cc) {
        // The step per cartridge upgrade may be fractional, so the sum is rounded to a whole
        // number of shots.
        return MathUtils.round(cc.getBaseCartridgeCapacity() + cc.getCartridgeUpgrade().getCurrentLevel() * Const.Cannon.CARTRIDGE_CAPACITY_INC_PER_UPGRADE);
    }

    public static int getCartridgeCapacity(FreezeCannonComponent cc) {
        return cc.getBaseCartridgeCapacity();
    }

    public static float getWallMaxHp(BuildingComponent bc, int lvl) {
        // Max HP grows by a flat wall step for each level passed in by the caller.
        return bc.getBaseMaxHp() + lvl * App.inst().getBuildingsInfo().wall.hpIncPerUpgrade;
    }

    public static float getCannonMaxHp(BuildingComponent bc, int lvl) {
        return bc.getBaseMaxHp() + lvl * App.inst().getBuildingsInfo().cannon.hpIncPerUpgrade;
    }

    public static double roundSmallNumbers(double requiredResearchTime) {
        // Values in (0, 1] become 1, values below 10000 are rounded to the nearest whole number,
        // and larger values pass through unchanged. For example, 0.3 becomes 1, 42.6 becomes 43,
        // and 12345.6 stays 12345.6.
        return requiredResearchTime > 0 && requiredResearchTime <= 1 ? 1 : (requiredResearchTime < 10000 ? Math.round(requiredResearchTime) : requiredResearchTime);
    }

    public static float evalCollateralDmg(CollateralCannonComponent ccc, BuildingComponent bc) {
        return (ccc.getBaseDamage() +
                App.inst().getBuildingsInfo().collateralCannon.dmgIncPerUpgrade * ccc.getDamageUpgrade().getCurrentLevel())
                * bc.getDamageRateValue();
    }

    public static float evalCollateralRange(CollateralCannonComponent ccc) {
        return ccc.getBaseRange() + App.inst().getBuildingsInfo().collateralCannon.rangeIncPerUpgrade * ccc.getRangeUpgrade().getCurrentLevel();
    }

    public static float evalCollateralCooldown(CollateralCannonComponent ccc) {
        // Subtracts a fixed amount from the base shot cooldown for each cooldown upgrade level.
        return ccc.getBaseShotCooldown() - App.inst().getBuildingsInfo().collateralCannon.cooldownDecPerUpgrade * ccc.getCooldownUpgrade().getCurrentLevel();
    }

    public static float evalMultiplexerPower(MultiplexerComponent mc) {
        return mc.getBaseMultiplexPower() + App.inst().getBuildingsInfo().multiplexer.powerIncPerUpgrade * mc.getPowerUpgrade().getCurrentLevel();
    }

    public static float evalDamageMultiplexerPower(DamageMultiplexerComponent dmc) {
        // The damage multiplexer uses a Const step, while the plain multiplexer above reads its
        // step from buildings info.
        return dmc.getBaseMultiplexPower() + dmc.getPowerUpgrade().getCurrentLevel() * Const.DamageMultiplexer.POWER_INC_PER_UPGRADE;
    }

    public static float evalSkillRange(SkillData skillData) {
        return evalActualSkillValue(App.inst().getSkillsInfo().getInfo(skillData.getType()).rangeValuesFloatArray);
    }

    private static float evalActualSkillValue(FloatArray skillVals) {
        // Hall level 1 maps to index 0. Hall levels beyond the array reuse its last value, so with
        // hall level 3 and two values the index is 1.
        final int idx = Math.min(App.inst().getGameData().getTechnologiesData().getHallUpgradeLevel() - 1, skillVals.size - 1);
        return skillVals.get(idx);
    }

    private static int evalActualSkillValue(IntArray skillVals) {
        // Same hall-level indexing as the float version, for integer tables.
        final int idx = Math.min(App.inst().getGameData().getTechnologiesData().getHallUpgradeLevel() - 1, skillVals.size - 1);
        return skillVals.get(idx);
    }

    public static float evalSkillCooldown(SkillData skillData) {
        return evalActualSkillValue(App.inst().getSkillsInfo().getInfo(skillData.getType()).cooldownValuesFloatArray);
    }

    public static int evalSkillUsagesForMission(SkillData skillData) {
        return evalActualSkillValue(App.inst().getSkillsInfo().getInfo(skillData.getType()).usagesValuesIntArray);
    }

    public static float evalFireballSkillDamage(FireballSkillData skillData) {
        // The skill info is cast to FireballSkillInfo, so the FIREBALL entry must be of that type.
        final FireballSkillInfo info = (FireballSkillInfo) App.inst().getSkillsInfo().getInfo(SkillType.FIREBALL);
        return evalActualSkillValue(info.damageValuesFloatArray);
    }

    public static float evalFreezeSkillPower(FreezeSkillData skillData) {
        // The skill info is cast to FreezeSkillInfo, so the FREEZE entry must be of that type.
        final FreezeSkillInfo info = (FreezeSkillInfo) App.inst().getSkillsInfo().getInfo(SkillType.FREEZE);
        return evalActualSkillValue(info.powerValuesFloatArray);
    }

    public static float evalFreezeSkillDuration(FreezeSkillData skillData) {
        final FreezeSkillInfo info = (FreezeSkillInfo) App.inst().getSkillsInfo().getInfo(SkillType.FREEZE);
        return evalActualSkillValue(info.durationValuesFloatArray);
    }

    public static ObjectIntMap<ElementsVisualType> convertElementsToVisuals(ObjectIntMap<Technology> elements) {
        ObjectIntMap<ElementsVisualType> out = new ObjectIntMap<>();
        int allotted;
        // Technologies with a zero amount are skipped, and amounts of technologies sharing one
        // visual type are added together. For example, 3 and 5 for the same visual type give 8.
        for (ObjectIntMap.Entry<Technology> entry : elements) {
            if (entry.value == 0)
                continue;
            ElementsVisualType key = entry.key.elementsVisualType;
            allotted = out.get(key, 0);
            allotted += entry.value;
            out.put(key, allotted);
        }
        return out;
    }

    public static int countAvailableFreeChests(GameContext ctx) {
        Iterator<ShopChestItemData> it = ctx.getData().getShopData().getChests().iterator();
        int availableFreeChest = 0;
        while (it.hasNext()) {
            ShopChestItemData next = it.next();
            // Only chests priced as free or rewarded, and whose price is currently available, are
            // counted.
            if ((!(next.price instanceof PriceFree) && !(next.price instanceof PriceRewarded)) || !next.price.isAvailable(ctx)) {
                continue;
            }
            availableFreeChest++;
        }
        return availableFreeChest;
    }

    public static float evalLandExploreTimeSec(int explorationLvl) {
        // Exploration levels 1–10 take fixed times in seconds. Any other level, including 0 and
        // anything above 10, takes 24 hours.
        switch (explorationLvl) {
            case 1: return 10 * 60;
            case 2: return 30 * 60;
            case 3: return 60 * 60;
            case 4: return 90 * 60;
            case 5: return 120 * 60;
            case 6: return 150 * 60;
            case 7: return 180 * 60;
            case 8: return 240 * 60;
            case 9: return 300 * 60;
            case 10: return 480 * 60;
            default: return 60 * 60 * 24;
        }
    }
}
