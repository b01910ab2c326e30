/*
 * Hosts the bottom HUD strip of skill buttons, one SkillsHudButtonViewController per SkillType,
 * inside a DragPane. Dragging a button shows a pulsing area at the drag point, and releasing
 * without cancelling casts the skill at that area's centre. Buttons are added on research and
 * level events and filtered by the selected map's level. setActive slides the strip in or out and
 * limits button input to match. update advances button timers only while active. An optional
 * forced target, converted from world to HUD stage coordinates, limits casting to points within a
 * fixed tolerance of it.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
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
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class BottomHudSkillsViewController extends LmlViewController implements EventHandler {
    /**
     * Greatest stage distance between the skill area centre and a forced target at which a cast is
     * still allowed.
     */
    private static final float SKILL_TARGET_POS_TOLERANCE = 100f;

    private final GameContext ctx;
    private final HudController hud;
    private final GameSessionData sessionData;

    private Stack root;
    private boolean active;
    private SkillButtonDragHandler skillButtonDragHandler;
    /**
     * Keyed by SkillType, so each type has at most one button; index loops go through this map.
     */
    private final ArrayMap<SkillType, SkillsHudButtonViewController> skillViewControllers = new ArrayMap<>();

    /**
     * A divider goes before every button except the first one added.
     */
    private boolean firstItemAdded;
    /**
     * When true, starting a drag force-disables the other buttons and ending it enables them
     * again. The three-argument setSkillsForceDisabled can set it false, so a disable imposed from
     * outside lasts through a drag until buttons are enabled again.
     */
    private boolean releaseForceDisableOnDrag = true;
    private static final String TAG = "BottomHudSkillsViewController";

    @LmlActor DragPane skillsDragPane;
    @LmlActor ScrollPane skillsScrollPane;
    @LmlActor HorizontalGroup skillsHolder;
    @LmlActor Image skillsPaneBack;
    @LmlActor Image skillArea;
    @LmlActor Container skillAreaContainer;

    /**
     * Held in HUD stage coordinates; null means casts are not limited to a target.
     */
    private Vector2 skillTargetPos;

    public BottomHudSkillsViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
        this.sessionData = ctx.getSessionData();
    }

    @Override
    public void initialize(Group rootGroup) {
        super.initialize(rootGroup);

        // The placeholder must exist in rootGroup; the parsed stack becomes its content.
        Container placeholder = rootGroup.findActor("botHudSkillsContentHost");
        root = (Stack) parseLmlTemplate(Gdx.files.internal("lml/game-hud/bottom-hud-skills.lml"));
        placeholder.setActor(root);

        skillArea.setVisible(false);
        // A larger tap square lets a small finger movement on a button still count as a tap rather
        // than a scroll.
        skillsScrollPane.setFlickScrollTapSquareSize(250);

        addAllSkillsViewControllers();

        // Setup drag pane
        float originOffset = RemoteConst.getFloat("dragOriginSkillsOffset");
        skillButtonDragHandler = new SkillButtonDragHandler();
        skillsDragPane.setDragHandler(skillButtonDragHandler);
        skillsDragPane.setDragOrigin(Align.bottom, 0, originOffset);
        skillsDragPane.setDragThreshold(15, 10, 170);
        skillsDragPane.setReturnToPaneHeight(90 + originOffset);
        skillsDragPane.setUseMimicActor(false);

        // Register events
        App.inst().getEvents().addHandler(this,
                TechnologyResearchStateChangedEvent.class,
                LevelChangedEvent.class);

        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);

        // Starts hidden with no animation; ignoreSameValue is true because active is already false
        // and the call would otherwise return early.
        setActive(false, true, true);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean newActive, boolean ignoreSameValue) {
        setActive(newActive, ignoreSameValue, false);
    }

    private void setActive(boolean newActive, boolean ignoreSameValue, boolean instantChange) {
        // With ignoreSameValue true the state is applied even when it is unchanged.
        if (!ignoreSameValue && (this.active == newActive)) return;
        this.active = newActive;

        root.clearActions();
        if (instantChange) {
            root.setVisible(active);
            // The hidden position is one scroll-pane height below the origin.
            root.setPosition(0, active ? 0 : -skillsScrollPane.getHeight());

        } else {
            if (active) {
                // The start position is reset only when the strip is hidden, so showing it during
                // a slide-out moves it on from where it is.
                if (!root.isVisible()) root.setPosition(0, -skillsScrollPane.getHeight());
                root.addAction(Actions.sequence(
                        Actions.visible(true),
                        Actions.moveTo(0, 0, 0.8f, Interpolation.smoother)
                ));

            } else {
                root.addAction(Actions.sequence(
                        Actions.moveTo(0, -skillsScrollPane.getHeight(), 0.8f, Interpolation.swingOut),
                        Actions.visible(false)
                ));
            }
        }

        // Input restriction changes at once, even while the slide animation is still running.
        for (int i = 0; i < skillViewControllers.size; i++) {
            SkillsHudButtonViewController vc = skillViewControllers.getValueAt(i);
            vc.setRestrictInputHandling(!active);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (active) {
            // Buttons get the session's update delta times the mission multiplier, not the frame
            // delta; for example, 0.016 × 2 gives 0.032 s per frame.
            float deltaTime = sessionData.getCurrentUpdateDeltaTime() * sessionData.getMissionDeltaMultiplier();
            for (int i = 0; i < skillViewControllers.size; i++) {
                SkillsHudButtonViewController vc = skillViewControllers.getValueAt(i);
                vc.update(deltaTime);
            }
        }
    }

    private void useSpell(SkillsHudButtonViewController vc, float stageX, float stageY) {
        if (!vc.canBeUsed()) return;

        // The cast point is the centre of skillArea, which follows the drag, turned into stage
        // coordinates.
        Vector2 worldPos = new Vector2(skillArea.getWidth() / 2, skillArea.getHeight() / 2);
        skillArea.localToStageCoordinates(worldPos);

        // When a target is forced, the skill is used only close enough to it
        if (skillTargetPos == null || (skillTargetPos.dst(worldPos) <= SKILL_TARGET_POS_TOLERANCE)) {
            // Example: with a target at (500, 300) and an area centre at (560, 380), the distance
            // is exactly 100 and the cast goes ahead; any farther and nothing happens, and
            // skillUsed is not called.
            SkillsPerformer.performSkill(ctx, stage, vc.getSkillData(), worldPos.x, worldPos.y);
            vc.skillUsed();
        }
    }

    public void addAllSkillsViewControllers() {
        for (SkillData skillData : ctx.getData().getSkillsData().getSkills()) {
            // Types that already have a button are skipped, so repeated calls add only newly
            // available skills.
            if (skillViewControllers.containsKey(skillData.getType())) continue;

            if (!shouldAddViewController(skillData)) continue;

            addSkillButton(skillData);
        }
    }

    private boolean shouldAddViewController(SkillData skillData) {
        // ignore skills if map type is common and skill unlock level is greater than map level
        MapData mapData = ctx.getData().getSelectedMapData();
        // Example: on a COMMON map at level 3, a skill with unlockLevel 5 gets no button; on other
        // map types every skill passes.
        if (mapData.getType() == MapType.COMMON && skillData.getType().unlockLevel > mapData.getLevel()) {
            return false;
        }

        return true;
    }

    private void addSkillButton(SkillData skillData) {
        if (skillViewControllers.containsKey(skillData.getType())) return;

        // The button gets the drag pane's listener, so touching it starts a drag in
        // skillsDragPane.
        SkillsHudButtonViewController vc = new SkillsHudButtonViewController(hud, skillsDragPane.getDragListener(), skillData);
        skillViewControllers.put(skillData.getType(), vc);

        // add divider
        if (firstItemAdded)
        {
            // Every button after the first is preceded by a divider.
            Actor divider = parseLmlTemplate(Gdx.files.internal("lml/game-hud/bottom-hud-pane-divider.lml"));
            skillsHolder.addActor(divider);
        } else {
            firstItemAdded = true;
        }

        skillsHolder.addActor(vc.root);
        vc.updateView();
    }

    private void removeSkillButton(SkillData skillData)
    {
        if (!skillViewControllers.containsKey(skillData.getType())) return;
        SkillsHudButtonViewController vc = skillViewControllers.get(skillData.getType());

        // remove divider
        int idx = skillsHolder.getChildren().indexOf(vc.root, true);
        // The divider removed is the child before the button, or the one after it when the button
        // is first (index 0 becomes 1).
        idx = idx > 0 ? idx - 1 : idx + 1;
        if (idx < skillsHolder.getChildren().size) {
            Actor divider = skillsHolder.getChildren().get(idx);
            skillsHolder.removeActor(divider);
        }
        skillsHolder.removeActor(vc.root);

        // Removal is by identity, which drops the button's entry from the map.
        skillViewControllers.removeValue(vc, true);
    }

    /**
     * Counterpart of addAllSkillsViewControllers: removes buttons whose skills no longer pass
     * shouldAddViewController.
     */
    public void removeUnnecessarySkillViewControllers() {
        for (SkillData skillData : ctx.getData().getSkillsData().getSkills()) {
            if (!shouldAddViewController(skillData)) {
                removeSkillButton(skillData);
            }
        }
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        // These events only ever add buttons; removal happens only through
        // removeUnnecessarySkillViewControllers.
        if (eventInfo instanceof TechnologyResearchStateChangedEvent ||
                eventInfo instanceof LevelChangedEvent) {

            // Add buttons for newly available skills.
            addAllSkillsViewControllers();

        } else if (eventInfo instanceof GamePhaseChangedEvent) {
            if (((GamePhaseChangedEvent) eventInfo).getPhase() == GamePhase.MISSION) {

                // notify buttons about the mission start
                for (int i = 0; i < skillViewControllers.size; i++) {
                    SkillsHudButtonViewController vc = skillViewControllers.getValueAt(i);
                    // Buttons are told each time the phase changes to MISSION.
                    vc.onMissionPhase();
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Detaches the parsed stack from its placeholder.
        root.remove();

        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    // Actions

    @LmlAction DragPane createSkillsDragPane() {
        return new DragPane();
    }

    /**
     * Also Runnable: run is scheduled 0.05 s after a drag begins, so the area appears only if the
     * touch is still held then.
     */
    private class SkillButtonDragHandler implements DragPane.DragHandler, Runnable {
        private SkillsHudButtonViewController touchedButton;
        private final Vector2 tmpVector = new Vector2();
        private boolean dragged;
        private float touchDownX;
        private float touchDownY;

        @Override
        public void onBeginDragging(DragPane dragPane, Actor actor, Rectangle screenBoundsLN) {
            // Each button actor's user object must be its view controller.
            touchedButton = (SkillsHudButtonViewController) actor.getUserObject();
            // Clearing touchedButton makes the later drag callbacks and run do nothing for an
            // unusable skill.
            if (!touchedButton.canBeUsed()) {
                touchedButton = null;
                return;
            }

            dragged = false;
            DrawableUtils.changeRegionWithoutSize(ctx, skillArea, "game-hud", touchedButton.getAreaImageName());
            // The skill range is converted from world to HUD units; the container is sized to the
            // diameter, so a radius of 60 gives 120.
            float areaRadius = DrawableUtils.worldToHud(touchedButton.evalSkillRange());
            skillAreaContainer.size(areaRadius * 2f);
            skillArea.invalidateHierarchy();

            // The area pulses between alpha 0.25 and 0.7, one cycle every 0.6 s, until
            // onEndDragging clears it.
            skillArea.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.25f, 0.3f, Interpolation.pow2In),
                    Actions.alpha(0.7f, 0.3f, Interpolation.pow2Out))));

            computeDragPosition(screenBoundsLN, tmpVector);
            touchDownX = tmpVector.x;
            touchDownY = tmpVector.y;
            // If the touch ends within 0.05 s, touchedButton is null when run fires and the area
            // stays hidden.
            ctx.getSystem(EntityActionSystemInd.class).addAction(
                    lv.yarr.defence.screens.game.systems.entityactions.actions.Actions.delay(0.05f,
                            lv.yarr.defence.screens.game.systems.entityactions.actions.Actions.run(this)));

            // The pane background is dimmed during a drag and set back to white when it ends.
            skillsPaneBack.setColor(0.8f, 0.8f, 0.8f, 1f);

            if (releaseForceDisableOnDrag) {
                setSkillsForceDisabled(touchedButton.getSkillType(), true);
            }
        }

        @Override
        public void run() {
            if (touchedButton != null) {
                skillArea.setVisible(true);

                // If the finger has not moved yet, the area is placed at the touch-down point;
                // otherwise onDragging has already placed it.
                if (!dragged) {
                    updateSkillAreaPos(touchDownX, touchDownY);
                }
            }
        }

        @Override
        public void onDragging(DragPane dragPane, Actor actor, Rectangle screenBoundsLN) {
            if (touchedButton == null) return;
            dragged = true;

            computeDragPosition(screenBoundsLN, tmpVector);
            updateSkillAreaPos(tmpVector.x, tmpVector.y);
        }

        @Override
        public void onEndDragging(DragPane dragPane, Actor actor, Rectangle screenBoundsLN, boolean cancelled) {
            if (touchedButton == null) return;

            skillsPaneBack.setColor(Color.WHITE);

            if (releaseForceDisableOnDrag) {
                setSkillsForceDisabled(touchedButton.getSkillType(), false);
            }

            if (!cancelled) {
                computeDragPosition(screenBoundsLN, tmpVector);
                // A cancelled drag casts nothing but still clears the area and the dimming.
                useSpell(touchedButton, tmpVector.x, tmpVector.y);
            }

            // Stops the endless pulse before hiding the area.
            skillArea.clearActions();
            skillArea.setVisible(false);
            touchedButton = null;
        }

        private void updateSkillAreaPos(float x, float y) {
            skillAreaContainer.stageToLocalCoordinates(tmpVector.set(x, y));
            // Bottom alignment puts the area's bottom centre on the drag point, so the area sits
            // above the finger.
            skillArea.setPosition(tmpVector.x, tmpVector.y, Align.bottom);
        }

        private void computeDragPosition(Rectangle screenBoundsLN, Vector2 dstVec) {
            // The drag point is the horizontal centre of the dragged bounds' bottom edge.
            dstVec.set(screenBoundsLN.x + screenBoundsLN.width * 0.5f, screenBoundsLN.y);
        }
    }

    public void setSkillsForceDisabled(SkillType skillToSkip, boolean disabled) {
        setSkillsForceDisabled(skillToSkip, disabled, true);
    }

    public void setSkillsForceDisabled(SkillType skillToSkip, boolean disabled, boolean releaseForceDisableOnDrag) {
        // The dragged skill's button is skipped so it keeps its look; a type with no button yields
        // no skip.
        SkillsHudButtonViewController skipVc = skillViewControllers.get(skillToSkip);
        this.releaseForceDisableOnDrag = releaseForceDisableOnDrag;

        // Enabling the buttons always switches drag-driven toggling back on.
        if (!disabled) {
            this.releaseForceDisableOnDrag = true;
        }

        for (SkillsHudButtonViewController vc : skillViewControllers.values()) {
            if (vc == skipVc) continue;
            vc.setForceDisabledView(disabled);
        }
    }

    public Actor getSkillActor(SkillType type) {
        SkillsHudButtonViewController vc = skillViewControllers.get(type);
        // The type must already have a button in the strip.
        return vc.iconActive;
    }

    public void forceSkillTarget(Vector2 pos) {
        // The position is copied and then taken from world group local coordinates to screen and
        // then to HUD stage coordinates, the space useSpell measures in.
        skillTargetPos = new Vector2(pos);

        // Convert to stage coords
        WorldGroupSystem wgs = ctx.getSystem(WorldGroupSystem.class);
        wgs.getWorldGroup().localToScreenCoordinates(skillTargetPos);

        HudStageSystem hs = ctx.getSystem(HudStageSystem.class);
        hs.getStage().screenToStageCoordinates(skillTargetPos);
    }

    public void resetSkillTarget() {
        // Clearing the target lets skills be cast anywhere again.
        skillTargetPos = null;
    }
}
