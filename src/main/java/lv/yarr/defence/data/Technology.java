/*
 * Defines each technology with the preferences key for its saved data, the hall level it requires,
 * its elements leveling progression and visual type, a default level and an exclude flag. The two
 * shorter constructors fill in a default level of 0 and exclude false. As a result only CANNON
 * sets a default level (4), and only DAMAGE_MULTIPLEXER is excluded, with no elements progression
 * or visual type.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.utils.IntArray;

import lv.yarr.defence.screens.game.Const;

public enum Technology {

	CANNON("cannon", 0,
			Const.TechElementsLevels.CANNON, ElementsVisualType.COMMON,  4),
	FREEZE_CANNON("freeze_cannon", 0,
			Const.TechElementsLevels.FREEZE, ElementsVisualType.UNCOMMON),
	WALL("wall", 0,
			Const.TechElementsLevels.WALL, ElementsVisualType.COMMON),
	HARVESTER("harvester", 0,
			Const.TechElementsLevels.HARVESTER, ElementsVisualType.UNCOMMON),
	MULTIPLEXER("multiplexer", 0,
			Const.TechElementsLevels.MULTIPLEXER, ElementsVisualType.RARE),
	COLLATERAL_CANNON("collateral_cannon", 0,
			Const.TechElementsLevels.CASE_SHOT, ElementsVisualType.RARE),
	ROCKET_CANNON("rocket_cannon2", 0,
			Const.TechElementsLevels.ROCKET, ElementsVisualType.EPIC),
	LASER_CANNON("laser_cannon2", 0,
			Const.TechElementsLevels.LASER, ElementsVisualType.EPIC),
	DAMAGE_MULTIPLEXER("damage_multiplexer", 0,
			null, null,
			0, true);

	/**
	 * Must be unique across constants and differ from the hall upgrade keys, since both share one
	 * preferences file.
	 */
	public final String key;
	public final boolean exclude;
	public final int defaultLevel;
	public final int requiredHallLevel;
	/**
	 * Unlike the other fields, this one is not final.
	 */
	public ElementsVisualType elementsVisualType;
	/**
	 * Null for DAMAGE_MULTIPLEXER, so code reading it must handle null.
	 */
	public final IntArray elementsLevelingProgression;

	Technology(String key, int requiredHallLevel,
	           IntArray elementsLevelingProgression,
	           ElementsVisualType elementsVisualType) {
		this(key, requiredHallLevel, elementsLevelingProgression, elementsVisualType, 0, false);
	}

	Technology(String key, int requiredHallLevel,
	           IntArray elementsLevelingProgression,
	           ElementsVisualType elementsVisualType,
	           int defaultLevel) {
		this(key, requiredHallLevel, elementsLevelingProgression, elementsVisualType, defaultLevel, false);
	}

	Technology(String key, int requiredHallLevel,
	           IntArray elementsLevelingProgression,
	           ElementsVisualType elementsVisualType,
	           int defaultLevel, boolean exclude) {
		this.key = key;
		this.exclude = exclude;
		this.defaultLevel = defaultLevel;
		this.requiredHallLevel = requiredHallLevel;
		this.elementsVisualType = elementsVisualType;
		this.elementsLevelingProgression = elementsLevelingProgression;
	}

}
