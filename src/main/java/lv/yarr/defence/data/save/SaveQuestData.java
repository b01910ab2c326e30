/*
 * Save record of a quest, holding its index and its progress count.
 */
package lv.yarr.defence.data.save;

public class SaveQuestData {
	public int index;
	public int progress;
}
