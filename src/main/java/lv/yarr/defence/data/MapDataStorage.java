/*
 * Saves and restores the full state of one map in a libGDX Preferences file, with a separate file
 * for each map type. Scalar values such as coins, level and flags go into their own keys. Each
 * kind of building is copied into a Save* object, written as JSON, and stored under one key per
 * kind. load() starts from the map defaults and overlays whatever is stored. A map with no stored
 * level gets default buildings and an immediate full save. Version keys let load() reset
 * difficulty and move old timing fields once, and quest data is delegated to a QuestsDataStorage.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import lv.yarr.defence.data.save.SaveBaseData;
import lv.yarr.defence.data.save.SaveBuildingData;
import lv.yarr.defence.data.save.SaveCannonData;
import lv.yarr.defence.data.save.SaveCollateralCannonData;
import lv.yarr.defence.data.save.SaveDamageMultiplexerData;
import lv.yarr.defence.data.save.SaveEnemySpawnData;
import lv.yarr.defence.data.save.SaveFreezeCannonData;
import lv.yarr.defence.data.save.SaveHarvesterData;
import lv.yarr.defence.data.save.SaveLaserCannonData;
import lv.yarr.defence.data.save.SaveMultiplexerData;
import lv.yarr.defence.data.save.SaveObstacleData;
import lv.yarr.defence.data.save.SaveRocketCannonData;
import lv.yarr.defence.data.save.SaveWallData;
import lv.yarr.defence.data.save.SaveWallType;
import lv.yarr.defence.utils.GameDataUtil;

/**
 * Each instance is bound to one MapType. It reads and writes only the preferences file opened for
 * that type, so two instances for the same type share the same stored keys.
 */
public class MapDataStorage {
	/**
	 * The type key and ".xml" are appended to this prefix, giving one file per map type.
	 */
	private static final String PREF_BASE_NAME = "data_map_";
	private final Preferences prefs;
	/**
	 * Shared serializer for every building kind; the constructor configures it before any load or
	 * save uses it.
	 */
	private final Json json = new Json();
	private final MapType type;
	/**
	 * Owned by this storage, so quest data is saved and loaded together with the map; see save()
	 * and load().
	 */
	private final QuestsDataStorage questsStorage = new QuestsDataStorage();

	/**
	 * Scalar keys, each holding one primitive value or, for coins, a numeric string.
	 */
	private static final String KEY_STATE = "state";
	private static final String KEY_LAST_PLAYED_TIME = "lastPlayedTime";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_DIFFICULTY_VERSION = "difficultyVersion";
	private static final String KEY_DIFFICULTY = "difficulty";
	private static final String KEY_BUILDINGS_VERSION = "buildingsVersion";
	private static final String KEY_COINS = "coins";
	private static final String KEY_EXPLORATION_LVL = "explorationLvl";
	private static final String KEY_EXPLORATION_LVL_TIMER = "explorationLvlTimer";
	private static final String KEY_ENEMY_SPAWNS_KILLED = "enemySpawnsKilled";
	private static final String KEY_OBSTACLES_REMOVED = "obstaclesRemoved";
	private static final String KEY_BOOST_TIME = "boostTime";
	private static final String KEY_FREE_RESTORE = "hasFreeRestore";
	private static final String KEY_FREE_BOOST = "hasFreeBoost";

	/**
	 * JSON keys; each holds one serialized Save* object, or an array of them for one building
	 * kind.
	 */
	private static final String KEY_ENEMY_SPAWN = "enemySpawn";
	private static final String KEY_BASE = "base";
	private static final String KEY_WALLS = "walls";
	private static final String KEY_HARVESTERS = "harvesters";
	private static final String KEY_CANNONS = "cannons";
	private static final String KEY_FREEZE_CANNONS = "freezeCannons";
	private static final String KEY_COLLATERAL_CANNONS = "collateralCannons";
	private static final String KEY_MULTIPLEXERS = "multiplexers";
	private static final String KEY_DAMAGE_MULTIPLEXERS = "damageMultiplexers";
	private static final String KEY_LASER_CANNONS = "laserCannons";
	private static final String KEY_ROCKET_CANNONS = "rocketCannons";
	private static final String KEY_OBSTACLES = "obstacles";

