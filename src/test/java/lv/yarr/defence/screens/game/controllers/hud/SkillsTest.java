/*
 * Boots a played game at level 2 of the selected map, starts a fight and casts a fireball on the
 * first enemy by dragging it out of the side skills panel with synthetic touch input. Event
 * handlers count SkillUsedEvent and EnemyKilledEvent, so the test can check one cast, and then no
 * second cast while the skill reloads. hudY and dragSkillOnto both carry an enemy's position from
 * the world group through screen coordinates into the HUD stage, where the drop point is worked
 * out.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.data.skills.SkillData;
import lv.yarr.defence.data.skills.SkillType;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.EnemyKilledEvent;
import lv.yarr.defence.screens.game.entities.events.SkillUsedEvent;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A skill dragged from the side panel onto the enemies. */
public class SkillsTest {
    /**
     * JUnit runs this after every test, whether it passed or failed, so each test ends its Play
     * session.
     */
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void aFireballDraggedOntoAnEnemyBurnsItAndReloads() {
        // Skills show from level 2 of the first map, in a fight.
        App app = Play.bootPlayed(setup -> setup.getGameData().getSelectedMapData().setLevel(2));
        // The panel is looked up before the fight and must still be inactive until the fight runs.
        SideHudSkillsViewController skills = Play.screen(app).getSystem(HudController.class).getSideHudSkills();
        assertFalse(skills.isActive());
        // The counters live in an array so the lambdas can increment them: index 0 counts skill
        // casts, index 1 counts enemy kills. The handlers are added before startFight so that no
        // event of the fight is missed.
        int[] used = new int[2];
        Play.screen(app).getEvents().addHandler((event, params) -> used[0]++, SkillUsedEvent.class);
        Play.screen(app).getEvents().addHandler((event, params) -> used[1]++, EnemyKilledEvent.class);
        Play.startFight(app);
        // Sixty frames give the panel time to turn active once the fight runs.
        GameHarness.frames(app, 60);
        assertTrue(skills.isActive());
        EnemyController.Node enemy = Play.enemies(app).first();
        EnemyComponent cEnemy = enemy.getEnemyComponent();
        // The loop keeps the last skill of type FIREBALL. One must exist, because its range is
        // read below.
        SkillData fireball = null;
        for (SkillData skill : app.getGameData().getSkillsData().getSkills()) {
            if (skill.getType() == SkillType.FIREBALL) fireball = skill;
        }
        // A skill let go low, by the panel's own foot, goes back to the panel: wait for the enemy
        // to come up the map, far enough for the finger below the skill's area.
        Actor pane = Play.hud(app, "skillsDragPane");
        float offset = RemoteConst.getFloat("dragOriginSkillsOffset");
        // This is the lowest HUD y the enemy must pass: the pane's bottom, plus 90, plus twice the
        // drag offset, plus the skill range in HUD units, plus 30. With the pane at y 0, an offset
        // of 20 and a range of 100 HUD units, it is 0 + 90 + 40 + 100 + 30 = 260.
        float lowest = pane.localToStageCoordinates(new Vector2()).y + 90 + 2 * offset
                + DrawableUtils.worldToHud(GameMath.evalSkillRange(fireball)) + 30;
        // The enemy gets up to 900 frames to climb above that line; the assertion fails if it
        // never does.
        assertTrue(Play.framesUntil(app, () -> hudY(app, enemy) > lowest, 900));
        Actor button = skills.getSkillActor(SkillType.FIREBALL);
        dragSkillOnto(app, button, enemy, GameMath.evalSkillRange(fireball));
        GameHarness.frames(app, 30);

        assertEquals(1, used[0]);
        // The fireball either killed the enemy or took some of its hp.
        assertTrue(used[1] == 1 || cEnemy.getHp() < cEnemy.getMaxHp());
        // Reloading: a second drag casts nothing.
        dragSkillOnto(app, button, Play.enemies(app).first(), GameMath.evalSkillRange(fireball));
        GameHarness.frames(app, 30);
        assertEquals(1, used[0]);
    }

    /**
     * Turns the enemy's world position into the HUD stage's y, where y grows upward, going through
     * screen coordinates.
     */
    private static float hudY(App app, EnemyController.Node enemy) {
        Vector2 pos = Play.screen(app).getSystem(WorldGroupSystem.class).getWorldGroup()
                .localToScreenCoordinates(enemy.getPos().get(new Vector2()));
        return Play.hud(app, "hudRoot").getStage().screenToStageCoordinates(pos).y;
    }

    /**
     * A finger takes the skill button and lets it go where the skill's area (drawn above the
     * finger) centres on the enemy.
     */
    private static void dragSkillOnto(App app, Actor button, EnemyController.Node enemy, float range) {
        Stage hud = button.getStage();
        // The touch starts at the button's centre.
        Vector2 start = button.localToScreenCoordinates(new Vector2(button.getWidth() / 2f, button.getHeight() / 2f));
        app.getInput().touchDown((int) start.x, (int) start.y, 0, 0);
        // A short first move of 30 pixels to the left, followed by one frame, comes before the
        // long move to the target.
        app.getInput().touchDragged((int) start.x - 30, (int) start.y, 0);
        GameHarness.frames(app, 1);

        Vector2 target = Play.screen(app).getSystem(WorldGroupSystem.class).getWorldGroup()
                .localToScreenCoordinates(enemy.getPos().get(new Vector2()));
        // The offset is subtracted in stage coordinates, where y grows upward, so the finger ends
        // below the enemy by the drag offset plus the range. The point is then turned back into
        // screen coordinates for the input calls.
        hud.screenToStageCoordinates(target);
        target.y -= RemoteConst.getFloat("dragOriginSkillsOffset") + DrawableUtils.worldToHud(range);
        hud.stageToScreenCoordinates(target);
        app.getInput().touchDragged((int) target.x, (int) target.y, 0);
        GameHarness.frames(app, 1);

        // Lifting the finger at the same point releases the skill there.
        app.getInput().touchUp((int) target.x, (int) target.y, 0, 0);
    }
}
