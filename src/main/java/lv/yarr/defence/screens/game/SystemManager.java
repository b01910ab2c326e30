/*
 * Adds and removes Ashley entity systems through the engine while keeping its own ordered list, so
 * removeAll can detach every system added here, last added first.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.utils.Array;

public class SystemManager {
	private final Engine engine;
	private Array<EntitySystem> systems = new Array<EntitySystem>(true, 64);

	public SystemManager(Engine engine) {
		this.engine = engine;
	}

	public SystemManager add(EntitySystem system) {
		engine.addSystem(system);
		systems.add(system);
		return this;
	}

	public SystemManager remove(EntitySystem system) {
		engine.removeSystem(system);
		systems.removeValue(system, true);
		return this;
	}

	public void removeAll() {
		// Reversing makes removal run opposite to the order of addition; the list is then cleared,
		// so the reversed order does not persist.
		systems.reverse();
		for (EntitySystem system : systems) {
			engine.removeSystem(system);
		}
		systems.clear();
	}
}