	/**
	 * load() compares this with the stored value. An absent key reads as 0, so old saves and
	 * cleared files always differ from 1 and get migrated once.
	 */
	private static final int BUILDINGS_VERSION = 1;
	private static final int DIFFICULTY_VERSION = 1;

	/**
	 * Gdx.app must already be running, because the preferences file is opened here.
	 */
	MapDataStorage(MapType type) {
		// Stored JSON may contain fields that the Save* classes no longer declare; this lets it
		// still deserialize instead of failing on them.
		json.setIgnoreUnknownFields(true);
		prefs = Gdx.app.getPreferences(PREF_BASE_NAME + type.key + ".xml");
		this.type = type;
	}

	/**
	 * Writes every scalar field and flushes. save() relies on this flush to persist the building
	 * keys it wrote just before without flushing.
	 */
	public void saveCommonState(MapData data) {
		prefs.putLong(KEY_LAST_PLAYED_TIME, data.lastPlayedTime);
		// Preferences offers no double setter, so coins are kept as the exact decimal string from
		// Double.toString and parsed back with Double.valueOf in load().
		prefs.putString(KEY_COINS, Double.toString(data.getCoins()));
		prefs.putInteger(KEY_LEVEL, data.getLevel());
		prefs.putInteger(KEY_DIFFICULTY, data.difficulty);
		prefs.putString(KEY_STATE, data.getState().key);
		prefs.putInteger(KEY_ENEMY_SPAWNS_KILLED, data.getEnemySpawnsKilled());
		prefs.putInteger(KEY_OBSTACLES_REMOVED, data.getObstaclesRemovedAmount());
		prefs.putBoolean(KEY_FREE_RESTORE, data.hasFreeHPRestore());
		prefs.putBoolean(KEY_FREE_BOOST, data.hasFreeBoost());
		prefs.putFloat(KEY_BOOST_TIME, data.getBoostTimeLeft());
		prefs.flush();
	}

	/**
	 * Writes all building kinds and the exploration level with sync false, then one flush in
	 * saveCommonState() commits them all. Quests are saved last through their own storage.
	 */
	public void save(MapData data) {
		saveBase(data.getBase(), false);
		saveEnemySpawn(data.getEnemySpawn(), false);
		saveWalls(data.getWalls(), false);
		saveHarvesters(data.getHarvesters(), false);
		saveCannons(data.getCannons(), false);
		saveFreezeCannons(data.getFreezeCannons(), false);
		saveMultiplexers(data.getMultiplexers(), false);
		saveDamageMultiplexers(data.getDamageMultiplexers(), false);
		saveCollateralCannons(data.getCollateralCannons(), false);
		saveLaserCannons(data.getLaserCannons(), false);
		saveRocketCannons(data.getRocketCannons(), false);
		saveObstacles(data.getObstacles(), false);
		saveExplorationLvl(data, false);

		saveCommonState(data);
		questsStorage.save(data);
	}

	/**
	 * The public single-argument save methods write one building kind and flush at once. The
	 * private two-argument forms let save() batch many writes into one flush.
	 */
	public void saveBase(BaseData building) {
		saveBase(building, true);
	}

	public void saveWalls(Array<WallData> buildings) {
		saveWalls(buildings, true);
	}

	public void saveHarvesters(Array<HarvesterData> buildings) {
		saveHarvesters(buildings, true);
	}

	public void saveCannons(Array<CannonData> buildings) {
		saveCannons(buildings, true);
	}

	public void saveFreezeCannons(Array<FreezeCannonData> buildings) {
		saveFreezeCannons(buildings, true);
	}

	public void saveObstacles(Array<ObstacleData> buildings) {
		saveObstacles(buildings, true);
	}

	public void saveExplorationLvl(MapData data) {
		saveExplorationLvl(data, true);
	}

