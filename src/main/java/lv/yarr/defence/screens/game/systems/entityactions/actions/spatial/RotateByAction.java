/*
 * Rotates an entity by a fixed amount in degrees, adding a share of that amount on each relative
 * update instead of setting an absolute angle. Other changes to the rotation during the run are
 * therefore kept.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import com.badlogic.gdx.math.MathUtils;

import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.RelativeTemporalAction;

public class RotateByAction extends RelativeTemporalAction {

    private RotationComponent cRotation;
    private float amount;

    @Override
    protected void begin() {
        super.begin();
        cRotation = RotationComponent.mapper.get(getEntity());
    }

    @Override
    protected void updateRelative(float percentDelta) {
        // With an amount of 90 and deltas of 0.25 then 0.75, the rotation grows by 22.5 and then
        // by 67.5.
        cRotation.addRotation(amount * percentDelta);
    }

    @Override
    public void reset() {
        super.reset();
        cRotation = null;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmountRad(float radiansAmount) {
        this.amount = radiansAmount * MathUtils.radiansToDegrees;
    }

    public void setAmountDeg(float amount) {
        this.amount = amount;
    }
}
