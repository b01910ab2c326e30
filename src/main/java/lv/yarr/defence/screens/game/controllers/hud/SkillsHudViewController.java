/*
 * Shows the skill buttons during a mission and lets the player drag a range preview from a button
 * to cast a skill there. initialize parses the HUD template into the host container, builds one
 * button controller per skill, and subscribes to phase changes that show or hide the whole panel.
 * A single shared input listener tracks the active touch, resizes and moves the skillArea preview,
 * and on release calls useSpell. useSpell reads the preview's current position, so the listener
 * must place the preview before casting.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.data.skills.SkillData;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.SkillsPerformer;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystemInd;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class SkillsHudViewController extends LmlViewController implements EventHandler {

	@LmlActor Image skillArea;
	@LmlActor Container skillAreaContainer;
	@LmlActor VerticalGroup skillsGroup;

	private final GameContext ctx;
	private final HudController hud;
	private final SkillButtonInputListener buttonInputListener;
	private Array<SkillsHudButtonViewController> buttons;
	private Actor root;

	public SkillsHudViewController(GameContext ctx, HudController hud) {
		super(hud.getViewControllers(), hud.getLmlParser());

		this.ctx = ctx;
		this.hud = hud;

		buttonInputListener = new SkillButtonInputListener();
	}

	@Override
	public void initialize(Group rootActor) {
		super.initialize(rootActor);

		// The host container must be present in the root actor, or the setActor call below throws
		// a NullPointerException.
		Container targetContainer = (Container) rootActor.findActor("skillsHudContentHost");
		root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/skills-hud.lml"));
		targetContainer.setActor(root);

		buttons = new Array<>();
		for (SkillData skillData : ctx.getData().getSkillsData().getSkills()) {
			addSkillButton(skillData);
		}

		// The panel starts hidden; it only appears when a MISSION phase event arrives.
		skillArea.setVisible(false);
		root.setVisible(false);

		ctx.getEvents().addHandler(this
				, GamePhaseChangedEvent.class
		);
	}

	private void addSkillButton(SkillData skillData) {
		SkillsHudButtonViewController buttonViewController =
				new SkillsHudButtonViewController(hud, buttonInputListener, skillData);
		skillsGroup.addActor(buttonViewController.root);

		this.buttons.add(buttonViewController);
	}

	/**
	 * The cast point is the centre of the preview image converted to stage coordinates, so the
	 * preview must already sit where the player released. A button that cannot be used is ignored
	 * and nothing is consumed.
	 */
	private void useSpell(SkillsHudButtonViewController hudBtn, float spawnX, float spawnY) {
		if (!hudBtn.canBeUsed()) return;

		//noinspection SuspiciousNameCombination
		Vector2 worldPos = new Vector2(skillArea.getWidth() / 2f, skillArea.getHeight() / 2f);
		skillArea.localToStageCoordinates(worldPos);
		SkillsPerformer.performSkill(ctx, stage, hudBtn.getSkillData(), worldPos.x, worldPos.y);

		hudBtn.skillUsed();
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		// Buttons get no update while the panel is hidden, which means outside the mission phase.
		if (root.isVisible()) {
			for (int i = 0; i < buttons.size; i++) {
				buttons.get(i).update(delta);
			}
		}
	}

	@Override
	public void handle(EventInfo eInfo, EventParams eParams) {
		if (eInfo instanceof GamePhaseChangedEvent) onGamePhaseChanged((GamePhaseChangedEvent) eInfo);
	}

	private void onGamePhaseChanged(GamePhaseChangedEvent info) {
		// Any phase other than IDLE and MISSION leaves the buttons and visibility unchanged.
		switch (info.getPhase()) {
			case IDLE:
				for (SkillsHudButtonViewController button : buttons) {
					button.onIdlePhase();
				}
				root.setVisible(false);
				break;
			case MISSION:
				for (SkillsHudButtonViewController button : buttons) {
					button.onMissionPhase();
				}
				root.setVisible(true);
				break;
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		root.remove();

		ctx.getEvents().removeHandler(this);
	}

	private class SkillButtonInputListener extends InputListener implements Runnable {
		/**
		 * Keeps the preview 100 units left of and below the finger, so the finger does not cover
		 * it.
		 */
		private final Vector2 areaOffset = new Vector2(-100, -100);
		private final Vector2 tmpVec2 = new Vector2();
		private boolean touched;
		private boolean dragged;
		private float touchDownX, touchDownY;
		private SkillsHudButtonViewController touchedButton;

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Each button actor must carry its controller as its user object. Returning false for
			// an unusable button means scene2d sends no drag or up events for this touch.
			touchedButton = (SkillsHudButtonViewController) event.getListenerActor().getUserObject();
			if (!touchedButton.canBeUsed()) return false;

			DrawableUtils.changeRegionWithoutSize(ctx, skillArea, "game-hud", touchedButton.getAreaImageName());
			float rangeHud = DrawableUtils.worldToHud(touchedButton.evalSkillRange());
			// The container is sized to the range diameter in HUD units, so the preview matches
			// the skill's reach.
			skillAreaContainer.size(rangeHud * 2);
			skillArea.invalidateHierarchy();

			touchDownX = event.getStageX();
			touchDownY = event.getStageY();
			touched = true;
			dragged = false;
			// The preview is shown 0.05 time units later through the entity action system, so a
			// quick tap that ends first never flashes it.
			ctx.getSystem(EntityActionSystemInd.class).addAction(Actions.delay(0.05f, Actions.run(this)));
			return true;
		}

		@Override
		public void run() {
			// touchUp clears touched, so a delayed run that arrives after release does nothing.
			if (touched) {
				skillArea.setVisible(true);
				// If a drag has already placed the preview, the touch-down point must not override
				// it.
				if (!dragged) {
					updateSkillAreaPos(touchDownX, touchDownY);
				}
			}
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			dragged = true;
			updateSkillAreaPos(event);
		}

		private void updateSkillAreaPos(InputEvent editorEvent) {
			updateSkillAreaPos(editorEvent.getStageX(), editorEvent.getStageY());
		}

		private void updateSkillAreaPos(float stageX, float stageY) {
			// The stage point becomes container-local and is offset, and then the preview's
			// right-middle point is placed there. For example, local (300, 200) puts that point at
			// (200, 100).
			skillAreaContainer.stageToLocalCoordinates(tmpVec2.set(stageX, stageY));
			tmpVec2.add(areaOffset);
			skillArea.setPosition(tmpVec2.x, tmpVec2.y, Align.right);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			skillArea.setVisible(false);
			touched = false;
			// A tap without a drag still needs the preview at the touch-down point, because
			// useSpell reads the preview's position.
			if (!dragged) {
				updateSkillAreaPos(touchDownX, touchDownY);
			}
			useSpell(touchedButton, event.getStageX() + areaOffset.x, event.getStageY() + areaOffset.y);
		}
	}
}
