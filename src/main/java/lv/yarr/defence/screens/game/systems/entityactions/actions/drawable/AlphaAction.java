/*
 * Fades the alpha of an entity's ColorComponent, from the value it holds when the action begins to
 * the stored end value; red, green and blue are left as they are.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.drawable;

import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class AlphaAction extends TemporalAction {
    private float start, end;
    private ColorComponent cColor;

    protected void begin () {
        cColor = ColorComponent.mapper.get(entity);
        // The start is read here rather than when the action is built, so the fade starts from the
        // current alpha; e.g. start 0.2, end 1 and percent 0.5 give 0.6.
        start = cColor.getColor().a;
    }

    protected void update (float percent) {
        cColor.setAlpha(start + (end - start) * percent);
    }

    @Override
    public void reset() {
        super.reset();
        end = 0f;
    }

    public float getAlpha () {
        return end;
    }

    public void setAlpha (float alpha) {
        this.end = alpha;
    }
}
