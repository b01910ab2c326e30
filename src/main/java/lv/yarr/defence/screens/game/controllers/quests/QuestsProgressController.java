/*
 * Turns game events into quest progress for the selected map's active quests, writing every change
 * through the context's logic. When the system is added to the engine, it subscribes to the
 * app-wide data event bus and to the context's own event bus, then reads the state quests once.
 * The single handle method routes each event to one of two paths. Counter quests get increments or
 * coin deltas, and state quests get absolute values recomputed from map and technology data. The
 * only state kept between events is the fractional coin remainder.
 */
package lv.yarr.defence.screens.game.controllers.quests;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonData;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.DamageMultiplexerData;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonData;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MultiplexerData;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.RocketCannonData;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.events.BuildingAddedEvent;
import lv.yarr.defence.data.events.BuildingDataChangedEvent;
import lv.yarr.defence.data.events.BuildingFreeConsumedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.LevelChangedEvent;
import lv.yarr.defence.data.events.QuestsDataChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.data.quests.BuildQuestData;
import lv.yarr.defence.data.quests.ExploreQuestData;
import lv.yarr.defence.data.quests.HaveUpgradedBuildingsQuestData;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.data.quests.QuestType;
import lv.yarr.defence.data.quests.UnlockTechQuestData;
import lv.yarr.defence.data.quests.UnlockUpgradeQuestData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.events.BuildDeactivateEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyKilledEvent;

/**
 * Counts the progress of the selected map's active quests from game events and writes it through
 * GameLogic, which clamps it, freezes completed quests and announces every change.
 * <p>
 * Counter quests add what happens while they are active:
 * <ul>
 * <li>KILL_ENEMIES: one per enemy killed (enemies reaching the base do not count);</li>
 * <li>BUILD: one per building of the quest's type placed by the player, paid or free;</li>
 * <li>EARN_COINS: every rise of the coin balance, whole coins only;</li>
 * <li>WIN_BATTLES: one per level-up of the map, which a won battle gives;</li>
 * <li>DESTROY_OBSTACLES: one per obstacle removed.</li>
 * </ul>
 * State quests are set from the current game data whenever it may have changed, including when
 * they become active:
 * <ul>
 * <li>EXPLORE_LAND: 1 once the exploration level reaches the quest's land number;</li>
 * <li>UPGRADE_CANNON_SPEED/DAMAGE_TO_LEVEL: the highest such level among the cannons;</li>
 * <li>HAVE_UPGRADED_BUILDINGS: how many buildings of the type have the upgrade at the level;</li>
 * <li>UNLOCK_TECH / UNLOCK_UPGRADE: 1 once the technology or upgrade is researched.</li>
 * </ul>
 */
public class QuestsProgressController extends EntitySystem implements EventHandler {

    /**
     * Source of the selected map data, technologies data, quest logic and the context event bus.
     * Each quest lookup reads through it again instead of caching anything.
     */
    private final GameContext ctx;

    /** Fractions of a coin earned but not yet counted towards EARN_COINS quests. */
    private double coinsRemainder;

    /**
     * Only stores the context; no events are received until addedToEngine runs.
     */
    public QuestsProgressController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        // Data events come from the app-wide bus, while enemy kills and paid builds come from the
        // context bus, so both buses are needed and both must be left in removedFromEngine.
        App.inst().getEvents().addHandler(this,
                QuestsDataChangedEvent.class,
                CoinsAmountChangedEvent.class,
                LevelChangedEvent.class,
                BuildingFreeConsumedEvent.class,
                BuildingAddedEvent.class,
                BuildingRemovedEvent.class,
                BuildingDataChangedEvent.class,
                ExplorationLevelChangedEvent.class,
                TechnologyResearchStateChangedEvent.class,
                UpgradeResearchStateChangedEvent.class);
        // These two events describe entity activity on the battlefield rather than saved data,
        // which is why they arrive on the context bus.
        ctx.getEvents().addHandler(this,
                EnemyKilledEvent.class,
                BuildDeactivateEvent.class);

