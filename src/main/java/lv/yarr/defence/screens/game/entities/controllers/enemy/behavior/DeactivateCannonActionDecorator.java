/*
 * Guards the cannon-deactivation child. The child runs only while the node has a target building
 * whose entity carries a GeneralCannonComponent. Otherwise a running child is failed and the
 * decorator fails too.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.ai.btree.Decorator;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class DeactivateCannonActionDecorator extends Decorator<EnemyController.Node> {

    public DeactivateCannonActionDecorator(Task<EnemyController.Node> task) {
        super(task);
    }

    @Override
    public void run() {
        EnemyController.Node object = getObject();
        // The null check comes first, so isProperBuilding is never given a null entity.
        if (object.getTargetBuilding() == null || !isProperBuilding(object)) {
            if (child.getStatus() == Status.RUNNING) {
                child.fail();
            }
            fail();
        } else {
            super.run();
        }
    }

    private boolean isProperBuilding(EnemyController.Node object) {
        // A target counts as a cannon when the component mapper finds a GeneralCannonComponent on
        // its entity.
        return GeneralCannonComponent.mapper.has(object.getTargetBuilding());
    }
}
