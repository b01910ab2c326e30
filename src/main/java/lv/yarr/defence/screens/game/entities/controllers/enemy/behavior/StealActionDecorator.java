/*
 * Guards the steal child so that it runs only while the node targets a building whose type is
 * HARVESTER. Otherwise it fails a running child and then itself.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.ai.btree.Decorator;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class StealActionDecorator extends Decorator<EnemyController.Node> {

    public StealActionDecorator(Task<EnemyController.Node> task) {
        super(task);
    }

    @Override
    public void run() {
        EnemyController.Node object = getObject();
        // Short-circuit evaluation keeps BuildingComponent.get from being called with a null
        // target.
        if (object.getTargetBuilding() == null || BuildingComponent.get(object.getTargetBuilding()).getBuildingType() != BuildingType.HARVESTER) {
            // Only a RUNNING child needs failing; an idle child is left as it is.
            if (child.getStatus() == Status.RUNNING) {
                child.fail();
            }
            fail();
        } else {
            super.run();
        }
    }
}
