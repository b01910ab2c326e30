/*
 * Tracks the current level and an elements counter: how many are left and how many were ever
 * gained. The counts are changed by changeElements or replaced from save data.
 */
package lv.yarr.defence.data;

import lv.yarr.defence.data.save.SaveElementsData;

public class ElementsData {

    private static final String TAG = "ElementsData";

    private int currentLevel, elementsLeft, elementsTotal;

    /**
     * Only positive counts raise the total, and left never drops below 0: with 3 left, a count of
     * -5 leaves 0 and the total unchanged.
     */
    public void changeElements(int count) {
        if (count > 0) {
            elementsTotal += count;
        }

        elementsLeft = Math.max(0, elementsLeft + count);
    }

    public int getElementsLeft() {
        return elementsLeft;
    }

    public int getElementsTotal() {
        return elementsTotal;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int level) {
        this.currentLevel = level;
    }

    public void loadFromSaveData(SaveElementsData saveElementsData) {
        currentLevel = saveElementsData.currentLevel;
        elementsLeft = saveElementsData.elementsLeft;
        elementsTotal = saveElementsData.elementsTotal;
    }
}
