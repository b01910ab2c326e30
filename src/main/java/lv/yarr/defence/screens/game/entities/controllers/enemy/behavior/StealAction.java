/*
 * Leaf task that caches the target building's component and starts stealing when it begins. It
 * then runs until that building reports being deactivated or under construction, when it fails.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.ai.btree.LeafTask;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class StealAction extends LeafTask<EnemyController.Node> {
    private BuildingComponent cBuilding;

    @Override
    public void start() {
        // The guarding decorator fails before this point when the target is null.
        cBuilding = BuildingComponent.get(getObject().getTargetBuilding());
        getObject().executeSteal();
    }

    @Override
    public Status execute() {
        // Checked every tick, so stealing stops once the building is deactivated or being built.
        if (cBuilding.isDeactivatedOrBuildingInProcess()) {
            return Status.FAILED;
        }

        return Status.RUNNING;
    }

    @Override
    protected Task<EnemyController.Node> copyTo(Task<EnemyController.Node> task) {
        return task;
    }
}
