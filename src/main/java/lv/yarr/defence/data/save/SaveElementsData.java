/*
 * Plain save record of the total and remaining element counts, plus the current level.
 */
package lv.yarr.defence.data.save;

public class SaveElementsData {
	public int elementsTotal;
	public int elementsLeft;
	public int currentLevel;
}
