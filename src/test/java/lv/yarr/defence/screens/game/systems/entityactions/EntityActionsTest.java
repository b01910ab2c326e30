/*
 * Runs entity actions on a bare Ashley engine with one entity positioned at the origin, stepping
 * the engine by 0.1 s per update. Tests add sequence, delay, moveBy, parallel, repeat and run
 * actions through EntityActionSystem, then check the position and a run counter at set times.
 * setUp starts the headless backend and adds the system and the entity before each test.
 */
package lv.yarr.defence.screens.game.systems.entityactions;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.testsupport.HeadlessGdx;
import org.junit.Before;
import org.junit.Test;

import static lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial.moveBy;
import static org.junit.Assert.assertEquals;

public class EntityActionsTest {
    private final Engine engine = new Engine();
    private final EntityActionSystem actions = new EntityActionSystem(0);
    private Entity entity;
    private PositionComponent position;
    private int ran;

    @Before
    public void setUp() {
        HeadlessGdx.start();
        engine.addSystem(actions);
        entity = engine.createEntity();
        position = engine.createComponent(PositionComponent.class).init(0f, 0f);
        entity.add(position);
        engine.addEntity(entity);
    }

    /**
     * Each frame is a 0.1 s engine update, so 5 frames make half a second.
     */
    private void step(int frames) {
        for (int i = 0; i < frames; i++) engine.update(0.1f);
    }

    @Test
    public void delayThenMoveInSequenceEndsWhereAndWhenItShould() {
        actions.addAction(entity, Actions.sequence(Actions.delay(0.5f), moveBy(10f, -4f, 1f), Actions.run(() -> ran++)));

        // At 0.5 s the delay has just ended; at 1.0 s the move is halfway, x = 10 * 0.5 = 5, and
        // the run has not fired yet.
        step(5);
        assertEquals(0f, position.getX(), 1e-4f);
        step(5);
        assertEquals(5f, position.getX(), 1e-3f);
        assertEquals(0, ran);
        // Six more steps reach 1.6 s, past the move's end at 1.5 s, so the move is complete and
        // the run has fired once.
        step(6);
        assertEquals(10f, position.getX(), 1e-3f);
        assertEquals(-4f, position.getY(), 1e-3f);
        assertEquals(1, ran);
    }

    @Test
    public void parallelMovesAddUpAndRepeatRunsItsCount() {
        // Both actions added to the same entity run side by side.
        actions.addAction(entity, Actions.parallel(moveBy(3f, 0f, 0.5f), moveBy(0f, 2f, 1f)));
        actions.addAction(entity, Actions.repeat(3, Actions.sequence(Actions.delay(0.2f), Actions.run(() -> ran++))));

        // At 0.5 s the x move is done and the y move is halfway: 2 * 0.5 = 1.
        step(5);
        assertEquals(3f, position.getX(), 1e-3f);
        assertEquals(1f, position.getY(), 1e-3f);
        // At 1.5 s the y move is done and x stays at 3; three 0.2 s delays took 0.6 s, so the run
        // counted 3 and repeat stopped.
        step(10);
        assertEquals(3f, position.getX(), 1e-3f);
        assertEquals(2f, position.getY(), 1e-3f);
        assertEquals(3, ran);
    }
}
