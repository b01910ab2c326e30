/*
 * Saves and restores technology research state in one preferences file. Each technology is stored
 * as a JSON SaveTechnologyData under its Technology key, holding its research state, elements data
 * and every non-locked upgrade. The hall upgrade level, start and time sit under three fixed keys.
 * load always starts from createDefaultData, which builds every technology with its upgrades and
 * default unlocks, then overlays whatever was saved, so anything absent keeps its default.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import lv.yarr.defence.App;
import lv.yarr.defence.data.save.SaveElementsData;
import lv.yarr.defence.data.save.SaveResearchData;
import lv.yarr.defence.data.save.SaveTechnologyData;
import lv.yarr.defence.data.save.SaveUpgradeData;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;
import lv.yarr.defence.screens.game.entities.info.FreezeCannonInfo;
import lv.yarr.defence.utils.ResearchUtil;

public class TechnologiesDataStorage {

	/**
	 * Level used when nothing is saved, and TechnologiesData's starting value.
	 */
	public static final int HALL_UPGRADE_DEFAULT_LEVEL = 1;

	/**
	 * These share the preferences file with the per-technology entries, so no Technology key may
	 * equal one of them.
	 */
	private final String HALL_UPGRADE_KEY = "hallUpgradeLvl";
	private final String HALL_UPGRADE_START_KEY = "hallUpgradeStart";
	private final String HALL_UPGRADE_TIME_KEY = "hallUpgradeTime";

	private final Preferences prefs;
	private final Json json;

	private final BuildingsInfo buildingsInfo;

	public TechnologiesDataStorage(BuildingsInfo buildingsInfo) {
		prefs = Gdx.app.getPreferences("data_tech.xml");
		json = new Json();

		this.buildingsInfo = buildingsInfo;
	}

	/**
	 * Writes every technology without flushing, then the hall values, and flushes once at the end.
	 */
	public void save(TechnologiesData gameData) {
		for (TechnologyData data : gameData.getTechnologiesData()) {
			save(data, false);
		}

		prefs.putInteger(HALL_UPGRADE_KEY, gameData.getHallUpgradeLevel());
		prefs.putLong(HALL_UPGRADE_START_KEY, gameData.getHallUpgradeStart());
		prefs.putFloat(HALL_UPGRADE_TIME_KEY, gameData.getHallUpgradeTime());

		prefs.flush();
	}

	/**
	 * Single-technology save that flushes immediately.
	 */
	public void save(TechnologyData data) {
		save(data, true);
	}

	private void save(TechnologyData data, boolean flush) {
		SaveTechnologyData saveData = new SaveTechnologyData();

		saveData.researchData = saveResearchData(data.getResearchData());
		saveData.elementsData = saveElementsData(data.getElementsData());

		for (int i = 0; i < data.getUpgrades().size; i++) {
			// The cast is needed because the raw TechnologyData returns upgrades without a type
			// argument.
			UpgradeData upData = (UpgradeData) data.getUpgrades().get(i);

			// Locked upgrades are not written; on load they keep the locked state from
			// createDefaultData.
			if (upData.getResearchState() == ResearchState.LOCKED) {
				continue;
			}

			SaveUpgradeData savedUpgrade = new SaveUpgradeData();
			savedUpgrade.key = upData.getUpgradeType().getKey();
			savedUpgrade.researchData = saveResearchData(upData.getResearchData());

			saveData.upgrades.add(savedUpgrade);
		}

		String value = json.toJson(saveData, SaveTechnologyData.class);
		// Overwrites any previous entry for this technology.
		prefs.putString(formKey(data.getTechnology()), value);

		if (flush) {
			prefs.flush();
		}
	}

	private SaveResearchData saveResearchData(ResearchData researchData) {
		SaveResearchData data = new SaveResearchData();
		data.state = researchData.getState().key;
		// Time left is written only for IN_RESEARCH, the only state in which load reads it.
		if (researchData.getState() == ResearchState.IN_RESEARCH) {
			data.researchTimeLeft = researchData.getResearchTimeLeft();
		}

		return data;
	}

	private SaveElementsData saveElementsData(ElementsData elementsData) {
		SaveElementsData data = new SaveElementsData();
		data.elementsLeft = elementsData.getElementsLeft();
		data.elementsTotal = elementsData.getElementsTotal();
		data.currentLevel = elementsData.getCurrentLevel();

		return data;
	}

	/**
	 * Unsaved technologies keep their defaults. A saved state string that matches no ResearchState
	 * throws IllegalStateException, while an unknown upgrade key is skipped.
	 */
	public TechnologiesData load() {
		TechnologiesData gameData = createDefaultData();

		// obtain hall upgrade values
		gameData.setHallUpgradeLevel(prefs.getInteger(HALL_UPGRADE_KEY, HALL_UPGRADE_DEFAULT_LEVEL));
		gameData.setHallUpgradeStart(prefs.getLong(HALL_UPGRADE_START_KEY, 0));
		gameData.setHallUpgradeTime(prefs.getFloat(HALL_UPGRADE_TIME_KEY, 0));

		// Every Technology constant must have been registered in createDefaultData, or loading
		// fails here.
		for (Technology tech : Technology.values()) {
			TechnologyData data = gameData.getTechnologyData(tech);
			if (data == null) {
				throw new IllegalStateException("No data for technology: " + tech);
			}

			String key = formKey(tech);
			String saved = prefs.getString(key, null);
			// With no saved entry the defaults stay, including the unlocked state of the cannon
			// and damage multiplexer.
			if (saved == null) {
				continue;
			}

			SaveTechnologyData deserialized = json.fromJson(SaveTechnologyData.class, saved);
			ResearchState state = resolveState(deserialized.researchData);
			// Saves without elements data leave the default elements untouched.
			if (deserialized.elementsData != null) {
				data.getElementsData().loadFromSaveData(deserialized.elementsData);
			}

			//load save data to game data
			switch (state) {
				// A saved LOCKED state does not re-lock a technology that createDefaultData
				// unlocked.
				case LOCKED:
					break; // already locked
				case IN_RESEARCH: {
					// The save restores only the time left. The total is recomputed through
					// ResearchUtil, so it follows the current research time.
					data.setInResearch(deserialized.researchData.researchTimeLeft, ResearchUtil.getResearchTime(data));
					break;
				}
				case UNLOCKED:
					data.setUnlocked();
					break;
				default:
					throw new IllegalStateException("Unknown state: " + state);
			}

			// Each key is resolved through the technology's own upgrade enum, since each enum only
			// knows its own keys.
			for (SaveUpgradeData savedUpgrade : deserialized.upgrades) {
				UpgradeType type = resolveUpgradeType(tech, savedUpgrade.key);
				if (type == null) {
					// skip unknown upgrade types
					continue;
				}

				// Looks up the upgrade instance that createDefaultData registered for this type.
				UpgradeData upData = data.getUpgradeData(type);

				ResearchState savedUpgradeState = resolveState(savedUpgrade.researchData);
				switch (savedUpgradeState) {
					case LOCKED:
						break; // already locked
					case IN_RESEARCH:
						// As for the technology: saved time left, total from ResearchUtil.
						upData.setInResearch(savedUpgrade.researchData.researchTimeLeft, ResearchUtil.getResearchTime(upData));
						break;
					case UNLOCKED:
						upData.setUnlocked();
						break;
					default:
						throw new IllegalStateException("Unknown state: " + savedUpgradeState);
				}
			}
		}

		return gameData;
	}

	/**
	 * Turns a stored key back into a state. Unlike an unknown upgrade key, an unknown state aborts
	 * the whole load.
	 */
	private ResearchState resolveState(SaveResearchData data) {
		ResearchState state = ResearchState.fromKey(data.state);
		if (state == null) {
			throw new IllegalStateException("Invalid saved state: " + data.state);
		}
		return state;
	}

	/**
	 * Each technology maps to its own upgrade enum. A Technology constant without a case here
	 * makes load throw once its saved entry has upgrades.
	 */
	private UpgradeType resolveUpgradeType(Technology technology, String key) {
		switch (technology) {
			case CANNON:
				return CannonUpgradeType.fromKey(key);
			case FREEZE_CANNON:
				return FreezeCannonUpgradeType.fromKey(key);
			case WALL:
				 return WallUpgradeType.fromKey(key);
			case HARVESTER:
				return HarvesterUpgradeType.fromKey(key);
			case MULTIPLEXER:
				return MultiplexerUpgradeType.fromKey(key);
			case DAMAGE_MULTIPLEXER:
				return DamageMultiplexerUpgradeType.fromKey(key);
			case COLLATERAL_CANNON:
				return CollateralCannonUpgradeType.fromKey(key);
			case LASER_CANNON:
				return LaserCannonUpgradeType.fromKey(key);
			case ROCKET_CANNON:
				return RocketCannonUpgradeType.fromKey(key);
			default:
				throw new IllegalStateException("Unknown technology: " + technology);
		}
	}

	/**
	 * Builds fresh data with every technology and its upgrades. Each upgrade gets values from
	 * BuildingsInfo, or a fixed number for the cannon cartridge and damage multiplexer power.
	 * Cannon and damage multiplexer start unlocked; all others start locked.
	 */
	private TechnologiesData createDefaultData() {
		TechnologiesData data = new TechnologiesData();

		TechnologyData wallTech = new TechnologyData<WallUpgradeType>(Technology.WALL);
		wallTech.addUpgradeData(new UpgradeData<>(WallUpgradeType.ARMOR, this.buildingsInfo.wall.hpImproveKoef));
		data.addTechnologyData(wallTech);


		TechnologyData cannonTech = new TechnologyData<CannonUpgradeType>(Technology.CANNON);
		cannonTech.setUnlocked();
		cannonTech.addUpgradeData(new UpgradeData<>(CannonUpgradeType.SPEED, this.buildingsInfo.cannon.cooldownValuesFloatArray));
		// These read BuildingsInfo through App.inst() rather than the constructor argument, so the
		// App instance must exist before load.
		cannonTech.addUpgradeData(new UpgradeData<>(CannonUpgradeType.DAMAGE, App.inst().getBuildingsInfo().cannon.dmgImproveKoef));
		cannonTech.addUpgradeData(new UpgradeData<>(CannonUpgradeType.RANGE, App.inst().getBuildingsInfo().cannon.rangeImproveKoef));
		cannonTech.addUpgradeData(new UpgradeData<>(CannonUpgradeType.CARTRIDGE, 0.000000008f));
		data.addTechnologyData(cannonTech);


		TechnologyData harvesterTech = new TechnologyData<HarvesterUpgradeType>(Technology.HARVESTER);
		harvesterTech.addUpgradeData(new UpgradeData<>(HarvesterUpgradeType.CAPACITY, this.buildingsInfo.harvester.capacityImproveKoef));
		harvesterTech.addUpgradeData(new UpgradeData<>(HarvesterUpgradeType.PRODUCTION, this.buildingsInfo.harvester.productionImproveKoef));
		data.addTechnologyData(harvesterTech);


		FreezeCannonInfo freezeCannonInfo = App.inst().getBuildingsInfo().freezeCannon;
		TechnologyData freezeCannonTech = new TechnologyData<FreezeCannonUpgradeType>(Technology.FREEZE_CANNON);
		freezeCannonTech.addUpgradeData(new UpgradeData<>(FreezeCannonUpgradeType.SPEED, freezeCannonInfo.cooldownValuesFloatArray));
		freezeCannonTech.addUpgradeData(new UpgradeData<>(FreezeCannonUpgradeType.POWER, freezeCannonInfo.powerImproveKoef));
		freezeCannonTech.addUpgradeData(new UpgradeData<>(FreezeCannonUpgradeType.RANGE, freezeCannonInfo.rangeValuesFloatArray));
		data.addTechnologyData(freezeCannonTech);


		TechnologyData multiplexerTech = new TechnologyData<MultiplexerUpgradeType>(Technology.MULTIPLEXER);
		multiplexerTech.addUpgradeData(new UpgradeData<>(MultiplexerUpgradeType.POWER, this.buildingsInfo.multiplexer.multiplexerImproveKoef));
		data.addTechnologyData(multiplexerTech);


		TechnologyData singularityTech = new TechnologyData<DamageMultiplexerUpgradeType>(Technology.DAMAGE_MULTIPLEXER);
		singularityTech.setUnlocked();
		singularityTech.addUpgradeData(new UpgradeData<>(DamageMultiplexerUpgradeType.POWER, 3 / 13f));
		data.addTechnologyData(singularityTech);


		TechnologyData caseCannonTech = new TechnologyData<CollateralCannonUpgradeType>(Technology.COLLATERAL_CANNON);
		caseCannonTech.addUpgradeData(new UpgradeData<>(CollateralCannonUpgradeType.DAMAGE, this.buildingsInfo.collateralCannon.dmgImproveKoef));
		caseCannonTech.addUpgradeData(new UpgradeData<>(CollateralCannonUpgradeType.COOLDOWN, this.buildingsInfo.collateralCannon.cooldownImproveKoef));
		caseCannonTech.addUpgradeData(new UpgradeData<>(CollateralCannonUpgradeType.RANGE, this.buildingsInfo.collateralCannon.rangeImproveKoef));
		data.addTechnologyData(caseCannonTech);


		TechnologyData laserCannonTech = new TechnologyData<LaserCannonUpgradeType>(Technology.LASER_CANNON);
		laserCannonTech.addUpgradeData(new UpgradeData<>(LaserCannonUpgradeType.RANGE, this.buildingsInfo.laserCannon.rangeValuesFloatArray));
		laserCannonTech.addUpgradeData(new UpgradeData<>(LaserCannonUpgradeType.DAMAGE, this.buildingsInfo.laserCannon.dpsValuesFloatArray));
		laserCannonTech.addUpgradeData(new UpgradeData<>(LaserCannonUpgradeType.DURATION, this.buildingsInfo.laserCannon.durationValuesFloatArray));
		data.addTechnologyData(laserCannonTech);


		TechnologyData rocketCannonTech = new TechnologyData<RocketCannonUpgradeType>(Technology.ROCKET_CANNON);
		// Speed is the only upgrade in this method given a second set of improve values, attached
		// through setImproveValues.
		rocketCannonTech.addUpgradeData(new UpgradeData<>(RocketCannonUpgradeType.SPEED, this.buildingsInfo.rocketCannon.speedValuesFloatArray).setImproveValues(this.buildingsInfo.rocketCannon.speedImproveValuesFloatArray));
		rocketCannonTech.addUpgradeData(new UpgradeData<>(RocketCannonUpgradeType.RANGE, this.buildingsInfo.rocketCannon.rangeValuesFloatArray));
		rocketCannonTech.addUpgradeData(new UpgradeData<>(RocketCannonUpgradeType.DAMAGE, this.buildingsInfo.rocketCannon.damageValuesFloatArray));
		data.addTechnologyData(rocketCannonTech);

		return data;
	}

	/**
	 * The Technology key is the preferences key, so changing a key leaves its old saved data
	 * unread.
	 */
	private String formKey(Technology tech) {
		return tech.key;
	}

	/**
	 * Clears every entry in the file, hall values included, and flushes so the clear is persisted.
	 */
	public void reset() {
		prefs.clear();
		prefs.flush();
	}
}
