/*
 * UNLOCK_TECH quest with a total of 1, naming the technology to unlock; one step of progress
 * completes it.
 */
package lv.yarr.defence.data.quests;

import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.Technology;

public class UnlockTechQuestData extends QuestData {
	private final Technology technology;

	public UnlockTechQuestData(CurrencyType rewardType, int reward, Technology technology) {
		super(QuestType.UNLOCK_TECH, rewardType, reward, 1);
		this.technology = technology;
	}

	public Technology getTechnology() {
		return technology;
	}
}
