/*
 * Save record that pairs an upgrade key with that upgrade's research save.
 */
package lv.yarr.defence.data.save;

public class SaveUpgradeData {
    public String key;
    public SaveResearchData researchData;
}
