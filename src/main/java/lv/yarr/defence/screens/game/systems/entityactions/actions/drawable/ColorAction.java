/*
 * Blends all four channels of an entity's ColorComponent colour, from the colour it has when the
 * action begins toward a target colour. Both colours live in final Color fields that the action
 * owns, so the setter and begin copy values in and keep no outside references.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.drawable;

import com.badlogic.gdx.graphics.Color;

import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class ColorAction extends TemporalAction {
    private final Color source = new Color();
    private final Color target = new Color();
    private ColorComponent cColor;

    protected void begin () {
        cColor = ColorComponent.mapper.get(entity);
        // The current colour is copied, not aliased, because update writes into this same
        // component each frame.
        source.set(cColor.getColor());
    }

    protected void update (float percent) {
        float r = source.r + (target.r - source.r) * percent;
        float g = source.g + (target.g - source.g) * percent;
        float b = source.b + (target.b - source.b) * percent;
        // Each channel is blended on its own; e.g. source alpha 1, target alpha 0 and percent 0.25
        // give alpha 0.75.
        float a = source.a + (target.a - source.a) * percent;
        cColor.setColor(r, g, b, a);
    }

    @Override
    public void reset() {
        super.reset();
    }

    public Color getTargetColor () {
        return target;
    }

    public void setTargetColor (Color color) {
        this.target.set(color);
    }
}
