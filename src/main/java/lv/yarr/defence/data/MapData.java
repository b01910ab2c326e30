/*
 * Holds the mutable state of one map: every building in one list and also in a list for its type,
 * plus the lands and tile layer that grow as the map is explored, spawn-kill progress, coins,
 * boost time, free-use flags and an untyped params map. Lands open in order: explore grows the
 * tile layer by the next land's height, and buildings above the playable height wait in
 * buildingsToExplore until exploreBuildings moves them in. Most setters and add/remove calls
 * report changes through App.inst().getEvents(). landsData and tileLayerData must be assigned, as
 * MapDefaultDataUtil.createMapData does, before init or explore runs.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.BuildingAddedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.LevelChangedEvent;
import lv.yarr.defence.data.events.MapDataStateChangedEvent;
import lv.yarr.defence.data.events.TimedExplorationLevelStartedEvent;
import lv.yarr.defence.data.quests.QuestsData;

public class MapData {
    private final static String TAG = MapData.class.getSimpleName();

    /**
     * Number of lands already explored. Index explorationLvl in landsData is the next land to
     * open, and explorationLvl - 1 is the one opened most recently.
     */
    private int explorationLvl = 0;
    MapState state = MapState.LOCKED;

    /**
     * Every added building. The typed arrays below hold the same instances split by BuildingType,
     * and addBuilding and removeBuilding update both.
     */
    final Array<BuildingData> buildings = new Array<BuildingData>();
    BaseData base;
    EnemySpawnData enemySpawnData;
    final Array<CannonData> cannons = new Array<CannonData>();
    final Array<FreezeCannonData> freezeCannons = new Array<FreezeCannonData>();
    final Array<HarvesterData> harvesters = new Array<HarvesterData>();
    final Array<WallData> walls = new Array<WallData>();
    final Array<MultiplexerData> multiplexers = new Array<MultiplexerData>();
    final Array<DamageMultiplexerData> damageMultiplexers = new Array<DamageMultiplexerData>();
    final Array<CollateralCannonData> collateralCannons = new Array<CollateralCannonData>();
    final Array<LaserCannonData> laserCannons = new Array<LaserCannonData>();
    final Array<RocketCannonData> rocketCannons = new Array<RocketCannonData>();
    final Array<ObstacleData> obstacles = new Array<ObstacleData>();

    /**
     * Buildings lying above the current playable height, held until exploreBuildings finds them
     * inside it.
     */
    final Array<BuildingData> buildingsToExplore = new Array<BuildingData>();

    Array<LandData> landsData;
    TileLayerData tileLayerData;
    QuestsData questsData;

    private final MapType type;

    int level;
    int difficulty;
    int enemySpawnsKilled;
    /**
     * Index in landsData of the land carrying the first spawn not yet killed, or -1 once every
     * spawn counts as killed.
     */
    int nextSpawnLandIndex;
    int enemySpawnCount;
    double coins;
    float boostTimeLeft;
    int obstaclesRemovedAmount;
    long lastPlayedTime;

    int portalsToUnlock;

    private long explorationTimerStartTime;

    boolean hasFreeRestore;

    boolean hasFreeBoost;

    private final ObjectMap<String, Object> params = new ObjectMap<String, Object>();

    public MapData(MapType type) {
        this.type = type;
    }

    /**
     * The spawn index and count are refreshed first. validateSpawnChanges may then raise
     * enemySpawnsKilled, which refreshes the index again and fires its event.
     */
    void init(int initialExplorationLvl) {
        this.explorationLvl = initialExplorationLvl;

        refreshNextSpawnLandIndex();
        refreshSpawnCount();
        validateSpawnChanges();

        if (initialExplorationLvl == 0) return;

        int height = 0;

        // Sums the heights of the first initialExplorationLvl lands: heights 8 and 10 with a level
        // of 2 explore the layer by 18. A level above landsData.size fails in Array.get.
        for (int i = 0; i < initialExplorationLvl; i++) {
            height += landsData.get(i).getHeight();
        }

        tileLayerData.explore(height, false);
    }

    /**
     * Throws through getNextLandData once the layer is at its maximum playable height. The level
     * rises and the event fires only if the tile layer reports that it explored. Queued buildings
     * are not moved here; exploreBuildings does that.
     */
    public void explore() {
        int height = getNextLandData().getHeight();

        if (tileLayerData.explore(height, true)) {
            explorationLvl++;
            ExplorationLevelChangedEvent.dispatch(App.inst().getEvents(), explorationLvl);
        }
    }

    /**
     * Adds each queued building whose y is now within the playable height, firing a
     * BuildingAddedEvent for each, and returns the ones added.
     */
    public Array<BuildingData> exploreBuildings() {
        Array<BuildingData> exploredBuildings = new Array<BuildingData>();
        for (BuildingData b : buildingsToExplore) {
            if (b.y <= tileLayerData.getPlayableHeight()) {
                addBuilding(b);
                exploredBuildings.add(b);
            }
        }

        // Removal waits until after the loop so buildingsToExplore is not changed while it is
        // iterated; true removes by identity.
        buildingsToExplore.removeAll(exploredBuildings, true);

        return exploredBuildings;
    }

    /**
     * Buildings within the playable height are added only when instantAdd is true and are
     * otherwise skipped; those above it are always queued. With playable height 20, a building at
     * y 15 is added or skipped, and one at y 25 is queued.
     */
    public void setBuildingMap(Array<BuildingData> buildings, boolean instantAdd) {
        for (BuildingData it : buildings) {
            if (it.y <= tileLayerData.getPlayableHeight()) {
                if (instantAdd) addBuilding(it);
            } else {
                buildingsToExplore.add(it);
            }
        }
    }

    public void addBuilding(BuildingData building) {
        addBuilding(building, true);
    }

    /**
     * Appends to buildings and to the typed list for its BuildingType. BASE and ENEMY_SPAWN
     * replace a single reference instead, so a second base takes over base while both stay in
     * buildings.
     */
    void addBuilding(BuildingData building, boolean fireEvent) {
        buildings.add(building);

        switch (building.getBuildingType()) {
            case BASE:
                base = (BaseData) building;
                break;
            case HARVESTER:
                harvesters.add(((HarvesterData) building));
                break;
            case CANNON:
                cannons.add(((CannonData) building));
                break;
            case FREEZE_CANNON:
                freezeCannons.add(((FreezeCannonData) building));
                break;
            case WALL_2x2:
            case WALL_1x2:
            case WALL_2x1:
                walls.add(((WallData) building));
                break;
            case OBSTACLE:
                obstacles.add((ObstacleData) building);
                break;
            case MULTIPLEXER:
                multiplexers.add(((MultiplexerData) building));
                break;
            case DAMAGE_MULTIPLEXER:
                damageMultiplexers.add(((DamageMultiplexerData) building));
                break;
            case COLLATERAL_CANNON:
                collateralCannons.add(((CollateralCannonData) building));
                break;
            case LASER_CANNON:
                laserCannons.add(((LaserCannonData) building));
                break;
            case ROCKET_CANNON:
                rocketCannons.add(((RocketCannonData) building));
                break;
            case ENEMY_SPAWN:
                enemySpawnData = (EnemySpawnData) building;
                break;
            default:
                throw new IllegalStateException("Unknown building type");
        }

        if (fireEvent) BuildingAddedEvent.dispatch(App.inst().getEvents(), building);
    }

    /**
     * Stores the wall-clock start in milliseconds. stopExploreTimer resets it to 0.
     */
    public void startExploreTimer() {
        explorationTimerStartTime = TimeUtils.millis();
        TimedExplorationLevelStartedEvent.dispatch(App.inst().getEvents());
    }

    public void stopExploreTimer() {
        explorationTimerStartTime = 0;
    }

    public void removeBuilding(BuildingData b) {
        removeBuilding(b, true);
    }

    /**
     * Removes by identity from buildings and from the typed list. Removing an obstacle also
     * increments obstaclesRemovedAmount, and removing the enemy spawn clears enemySpawnData.
     */
    public void removeBuilding(BuildingData b, boolean fireEvent) {
        buildings.removeValue(b, true);
        switch (b.getBuildingType()) {
            case BASE:
                throw new IllegalStateException("You can't remove base");
            case HARVESTER:
                harvesters.removeValue(((HarvesterData) b), true);
                break;
            case CANNON:
                cannons.removeValue(((CannonData) b), true);
                break;
            case FREEZE_CANNON:
                freezeCannons.removeValue(((FreezeCannonData) b), true);
                break;
            case WALL_2x2:
            case WALL_2x1:
            case WALL_1x2:
                walls.removeValue(((WallData) b), true);
                break;
            case OBSTACLE:
                obstaclesRemovedAmount++;
                obstacles.removeValue(((ObstacleData) b), true);
                break;
            case MULTIPLEXER:
                multiplexers.removeValue(((MultiplexerData) b), true);
                break;
            case DAMAGE_MULTIPLEXER:
                damageMultiplexers.removeValue(((DamageMultiplexerData) b), true);
                break;
            case COLLATERAL_CANNON:
                collateralCannons.removeValue(((CollateralCannonData) b), true);
                break;
            case LASER_CANNON:
                laserCannons.removeValue(((LaserCannonData) b), true);
                break;
            case ROCKET_CANNON:
                rocketCannons.removeValue(((RocketCannonData) b), true);
                break;
            case ENEMY_SPAWN:
                enemySpawnData = null;
                break;
            default:
                throw new IllegalStateException("Unknown building type");
        }

        if (fireEvent) BuildingRemovedEvent.dispatch(App.inst().getEvents(), b);
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    /**
     * Lands 0 to explorationLvl - 1 are explored, so index explorationLvl is the next one. At
     * maximum playable height the method throws instead.
     */
    public LandData getNextLandData() {
        if (tileLayerData.isMaxPlayableHeight()) throw new IllegalStateException("No more next land left");

        return landsData.get(explorationLvl);
    }

    /**
     * Scans the full list. Buildings with isFree set count only when acceptTemp is true.
     */
    public int countBuildings(BuildingType type, boolean acceptTemp) {
        BuildingData b;
        int ret = 0;
        for (int i = 0; i < buildings.size; i++) {
            b = buildings.get(i);
            if (b.getBuildingType() == type && (!b.isFree || acceptTemp)) {
                ret++;
            }
        }

        return ret;
    }

    /**
     * Fires CoinsAmountChangedEvent with the old and new amounts even when they are equal.
     * setCoinsSilent stores without an event.
     */
    public void setCoins(double coins) {
        double old = this.coins;
        this.coins = coins;

        CoinsAmountChangedEvent.dispatch(App.inst().getEvents(), old, coins);
    }

    public void setCoinsSilent(double coins) {
        this.coins = coins;
    }

    /**
     * Counts spawns on lands before the most recently explored one, which are indexes 0 to
     * explorationLvl - 2. It raises enemySpawnsKilled to that count and never lowers it. Example:
     * explorationLvl 3 with spawns on lands 0 and 1 gives 2. At explorationLvl 0 or 1 the loop
     * stops at once.
     */
    private void validateSpawnChanges() {
        int spawnsFound = 0;
        LandData ld;

        for (int i = 0; i < landsData.size; i++) {
            if (i >= explorationLvl - 1) break;

            ld = landsData.get(i);
            if (ld.hasSpawn()) spawnsFound++;
        }

        if (spawnsFound > enemySpawnsKilled) {
            setEnemySpawnsKilled(spawnsFound);
        }
    }

    /**
     * Walks the spawn lands in order and picks the one whose zero-based spawn position equals
     * enemySpawnsKilled. With spawns on lands 1, 3 and 5 and one killed, this gives 3; with three
     * killed, it stays -1.
     */
    private void refreshNextSpawnLandIndex() {
        LandData ld;

        int spawnsCounted = 0;
        this.nextSpawnLandIndex = -1;

        for (int i = 0; i < landsData.size; i++) {
            ld = landsData.get(i);
            if (ld.hasSpawn()) {
                if (spawnsCounted == enemySpawnsKilled) {
                    nextSpawnLandIndex = i;
                    break;
                }
                spawnsCounted++;
            }
        }
    }

    private void refreshSpawnCount() {
        this.enemySpawnCount = 0;

        LandData ld;
        for (int i = 0; i < landsData.size; i++) {
            ld = landsData.get(i);
            if (ld.hasSpawn()) this.enemySpawnCount++;
        }
    }

    public void setState(MapState state) {
        if (this.state == state) return;
        this.state = state;

        MapDataStateChangedEvent.dispatch(App.inst().getEvents(), this);
    }

    /**
     * An unchanged level is ignored; otherwise LevelChangedEvent gets the old and new values.
     */
    public void setLevel(int level) {
        int old = this.level;
        if (old == level) return;
        this.level = level;

        LevelChangedEvent.dispatch(App.inst().getEvents(), old, level);
    }

    public EnemySpawnData getEnemySpawn() {
        return enemySpawnData;
    }

    /**
     * The next spawn land is recomputed before the event, so listeners read the updated index.
     */
    public void setEnemySpawnsKilled(int enemySpawnsKilled) {
        if (this.enemySpawnsKilled == enemySpawnsKilled) return;

        this.enemySpawnsKilled = enemySpawnsKilled;
        refreshNextSpawnLandIndex();

        EnemySpawnsKilledAmountChangedEvent.dispatch(App.inst().getEvents());
    }

    public int getEnemySpawnCount() {
        return enemySpawnCount;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }


    public double getCoins() {
        return coins;
    }

    public MapType getType() {
        return type;
    }

    public MapState getState() {
        return state;
    }

    public int getExplorationLvl() {
        return explorationLvl;
    }

    public int getLevel() {
        return level;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getEnemySpawnsKilled() {
        return enemySpawnsKilled;
    }

    public boolean hasNextEnemySpawn() {
        return nextSpawnLandIndex >= 0;
    }

    /**
     * True when the next unkilled spawn is on the most recently explored land, for example
     * nextSpawnLandIndex 3 with explorationLvl 4.
     */
    public boolean hasEnemySpawnActive() {
        return hasNextEnemySpawn() && nextSpawnLandIndex == explorationLvl - 1;
    }

    public int getNextSpawnLandIndex() {
        return nextSpawnLandIndex;
    }

    public int getObstaclesRemovedAmount() {
        return obstaclesRemovedAmount;
    }

    public void setObstaclesRemovedAmount(int obstaclesRemovedAmount) {
        this.obstaclesRemovedAmount = obstaclesRemovedAmount;
    }

    public TileLayerData getTileLayerData() {
        return tileLayerData;
    }

    public Array<BuildingData> getBuildings() {
        return buildings;
    }

    public BaseData getBase() {
        return base;
    }

    public Array<CannonData> getCannons() {
        return cannons;
    }

    public Array<FreezeCannonData> getFreezeCannons() {
        return freezeCannons;
    }

    public Array<HarvesterData> getHarvesters() {
        return harvesters;
    }

    Array<WallData> getWalls() {
        return walls;
    }

    public Array<ObstacleData> getObstacles() {
        return obstacles;
    }

    public Array<CollateralCannonData> getCollateralCannons() {
        return collateralCannons;
    }

    public Array<LaserCannonData> getLaserCannons() {
        return laserCannons;
    }

    public Array<RocketCannonData> getRocketCannons() {
        return rocketCannons;
    }

    public Array<MultiplexerData> getMultiplexers() {
        return multiplexers;
    }

    public Array<DamageMultiplexerData> getDamageMultiplexers() {
        return damageMultiplexers;
    }

    public Array<LandData> getLandsData() {
        return landsData;
    }

    /**
     * Merges the source params in, overwriting equal keys and keeping the others.
     */
    public void copyParams(MapData source) {
        params.putAll(source.params);
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Unchecked cast. A missing key gives null, and a value of another type fails with
     * ClassCastException where the caller uses it as T.
     */
    public <T> T getParam(String key) {
        return (T) params.get(key);
    }

    public boolean isFirstLevel() {
        return getLevel() == 1;
    }

    public boolean hasFreeHPRestore() {
        return hasFreeRestore;
    }

    public void setFreeHPUsed() {
        hasFreeRestore = false;
    }

    public boolean hasFreeBoost() {
        return hasFreeBoost;
    }

    public void setHasFreeBoost(boolean hasFreeBoost) {
        this.hasFreeBoost = hasFreeBoost;
    }

    public float getBoostTimeLeft() {
        return boostTimeLeft;
    }

    public void setBoostTimeLeft(float boostTimeLeft) {
        this.boostTimeLeft = boostTimeLeft;
    }

    /**
     * Any positive remaining time counts as an active boost.
     */
    public boolean hasBoost() {
        return boostTimeLeft > .0f;
    }

    public QuestsData getQuestsData() {
        return questsData;
    }

    public long getExplorationTimerStartTime() {
        return explorationTimerStartTime;
    }

    public void setExplorationTimerStartTime(long explorationTimerStartTime) {
        this.explorationTimerStartTime = explorationTimerStartTime;
    }

    public int getPortalsToUnlock() {
        return portalsToUnlock;
    }
}
