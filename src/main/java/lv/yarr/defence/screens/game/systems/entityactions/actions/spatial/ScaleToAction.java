/*
 * Scales an entity on both axes to absolute targets. It starts from the scale the entity has when
 * the action begins and blends each axis linearly by progress.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class ScaleToAction extends TemporalAction {

    private ScaleComponent cScale;
    private float startX, startY;
    private float endX, endY;

    @Override
    protected void begin() {
        cScale = ScaleComponent.mapper.get(getEntity());
        startX = cScale.getScaleX();
        startY = cScale.getScaleY();
    }

    @Override
    protected void update(float percent) {
        // With start (1, 1), target (2, 0.5) and percent 0.5, the scale becomes (1.5, 0.75).
        cScale.setScale(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
    }

    @Override
    public void reset() {
        super.reset();
        cScale = null;
        // After reset, the target is (0, 0) until setTarget runs.
        endX = endY = 0;
    }

    public void setTarget(float x, float y) {
        endX = x;
        endY = y;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
