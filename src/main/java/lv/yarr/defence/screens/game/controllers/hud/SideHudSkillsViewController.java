/*
 * Drives the side HUD strip of skill buttons: it keeps one SkillsHudButtonViewController per
 * unlocked skill, slides the strip in and out, and turns a drag from a button into a skill cast.
 * initialize must run first, because it parses the LML template that fills the @LmlActor fields,
 * wires the DragPane to the inner SkillButtonDragHandler and subscribes to the app and game events
 * that add buttons or reset cooldowns. While the strip is active, update ticks each button with
 * mission-scaled time and regularly pumps the usable ones. During a drag the handler shows a
 * pulsing range image at the finger and can force-disable the other buttons. On release it casts
 * at the range image's stage centre, or only near a target set by forceSkillTarget when one is
 * set.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.dragpane.DragPane;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.events.LevelChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.data.skills.SkillData;
import lv.yarr.defence.data.skills.SkillType;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.SkillsPerformer;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystemInd;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class SideHudSkillsViewController extends LmlViewController implements EventHandler {
    private static final String TAG = SideHudSkillsViewController.class.getSimpleName();

    /**
     * Largest HUD stage distance between the range image centre and a forced target that still
     * allows a cast; e.g. target (400,300) and centre (460,380) are exactly 100 apart and pass,
     * because only distances above 100 are rejected.
     */
    private static final float SKILL_TARGET_POS_TOLERANCE = 100f;

    private final GameSessionData sessionData;
    private final GameContext ctx;
    private final HudController hud;

    @LmlActor Container skillAreaContainer;
    @LmlActor Image skillArea;

    @LmlActor VerticalGroup skillsHolder;
    @LmlActor DragPane skillsDragPane;

    /**
     * Keyed by skill type, so each type has at most one button; the map keeps insertion order,
     * which is the order used for staggered pumps in update.
     */
    private final ArrayMap<SkillType, SkillsHudButtonViewController> skillViewControllers = new ArrayMap<>();

    private Stack root;

    private boolean active;
    /**
     * When false, starting a drag does not disable the other buttons and ending one does not
     * re-enable them; only setSkillsForceDisabled changes it.
     */
    private boolean releaseForceDisableOnDrag = true;
    /**
     * Forced cast target in HUD stage coordinates; null means a cast is accepted wherever the
     * range image is.
     */
    private Vector2 skillTargetPos;

    /**
     * Seconds between pump waves, counted with the raw frame delta rather than mission time.
     */
    private float pumpEachSec = 1.5f;
    private float pumpEachSecLeft = pumpEachSec;

    private SkillButtonDragHandler skillButtonDragHandler;

    public SideHudSkillsViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;

        sessionData = ctx.getSessionData();
    }

    @Override
    public void initialize(Group container) {
        super.initialize(container);

        // The parent container must hold an actor with this name; the parsed strip becomes its
        // content.
        Container contentHost = container.findActor("botHudSkillsContentHost");

        // Parsing fills skillArea, skillsHolder, skillsDragPane and skillAreaContainer, so nothing
        // below may run before this line.
        root = (Stack) parseLmlTemplate(Gdx.files.internal("lml/game-hud/side-hud-skills.lml"));
        contentHost.setActor(root);

        skillArea.setVisible(false);

        // Buttons are created before setActive below so that it can apply input restriction to
        // each of them.
        addAllSkillsViewControllers();

        float dragOriginSkillsOffset = RemoteConst.getFloat("dragOriginSkillsOffset");

        skillButtonDragHandler = new SkillButtonDragHandler();
        skillsDragPane.setDragHandler(skillButtonDragHandler);
        skillsDragPane.setDragOrigin(Align.bottom, 0f, dragOriginSkillsOffset);
        skillsDragPane.setDragThreshold(15f, 0f, 360f);
        // The return height is derived from the same remote offset as the drag origin, so changing
        // that value moves both together.
        skillsDragPane.setReturnToPaneHeight(90f + dragOriginSkillsOffset);
        skillsDragPane.setUseMimicActor(false);

        App.inst().getEvents().addHandler(this,
                TechnologyResearchStateChangedEvent.class,
                LevelChangedEvent.class);
        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class);

        // Forced and instant: the strip starts hidden and pushed off to the side even though
        // active is already false.
        setActive(false, true, true);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active, boolean force) {
        setActive(active, force, false);
    }

    private void setActive(boolean active, boolean force, boolean instantly) {
        // Without force, asking for the current state does nothing, so a slide that is already
        // running is not restarted.
        if (!force && this.active == active) return;

        this.active = active;

        // Drops any unfinished slide so the new one starts from the current position instead of
        // competing with it.
        root.clearActions();

        if (instantly) {
            root.setVisible(active);
            // The hidden position is one skillsHolder width to the right of the home position at x
            // 0.
            root.setPosition(active ? 0 : skillsHolder.getWidth(), 0);
        } else {
            if (active) {
                // A strip that is still visible, for instance halfway through sliding out, slides
                // back from where it is; only a hidden one first jumps to the off-side start.
                if (!root.isVisible()) {
                    root.setPosition(skillsHolder.getWidth(), 0);
                }
                root.addAction(sequence(
                        visible(true),
                        moveTo(0, 0, 0.8f, Interpolation.smoother)));
            } else {
                root.addAction(sequence(
                        moveTo(skillsHolder.getWidth(), 0, 0.8f, Interpolation.sineIn),
                        visible(false)));
            }
        }

        for (int i = 0; i < skillViewControllers.size; i++) {
            // Buttons of an inactive strip detach their input listener, so they cannot start drags
            // while hidden.
            skillViewControllers.getValueAt(i).setRestrictInputHandling(!active);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (active) {
            // Cooldowns run in mission time: the session frame delta times its multiplier, so with
            // a multiplier of 2 a 10 s cooldown clears in 5 s of real time.
            float skillDelta = sessionData.getCurrentUpdateDeltaTime() * sessionData.getMissionDeltaMultiplier();
            for (int i = 0; i < skillViewControllers.size; i++) {
                skillViewControllers.getValueAt(i).update(skillDelta);
            }

            pumpEachSecLeft -= delta;
            // Every 1.5 s each usable button pumps, staggered 0.1 s apart in map order (0, 0.1,
            // 0.2 s...); unusable buttons take no slot in the stagger.
            if (pumpEachSecLeft <= 0) {
                pumpEachSecLeft = pumpEachSec;

                float pumpDelay = 0f;
                float pumpDelayStep = 0.1f;
                for (ObjectMap.Entry<SkillType, SkillsHudButtonViewController> entry : skillViewControllers) {
                    if (!entry.value.canBeUsed()) continue;

                    entry.value.pumpDelayed(pumpDelay);
                    pumpDelay += pumpDelayStep;
                }
            }
        }
    }

    /**
     * The cast point is the range image's centre in stage coordinates, which the drag handler
     * keeps placed at the finger.
     */
    private void useSpell(SkillsHudButtonViewController skillButton, float stageX, float stageY) {
        if (!skillButton.canBeUsed()) return;

        Vector2 skillAreaCenter = new Vector2(skillArea.getWidth() / 2f, skillArea.getHeight() / 2f);
        skillArea.localToStageCoordinates(skillAreaCenter);
        if (skillTargetPos != null) {
            // With a forced target, a cast farther away than the tolerance is dropped quietly and
            // no cooldown starts.
            if (skillTargetPos.dst(skillAreaCenter) > SKILL_TARGET_POS_TOLERANCE) return;
        }

        SkillData skillData = skillButton.getSkillData();
        SkillsPerformer.performSkill(ctx, stage, skillData, skillAreaCenter.x, skillAreaCenter.y);

        // Cooldown starts only after the skill has been performed.
        skillButton.skillUsed();
    }

    /**
     * Can be called repeatedly: types that already have a button are skipped, so only newly
     * unlocked skills are added.
     */
    public void addAllSkillsViewControllers() {
        for (SkillData skillData : ctx.getData().getSkillsData().getSkills()) {
            if (skillViewControllers.containsKey(skillData.getType())) continue;
            if (shouldAddViewController(skillData)) {
                addSkillButton(skillData);
            }
        }
    }

    private boolean shouldAddViewController(SkillData skillData) {
        MapData selectedMapData = ctx.getData().getSelectedMapData();
        // Skills on non-common maps are not restricted by level.
        if (selectedMapData.getType() != MapType.COMMON) return true;
        // On a common map, e.g. unlockLevel 3 with map level 2 gives no button; at level 3 or
        // higher the button appears.
        return skillData.getType().unlockLevel <= selectedMapData.getLevel();
    }

    private void addSkillButton(SkillData skillData) {
        if (skillViewControllers.containsKey(skillData.getType())) return;

        // Every button shares the pane's drag listener; the handler later finds which button was
        // touched through the root's user object.
        SkillsHudButtonViewController skillViewController = new SkillsHudButtonViewController(hud, skillsDragPane.getDragListener(), skillData);
        skillViewControllers.put(skillData.getType(), skillViewController);

        // Index 0 puts each new button first in the vertical group, ahead of the buttons added
        // earlier.
        skillsHolder.addActorAt(0, skillViewController.root);

        // Applies the starting look and attaches or detaches the drag listener to match the
        // button's state.
        skillViewController.updateView();
    }

    private void removeSkillButton(SkillData skillData) {
        if (!skillViewControllers.containsKey(skillData.getType())) return;

        SkillsHudButtonViewController viewController = skillViewControllers.get(skillData.getType());

        // Buttons sit in `skillsHolder` with nothing between them, so only the button goes.
        skillsHolder.removeActor(viewController.root);
        // Removal is by identity, so only this exact controller instance leaves the map.
        skillViewControllers.removeValue(viewController, true);
    }

    /**
     * Mirror of addAllSkillsViewControllers: removes buttons whose skills fail
     * shouldAddViewController, e.g. after moving to a common map with a lower level.
     */
    public void removeUnnecessarySkillViewControllers() {
        for (SkillData skillData : ctx.getData().getSkillsData().getSkills()) {
            if (!shouldAddViewController(skillData)) {
                removeSkillButton(skillData);
            }
        }
    }

    //region LifeCycle
    @Override
    public void handle(EventInfo event, EventParams payload) {
        if (event instanceof TechnologyResearchStateChangedEvent ||
                event instanceof LevelChangedEvent) {

            // Research or a level change can unlock skills, so this event path only ever adds
            // buttons.
            addAllSkillsViewControllers();
        }

        // Reload skill buttons on mission started.
        if (event instanceof GamePhaseChangedEvent && ((GamePhaseChangedEvent) event).getPhase() == GamePhase.MISSION) {
            for (int i = 0; i < skillViewControllers.size; i++) {
                // Each button clears its cooldown at mission start.
                skillViewControllers.getValueAt(i).onMissionPhase();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Detaches the strip from its host and unregisters from both event buses used in
        // initialize.
        root.remove();
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }
    //endregion

    //region SkillButtons
    @LmlAction DragPane createSkillsDragPane() {
        // Factory for LML initialization
        return new DragPane();
    }

    public void setSkillsForceDisabled(SkillType selectedSkillType, boolean disabled) {
        setSkillsForceDisabled(selectedSkillType, disabled, true);
    }

    /**
     * The selected button is left as it is and every other button is toggled. Enabling always sets
     * releaseForceDisableOnDrag back to true, so e.g. (FIREBALL, true, false) keeps drags from
     * toggling the others only until the next call that enables.
     */
    public void setSkillsForceDisabled(SkillType selectedSkillType, boolean disabled, boolean forcedDisabledOnDrag) {
        SkillsHudButtonViewController selectedButton = skillViewControllers.get(selectedSkillType);

        releaseForceDisableOnDrag = forcedDisabledOnDrag;
        if (!disabled) {
            releaseForceDisableOnDrag = true;
        }

        for (SkillsHudButtonViewController button : skillViewControllers.values()) {
            if (button == selectedButton) continue;
            button.setForceDisabledView(disabled);
        }
    }

    public Actor getSkillActor(SkillType selectedSkillType) {
        // A button for the type must exist; the returned icon is the one that carries the radial
        // cooldown drawable.
        return skillViewControllers.get(selectedSkillType).iconActive;
    }
    //endregion

    //region Utils and stuff
    public void forceSkillTarget(Vector2 stagePos) {
        // The position is copied, then converted from world-group local coordinates to screen and
        // then to HUD stage coordinates, so it can be compared with the range image's stage
        // centre.
        skillTargetPos = new Vector2(stagePos);
        ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(skillTargetPos);
        ctx.getSystem(HudStageSystem.class).getStage().screenToStageCoordinates(skillTargetPos);
    }

    public void resetSkillTarget() {
        skillTargetPos = null;
    }
    //endregion

    private class SkillButtonDragHandler implements DragPane.DragHandler, Runnable {

        /**
         * Button of the current drag, or null when there is none or the touched skill could not be
         * used; each callback checks it before doing anything.
         */
        private SkillsHudButtonViewController touchedButton;
        /**
         * Set once real dragging starts, so the delayed run no longer moves the range image back
         * to the touch-down point.
         */
        private boolean dragged;
        private float touchDownX;
        private float touchDownY;

        private final Vector2 tmpVector = new Vector2();

        @Override
        public void onBeginDragging(DragPane source, Actor actor, Rectangle bounds) {
            // The user object is the controller that the button set on its own root.
            touchedButton = (SkillsHudButtonViewController) actor.getUserObject();
            if (!touchedButton.canBeUsed()) {
                // Skill can't be used, abandon the drag
                touchedButton = null;
                return;
            }
            dragged = false;

            // Get skill drawable
            DrawableUtils.changeRegionWithoutSize(ctx, skillArea, "game-hud", touchedButton.getAreaImageName());
            // Skill range is converted from world to HUD units and the container is sized to the
            // diameter, e.g. a range of 120 HUD units gives a 240 by 240 area.
            float skillRange = DrawableUtils.worldToHud(touchedButton.evalSkillRange());
            skillAreaContainer.size(skillRange * 2);
            skillArea.invalidateHierarchy();

            // Alpha pulses between 0.25 and 0.70, one cycle every 0.6 s, until onEndDragging
            // clears the actions.
            skillArea.addAction(forever(sequence(
                    alpha(0.25f, 0.3f, Interpolation.pow2In),
                    alpha(0.70f, 0.3f, Interpolation.pow2Out))));

            computeDragPosition(bounds, tmpVector);
            touchDownX = tmpVector.x;
            touchDownY = tmpVector.y;

            // Showing the area waits 0.05 s and goes through the entity action system, which calls
            // run below.
            ctx.getSystem(EntityActionSystemInd.class)
                    .addAction(Actions.delay(0.05f, Actions.run(this)));

            // Temporally disable other skill buttons
            if (releaseForceDisableOnDrag) {
                setSkillsForceDisabled(touchedButton.getSkillType(), true);
            }
        }

        @Override
        public void run() {
            // By the time this runs the drag may be over; touchedButton is then null and the area
            // stays hidden.
            if (touchedButton != null) {
                skillArea.setVisible(true);

                // Place the skill area at the touch point until dragging starts.
                if (!dragged) {
                    updateSkillAreaPos(touchDownX, touchDownY);
                }
            }
        }

        @Override
        public void onDragging(DragPane source, Actor actor, Rectangle bounds) {
            if (touchedButton == null) return;

            dragged = true;

            computeDragPosition(bounds, tmpVector);
            updateSkillAreaPos(tmpVector.x, tmpVector.y);
        }

        @Override
        public void onEndDragging(DragPane source, Actor mimicActor, Rectangle bounds, boolean aborted) {
            if (touchedButton != null) {
                if (!root.hasParent()) return; // Skill buttons are not visible.

                if (releaseForceDisableOnDrag) {
                    // Undoes the disable made in onBeginDragging; enabling also sets
                    // releaseForceDisableOnDrag back to true.
                    setSkillsForceDisabled(touchedButton.getSkillType(), false);
                }

                if (!aborted) {
                    computeDragPosition(bounds, tmpVector);
                    // A drag that ends aborted never reaches useSpell, so no cast happens and no
                    // cooldown starts.
                    useSpell(touchedButton, tmpVector.x, tmpVector.y);
                }

                // Stops the alpha pulse before hiding, so the next drag starts a fresh pulse.
                skillArea.clearActions();
                skillArea.setVisible(false);
                touchedButton = null;
            }
        }

        private void updateSkillAreaPos(float x, float y) {
            // Move skill-area to the new position
            skillAreaContainer.stageToLocalCoordinates(tmpVector.set(x, y));
            // The point becomes the bottom-centre of the range image, so the area sits just above
            // the drag point.
            skillArea.setPosition(tmpVector.x, tmpVector.y, Align.bottom);
        }

        private void computeDragPosition(Rectangle bounds, Vector2 out) {
            // Horizontal centre and bottom edge of the dragged bounds; e.g. x 100, width 60, y 40
            // gives (130, 40).
            out.set(
                    bounds.x + bounds.width * 0.5f,
                    bounds.y);
        }
    }
}
