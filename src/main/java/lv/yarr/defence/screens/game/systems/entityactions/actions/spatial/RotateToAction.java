/*
 * Turns an entity to an absolute angle in degrees. The start angle is captured from the entity's
 * rotation when the action begins, and each update blends it linearly toward the end value.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import com.badlogic.gdx.math.MathUtils;

import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class RotateToAction extends TemporalAction {

    private RotationComponent cRotation;
    private float start, end;

    @Override
    protected void begin() {
        cRotation = RotationComponent.mapper.get(getEntity());
        start = cRotation.getRotation();
    }

    @Override
    protected void update(float percent) {
        // The raw numbers are blended with no wrap-around, so going from 350 to 10 sweeps back
        // through 180 instead of crossing 0.
        cRotation.setRotation(start + (end - start) * percent);
    }

    @Override
    public void reset() {
        super.reset();
        cRotation = null;
    }

    public float getRotation() {
        return end;
    }

    public void setRotationRad(float radiansEnd) {
        this.end = radiansEnd * MathUtils.radiansToDegrees;
    }

    public void setRotationDeg(float end) {
        this.end = end;
    }

}
