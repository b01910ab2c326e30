/*
 * Guards a child task on each run by checking the node's target building. When the target is gone,
 * it fails a running child and then fails itself. Otherwise it runs the child as usual.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.ai.btree.Decorator;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class AttackBuildingActionDecorator extends Decorator<EnemyController.Node> {

    public AttackBuildingActionDecorator(Task<EnemyController.Node> task) {
        super(task);
    }

    @Override
    public void run() {
        EnemyController.Node object = getObject();
        if (object.getTargetBuilding() == null) {
            // The child must be failed explicitly, because a leaf such as the attack action never
            // finishes on its own.
            if (child.getStatus() == Status.RUNNING) {
                child.fail();
            }
            fail();
        } else {
            super.run();
        }
    }
}