	/**
	 * Builds a MapData from the defaults for this type, then overwrites each field that has a
	 * stored value. Fields with no stored key keep the fallback given here, such as level -1,
	 * difficulty 0, a free restore of true and a free boost of false.
	 */
	public MapData load() {
		MapData data = MapDefaultDataUtil.createMapData(type);
		String stateKey = prefs.getString(KEY_STATE, null);
		// With no stored state, only the COMMON map starts unlocked; every other type starts
		// locked.
		if (stateKey != null) {
			data.state = MapState.fromKey(stateKey);
		} else {
			data.state = type == MapType.COMMON ? MapState.UNLOCKED : MapState.LOCKED;
		}
		// -1 marks a map that has never recorded a play time.
		data.lastPlayedTime = prefs.getLong(KEY_LAST_PLAYED_TIME, -1);
		// Falls back to the starting coins formatted as a string when the key is absent. A stored
		// string that is not a number makes Double.valueOf throw.
		data.coins = Double.valueOf(prefs.getString(KEY_COINS, String.valueOf(MapDefaultDataUtil.getStartingCoins(type))));
		// "NaN" parses without error, so a NaN that was saved earlier is replaced by the starting
		// coins here.
		if (Double.isNaN(data.coins)) {
			data.coins = MapDefaultDataUtil.getStartingCoins(type);
		}
		// Not stored at all; it is always taken from the defaults for this type.
		data.portalsToUnlock = MapDefaultDataUtil.getPortalsAmountToUnlock(type);
		// -1 is the new-map sentinel tested further down; saved maps always have level 1 or more,
		// because new maps are set to 1 before saving.
		data.level = prefs.getInteger(KEY_LEVEL, -1);
		data.difficulty = prefs.getInteger(KEY_DIFFICULTY, 0);
		data.enemySpawnsKilled = prefs.getInteger(KEY_ENEMY_SPAWNS_KILLED, 0);
		data.obstaclesRemovedAmount = prefs.getInteger(KEY_OBSTACLES_REMOVED, 0);
		data.boostTimeLeft = prefs.getFloat(KEY_BOOST_TIME, 0F);
		data.hasFreeRestore = prefs.getBoolean(KEY_FREE_RESTORE, true);
		data.hasFreeBoost = prefs.getBoolean(KEY_FREE_BOOST, false);

		// A missing or outdated difficulty version resets difficulty to 0. The new version is only
		// put into preferences; it reaches disk at the next flush, for example the save() call for
		// a new map.
		int difficultyVersion = prefs.getInteger(KEY_DIFFICULTY_VERSION, 0);
		if (difficultyVersion != DIFFICULTY_VERSION) {
			prefs.putInteger(KEY_DIFFICULTY_VERSION, DIFFICULTY_VERSION);
			data.difficulty = 0;
		}

		// The stored level is capped at the number of lands. For example, a stored 7 with 5 lands
		// calls init(5), and a missing key calls init(0).
		int explorationLvl =  prefs.getInteger(KEY_EXPLORATION_LVL, 0);
		data.init(Math.min(data.landsData.size, explorationLvl));
		data.setExplorationTimerStartTime(prefs.getLong(KEY_EXPLORATION_LVL_TIMER, 0));

		// Quests are loaded before the new-map branch because save(data) below also calls
		// questsStorage.save(data), which needs questsData set.
		data.questsData = questsStorage.load(data);

		// A new map gets level 1, its default buildings and a full save, so the next load takes
		// the else branch.
		if (data.level < 0) { // New map
			data.level = 1;
			MapDefaultDataUtil.createDefaultBuildings(data);
			save(data);
		} else {
			// Buildings are added from their stored JSON first; loadBuildingsMap then runs on the
			// filled map.
			loadBuildings(data);
			MapDefaultDataUtil.loadBuildingsMap(data);
		}

		// Older saves kept the upgrade timing in the deactivation fields
		int buildingsVersion = prefs.getInteger(KEY_BUILDINGS_VERSION, 0);
		// This runs after both branches, including a brand new map, because the version key has
		// not been written yet. Each building's deactivation start and time become its upgrade
		// start and time, and the deactivation fields are zeroed. The changes stay in memory until
		// the next save.
		if (buildingsVersion != BUILDINGS_VERSION) {
			prefs.putInteger(KEY_BUILDINGS_VERSION, BUILDINGS_VERSION);
			for (BuildingData b : data.getBuildings()) {
				b.setUpgradeStart(b.getDeactivationStart());
				b.setUpgradeTime(b.getDeactivationTime());

				b.setDeactivationStart(0);
				b.setDeactivationTime(0F);
			}
		}

		return data;
	}

	/**
	 * Stores the level together with its timer start, so load() can restore both with
	 * setExplorationTimerStartTime.
	 */
	private void saveExplorationLvl(MapData data, boolean sync) {
		prefs.putInteger(KEY_EXPLORATION_LVL, data.getExplorationLvl());
		prefs.putLong(KEY_EXPLORATION_LVL_TIMER, data.getExplorationTimerStartTime());
		if (sync) prefs.flush();
	}

