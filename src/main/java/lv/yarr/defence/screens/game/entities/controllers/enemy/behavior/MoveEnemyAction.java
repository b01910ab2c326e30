/*
 * Moves an enemy along the node's precomputed line path each tick and keeps its facing direction
 * current. start caches components from the shared node and sets the first direction from a point
 * just ahead on the path. execute advances the path parameter by a speed reduced by the freeze
 * rate, then writes the new position. For enemies with angle-specific movement, it also turns
 * their rotation gradually toward that point. Within collision range of the path end, movement
 * stops and the task succeeds, after a rotating enemy finishes turning toward the end point.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.behavior;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.ai.btree.LeafTask;
import com.badlogic.gdx.ai.btree.Task;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.MathUtilsExt;

import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.components.DirectionComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

public class MoveEnemyAction extends LeafTask<EnemyController.Node> {
    private static final String TAG = MoveEnemyAction.class.getSimpleName();

    /**
     * Filled in start from the node given by the tree, so execute and the helpers depend on start
     * having run first.
     */
    private EnemyController controller;

    private EnemyController.Node node;

    private PositionComponent cPos;
    private RotationComponent cRotation;
    private DirectionComponent cDirection;
    private EnemyComponent cEnemy;

    private final Vector2 tmpVec2 = new Vector2();
    private final Vector2 tmpVec2_1 = new Vector2();

    /**
     * Fixes the facing while on the first segment; it is reset in start so each new run computes
     * it again.
     */
    private DirectionComponent.Direction startDirection;
    /**
     * Widens the arrival radius in execute.
     */
    private float halfTileSize;

    /** Goal has been reached. */
    private boolean collided;

    @Override
    public void start() {
        // Both values are reset because the same task object is started again after a reset or
        // failure.
        startDirection = null;
        collided = false;

        node = getObject();
        controller = node.getController();
        cPos = node.getPos();
        cRotation = node.getRotation();
        cDirection = DirectionComponent.get(node.getEntity());
        cEnemy = node.getEnemyComponent();
        // Half the render tile size is used to widen the arrival distance.
        halfTileSize = controller.tileLayerRenderSystem.getTileSize() / 2f;

        // Looks 0.1 units past the current path distance to get a point just ahead, so a direction
        // exists before the first move.
        node.linePath.calculateTargetPosition(tmpVec2, node.pathParam, node.pathParam.getDistance() + 0.1f);
        refreshDirection(cPos, tmpVec2);
    }

    @Override
    public Status execute() {
        // Without a target building, the last map node of the path is logged and the task fails.
        if (node.getTargetBuilding() == null) {
            MapNode mapNode = node.targetPath.get(node.targetPath.getCount() - 1);
            Gdx.app.error(TAG, "Strange target: " + mapNode.x + " : " + mapNode.y);
            return Status.FAILED;
        }

        // Arrival test: a collision radius of 10 and a tile size of 32 give a threshold of 10*1.1
        // + 16 = 27 units from the path end. Once set, collided stays true for the rest of this
        // run.
        if (node.linePath.getEndPoint().dst(cPos.get(tmpVec2)) < cEnemy.getCollisionRadius() * 1.1f + halfTileSize) {
            collided = true;
        }

        // The time step comes from the gdx-ai timepiece, so movement and turning follow the AI
        // clock.
        final float dt = GdxAI.getTimepiece().getDeltaTime();

        if (!collided) {
            // Distance to move this frame
            final float distance = cEnemy.getSpeed() * (1f - cEnemy.getFreezeRate()) * dt;

            // Example: speed 50, freeze rate 0.4 and dt 0.02 move the enemy 50*0.6*0.02 = 0.6
            // units along the path.
            node.linePath.calculateTargetPosition(tmpVec2, node.pathParam, node.pathParam.getDistance() + distance);
            // Recomputing the parameter from the new point keeps its distance and segment index in
            // step, and refreshDirection reads that segment index.
            node.linePath.calculateDistance(tmpVec2, node.pathParam); // Update path param
            if (cEnemy.hasAngleSpecificMovement()) {
                // Runs before cPos is updated, so the angle is taken from the old position toward
                // the new one.
                handleRotation(tmpVec2, cPos, dt);
            }

            refreshDirection(cPos, tmpVec2);

            // The position is written last, after direction and rotation were derived from the old
            // one.
            cPos.set(tmpVec2.x, tmpVec2.y);
            return Status.RUNNING;

        } else {
            // Enemies without angle-specific movement succeed at once on arrival. The others keep
            // turning toward the path end each tick until the turn completes.
            if (!cEnemy.hasAngleSpecificMovement() || handleRotation(node.linePath.getEndPoint(), cPos, dt)) {
                return Status.SUCCEEDED;
            }

            return Status.RUNNING;
        }
    }

    private void refreshDirection(PositionComponent cPos, Vector2 nextPosition) {
        // Past the first segment, the segment's axis decides: differing x means LEFT or RIGHT,
        // otherwise DOWN or UP, with larger y treated as UP.
        int segmentIndex = node.pathParam.getSegmentIndex();
        Vector2 startPoint = node.linePath.getStartPoint();
        if (segmentIndex > 0) {
            LinePath.Segment<Vector2> segment = node.linePath.getSegments().get(segmentIndex);
            Vector2 begin = segment.getBegin();
            Vector2 end = segment.getEnd();
            if (!MathUtils.isEqual(begin.x, end.x)) {
                DirectionComponent.Direction movingDirection;
                if (begin.x < end.x) {
                    movingDirection = DirectionComponent.Direction.RIGHT;
                } else {
                    movingDirection = DirectionComponent.Direction.LEFT;
                }
                cDirection.set(movingDirection);

            } else {
                DirectionComponent.Direction movingDirection;
                if (begin.y > end.y) {
                    movingDirection = DirectionComponent.Direction.DOWN;
                } else {
                    movingDirection = DirectionComponent.Direction.UP;
                }
                cDirection.set(movingDirection);
            }
        } else {
            // Initial direction is calculated from the path start point to the next position
            if (startDirection == null) {
                // On the first segment, the larger axis of the offset from the path start decides.
                // For example, (3, -5) gives DOWN; equal sizes fall to the vertical branch.
                float diffX = nextPosition.x - startPoint.x;
                float diffY = nextPosition.y - startPoint.y;
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    DirectionComponent.Direction movingDirection;
                    if (diffX > 0) {
                        movingDirection = DirectionComponent.Direction.RIGHT;
                    } else {
                        movingDirection = DirectionComponent.Direction.LEFT;
                    }
                    cDirection.set(movingDirection);
                } else {
                    DirectionComponent.Direction movingDirection;
                    if (diffY > 0) {
                        movingDirection = DirectionComponent.Direction.UP;
                    } else {
                        movingDirection = DirectionComponent.Direction.DOWN;
                    }
                    cDirection.set(movingDirection);
                }

                // Storing the result keeps the first segment from recomputing direction on later
                // ticks.
                startDirection = cDirection.get();
            }
        }
    }

    /**
     * Turns the rotation toward target at up to 240 degrees per second and returns true only when
     * it lands on the target angle. Subtracting 90 from the vector angle makes a rotation of 0
     * face along +y.
     */
    private boolean handleRotation(Vector2 target, PositionComponent cPos, float dt) {
        // Angle to target
        float targetAngle = MathUtilsExt.normalizeAngleOnce(
                tmpVec2_1.set(target).sub(cPos.getX(), cPos.getY()).angle() - 90f
        );

        final float speedDegree = 240f; // Degrees per second

        // Directed delta angle (+/-) from current rotation to target angle
        final float deltaAngle = MathUtilsExt.normalizeAngleDiffOnce(targetAngle - cRotation.getRotation());

        // Example: dt 0.02 allows 4.8 degrees. A delta of -30 turns by -4.8 and returns false,
        // while a delta of 3 snaps to the target and returns true.
        final float maxTurnAngle = dt * speedDegree;
        if (Math.abs(deltaAngle) < maxTurnAngle) {
            cRotation.setRotation(targetAngle);
            return true;

        } else {
            float newRotation = cRotation.getRotation() + (maxTurnAngle * Math.signum(deltaAngle));
            // Wrapped with the same helper as the target angle, so the rotation stays in one range
            // across many small turns.
            cRotation.setRotation(MathUtilsExt.normalizeAngleOnce(newRotation));
            return false;
        }
    }

    @Override
    protected Task<EnemyController.Node> copyTo(Task<EnemyController.Node> task) {
        // The task adds no fields to copy, so the target task is returned unchanged.
        return task;
    }
}
