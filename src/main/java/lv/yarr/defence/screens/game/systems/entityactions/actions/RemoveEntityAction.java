/*
 * One-shot action: its first act removes its bound entity from the engine given by setEngine and
 * reports completion, so the engine must be set before it runs.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.ashley.core.Engine;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class RemoveEntityAction extends Action {

    private Engine engine;

    @Override
    public void reset() {
        super.reset();
        engine = null;
    }

    @Override
    public boolean act(float delta) {
        engine.removeEntity(getEntity());
        return true;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }
}
