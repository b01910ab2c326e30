/*
 * Persists quest state per map type in a separate libGDX Preferences file and rebuilds it. save
 * writes the next-quest counter and a JSON array of index and progress for each active quest, then
 * flushes. load takes a fresh quest list from QuestRecords and moves the saved quests into the
 * active list. It then tops that list up from the pool using the counter, and returns the active
 * quests, the leftover pool and the counter as a new QuestsData.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.Iterator;

import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.data.quests.QuestRecords;
import lv.yarr.defence.data.quests.QuestsData;
import lv.yarr.defence.data.save.SaveQuestData;

public class QuestsDataStorage {

	private static final String PREF_KEY_BASE = "data_quests_";

	private static final String KEY_NEXT_QUEST_INDEX = "nextQuestIndex";
	private static final String KEY_QUESTS = "quests";

	private final Json json = new Json();

	public void save(MapData mapData) {
		Preferences prefs = getPreferences(mapData);

		QuestsData data = mapData.getQuestsData();

		prefs.putInteger(KEY_NEXT_QUEST_INDEX, data.getNextQuestIndex());

		Array<SaveQuestData> saveData = new Array<>();
		for (QuestData quest : data.getActiveQuests()) {
			SaveQuestData sqd = new SaveQuestData();
			sqd.index = quest.getIndex();
			sqd.progress = quest.getProgress();
			saveData.add(sqd);
		}

		prefs.putString(KEY_QUESTS, json.toJson(saveData, Array.class, SaveQuestData.class));

		prefs.flush();
	}

	public QuestsData load(MapData mapData) {
		Preferences prefs = getPreferences(mapData);

		int nextIndex = prefs.getInteger(KEY_NEXT_QUEST_INDEX, 0);

		String data = prefs.getString(KEY_QUESTS, null);

		Array<QuestData> quests = QuestRecords.obtainQuests(mapData.getType());

		Array<QuestData> activeQuests = new Array<>();
		if (data != null) {
			Array<SaveQuestData> deserialized = json.fromJson(Array.class, SaveQuestData.class, data);
			for (SaveQuestData sqd : deserialized) {
				for (Iterator<QuestData> iter = quests.iterator(); iter.hasNext(); ) {
					QuestData quest = iter.next();
					if (quest.getIndex() == sqd.index) {
						// Clamped to 0..total, so a stored 12 for a quest with total 10 loads as
						// 10.
						quest.setProgress(MathUtils.clamp(sqd.progress, 0, quest.getTotal()));
						iter.remove();
						activeQuests.add(quest);
					}
				}
			}
		}

		// Quests below nextIndex are dropped. While slots remain, the quest whose index equals
		// nextIndex is activated and the counter advances. Example: nextIndex 5 and one free slot
		// activate quest 5, nextIndex becomes 6, and the next quest hits the full check and ends
		// the loop.
		for (Iterator<QuestData> iter = quests.iterator(); iter.hasNext(); ) {
			QuestData quest = iter.next();
			if (quest.getIndex() < nextIndex) {
				iter.remove();
			} else if (activeQuests.size == QuestsData.MAX_ACTIVE_QUESTS) {
				break;
			} else if (nextIndex == quest.getIndex()) {
				iter.remove();
				activeQuests.add(quest);
				nextIndex++;
			}
		}

		return new QuestsData(activeQuests, quests, nextIndex);
	}

	private Preferences getPreferences(MapData mapData) {
		return Gdx.app.getPreferences(formPrefKey(mapData.getType()));
	}

	private static String formPrefKey(MapType mapType) {
		return PREF_KEY_BASE + mapType.key + ".xml";
	}
}