	/**
	 * A null spawn removes the key, so the next load adds no enemy spawn. It is public, and the
	 * caller chooses whether to flush.
	 */
	public void saveEnemySpawn(EnemySpawnData building, boolean sync) {
		if (building == null) {
			prefs.remove(KEY_ENEMY_SPAWN);
		} else {
			SaveEnemySpawnData saveData = new SaveEnemySpawnData();
			copyBaseBuildingData(building, saveData);
			saveData.hpRate = building.getHpRate();
			String value = json.toJson(saveData, SaveEnemySpawnData.class);
			prefs.putString(KEY_ENEMY_SPAWN, value);
		}
		if (sync) prefs.flush();
	}

	/**
	 * Unlike the enemy spawn, the base is never removed; building must not be null.
	 */
	private void saveBase(BaseData building, boolean sync) {
		SaveBaseData saveData = new SaveBaseData();
		copyBaseBuildingData(building, saveData);
		saveData.hpRate = building.getHpRate();
		String value = json.toJson(saveData, SaveBaseData.class);
		prefs.putString(KEY_BASE, value);
		if (sync) prefs.flush();
	}

	/**
	 * Obstacles carry only the common fields copied by copyBaseBuildingData. An empty array is
	 * still written as an empty JSON array, not removed.
	 */
	private void saveObstacles(Array<ObstacleData> buildings, boolean sync) {
		Array<SaveObstacleData> array = new Array<>();
		for (ObstacleData building : buildings) {
			SaveObstacleData saveData = new SaveObstacleData();
			copyBaseBuildingData(building, saveData);
			array.add(saveData);
		}
		// The element class is passed so that each entry is written as that Save* type; the
		// matching fromJson call in loadObstacles uses the same pair.
		String value = json.toJson(array, Array.class, SaveObstacleData.class);
		prefs.putString(KEY_OBSTACLES, value);
		if (sync) prefs.flush();
	}

	/**
	 * Walls also record their BuildingType as a SaveWallType key, because loadWalls needs it to
	 * construct the right WallData.
	 */
	private void saveWalls(Array<WallData> buildings, boolean sync) {
		Array<SaveWallData> array = new Array<>();
		for (WallData building : buildings) {
			SaveWallData saveData = new SaveWallData();
			copyBaseBuildingData(building, saveData);
			saveData.armor = building.armorUpgradeLvl;
			saveData.wallType = SaveWallType.resolveKey(building.getBuildingType());
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveWallData.class);
		prefs.putString(KEY_WALLS, value);
		if (sync) prefs.flush();
	}

	/**
	 * Each building kind repeats this pattern: copy the common fields, copy its own upgrade levels
	 * into the Save* object, serialize the array under its key, and flush only when sync is true.
	 */
	private void saveMultiplexers(Array<MultiplexerData> buildings, boolean sync) {
		Array<SaveMultiplexerData> array = new Array<>();
		for (MultiplexerData building : buildings) {
			SaveMultiplexerData saveData = new SaveMultiplexerData();
			copyBaseBuildingData(building, saveData);
			saveData.power = building.powerUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveMultiplexerData.class);
		prefs.putString(KEY_MULTIPLEXERS, value);
		if (sync) prefs.flush();
	}

	private void saveDamageMultiplexers(Array<DamageMultiplexerData> buildings, boolean sync) {
		Array<SaveDamageMultiplexerData> array = new Array<>();
		for (DamageMultiplexerData building : buildings) {
			SaveDamageMultiplexerData saveData = new SaveDamageMultiplexerData();
			copyBaseBuildingData(building, saveData);
			saveData.power = building.powerUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveDamageMultiplexerData.class);
		prefs.putString(KEY_DAMAGE_MULTIPLEXERS, value);
		if (sync) prefs.flush();
	}

