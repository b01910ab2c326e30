/*
 * Maps the game's building and upgrade types to their Technology and turns upgrade title keys into
 * typed upgrades or their enabled index. It also answers two queries over saved state: whether any
 * research is running, and whether a building has an upgrade the player can afford. Every method
 * is static and keeps no state. The mappings are written out per type, so a new building, upgrade
 * or technology must be added to each switch or instanceof chain. Otherwise the resolve methods
 * throw, and resolveUpgradeType logs an error and returns null.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.Gdx;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.screens.game.upgrades.ModuleUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.UpgradeHandler;

public class GameDataUtil {
    /**
     * Log tag passed to Gdx.app.error.
     */
    private static final String TAG = GameDataUtil.class.getSimpleName();

    /**
     * Matches by runtime class rather than by value, so any value of a listed upgrade family maps
     * to that family's technology; a null type fails every instanceof and ends in the exception.
     */
    public static Technology resolve(final UpgradeType type) {
        if (type instanceof CannonUpgradeType)
            return Technology.CANNON;

        if (type instanceof FreezeCannonUpgradeType)
            return Technology.FREEZE_CANNON;

        if (type instanceof HarvesterUpgradeType)
            return Technology.HARVESTER;

        if (type instanceof WallUpgradeType)
            return Technology.WALL;

        if (type instanceof MultiplexerUpgradeType)
            return Technology.MULTIPLEXER;

        if (type instanceof CollateralCannonUpgradeType)
            return Technology.COLLATERAL_CANNON;

        if (type instanceof LaserCannonUpgradeType)
            return Technology.LASER_CANNON;

        if (type instanceof RocketCannonUpgradeType)
            return Technology.ROCKET_CANNON;

        if (type instanceof DamageMultiplexerUpgradeType)
            return Technology.DAMAGE_MULTIPLEXER;

        throw new IllegalStateException("Unknown upgrade type: " + type);
    }

    /**
     * The three wall shapes share the WALL technology, so anything looked up by technology is the
     * same for all three.
     */
    public static Technology resolve(final BuildingType type) {
        switch (type) {
            case CANNON:
                return Technology.CANNON;
            case HARVESTER:
                return Technology.HARVESTER;
            case WALL_2x2:
            case WALL_1x2:
            case WALL_2x1:
                return Technology.WALL;
            case FREEZE_CANNON:
                return Technology.FREEZE_CANNON;
            case MULTIPLEXER:
                return Technology.MULTIPLEXER;
            case DAMAGE_MULTIPLEXER:
                return Technology.DAMAGE_MULTIPLEXER;
            case COLLATERAL_CANNON:
                return Technology.COLLATERAL_CANNON;
            case LASER_CANNON:
                return Technology.LASER_CANNON;
            case ROCKET_CANNON:
                return Technology.ROCKET_CANNON;
        }
        // Reached only by a BuildingType constant that no case lists; a null type throws
        // NullPointerException at the switch instead.
        throw new IllegalStateException("Unknown building technology for: " + type);
    }

    /**
     * True as soon as one technology is itself IN_RESEARCH or has an upgrade that is, but upgrades
     * are checked only while their technology is UNLOCKED; empty data gives false.
     */
    public static boolean hasResearchInProgress(final GameData gameData) {
        boolean result = false;
        for (final TechnologyData<?> technologyData : gameData.getTechnologiesData().getTechnologiesData()) {
            if (technologyData.getResearchState() == ResearchState.IN_RESEARCH) {
                result = true;
                break;
            } else if (technologyData.getResearchState() == ResearchState.UNLOCKED) {
                for (int i = 0; i < technologyData.getUpgrades().size; i++) {
                    final UpgradeData upgradeData = technologyData.getUpgrades().get(i);
                    if (upgradeData.getResearchState() == ResearchState.IN_RESEARCH) {
                        result = true;
                        break;
                    }
                }
                // The inner break leaves only the upgrade loop, so this second break is needed to
                // stop scanning the remaining technologies.
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks every module of the handler; a module counts when it is unlocked, below its max level
     * and strictly cheaper than the coins held.
     */
    public static boolean hasAvailableUpgrade(final UpgradeHandler<?> upgradeHandler, final double coins) {
        for (final ModuleUpgradeHandler moduleUpgradeHandler : upgradeHandler.getModuleUpgradeHandlers().values()) {
            final boolean isUnlocked = moduleUpgradeHandler.isUnlocked();
            final boolean isNotMaxLevel = !moduleUpgradeHandler.getUpgrade().isMaxLevel();
            // Strict comparison: with a price of 100 and 100 coins, the upgrade is not reported as
            // available.
            final boolean isPriceEnough = moduleUpgradeHandler.getUpgradePrice() < coins;
            if (isUnlocked && isNotMaxLevel && isPriceEnough) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the upgrade enum family from the building, then lets that family parse titleKey; all
     * three wall shapes parse as wall upgrades.
     */
    public static UpgradeType resolveUpgradeType(final BuildingType buildingType, final String titleKey) {
        switch (buildingType) {
            case CANNON:
                return CannonUpgradeType.fromKey(titleKey);
            case HARVESTER:
                return HarvesterUpgradeType.fromKey(titleKey);
            case WALL_1x2:
                return WallUpgradeType.fromKey(titleKey);
            case WALL_2x1:
                return WallUpgradeType.fromKey(titleKey);
            case WALL_2x2:
                return WallUpgradeType.fromKey(titleKey);
            case FREEZE_CANNON:
                return FreezeCannonUpgradeType.fromKey(titleKey);
            case MULTIPLEXER:
                return MultiplexerUpgradeType.fromKey(titleKey);
            case DAMAGE_MULTIPLEXER:
                return DamageMultiplexerUpgradeType.fromKey(titleKey);
            case COLLATERAL_CANNON:
                return CollateralCannonUpgradeType.fromKey(titleKey);
            case LASER_CANNON:
                return LaserCannonUpgradeType.fromKey(titleKey);
            case ROCKET_CANNON:
                return RocketCannonUpgradeType.fromKey(titleKey);
        }
        // Only for building types that no case covers; callers get null here instead of an
        // exception, unlike the resolve methods.
        Gdx.app.error(TAG, "Unknown upgrade key: " + titleKey + " for building type: " + buildingType);
        return null;
    }

    /**
     * Parses the key the same way as resolveUpgradeType, but chooses the family by technology and
     * returns the parsed upgrade's enabled index instead of the upgrade itself.
     */
    public static int resolveUpgradeIndex(final Technology technology, final String key) {
        switch (technology) {
            case CANNON:
                final CannonUpgradeType cannonUpgradeType = CannonUpgradeType.fromKey(key);
                return cannonUpgradeType.getEnabledIndex();
            case FREEZE_CANNON:
                final FreezeCannonUpgradeType freezeCannonUpgradeType = FreezeCannonUpgradeType.fromKey(key);
                return freezeCannonUpgradeType.getEnabledIndex();
            case WALL:
                final WallUpgradeType wallUpgradeType = WallUpgradeType.fromKey(key);
                return wallUpgradeType.getEnabledIndex();
            case HARVESTER:
                final HarvesterUpgradeType harvesterUpgradeType = HarvesterUpgradeType.fromKey(key);
                return harvesterUpgradeType.getEnabledIndex();
            case MULTIPLEXER:
                final MultiplexerUpgradeType multiplexerUpgradeType = MultiplexerUpgradeType.fromKey(key);
                return multiplexerUpgradeType.getEnabledIndex();
            case DAMAGE_MULTIPLEXER:
                final DamageMultiplexerUpgradeType damageMultiplexerUpgradeType = DamageMultiplexerUpgradeType.fromKey(key);
                return damageMultiplexerUpgradeType.getEnabledIndex();
            case COLLATERAL_CANNON:
                final CollateralCannonUpgradeType collateralCannonUpgradeType = CollateralCannonUpgradeType.fromKey(key);
                return collateralCannonUpgradeType.getEnabledIndex();
            case LASER_CANNON:
                final LaserCannonUpgradeType laserCannonUpgradeType = LaserCannonUpgradeType.fromKey(key);
                return laserCannonUpgradeType.getEnabledIndex();
            case ROCKET_CANNON:
                final RocketCannonUpgradeType rocketCannonUpgradeType = RocketCannonUpgradeType.fromKey(key);
                return rocketCannonUpgradeType.getEnabledIndex();
        }
        // An unlisted technology throws here rather than returning a sentinel index.
        throw new IllegalStateException("Unknown technology: " + technology);
    }
}
