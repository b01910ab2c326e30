/*
 * Keeps an ordered list of screens drawn as overlays and forwards each lifecycle call to all of
 * them in insertion order, so a later overlay renders over earlier ones. Subclasses add and remove
 * screens. Removal pauses and hides a screen but leaves disposal to the caller, while dispose()
 * pauses, hides and disposes every remaining screen.
 */
package lv.yarr.defence.overlay;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.PrioritizedInputMultiplexer;

public class OverlayManager {

	protected final PrioritizedInputMultiplexer inputMultiplexer = new PrioritizedInputMultiplexer();

	/**
	 * Ordered array so render order matches add order; 16 is only the initial capacity.
	 */
	private final Array<Screen> screens = new Array<>(true, 16);

	public OverlayManager() {
		inputMultiplexer.setMaxPointers(1);
	}

	public void render(float delta) {
		for (int i = 0; i < screens.size; i++) {
			screens.get(i).render(delta);
		}
	}

	public void resize(int width, int height) {
		for (int i = 0; i < screens.size; i++) {
			screens.get(i).resize(width, height);
		}
	}

	public void pause() {
		for (int i = 0; i < screens.size; i++) {
			screens.get(i).pause();
		}
	}

	public void resume() {
		for (int i = 0; i < screens.size; i++) {
			screens.get(i).resume();
		}
	}

	public void dispose() {
		for (int i = 0; i < screens.size; i++) {
			final Screen screen = screens.get(i);
			screen.pause();
			screen.hide();
			screen.dispose();
		}
		screens.clear();
	}

	public PrioritizedInputMultiplexer getInput() {
		return inputMultiplexer;
	}

	protected void addOverlay(Screen screen) {
		screens.add(screen);
		screen.show();
		screen.resume();
	}

	protected void removeOverlay(Screen screen) {
		screens.removeValue(screen, true);
		screen.pause();
		screen.hide();
	}
}
