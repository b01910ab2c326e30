/*
 * Behaviour-tree leaf that starts a building attack once when it begins and then reports RUNNING
 * every tick. It ends only when a parent, such as its guarding decorator, fails or cancels it.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.ai.btree.LeafTask;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class AttackBuildingAction extends LeafTask<EnemyController.Node> {

    @Override
    public void start() {
        getObject().executeBuildingAttack();
    }

    @Override
    public Status execute() {
        return Status.RUNNING;
    }

    @Override
    protected Task<EnemyController.Node> copyTo(Task<EnemyController.Node> task) {
        // The task adds no fields to copy, so the target task is returned unchanged.
        return task;
    }
}