	private void saveCollateralCannons(Array<CollateralCannonData> buildings, boolean sync) {
		Array<SaveCollateralCannonData> array = new Array<>();
		for (CollateralCannonData building : buildings) {
			SaveCollateralCannonData saveData = new SaveCollateralCannonData();
			copyBaseBuildingData(building, saveData);
			saveData.damage = building.damageUpgradeLvl;
			saveData.range = building.rangeUpgradeLvl;
			saveData.cooldown = building.cooldownUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveCollateralCannonData.class);
		prefs.putString(KEY_COLLATERAL_CANNONS, value);
		if (sync) prefs.flush();
	}

	private void saveLaserCannons(Array<LaserCannonData> buildings, boolean sync) {
		Array<SaveLaserCannonData> array = new Array<>();
		for (LaserCannonData building : buildings) {
			SaveLaserCannonData saveData = new SaveLaserCannonData();
			copyBaseBuildingData(building, saveData);
			saveData.damage = building.damageUpgradeLvl;
			saveData.range = building.rangeUpgradeLvl;
			saveData.duration = building.durationUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveLaserCannonData.class);
		prefs.putString(KEY_LASER_CANNONS, value);
		if (sync) prefs.flush();
	}

	private void saveRocketCannons(Array<RocketCannonData> buildings, boolean sync) {
		Array<SaveRocketCannonData> array = new Array<>();
		for (RocketCannonData building : buildings) {
			SaveRocketCannonData saveData = new SaveRocketCannonData();
			copyBaseBuildingData(building, saveData);
			saveData.speed = building.speedUpgradeLvl;
			saveData.damage = building.damageUpgradeLvl;
			saveData.range = building.rangeUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveRocketCannonData.class);
		prefs.putString(KEY_ROCKET_CANNONS, value);
		if (sync) prefs.flush();
	}

	private void saveHarvesters(Array<HarvesterData> buildings, boolean sync) {
		Array<SaveHarvesterData> array = new Array<>();
		for (HarvesterData building : buildings) {
			SaveHarvesterData saveData = new SaveHarvesterData();
			copyBaseBuildingData(building, saveData);
			saveData.production = building.productionUpgradeLvl;
			saveData.capacity = building.capacityUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveHarvesterData.class);
		prefs.putString(KEY_HARVESTERS, value);
		if (sync) prefs.flush();
	}

	private void saveCannons(Array<CannonData> buildings, boolean sync) {
		Array<SaveCannonData> array = new Array<>();
		for (CannonData building : buildings) {
			SaveCannonData saveData = new SaveCannonData();
			copyBaseBuildingData(building, saveData);
			saveData.speed = building.speedUpgradeLvl;
			saveData.damage = building.damageUpgradeLvl;
			saveData.range = building.rangeUpgradeLvl;
			saveData.cartridge = building.cartridgeUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveCannonData.class);
		prefs.putString(KEY_CANNONS, value);
		if (sync) prefs.flush();
	}

	private void saveFreezeCannons(Array<FreezeCannonData> buildings, boolean sync) {
		Array<SaveFreezeCannonData> array = new Array<>();
		for (FreezeCannonData building : buildings) {
			SaveFreezeCannonData saveData = new SaveFreezeCannonData();
			copyBaseBuildingData(building, saveData);
			saveData.speed = building.speedUpgradeLvl;
			saveData.range = building.rangeUpgradeLvl;
			saveData.power = building.powerUpgradeLvl;
			array.add(saveData);
		}
		String value = json.toJson(array, Array.class, SaveFreezeCannonData.class);
		prefs.putString(KEY_FREEZE_CANNONS, value);
		if (sync) prefs.flush();
	}

	/**
	 * Copies the fields every building kind shares, including both timing pairs, into the save
	 * object; initBaseBuildingData reverses it on load.
	 */
	private void copyBaseBuildingData(BuildingData building, SaveBuildingData data) {
		data.x = building.x;
		data.y = building.y;
		// Stored as a string for the same precision reason as coins.
		data.money = Double.toString(building.moneySpendOn);
		data.hasUpgrades = building.hasUpgrades;
		data.isFree = building.isFree;

		data.deactivationStart = building.deactivationStart;
		data.deactivationTime = building.deactivationTime;
		data.upgradeTime = building.upgradeTime;
		data.upgradeStart = building.upgradeStart;

		// With no current upgrade, the save object's currentUpgrade is left unset, so on load the
		// upgrade is only resolved when a key was actually stored.
		if (building.currentUpgrade != null) {
			data.currentUpgrade = building.currentUpgrade.getKey();
		}
	}

