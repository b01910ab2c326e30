/*
 * Save record of a research, holding its state as a string and the research time left.
 */
package lv.yarr.defence.data.save;

public class SaveResearchData {
	public String state;
	public float researchTimeLeft;
}
