package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.RelativeTemporalAction;

/**
 * Moves the entity by an offset in steps over the duration. Each step adds to the current
 * position, so other moves made during the action add to it.
 */
public class MoveByAction extends RelativeTemporalAction {

    private PositionComponent cPosition;
    private float amountX, amountY;

    @Override
    protected void begin() {
        super.begin();
        cPosition = PositionComponent.mapper.get(getEntity());
    }

    @Override
    protected void updateRelative(float percentDelta) {
        cPosition.add(amountX * percentDelta, amountY * percentDelta);
    }

    @Override
    public void reset() {
        super.reset();
        cPosition = null;
        amountX = 0;
        amountY = 0;
    }

    public void setAmount(float x, float y) {
        amountX = x;
        amountY = y;
    }

    public float getAmountX() {
        return amountX;
    }

    public float getAmountY() {
        return amountY;
    }
}
