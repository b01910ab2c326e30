/*
 * Base quest record holding the type, reward currency and amount, the target total and current
 * progress, plus the position index that the quest list builder assigns.
 */
package lv.yarr.defence.data.quests;

import com.badlogic.gdx.Gdx;

import lv.yarr.defence.data.CurrencyType;

public class QuestData {
	static final String TAG = QuestData.class.getSimpleName();
	static final int MAX_BUILDING_UPGRADES = 5;

	private final CurrencyType rewardType;
	private final int reward;
	private int progress, total;
	private final QuestType type;
	/**
	 * Package-private so the quest list builder can number quests in creation order.
	 */
	int index;

	public QuestData(QuestType type, CurrencyType rewardType, int reward, int total) {
		this.type = type;
		this.rewardType = rewardType;
		this.reward = reward;
		this.total = total;

		// Only the two cannon upgrade-to-level types clamp total to the upgrade maximum; other
		// types keep whatever total is given.
		switch (type) {
			case UPGRADE_CANNON_SPEED_TO_LEVEL:
			case UPGRADE_CANNON_DAMAGE_TO_LEVEL:
				if(total > MAX_BUILDING_UPGRADES) {
					Gdx.app.error(TAG, "Quest is poor configured: " + type);
					this.total = MAX_BUILDING_UPGRADES;
				}
				break;
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getIndex() {
		return index;
	}

	public QuestType getType() {
		return type;
	}

	public CurrencyType getRewardType() {
		return rewardType;
	}

	public int getReward() {
		return reward;
	}

	public int getTotal() {
		return total;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isCompleted() {
		// Completion needs progress to equal total exactly.
		return total == progress;
	}
}
