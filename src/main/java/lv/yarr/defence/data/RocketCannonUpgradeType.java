/*
 * Upgrade kinds for the rocket cannon. The key is what TechnologiesDataStorage writes for a saved
 * upgrade and matches in fromKey, which returns null for unknown keys.
 */
package lv.yarr.defence.data;

public enum RocketCannonUpgradeType implements UpgradeType {

	SPEED("speed"),
	DAMAGE("damage"),
	RANGE("range");

	public final String key;

	RocketCannonUpgradeType(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	public static RocketCannonUpgradeType fromKey(String key) {
		for (int i = 0; i < values().length; i++) {
			RocketCannonUpgradeType type = values()[i];
			if (type.key.equals(key)) {
				return type;
			}
		}

		return null;
	}

	/**
	 * Uses the declaration position, so reordering the constants changes each type's index.
	 */
	@Override
	public int getEnabledIndex() {
		return ordinal();
	}
}
