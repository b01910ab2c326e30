/*
 * Moves an entity in a straight line to the stored end point. The start is the position the entity
 * has when the action begins, and each update sets both coordinates from the progress value.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class MoveToAction extends TemporalAction {

    private PositionComponent cPosition;
    private float startX, startY;
    private float endX, endY;

    @Override
    protected void begin() {
        cPosition = PositionComponent.mapper.get(entity);
        this.startX = cPosition.getX();
        this.startY = cPosition.getY();
    }

    @Override
    protected void update(float percent) {
        // Example: start (10, 20), end (30, 20) and percent 0.25 give (15, 20). Percent 0 and 1
        // give the start and the end exactly.
        cPosition.set(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
    }

    @Override
    public void reset() {
        super.reset();
        cPosition = null;
    }

    public void setPosition(float x, float y) {
        this.endX = x;
        this.endY = y;
    }

    public float getX() {
        return endX;
    }

    public void setX(float x) {
        this.endX = x;
    }

    public float getY() {
        return endY;
    }

    public void setY(float y) {
        this.endY = y;
    }
}
