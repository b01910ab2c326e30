/*
 * Adds a single consent overlay on top of the generic overlay stack and announces it through the
 * app event bus. showGdpr builds the overlay on the shared input multiplexer, gives the overlay a
 * reference back to this manager so it can later call hideGdpr, and dispatches SHOWN. hideGdpr
 * accepts only that same instance, then removes it, disposes it and dispatches HIDDEN.
 */
package lv.yarr.defence.overlay;

import com.badlogic.gdx.Gdx;

import lv.yarr.defence.App;
import lv.yarr.defence.overlay.events.GdprOverlayActionEvent;
import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.overlay.gdpr.GdprOverlayListener;
import lv.yarr.defence.overlay.gdpr.GdprOverlayParams;

public class DefenceOverlayManager extends OverlayManager {

	private static final String TAG = DefenceOverlayManager.class.getSimpleName();

	/**
	 * Non-null exactly while an overlay is shown; it blocks a second show and is compared by
	 * identity on hide.
	 */
	private GdprOverlay gdprOverlay;

	public void showGdpr(GdprOverlayParams params, GdprOverlayListener listener) {
		if (gdprOverlay != null) {
			Gdx.app.error(TAG, "GDPR overlay is already shown.");
			return;
		}
		gdprOverlay = new GdprOverlay(inputMultiplexer, params);
		gdprOverlay.setOverlayManager(this);
		gdprOverlay.setListener(listener);
		addOverlay(gdprOverlay);

		App.inst().getEvents().dispatchEvent(new GdprOverlayActionEvent(
				GdprOverlayActionEvent.Action.SHOWN
		));
	}

	public void hideGdpr(GdprOverlay gdprOverlay) {
		if (this.gdprOverlay == null) {
			Gdx.app.error(TAG, "GDPR overlay is not shown.");
			return;
		}
		if (this.gdprOverlay != gdprOverlay) {
			Gdx.app.error(TAG, "GDPR overlay instance doesn't match.", new IllegalArgumentException());
			return;
		}

		this.gdprOverlay = null;

		removeOverlay(gdprOverlay);
		gdprOverlay.dispose();

		App.inst().getEvents().dispatchEvent(new GdprOverlayActionEvent(
				GdprOverlayActionEvent.Action.HIDDEN
		));
	}
}
