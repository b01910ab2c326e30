/*
 * Moves an entity along a Vector2 path. begin looks up the entity's position component, and each
 * update samples the path at the current progress and writes that point as the position.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class MoveByPathAction extends TemporalAction {

    /**
     * A scratch vector shared by every instance, so each sampled point is written into the
     * position straight away and not kept.
     */
    private static final Vector2 tmpVec2 = new Vector2();

    private Path<Vector2> path;
    private PositionComponent cPosition;

    @Override
    protected void begin() {
        cPosition = PositionComponent.mapper.get(entity);
    }

    @Override
    protected void update(float percent) {
        Vector2 tmp = path.valueAt(tmpVec2, percent);
        cPosition.set(tmp);
    }

    @Override
    public void reset() {
        super.reset();
        path = null;
        cPosition = null;
    }

    public void setPath(Path<Vector2> path) {
        this.path = path;
    }
}
