/*
 * Tracks the quests on show, up to three at once, and a queue of waiting ones. Claiming removes a
 * quest by identity, moves at most one queued quest into the freed slot, then notifies listeners
 * and analytics.
 */
package lv.yarr.defence.data.quests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.events.QuestsDataChangedEvent;

public class QuestsData {
	private static final String TAG = QuestsData.class.getSimpleName();

	public static final int MAX_ACTIVE_QUESTS = 3;

	private final Array<QuestData> activeQuests, questsQueue;
	private int nextQuestIndex;

	public QuestsData(Array<QuestData> activeQuests, Array<QuestData> questsQueue, int nextQuestIndex) {
		this.activeQuests = activeQuests;
		this.questsQueue = questsQueue;
		this.nextQuestIndex = nextQuestIndex;
	}

	public void questClaimed(QuestData quest) {
		// Identity removal; a missing quest is only logged, and the refill, event and analytics
		// call still run.
		if(!activeQuests.removeValue(quest, true)) {
			Gdx.app.error(TAG, "Trying to claim quest that doesn't exist");
		}
		fillQuest();
		QuestsDataChangedEvent.dispatch(App.inst().getEvents());
		GameAnalyst.logQuestOpened(quest);
	}

	public void fillQuest() {
		// Moves only one quest per call, taking the head of the queue first. Example: taking a
		// quest with index 4 sets nextQuestIndex to 5.
		if(activeQuests.size < QuestsData.MAX_ACTIVE_QUESTS && questsQueue.size > 0) {
			QuestData nextQuest = questsQueue.removeIndex(0);
			activeQuests.add(nextQuest);
			nextQuestIndex = nextQuest.getIndex() + 1;
		}
	}

	public boolean hasActiveQuests() {
		return activeQuests.size > 0;
	}

	public Array<QuestData> getActiveQuests() {
		return activeQuests;
	}

	public int getNextQuestIndex() {
		return nextQuestIndex;
	}
}
