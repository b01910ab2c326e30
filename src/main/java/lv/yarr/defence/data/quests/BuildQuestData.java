/*
 * Quest of type BUILD that also records which building type must be built; total is the required
 * count, kept as passed in.
 */
package lv.yarr.defence.data.quests;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CurrencyType;

public class BuildQuestData extends QuestData {
	private BuildingType buildingType;

	public BuildQuestData(BuildingType buildingType, CurrencyType rewardType, int reward, int total) {
		super(QuestType.BUILD, rewardType, reward, total);
		this.buildingType = buildingType;
	}

	public BuildingType getBuildingType() {
		return buildingType;
	}
}
