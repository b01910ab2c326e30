/*
 * Quest requiring a number of buildings of one type to carry an upgrade at a given level. The
 * constructor validates the setup. A level above the shared maximum is logged and clamped, and the
 * upgrade type must be the upgrade enum that belongs to the building type, or construction fails
 * with an exception.
 */
package lv.yarr.defence.data.quests;

import com.badlogic.gdx.Gdx;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.UpgradeType;

public class HaveUpgradedBuildingsQuestData extends QuestData {
	private BuildingType buildingType;
	private UpgradeType upgradeType;
	private int upgradeLevel;

	public HaveUpgradedBuildingsQuestData(BuildingType buildingType, UpgradeType upgradeType, int upgradeLevel,
										  CurrencyType rewardType, int reward, int total) {
		super(QuestType.HAVE_UPGRADED_BUILDINGS, rewardType, reward, total);
		this.buildingType = buildingType;
		this.upgradeType = upgradeType;
		this.upgradeLevel = upgradeLevel;
		validate();
	}

	private void validate() {
		// Example: level 7 with a maximum of 5 is logged and stored as 5, and construction
		// continues.
		if(upgradeLevel > MAX_BUILDING_UPGRADES) {
			Gdx.app.error(TAG, "Quest is poor configured: " + getType());
			upgradeLevel = MAX_BUILDING_UPGRADES;
		}
		// Each matching pair returns early; a mismatched upgrade class, or a building type with no
		// case here, falls through to the exception.
		switch (buildingType) {
			case CANNON:
				if(upgradeType instanceof CannonUpgradeType)
					return;
				break;
			case HARVESTER:
				if(upgradeType instanceof HarvesterUpgradeType)
					return;
				break;
			case FREEZE_CANNON:
				if(upgradeType instanceof FreezeCannonUpgradeType)
					return;
				break;
			case COLLATERAL_CANNON:
				if(upgradeType instanceof CollateralCannonUpgradeType)
					return;
				break;
			case MULTIPLEXER:
				if(upgradeType instanceof MultiplexerUpgradeType)
					return;
				break;
			case LASER_CANNON:
				if(upgradeType instanceof LaserCannonUpgradeType)
					return;
				break;
			case ROCKET_CANNON:
				if(upgradeType instanceof RocketCannonUpgradeType)
					return;
				break;
			case DAMAGE_MULTIPLEXER:
				if(upgradeType instanceof DamageMultiplexerUpgradeType)
					return;
				break;
		}
		// Thrown from the constructor, so one bad entry in the quest list stops the whole list
		// from being built.
		throw new IllegalStateException("Invalid quest data");
	}

	public BuildingType getBuildingType() {
		return buildingType;
	}

	public UpgradeType getUpgradeType() {
		return upgradeType;
	}

	public int getUpgradeLevel() {
		return upgradeLevel;
	}
}
