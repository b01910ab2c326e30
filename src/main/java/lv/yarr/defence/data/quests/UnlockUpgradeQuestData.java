/*
 * UNLOCK_UPGRADE quest with a total of 1, naming a technology and one of its upgrades to unlock.
 * Unlike the upgraded-buildings quest, this class does not check that the two match.
 */
package lv.yarr.defence.data.quests;

import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;

public class UnlockUpgradeQuestData extends QuestData {
	private final Technology technology;
	private final UpgradeType upgradeType;

	public UnlockUpgradeQuestData(CurrencyType rewardType, int reward, Technology technology, UpgradeType upgradeType) {
		super(QuestType.UNLOCK_UPGRADE, rewardType, reward, 1);
		this.technology = technology;
		this.upgradeType = upgradeType;
	}

	public Technology getTechnology() {
		return technology;
	}

	public UpgradeType getUpgradeType() {
		return upgradeType;
	}
}
