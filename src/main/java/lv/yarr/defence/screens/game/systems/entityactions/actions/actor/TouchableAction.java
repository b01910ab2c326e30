package lv.yarr.defence.screens.game.systems.entityactions.actions.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.systems.entityactions.Action;

/**
 * Sets the touchable flag of the entity's ActorComponent actor and completes at once. The entity
 * must have that component.
 */
public class TouchableAction extends Action {

    private Touchable touchable;

    @Override
    public boolean act(float delta) {
        Actor actor = ActorComponent.mapper.get(entity).getActor();
        actor.setTouchable(touchable);
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        touchable = null;
    }

    public void setTouchable(Touchable touchable) {
        this.touchable = touchable;
    }
}
