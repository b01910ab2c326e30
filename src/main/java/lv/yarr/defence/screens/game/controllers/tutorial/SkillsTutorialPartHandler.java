/*
 * Runs the fireball tutorial step during a mission. It force-disables skills, spawns five tutorial
 * enemies and waits 3.5 s. It then scrolls the camera to the enemy with the smallest total
 * distance to the others, pauses the game and loops a pointer plus a half-transparent copy of the
 * fireball button gliding from the button to that enemy. A skill use ends the step. The Part stage
 * passed to completedInternal records how far setup got, so teardown undoes only what that stage
 * set up.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.MimicActor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.data.skills.SkillType;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.SideHudSkillsViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.components.SkillsTutorialEnemyComponent;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.entities.events.SkillUsedEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class SkillsTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler, Timer.Listener, Runnable {

    /**
     * Owner key given to holdPause and releasePause, so this handler releases the same hold it
     * placed.
     */
    private static final String TAG = SkillsTutorialPartHandler.class.getSimpleName();

    /**
     * Delays the camera scroll after the enemies spawn; update only advances it once the step has
     * started.
     */
    private final Timer timer = new Timer();

    /**
     * Chosen by findOptimalTargetEntity in onTimeUp and again in run after the scroll; either pick
     * is null when no tutorial enemies remain.
     */
    private Entity targetEntity;

    /**
     * Pointer, area marker and mimic are created together in run; a non-null pointer tells
     * completedInternal that all three exist and must be removed.
     */
    private SkeletonGroup pointer;
    private Entity place;
    private MimicActor skillMimic;

    public SkillsTutorialPartHandler(GameContext ctx, HudController hud, Listener listener) {
        super(ctx, hud.getTopHud(), TutorialPart.SKILLS, listener);
    }

    @Override
    public void init() {
        // With the remote flag off the step completes at once, before any handler is registered.
        if (!RemoteConst.getBoolean("skillsEnabled")) {
            super.completed();
            return;
        }

        // Maps above level 2 skip the step; for example, level 3 completes immediately while
        // levels 1 and 2 continue.
        if (ctx.getData().getSelectedMapData().getLevel() > 2) {
            super.completed();
            return;
        }

        // Phase changes let a step created outside a mission start later, and skill use finishes
        // the step once started.
        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class,
                SkillUsedEvent.class);

        tryStart();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The timer only ticks after tryStart has called setStarted, so the 3.5 s count begins
        // when the mission phase is reached.
        if (isStarted()) {
            timer.update(delta);
        }
    }

    private void tryStart() {
        // Outside MISSION nothing is set up; handle calls this again on every phase change until
        // the step starts.
        if (ctx.getSessionData().getGamePhase() != GamePhase.MISSION) return;
        setStarted();

        SideHudSkillsViewController sideHudSkills = ctx.getSystem(HudController.class).getSideHudSkills();
        // Skills stay force-disabled until run, or the AWAIT teardown, switches them back on.
        sideHudSkills.setSkillsForceDisabled(null, true);

        // spawn fake enemies
        EnemyDescription enemy = ctx.getSystem(MissionPhaseController.class).findEnemyDescription("meatSkillsTutorial0");
        // Five enemies are tagged with SkillsTutorialEnemyComponent, which is the family
        // findOptimalTargetEntity searches.
        SpawnEnemiesEvent.dispatchNotFromWave(ctx.getEvents(), enemy, 5, 1f, false, SkillsTutorialEnemyComponent.class);

        // After 3.5 s onTimeUp picks the target and begins the scroll.
        timer.start(3.5f, this);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Before the start, only phase changes matter; a skill use at that time is ignored.
        if (!isStarted()) {
            if (info instanceof GamePhaseChangedEvent) {
                tryStart();
            }
            return;
        }

        // Any skill use after the start ends the step with full TARGET_PART teardown, even if run
        // has not built the overlay yet.
        if (info instanceof SkillUsedEvent) {
            completedInternal(Part.TARGET_PART);
        }
    }

    @Override
    public void onTimeUp() {
        targetEntity = findOptimalTargetEntity();
        // No enemies left: AWAIT only re-enables skills, since neither pause nor camera lock has
        // been applied yet.
        if (targetEntity == null) {
            completedInternal(Part.AWAIT);
            return;
        }

        WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // The handler itself is passed as the Runnable, so run() continues the setup after the 0.2
        // s scroll; vertical scrolling stays locked until SCROLL_PART or later teardown.
        cameraSystem.scrollTo(PositionComponent.get(targetEntity).getY(), 0.2f, Interpolation.sine, false, this);
        cameraSystem.setBlockY(true);
    }

    @Override
    public void run() {
        // The pause hold lasts until completedInternal runs with SCROLL_PART or TARGET_PART.
        ctx.getSystem(PauseSystem.class).holdPause(TAG);

        SideHudSkillsViewController sideHudSkills = ctx.getSystem(HudController.class).getSideHudSkills();
        // Skills are re-enabled here so the player can cast the fireball while the game is paused.
        sideHudSkills.setSkillsForceDisabled(null, false);

        targetEntity = findOptimalTargetEntity();
        if (targetEntity == null) {
            // SCROLL_PART releases the pause and camera lock taken above but skips overlay
            // removal, because nothing has been built.
            completedInternal(Part.SCROLL_PART);
            return;
        }

        // Create area place
        place = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, place, "game", "tut-skill-area");
        RenderLayerComponent.get(place).setLayer(40);

        final Vector2 targetPos = new Vector2();
        PositionComponent.get(targetEntity).get(targetPos);

        // The marker is a square whose side is the fireball range's diameter, with its position
        // set one radius below the target; for example, radius 60 gives a 120 by 120 square at (x,
        // y - 60).
        float skillRadius = GameMath.evalSkillRange(ctx.getData().getSkillsData().findSkill(SkillType.FIREBALL));
        SizeComponent.get(place).set(skillRadius * 2, skillRadius * 2);
        PositionComponent.get(place).set(targetPos.x, targetPos.y - skillRadius);

        ctx.getEngine().addEntity(place);

        // Create moving pointer
        final Vector2 placeHudPos = new Vector2(targetPos);
        // World position goes to screen coordinates and then into the local space of the overlay
        // group, so the pointer can travel toward the enemy on screen.
        ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(placeHudPos);
        helper.getEffectsAboveHud().screenToLocalCoordinates(placeHudPos);

        sideHudSkills.forceSkillTarget(targetPos);
        final Actor skillActor = sideHudSkills.getSkillActor(SkillType.FIREBALL);
        // The centre of the fireball button in stage coordinates is the start point of both the
        // pointer loop and the mimic loop.
        final Vector2 pos = skillActor.localToStageCoordinates(new Vector2(skillActor.getWidth() / 2, skillActor.getHeight() / 2));

        // The pointer starts 100 units up and right of the button centre and slides onto it.
        pointer = helper.createPointer(pos.x + 100f, pos.y + 100f, 0f);

        skillMimic = new MimicActor(skillActor);
        // The mimic's position is its lower-left corner, offset by half the button size so its
        // centre sits on the button centre.
        skillMimic.setPosition(pos.x - skillActor.getWidth() / 2, pos.y - skillActor.getHeight() / 2);

        helper.getEffectsAboveHud().addActor(skillMimic);
        helper.getEffectsAboveHud().addActor(pointer);

        // Pointer: move onto the button in 1 s, play touch-down and then loop idle-down, start the
        // mimic, then after 0.2 s loop forever (jump to the button, glide to the target in 2 s,
        // wait 0.3 s). The mimic waits the same 0.2 s, fades to half alpha and runs the same loop
        // with its corner offset, so both stay in step until removed.
        pointer.addAction(sequence(
                moveTo(pos.x, pos.y, 1f, Interpolation.sine),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pointer.getAnimState().setAnimation(0, "touch-down", false);
                        pointer.getAnimState().addAnimation(0, "idle-down", true, 0f);

                        skillMimic.addAction(sequence(
                                delay(0.2f),
                                alpha(0.5f),
                                forever(sequence(
                                        moveTo(pos.x - skillActor.getWidth() / 2, pos.y - skillActor.getHeight() / 2),
                                        moveTo(placeHudPos.x - skillActor.getWidth() / 2, placeHudPos.y - skillActor.getHeight() / 2, 2f, Interpolation.sine),
                                        delay(0.3f)
                                ))
                        ));
                    }
                }),
                delay(0.2f),
                forever(sequence(
                        moveTo(pos.x, pos.y),
                        moveTo(placeHudPos.x, placeHudPos.y, 2f, Interpolation.sine),
                        delay(0.3f)
                ))
        ));
    }

    /**
     * Picks the enemy with the smallest sum of distances to all others. For enemies at x = 0, 10
     * and 100 on one row, the sums are 110, 100 and 190, so the middle one wins. Ties keep the
     * earlier index, a single enemy wins with sum 0, and an empty family returns null.
     */
    private Entity findOptimalTargetEntity() {
        // Find closest enemy to all other
        ImmutableArray<Entity> entities = ctx.getEngine().getEntitiesFor(
                Family.one(SkillsTutorialEnemyComponent.class).get());

        if (entities.size() == 0 ) return null;

        Array<Vector2> positions = new Array<>();

        for (Entity e : entities) {
            Vector2 pos = new Vector2();
            PositionComponent.get(e).get(pos);
            positions.add(pos);
        }

        int targetIndex = -1;
        float minDistSum = 0;
        for (int i1 = 0; i1 < positions.size; i1++) {
            Vector2 target = positions.get(i1);
            float distSum = 0;

            for (int i2 = 0; i2 < positions.size; i2++) {
                if (i1 == i2) continue;
                Vector2 pos = positions.get(i2);
                distSum += target.dst(pos);
            }

            // The targetIndex < 0 test makes the first entry the initial best, so the starting
            // minDistSum of 0 never wins by itself.
            if (targetIndex < 0 || distSum < minDistSum) {
                targetIndex = i1;
                minDistSum = distSum;
            }
        }

        // Positions were filled in entity order, so the index maps straight back to the entity.
        return entities.get(targetIndex);
    }

    /**
     * Stages are cumulative through their index: each stage's teardown also includes every lower
     * stage's work, except the skill re-enable, which only AWAIT needs because run already did it.
     * Every path then unregisters and notifies the listener.
     */
    private void completedInternal(Part validPart) {
        if (validPart == Part.AWAIT) {
            SideHudSkillsViewController sideHudSkills = ctx.getSystem(HudController.class).getSideHudSkills();
            sideHudSkills.setSkillsForceDisabled(null, false);
        }

        // Release pause and camera lock
        if (validPart.index >= Part.SCROLL_PART.index) {
            // Runs for SCROLL_PART and TARGET_PART.
            ctx.getSystem(PauseSystem.class).releasePause(TAG);
            ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        }

        if (validPart.index >= Part.TARGET_PART.index) {
            // Pointer is null when a skill was used before run built the overlay; then only the
            // forced skill target is reset.
            if (pointer != null) {
                helper.getEffectsAboveHud().removeActor(pointer);
                helper.getEffectsAboveHud().removeActor(skillMimic);
                ctx.getEngine().removeEntity(place);
                pointer = null;
            }
            ctx.getSystem(HudController.class).getSideHudSkills().resetSkillTarget();
        }

        ctx.getEvents().removeHandler(this);
        super.completed();
    }

    @Override
    public void dispose() {
        // Unregisters from game events, as completedInternal also does.
        ctx.getEvents().removeHandler(this);
    }

    /**
     * How far setup progressed when the step ends; completedInternal compares index values to
     * choose the teardown.
     */
    private enum Part {
        AWAIT(0),
        SCROLL_PART(1),
        TARGET_PART(2);

        final int index;

        Part(int index) {
            this.index = index;
        }
    }
}
