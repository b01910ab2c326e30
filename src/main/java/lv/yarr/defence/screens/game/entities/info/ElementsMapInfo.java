package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.data.Technology;

public class ElementsMapInfo {
    public Technology tech;
    public Array<Integer> rewards;

    /**
     * level is 1-based. Example: with five rewards, level 8 returns the fifth value. A level below
     * 1 or an empty list fails.
     */
    public int getAmountForLevel(int level) {
        // In case elements amount per level is undefined,
        // the last defined level value will be picked.
        level = Math.min(level, rewards.size); // Avoid ArrayIndexOutOfBoundsException
        return rewards.get(level - 1);
    }
}
