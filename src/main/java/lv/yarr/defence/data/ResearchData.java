/*
 * Holds one research item's lifecycle: LOCKED, then IN_RESEARCH with time left and total in
 * seconds, then UNLOCKED. research and unlock enforce that order, logging and returning false from
 * any other state. setUnlocked and setInResearch set the state directly without checks.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;

import static lv.yarr.defence.data.ResearchState.IN_RESEARCH;
import static lv.yarr.defence.data.ResearchState.LOCKED;
import static lv.yarr.defence.data.ResearchState.UNLOCKED;

public class ResearchData {

	private static final String TAG = ResearchData.class.getSimpleName();

	private ResearchState state = ResearchState.LOCKED;
	private float researchTimeLeft;
	private float researchTimeTotal;

	void setUnlocked() {
		this.state = UNLOCKED;
	}

	void setInResearch(float timeLeftSec, float timeTotalSec) {
		this.state = IN_RESEARCH;
		this.researchTimeLeft = timeLeftSec;
		this.researchTimeTotal = timeTotalSec;
	}

	boolean research(float timeRequiredSec) {
		if (state == LOCKED) {
			state = IN_RESEARCH;
			researchTimeTotal = timeRequiredSec;
			researchTimeLeft = timeRequiredSec;
			return true;
		} else {
			Gdx.app.error(TAG, "Invalid state for research: " + state);
			return false;
		}
	}

	/**
	 * Zeroes the time left but keeps researchTimeTotal.
	 */
	boolean unlock() {
		if (state == IN_RESEARCH) {
			state = UNLOCKED;
			researchTimeLeft = 0;
			return true;
		} else {
			Gdx.app.error(TAG, "Invalid state for unlock: " + state);
			return false;
		}
	}

	/**
	 * Changes only the remaining time and leaves the state as it is, so finishing still needs
	 * unlock.
	 */
	public void setResearchTimeLeft(float researchTimeLeft) {
		this.researchTimeLeft = researchTimeLeft;
	}

	public ResearchState getState() {
		return state;
	}

	public float getResearchTimeLeft() {
		return researchTimeLeft;
	}

	public float getResearchTimeTotal() {
		return researchTimeTotal;
	}
}
