/*
 * Grows or shrinks an entity's scale on both axes by a fixed amount, adding a slice of it on each
 * relative update. Scale changes made elsewhere during the run are kept.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.RelativeTemporalAction;

public class ScaleByAction extends RelativeTemporalAction {

    private ScaleComponent cScale;
    private float amountX, amountY;

    @Override
    protected void begin() {
        super.begin();
        cScale = ScaleComponent.mapper.get(getEntity());
    }

    @Override
    protected void updateRelative(float percentDelta) {
        cScale.addScale(amountX * percentDelta, amountY * percentDelta);
    }

    @Override
    public void reset() {
        super.reset();
        // Zeroing the amounts means a reset instance adds nothing until setAmount is called again.
        this.amountX = 0;
        this.amountY = 0;
        this.cScale = null;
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
