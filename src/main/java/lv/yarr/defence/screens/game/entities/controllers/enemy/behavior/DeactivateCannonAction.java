/*
 * Leaf task that, on start, caches the target building's component and triggers cannon
 * deactivation. It then stays RUNNING until that building reports being deactivated or under
 * construction, at which point it fails.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.ai.btree.LeafTask;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class DeactivateCannonAction extends LeafTask<EnemyController.Node> {
    private BuildingComponent cBuilding;

    @Override
    public void start() {
        // The component is cached once here because execute runs every tick. The guarding
        // decorator fails before this point when the target is null.
        cBuilding = BuildingComponent.get(getObject().getTargetBuilding());
        getObject().executeCannonDeactivation();
    }

    @Override
    public Status execute() {
        if (cBuilding.isDeactivatedOrBuildingInProcess()) {
            // FAILED ends the task once the cannon is down or being built, and control goes back
            // to the parent.
            return Status.FAILED;
        }

        return Status.RUNNING;
    }

    @Override
    protected Task<EnemyController.Node> copyTo(Task<EnemyController.Node> task) {
        return task;
    }
}
