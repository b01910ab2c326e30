/*
 * In-memory technology state: entries in a list plus a lookup by Technology, the hall upgrade
 * level and timer, and a research-available flag. A hall start of 0 means no upgrade runs. Time
 * left, completion time and progress are all derived from the start, the duration and the current
 * clock.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.TechResearchAvailabilityChangedEvent;

public class TechnologiesData {

	private final Array<TechnologyData> techs = new Array<>();
	private final ObjectMap<Technology, TechnologyData> techIndex = new ObjectMap<>();

	private int hallUpgradeLevel = TechnologiesDataStorage.HALL_UPGRADE_DEFAULT_LEVEL;
	// upgrade start in millis, upgrade duration in seconds
	private long hallUpgradeStart = 0;
	private float hallUpgradeTime = 0;

	boolean researchAvailable;

	public void setResearchAvailable(boolean available) {
		// avoid dispatching events on the same state
		if (researchAvailable == available) {
			return;
		}

		this.researchAvailable = available;
		TechResearchAvailabilityChangedEvent.dispatch(App.inst().getEvents());
	}

	public boolean isResearchAvailable() {
		return researchAvailable;
	}

	public TechnologyData getTechnologyData(Technology tech) {
		return techIndex.get(tech);
	}

	public Array<TechnologyData> getTechnologiesData() {
		return techs;
	}

	/**
	 * ObjectMap.put replaces an entry with the same technology, but the list keeps both.
	 */
	void addTechnologyData(TechnologyData data) {
		techs.add(data);
		techIndex.put(data.getTechnology(), data);
	}

	public int getHallUpgradeLevel() {
		return hallUpgradeLevel;
	}

	public void setHallUpgradeLevel(int hallUpgradeLevel) {
		this.hallUpgradeLevel = hallUpgradeLevel;
	}

	public long getHallUpgradeStart() {
		return hallUpgradeStart;
	}

	public void setHallUpgradeStart(long hallUpgradeStart) {
		this.hallUpgradeStart = hallUpgradeStart;
	}

	public float getHallUpgradeTime() {
		return hallUpgradeTime;
	}

	public void setHallUpgradeTime(float hallUpgradeTime) {
		this.hallUpgradeTime = hallUpgradeTime;
	}


	public boolean isHallUpgradeInResearchState() {
		return hallUpgradeStart > 0;
	}

	public void completeResearch() {
		setHallUpgradeStart(0);
		setHallUpgradeTime(0);
		hallUpgradeLevel++;
	}

	/**
	 * Example: start 10000 ms and time 60 s give completion at 70000 ms; at clock 40000 this
	 * returns 30, and from 70000 on it returns 0.
	 */
	public float getHallResearchTimeLeftSec() {
		return Math.max(0f, (getHallResearchCompletionTime() - TimeUtils.millis()) / 1000f);
	}

	public long getHallResearchCompletionTime() {
		return getHallUpgradeStart() + ((long) (getHallUpgradeTime() * 1000));
	}

	/**
	 * With those numbers, 1 - 30/60 = 0.5.
	 */
	public float getResearchProgress() {
		return MathUtils.clamp(1 - (getHallResearchTimeLeftSec() / getHallUpgradeTime()), 0f, 1f);
	}

	/**
	 * Also true when nothing is running, since a zero start and time put the completion time in
	 * the past.
	 */
	public boolean shouldCompleteHallResearch() {
		return getHallResearchTimeLeftSec() <= 0f;
	}
}
