/*
 * Sets the entity's RenderLayerComponent layer to the stored number on its first act and reports
 * itself finished right away.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.drawable;

import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class RenderLayerAction extends Action {
    private int layer;

    @Override
    public boolean act(float delta) {
        // Needs the entity to have a RenderLayerComponent.
        RenderLayerComponent.mapper.get(entity).setLayer(layer);
        return true;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
}
