/*
 * Scales only an entity's Y axis to an absolute target. It starts from the Y scale read when the
 * action begins and leaves X untouched for other actions to drive.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class ScaleYToAction extends TemporalAction {

    private ScaleComponent cScale;
    private float startY;
    private float endY;

    @Override
    protected void begin() {
        cScale = ScaleComponent.mapper.get(getEntity());
        startY = cScale.getScaleY();
    }

    @Override
    protected void update(float percent) {
        // Start 1, target 3 and percent 0.5 give 2.
        cScale.setScaleY(startY + (endY - startY) * percent);
    }

    @Override
    public void reset() {
        super.reset();
        cScale = null;
        endY = 0;
    }

    public void setTarget(float y) {
        endY = y;
    }

    public float getEndY() {
        return endY;
    }
}
