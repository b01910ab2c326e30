/*
 * Groups the upgrade saves with element and research saves; the upgrade list is final and starts
 * empty, while the other two start null.
 */
package lv.yarr.defence.data.save;

import com.badlogic.gdx.utils.Array;

public class SaveTechnologyData {
    public final Array<SaveUpgradeData> upgrades = new Array<>();
    public SaveElementsData elementsData;
    public SaveResearchData researchData;
}
