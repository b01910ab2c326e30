/*
 * Scales only an entity's X axis to an absolute target. It starts from the X scale read when the
 * action begins and leaves Y untouched for other actions to drive.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class ScaleXToAction extends TemporalAction {

    private ScaleComponent cScale;
    private float startX;
    private float endX;

    @Override
    protected void begin() {
        cScale = ScaleComponent.mapper.get(getEntity());
        startX = cScale.getScaleX();
    }

    @Override
    protected void update(float percent) {
        // Start 2, target 1 and percent 0.75 give 1.25.
        cScale.setScaleX(startX + (endX - startX) * percent);
    }

    @Override
    public void reset() {
        super.reset();
        cScale = null;
        endX = 0;
    }

    public void setTarget(float x) {
        endX = x;
    }

    public float getEndX() {
        return endX;
    }
}
