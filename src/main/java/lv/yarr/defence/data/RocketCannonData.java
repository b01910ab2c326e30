/*
 * Building data for a rocket cannon holding speed, damage and range upgrade levels; each setter
 * stores the level and then calls onChange inherited from BuildingData.
 */
package lv.yarr.defence.data;

public class RocketCannonData extends BuildingData {

	/**
	 * Package-visible, so same-package code can write these without triggering onChange.
	 */
	int speedUpgradeLvl;
	int damageUpgradeLvl;
	int rangeUpgradeLvl;

	public RocketCannonData() {
		super(BuildingType.ROCKET_CANNON);
	}

	public void setSpeedUpgradeLvl(int level) {
		speedUpgradeLvl = level;
		onChange();
	}

	public void setDamageUpgradeLvl(int level) {
		this.damageUpgradeLvl = level;
		onChange();
	}

	public void setRangeUpgradeLvl(int level) {
		this.rangeUpgradeLvl = level;
		onChange();
	}

	public int getSpeedUpgradeLvl() {
		return speedUpgradeLvl;
	}

	public int getRangeUpgradeLvl() {
		return rangeUpgradeLvl;
	}

	public int getDamageUpgradeLvl() {
		return damageUpgradeLvl;
	}
}