	/**
	 * Runs only for maps that already have a stored level. Kinds whose key is missing add nothing,
	 * and the defaults from createMapData remain as they are.
	 */
	private void loadBuildings(MapData data) {
		loadBase(data);
		loadEnemySpawn(data);
		loadWalls(data);
		loadHarvesters(data);
		loadCannons(data);
		loadFreezeCannons(data);
		loadMultiplexers(data);
		loadDamageMultiplexers(data);
		loadCollateralCannons(data);
		loadLaserCannons(data);
		loadRocketCannons(data);
		loadObstacles(data);
	}

	/**
	 * A missing key means no spawn. saveEnemySpawn(null) produces exactly that.
	 */
	private void loadEnemySpawn(MapData data) {
		String value = prefs.getString(KEY_ENEMY_SPAWN, null);
		if (value != null) {
			EnemySpawnData building = new EnemySpawnData();
			SaveEnemySpawnData saveData = json.fromJson(SaveEnemySpawnData.class, value);
			initBaseBuildingData(saveData, building);
			// A stored hp rate of 0 or below is loaded as 0.1 before it is applied. The base in
			// loadBase takes its rate unchanged.
			if (saveData.hpRate <= 0) {
				saveData.hpRate = 0.1F;
			}
			building.setHpRate(saveData.hpRate);
			data.addBuilding(building, false);
		}
	}

	private void loadBase(MapData data) {
		String value = prefs.getString(KEY_BASE, null);
		if (value != null) {
			BaseData building = new BaseData();
			SaveBaseData saveData = json.fromJson(SaveBaseData.class, value);
			initBaseBuildingData(saveData, building);
			building.setHpRate(saveData.hpRate);
			data.addBuilding(building, false);
		}
	}

