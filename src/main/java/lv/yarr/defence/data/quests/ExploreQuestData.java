/*
 * EXPLORE_LAND quest with a fixed total of 1, carrying the land number that must be reached.
 */
package lv.yarr.defence.data.quests;

import lv.yarr.defence.data.CurrencyType;

public class ExploreQuestData extends QuestData {
	private final int landNumber;

	public ExploreQuestData(CurrencyType rewardType, int reward, int landNumber) {
		super(QuestType.EXPLORE_LAND, rewardType, reward, 1);
		this.landNumber = landNumber;
	}

	public int getLandNumber() {
		return landNumber;
	}
}
