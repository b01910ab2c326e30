package lv.yarr.defence.screens.game.systems.entityactions.actions.actor;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

/**
 * Static factories for actions that change the scene2d actor held in the entity's ActorComponent.
 */
public class ActionsActor {

    public static TouchableAction touchable(Touchable touchable) {
        TouchableAction action = Actions.action(TouchableAction.class);
        action.setTouchable(touchable);
        return action;
    }
}
