package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.btree.Decorator;
import com.badlogic.gdx.ai.btree.Task;

import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

/**
 * Keeps the move child's path current. Before running the child it rebuilds the path and validates
 * it when requested.
 */
public class MoveEnemyActionDecorator extends Decorator<EnemyController.Node> {

    public MoveEnemyActionDecorator(Task<EnemyController.Node> task) {
        super(task);
    }

    @Override
    public void start() {
        super.start();
        // The movement animation restarts every time this decorator starts.
        getObject().animateMove();
    }

    @Override
    public void run() {
        EnemyController.Node node = getObject();

        if (node.rebuildPath) {
            boolean success = rebuildPath(node);
            if (!success) {
                // Path has invalid steps, probably enemy was somehow located under tower. Just ignore it
                Gdx.app.error(getClass().getSimpleName(), "Invalid path after rebuild, probably enemy under tower");
                // rebuildPath has already failed this task, so the child is not run.
                return;
            }
        }
        if (node.hasNoPath) {
            // Retry the path rebuild on the next run
            node.rebuildPath = true;
            return;
        }

        if (node.validatePath) {
            node.getController().validatePath(node);
            node.validatePath = false;

            // Validation can mark the path as missing or stale, so it is rebuilt on this run
            // instead of the next.
            if (node.hasNoPath || node.rebuildPath) {
                boolean success = rebuildPath(node);
                if (!success) {
                    return;
                }
            }
        }

        // The child is only restarted if it is running. Otherwise pathChanged stays set.
        if (node.pathChanged && child.getStatus() == Status.RUNNING) {
            node.pathChanged = false;
            child.fail(); // Reset current task
        }

        super.run();
    }

    private boolean rebuildPath(EnemyController.Node node) {
        node.validatePath = false;
        node.getController().updatePath(node);
        node.rebuildPath = false;
        if (node.hasNoPath) {
            // Attempted to rebuild path but no valid target was found
            node.rebuildPath = true; // Keep attempting to rebuild
            fail();
            return false;
        }

        // Resetting the child makes MoveEnemyAction start over on the new path.
        child.reset(); // Restart child with the new path
        return true;
    }
}