	private void loadWalls(MapData data) {
		String value = prefs.getString(KEY_WALLS, null);
		if (value != null) {
			// fromJson gets the same Array and element classes that saveWalls wrote, so each
			// element comes back as a SaveWallData.
			Array<SaveWallData> array = json.fromJson(Array.class, SaveWallData.class, value);
			for (SaveWallData saveData : array) {
				// The stored wall key is turned back into a BuildingType before construction,
				// because WallData is built per type while the other kinds use no-argument
				// constructors.
				BuildingType type = SaveWallType.resolveType(saveData.wallType);
				WallData building = new WallData(type);
				initBaseBuildingData(saveData, building);
				building.armorUpgradeLvl = saveData.armor;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadHarvesters(MapData data) {
		String value = prefs.getString(KEY_HARVESTERS, null);
		if (value != null) {
			Array<SaveHarvesterData> array = json.fromJson(Array.class, SaveHarvesterData.class, value);
			for (SaveHarvesterData saveData : array) {
				HarvesterData building = new HarvesterData();
				initBaseBuildingData(saveData, building);
				building.productionUpgradeLvl = saveData.production;
				building.capacityUpgradeLvl = saveData.capacity;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadCannons(MapData data) {
		String value = prefs.getString(KEY_CANNONS, null);
		if (value != null) {
			Array<SaveCannonData> array = json.fromJson(Array.class, SaveCannonData.class, value);
			for (SaveCannonData saveData : array) {
				CannonData building = new CannonData();
				initBaseBuildingData(saveData, building);
				building.speedUpgradeLvl = saveData.speed;
				building.damageUpgradeLvl = saveData.damage;
				building.rangeUpgradeLvl = saveData.range;
				building.cartridgeUpgradeLvl = saveData.cartridge;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadFreezeCannons(MapData data) {
		String value = prefs.getString(KEY_FREEZE_CANNONS, null);
		if (value != null) {
			Array<SaveFreezeCannonData> array = json.fromJson(Array.class, SaveFreezeCannonData.class, value);
			for (SaveFreezeCannonData saveData : array) {
				FreezeCannonData building = new FreezeCannonData();
				initBaseBuildingData(saveData, building);
				building.speedUpgradeLvl = saveData.speed;
				building.rangeUpgradeLvl = saveData.range;
				building.powerUpgradeLvl = saveData.power;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadCollateralCannons(MapData data) {
		String value = prefs.getString(KEY_COLLATERAL_CANNONS, null);
		if (value != null) {
			Array<SaveCollateralCannonData> array = json.fromJson(Array.class, SaveCollateralCannonData.class, value);
			for (SaveCollateralCannonData saveData : array) {
				CollateralCannonData building = new CollateralCannonData();
				initBaseBuildingData(saveData, building);
				building.damageUpgradeLvl = saveData.damage;
				building.rangeUpgradeLvl = saveData.range;
				building.cooldownUpgradeLvl = saveData.cooldown;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadLaserCannons(MapData data) {
		String value = prefs.getString(KEY_LASER_CANNONS, null);
		if (value != null) {
			Array<SaveLaserCannonData> array = json.fromJson(Array.class, SaveLaserCannonData.class, value);
			for (SaveLaserCannonData saveData : array) {
				LaserCannonData building = new LaserCannonData();
				initBaseBuildingData(saveData, building);
				building.damageUpgradeLvl = saveData.damage;
				building.rangeUpgradeLvl = saveData.range;
				building.durationUpgradeLvl = saveData.duration;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadRocketCannons(MapData data) {
		String value = prefs.getString(KEY_ROCKET_CANNONS, null);
		if (value != null) {
			Array<SaveRocketCannonData> array = json.fromJson(Array.class, SaveRocketCannonData.class, value);
			for (SaveRocketCannonData saveData : array) {
				RocketCannonData building = new RocketCannonData();
				initBaseBuildingData(saveData, building);
				building.speedUpgradeLvl = saveData.speed;
				building.damageUpgradeLvl = saveData.damage;
				building.rangeUpgradeLvl = saveData.range;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadMultiplexers(MapData data) {
		String value = prefs.getString(KEY_MULTIPLEXERS, null);
		if (value != null) {
			Array<SaveMultiplexerData> array = json.fromJson(Array.class, SaveMultiplexerData.class, value);
			for (SaveMultiplexerData saveData : array) {
				MultiplexerData building = new MultiplexerData();
				initBaseBuildingData(saveData, building);
				building.powerUpgradeLvl = saveData.power;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadDamageMultiplexers(MapData data) {
		String value = prefs.getString(KEY_DAMAGE_MULTIPLEXERS, null);
		if (value != null) {
			Array<SaveDamageMultiplexerData> array = json.fromJson(Array.class, SaveDamageMultiplexerData.class, value);
			for (SaveDamageMultiplexerData saveData : array) {
				DamageMultiplexerData building = new DamageMultiplexerData();
				initBaseBuildingData(saveData, building);
				building.powerUpgradeLvl = saveData.power;
				data.addBuilding(building, false);
			}
		}
	}

	private void loadObstacles(MapData data) {
		String value = prefs.getString(KEY_OBSTACLES, null);
		if (value != null) {
			Array<SaveObstacleData> array = json.fromJson(Array.class, SaveObstacleData.class, value);
			for (SaveObstacleData saveData : array) {
				ObstacleData building = new ObstacleData();
				initBaseBuildingData(saveData, building);
				data.addBuilding(building, false);
			}
		}
	}

	/**
	 * init runs first with position, money and flags; the stored timing pairs are then set exactly
	 * as saved. The migration in load() may move them afterwards.
	 */
	private void initBaseBuildingData(SaveBuildingData saveData, BuildingData building) {
		building.init(saveData.x, saveData.y, Double.valueOf(saveData.money), saveData.hasUpgrades, saveData.isFree);
		building.setDeactivationTime(saveData.deactivationTime);
		building.setDeactivationStart(saveData.deactivationStart);
		building.setUpgradeTime(saveData.upgradeTime);
		building.setUpgradeStart(saveData.upgradeStart);

		if (saveData.currentUpgrade != null) {
			// The upgrade key is looked up against this building's own type, so the same key
			// string can resolve differently for different building kinds.
			building.setCurrentUpgrade(GameDataUtil.resolveUpgradeType(building.getBuildingType(), saveData.currentUpgrade));
		}
	}

	public QuestsDataStorage getQuestsStorage() {
		return questsStorage;
	}

	/**
	 * Clears every key in this map's file, including both version keys and all buildings, and
	 * keeps only the current state. On the next load the level reads as -1, so the map is rebuilt
	 * with default buildings, and both version checks run again.
	 */
	public void reset(MapData mapData) {
		prefs.clear();
		prefs.putString(KEY_STATE, mapData.getState().key);
		prefs.flush();
	}
}
