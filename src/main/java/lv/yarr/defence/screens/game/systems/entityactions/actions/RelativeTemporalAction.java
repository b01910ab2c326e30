package lv.yarr.defence.screens.game.systems.entityactions.actions;

public abstract class RelativeTemporalAction extends TemporalAction {

	private float lastPercent;

	/**
	 * Resets the baseline so each run measures change from 0.
	 */
	protected void begin () {
		lastPercent = 0;
	}

	/**
	 * Updates at 0.25 and then 0.6 pass 0.25 and then 0.35.
	 */
	protected void update (float percent) {
		updateRelative(percent - lastPercent);
		lastPercent = percent;
	}

	/** Called with the percent of time that passed since the progress was last updated. */
	protected abstract void updateRelative (float percentDelta);
}
