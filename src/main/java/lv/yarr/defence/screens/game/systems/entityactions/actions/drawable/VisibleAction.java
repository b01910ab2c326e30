package lv.yarr.defence.screens.game.systems.entityactions.actions.drawable;

import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.systems.entityactions.Action;

/**
 * Sets the visibility of the entity's VisibilityComponent and completes at once. The entity must
 * have that component.
 */
public class VisibleAction extends Action {

    private boolean visible;

    @Override
    public boolean act(float delta) {
        // VisibilityComponent dispatches its signal only when the value actually changes.
        VisibilityComponent.mapper.get(entity).setVisible(visible);
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        visible = false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