        // The state may have changed while the map was not played.
        refreshStateQuests();
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        // Counterpart of both registrations in addedToEngine, so that no quest is changed after
        // the system leaves the engine.
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Each event class is matched by exactly one branch. Events that fall through to the last
        // branch, including BuildingAddedEvent and BuildingDataChangedEvent, only trigger a state
        // refresh; builds themselves are counted from the two build events.
        if (info instanceof EnemyKilledEvent) {
            incProgress(QuestType.KILL_ENEMIES);

        } else if (info instanceof BuildDeactivateEvent) {
            // Dispatched for paid builds only; free builds come as BuildingFreeConsumedEvent.
            onBuilt(((BuildDeactivateEvent) info).getBuildingType());

        } else if (info instanceof BuildingFreeConsumedEvent) {
            onBuilt(((BuildingFreeConsumedEvent) info).getBuildingType());

        } else if (info instanceof CoinsAmountChangedEvent) {
            CoinsAmountChangedEvent event = (CoinsAmountChangedEvent) info;
            // Only rises count, so spending is ignored. For example, prev 10.4 and new 12.9 give
            // 2.5 earned, while prev 12.9 and new 10.4 give a negative value that is dropped.
            double earned = event.getNewAmount() - event.getPrevAmount();
            if (earned > 0) {
                onCoinsEarned(earned);
            }

        } else if (info instanceof LevelChangedEvent) {
            LevelChangedEvent event = (LevelChangedEvent) info;
            // A drop or an unchanged level adds nothing, and a rise of any size counts as a single
            // win.
            if (event.getLevel() > event.getPrevLevel()) {
                incProgress(QuestType.WIN_BATTLES);
            }

        } else if (info instanceof BuildingRemovedEvent) {
            // A removal may both complete an obstacle quest and lower building counts or cannon
            // levels, so it takes both paths.
            if (((BuildingRemovedEvent) info).getBuildingData().getBuildingType() == BuildingType.OBSTACLE) {
                incProgress(QuestType.DESTROY_OBSTACLES);
            }
            refreshStateQuests();

        } else {
            // QuestsDataChangedEvent brings in a new quest, the rest change the state that state
            // quests are read from.
            refreshStateQuests();
        }
    }

    /**
     * Read again on every call, so a change of the selected map or its quest list is picked up
     * without extra bookkeeping.
     */
    private Array<QuestData> getActiveQuests() {
        return ctx.getData().getSelectedMapData().getQuestsData().getActiveQuests();
    }

    /**
     * Every incomplete active quest of the type gets one step, so two active KILL_ENEMIES quests
     * both advance on the same kill.
     */
    private void incProgress(QuestType type) {
        Array<QuestData> quests = getActiveQuests();
        for (int i = 0; i < quests.size; i++) {
            QuestData quest = quests.get(i);
            if (quest.getType() == type && !quest.isCompleted()) {
                ctx.getLogic().incQuestProgress(quest);
            }
        }
    }

    private void onBuilt(BuildingType buildingType) {
        Array<QuestData> quests = getActiveQuests();
        for (int i = 0; i < quests.size; i++) {
            QuestData quest = quests.get(i);
            // The cast to BuildQuestData runs only after the type check has passed, through
            // short-circuit evaluation. Quests for another building type are left untouched.
            if (quest.getType() == QuestType.BUILD && !quest.isCompleted()
                    && ((BuildQuestData) quest).getBuildingType() == buildingType) {
                ctx.getLogic().incQuestProgress(quest);
            }
        }
    }

    private void onCoinsEarned(double earned) {
        // Fractions carry over between events. With a remainder of 0.7 and 2.5 earned, the total
        // is 3.2, so 3 coins are counted and 0.2 is kept. With 0.3 and 0.4, the 0.7 is only stored
        // and nothing is reported.
        earned += coinsRemainder;
        double whole = Math.floor(earned);
        coinsRemainder = earned - whole;
        if (whole < 1) return;

        Array<QuestData> quests = getActiveQuests();
        for (int i = 0; i < quests.size; i++) {
            QuestData quest = quests.get(i);
            if (quest.getType() == QuestType.EARN_COINS && !quest.isCompleted()) {
                // Capped at what is missing, so a huge amount cannot overflow the int delta.
                int delta = (int) Math.min(whole, quest.getTotal() - quest.getProgress());
                // Example: with a total of 100, progress of 95 and 20 whole coins, the delta is 5.
                // Each EARN_COINS quest receives the same whole amount, capped by its own gap.
                ctx.getLogic().changeQuestProgress(quest, delta);
            }
        }
    }

    /**
     * State quests get an absolute value rather than a delta. A recomputed value below the stored
     * one, such as after a building is removed, is still passed to setQuestProgress.
     */
    private void refreshStateQuests() {
        Array<QuestData> quests = getActiveQuests();
        for (int i = 0; i < quests.size; i++) {
            QuestData quest = quests.get(i);
            // Completed quests are skipped, so later state changes never touch them.
            if (quest.isCompleted()) continue;

            int progress;
            switch (quest.getType()) {
                case EXPLORE_LAND:
                    // Example: a quest with land number 3 reads 0 at exploration level 2 and 1 at
                    // level 3 or higher.
                    progress = getMapData().getExplorationLvl() >= ((ExploreQuestData) quest).getLandNumber() ? 1 : 0;
                    break;
                case UPGRADE_CANNON_SPEED_TO_LEVEL:
                    // Only the single best cannon matters here, not how many cannons reach the
                    // level.
                    progress = maxCannonUpgradeLevel(CannonUpgradeType.SPEED);
                    break;
                case UPGRADE_CANNON_DAMAGE_TO_LEVEL:
                    progress = maxCannonUpgradeLevel(CannonUpgradeType.DAMAGE);
                    break;
                case HAVE_UPGRADED_BUILDINGS:
                    progress = countUpgradedBuildings((HaveUpgradedBuildingsQuestData) quest);
                    break;
                case UNLOCK_TECH:
                    progress = isTechUnlocked((UnlockTechQuestData) quest) ? 1 : 0;
                    break;
                case UNLOCK_UPGRADE:
                    progress = isUpgradeUnlocked((UnlockUpgradeQuestData) quest) ? 1 : 0;
                    break;
                default:
                    // Counter quests keep what they have counted.
                    continue;
            }
            // Clamped to the total, so a best speed level of 7 on a quest with a total of 5 is
            // written as 5.
            ctx.getLogic().setQuestProgress(quest, Math.min(progress, quest.getTotal()));
        }
    }

    private MapData getMapData() {
        return ctx.getData().getSelectedMapData();
    }

    /**
     * Returns 0 for a map without cannons. Cannons whose data is not CannonData also give 0
     * through getUpgradeLevel.
     */
    private int maxCannonUpgradeLevel(CannonUpgradeType upgradeType) {
        int max = 0;
        Array<CannonData> cannons = getMapData().getCannons();
        for (int i = 0; i < cannons.size; i++) {
            max = Math.max(max, getUpgradeLevel(cannons.get(i), upgradeType));
        }
        return max;
    }

    /**
     * Example: a quest for level 3 with three buildings of its type at levels 2, 3 and 5 gives a
     * count of 2. Buildings of other types, or with a mismatched upgrade kind, are not counted.
     */
    private int countUpgradedBuildings(HaveUpgradedBuildingsQuestData quest) {
        int count = 0;
        Array<BuildingData> buildings = getMapData().getBuildings();
        for (int i = 0; i < buildings.size; i++) {
            BuildingData building = buildings.get(i);
            if (building.getBuildingType() == quest.getBuildingType()
                    && getUpgradeLevel(building, quest.getUpgradeType()) >= quest.getUpgradeLevel()) {
                count++;
            }
        }
        return count;
    }

    private boolean isTechUnlocked(UnlockTechQuestData quest) {
        // A technology missing from the technologies data counts as not unlocked.
        TechnologyData<?> technologyData = ctx.getData().getTechnologiesData().getTechnologyData(quest.getTechnology());
        return technologyData != null && technologyData.getResearchState() == ResearchState.UNLOCKED;
    }

    private boolean isUpgradeUnlocked(UnlockUpgradeQuestData quest) {
        TechnologyData<?> technologyData = ctx.getData().getTechnologiesData().getTechnologyData(quest.getTechnology());
        if (technologyData == null) return false;
        // The first upgrade with the quest's type decides the result. If no upgrade matches, or
        // the technology is missing, the result is false.
        for (UpgradeData<?> upgradeData : technologyData.getUpgrades()) {
            if (upgradeData.getUpgradeType() == quest.getUpgradeType()) {
                return upgradeData.getResearchState() == ResearchState.UNLOCKED;
            }
        }
        return false;
    }

    /**
     * The building's level of the given upgrade; 0 when the upgrade does not belong to the
     * building's kind.
     */
    private static int getUpgradeLevel(BuildingData building, UpgradeType upgradeType) {
        // Each pair is tested on both the data class and the upgrade enum. The switches have no
        // default, so an enum constant not listed falls through to the final return 0.
        if (building instanceof CannonData && upgradeType instanceof CannonUpgradeType) {
            CannonData data = (CannonData) building;
            switch ((CannonUpgradeType) upgradeType) {
                case SPEED: return data.getSpeedUpgradeLvl();
                case DAMAGE: return data.getDamageUpgradeLvl();
                case RANGE: return data.getRangeUpgradeLvl();
                case CARTRIDGE: return data.getCartridgeUpgradeLvl();
            }
        } else if (building instanceof FreezeCannonData && upgradeType instanceof FreezeCannonUpgradeType) {
            FreezeCannonData data = (FreezeCannonData) building;
            switch ((FreezeCannonUpgradeType) upgradeType) {
                case SPEED: return data.getSpeedUpgradeLvl();
                case RANGE: return data.getRangeUpgradeLvl();
                case POWER: return data.getPowerUpgradeLvl();
            }
        } else if (building instanceof HarvesterData && upgradeType instanceof HarvesterUpgradeType) {
            HarvesterData data = (HarvesterData) building;
            switch ((HarvesterUpgradeType) upgradeType) {
                case PRODUCTION: return data.getProductionUpgradeLvl();
                case CAPACITY: return data.getCapacityUpgradeLvl();
            }
        } else if (building instanceof CollateralCannonData && upgradeType instanceof CollateralCannonUpgradeType) {
            CollateralCannonData data = (CollateralCannonData) building;
            switch ((CollateralCannonUpgradeType) upgradeType) {
                case DAMAGE: return data.getDmgUpgradeLvl();
                case RANGE: return data.getRangeUpgradeLvl();
                case COOLDOWN: return data.getCooldownUpgradeLvl();
            }
        } else if (building instanceof LaserCannonData && upgradeType instanceof LaserCannonUpgradeType) {
            LaserCannonData data = (LaserCannonData) building;
            switch ((LaserCannonUpgradeType) upgradeType) {
                case DAMAGE: return data.getDamageUpgradeLvl();
                case RANGE: return data.getRangeUpgradeLvl();
                case DURATION: return data.getDurationUpgradeLvl();
            }
        } else if (building instanceof RocketCannonData && upgradeType instanceof RocketCannonUpgradeType) {
            RocketCannonData data = (RocketCannonData) building;
            switch ((RocketCannonUpgradeType) upgradeType) {
                case SPEED: return data.getSpeedUpgradeLvl();
                case DAMAGE: return data.getDamageUpgradeLvl();
                case RANGE: return data.getRangeUpgradeLvl();
            }
        } else if (building instanceof MultiplexerData && upgradeType instanceof MultiplexerUpgradeType) {
            // Any MultiplexerUpgradeType constant yields the power level, because the specific
            // constant is not checked.
            return ((MultiplexerData) building).getPowerUpgradeLvl();
        } else if (building instanceof DamageMultiplexerData && upgradeType instanceof DamageMultiplexerUpgradeType) {
            // The same holds here: any DamageMultiplexerUpgradeType constant yields the power
            // level.
            return ((DamageMultiplexerData) building).getPowerUpgradeLvl();
        }
        // Reached when a building and an upgrade type belong to different kinds, for example a
        // harvester asked for a cannon speed level.
        return 0;
    }
}
