/*
 * Extends the sprite controller for the flying enemy with motion driven by the EntityActionSystem.
 * A forever loop pulses the scale, and a change of direction first tweens the rotation and only
 * then swaps the sprite clip. An attack replaces the pulse with a flight to the tower. The class
 * is its own Runnable: the rotation sequence runs it at the end to commit the new direction.
 * prevDirection holds the direction the clip shows and targetDirection the one requested.
 * timeScale is stored so that actions created later start at the current speed.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.DirectionComponent;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class FlyingEnemySpriteAnimationController extends BaseEnemySpriteAnimationController implements Runnable {
    private static final String TAG = FlyingEnemySpriteAnimationController.class.getSimpleName();

    private EntityActionSystem entityActionSystem;
    private TileLayerRenderSystem tileLayerRenderSystem;
    /**
     * Holds the pulse loop until animateAttack replaces it with the flight sequence; setTimeScale
     * updates whichever is current.
     */
    private Action scalingAction;

    private float timeScale;
    /**
     * Rotation measured from the current clip's own facing, not an absolute heading.
     */
    private float targetAngle;
    private Action rotationAction;
    /**
     * Requested direction, which can differ from prevDirection while a rotation is still running.
     */
    private DirectionComponent.Direction targetDirection;

    private RotationComponent cRotation;

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        super.init(ctx, entity, enemyBehavior);

        // Equal at the start, so the first update does not rotate.
        targetDirection = prevDirection;

        this.entityActionSystem = ctx.getSystem(EntityActionSystem.class);
        this.tileLayerRenderSystem = ctx.getSystem(TileLayerRenderSystem.class);
        this.cRotation = RotationComponent.get(entity);

        // One pulse cycle lasts 1.25 + 0.75 + 1.25 + 0.75 = 4 s at time scale 1.
        this.scalingAction = Actions.forever(Actions.sequence(
                ActionsSpatial.scaleTo(0.9f, 0.9f, 1.25f),
                Actions.delay(0.75f),
                ActionsSpatial.scaleTo(1.0f, 1.0f, 1.25f),
                Actions.delay(0.75f)
        ));
        entityActionSystem.addAction(entity, scalingAction);

        // super.init already called the overridden setTimeScale before scalingAction existed,
        // which is why that method checks for null.
        this.timeScale = 1f;
    }

    @Override
    public void update(float deltaTime) {
        // Compared with targetDirection, not prevDirection, so a change that arrives mid-rotation
        // retargets from the clip still showing.
        if (targetDirection != cDirection.get()) {
            targetDirection = cDirection.get();
            // e.g. with the clip showing UP and the target RIGHT, the angle is -90.
            targetAngle = evalTargetAngle(prevDirection, targetDirection);

            // Drops the rotation in flight so its run() never commits a direction that is no
            // longer wanted.
            if (rotationAction != null) {
                entityActionSystem.removeAction(entity, rotationAction);
            }
            // if it is already pointing on the needed direction, we just apply the change immediately
            if (MathUtils.isEqual(cRotation.getRotation(), targetAngle)) {
                changeDirectionToTarget();
            } else {
                // A 0.25 s eased turn, then run() swaps the clip and resets the rotation to 0.
                rotationAction = Actions.sequence(
                       ActionsSpatial.rotateTo(targetAngle, 0.25f, Interpolation.pow2),
                       Actions.run(this)
                );
                // New actions do not inherit the speed, so it is set here.
                rotationAction.setTimeScale(timeScale);
                entityActionSystem.addAction(entity, rotationAction);
            }
        }
    }

    @Override
    public void setTimeScale(float timeScale) {
        super.setTimeScale(timeScale);
        this.timeScale = timeScale;
        if (scalingAction != null) {
            scalingAction.setTimeScale(timeScale);
        }
        if (rotationAction != null) {
            rotationAction.setTimeScale(timeScale);
        }
    }

    @Override
    public void animateAttack(Entity towerEntity) {
        // Stops the pulse so it cannot fight the attack's own scaling.
        entityActionSystem.removeAction(entity, scalingAction);

        BuildingComponent cTower = BuildingComponent.get(towerEntity);
        GridArea towerArea = GridArea.resolve(cTower.getBuildingType());
        // Targets the centre of the tower's footprint: x plus half the width, y minus half the
        // height, e.g. tile (4,7) with a 2×2 area gives (5,6).
        Vector2 buildingPos = tileLayerRenderSystem.getTileWorldPos(cTower.getTileX() + towerArea.width() / 2f,
                cTower.getTileY() - towerArea.height() / 2f, 12);

        // The move to the tower takes 1 s, while the shrink to 0.6 takes 0.75 s after a 0.75 s
        // delay; the callback runs after the parallel part ends.
        scalingAction = Actions.sequence(
                Actions.parallel(
                        Actions.delay(0.75f, ActionsSpatial.scaleTo(0.6f, 0.6f, 0.75f, Interpolation.pow2Out)),
                        ActionsSpatial.moveTo(buildingPos.x, buildingPos.y, 1f)
                ),
                Actions.run(new Runnable() {
                    @Override public void run() {
                        enemyBehavior.onAttackAnimFinished();
                    }
                })
        );
        scalingAction.setTimeScale(timeScale);
        entityActionSystem.addAction(entity, scalingAction);
    }

    @Override
    public void createDeathEffect() {
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectSmall(ctx, pos, ColorizationUtil.ColorProfile.WHITE);
    }

    /**
     * Commits the target: refreshAnimation builds the clip for it, and the rotation returns to 0
     * because the new clip already faces that way.
     */
    private void changeDirectionToTarget() {
        prevDirection = targetDirection;
        refreshAnimation();
        cRotation.setRotation(0);
    }

    /**
     * Quarter turns give ±90, reversals give 180 and no change gives 0, e.g. RIGHT to UP gives 90.
     */
    private float evalTargetAngle(DirectionComponent.Direction prevDirection, DirectionComponent.Direction targetDirection) {
        switch (prevDirection) {
            case UP:
                switch (targetDirection) {
                    case UP:
                        return 0f;
                    case RIGHT:
                        return -90f;
                    case DOWN:
                        return 180f;
                    case LEFT:
                        return 90f;
                }
                break;
            case RIGHT:
                switch (targetDirection) {
                    case UP:
                        return 90f;
                    case RIGHT:
                        return 0f;
                    case DOWN:
                        return -90f;
                    case LEFT:
                        return 180f;
                }
                break;
            case DOWN:
                switch (targetDirection) {
                    case UP:
                        return 180f;
                    case RIGHT:
                        return 90f;
                    case DOWN:
                        return 0f;
                    case LEFT:
                        return -90f;
                }
                break;
            case LEFT:
                switch (targetDirection) {
                    case UP:
                        return -90f;
                    case RIGHT:
                        return 180f;
                    case DOWN:
                        return 90f;
                    case LEFT:
                        return 0f;
                }
                break;
        }
        // Reached only for a direction pair without a case; it logs and falls back to no rotation.
        Gdx.app.error(TAG, "Unhandled rotation. from: " + prevDirection + " to: " + targetDirection);
        return 0f;
    }

    @Override
    public void run() {
        // Cleared first so a later update does not try to remove an action that has already
        // finished.
        rotationAction = null;
        changeDirectionToTarget();
    }
}
