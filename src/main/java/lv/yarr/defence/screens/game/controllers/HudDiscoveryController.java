/*
 * Runs the HUD discovery guide on the COMMON map. It steps through DiscoveryPart stages chosen
 * from the map level and the game phase and passes each stage change to a helper. It also flashes
 * a highlight on the cannon building button when the player can afford a cannon. Whether it runs
 * is fixed at construction by the selected map. When the guide reaches COMPLETION, or a stored
 * preference flag says it finished before, it drops its event handlers and records completion so
 * later sessions skip it.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.LevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.HudDiscoveryHelper;
import lv.yarr.defence.screens.game.controllers.hud.highlightoverlay.HighlightOverlayController;
import lv.yarr.defence.screens.game.controllers.tutorial.DiscoveryPart;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.BuildingDragStartedEvent;

/**
 * Guides the player through the discovery parts on the common map
 * and highlights the cannon button once it becomes affordable.
 */
public class HudDiscoveryController extends EntitySystem implements EventHandler {
	/**
	 * Preference key; once it is true, init unsubscribes straight away and no stage is shown.
	 */
	private static final String KEY_COMPLETED = "completed";

	private final GameContext ctx;
	private final HudDiscoveryHelper discoveryHelper;
	/**
	 * Keeps the completion flag across sessions.
	 */
	private final PreferencesHelper preferencesHelper = new PreferencesHelper("hud_discovery.xml");
	/**
	 * Cooldown: while it runs no new cannon highlight starts; each highlight starts it for 25
	 * seconds.
	 */
	private final Timer cannonHighlightOffsetTimer = new Timer();
	/**
	 * Limits each cannon highlight to 5 seconds.
	 */
	private final Timer cannonHighlightTimer = new Timer();

	/**
	 * Stage whose helpers are enabled; null before the first refresh and after completion.
	 */
	private DiscoveryPart activePart;
	/**
	 * When false, no handlers are registered and update does not tick the timers.
	 */
	private boolean active;

	private Actor highlightedCannon;

	public HudDiscoveryController(GameContext ctx) {
		this.ctx = ctx;
		// HudController must already be obtainable from ctx when this is constructed, since its
		// top HUD is read here.
		this.discoveryHelper = new HudDiscoveryHelper(ctx, ctx.getSystem(HudController.class).getTopHud());

		active = ctx.getData().getSelectedMapType() == MapType.COMMON;
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);
		if (!active) return;

		App.inst().getEvents().addHandler(this,
				LevelChangedEvent.class,
				CoinsAmountChangedEvent.class);

		ctx.getEvents().addHandler(this,
				GamePhaseChangedEvent.class,
				BuildingDragStartedEvent.class);

		// init runs after subscribing because it may immediately unsubscribe when the guide is
		// already complete.
		init();
	}

	@Override
	public void handle(EventInfo info, EventParams params) {
		if (info instanceof GamePhaseChangedEvent || info instanceof LevelChangedEvent) {
			refreshActivePart();
		} else if (info instanceof CoinsAmountChangedEvent) {
			tryIntroduceCannon();
		} else if (info instanceof BuildingDragStartedEvent) {
			stopCannonHighlight();
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		if (active) {
			// Timers only advance here, so cooldown and highlight length count game update time.
			cannonHighlightOffsetTimer.update(deltaTime);
			cannonHighlightTimer.update(deltaTime);
		}
	}

	@Override
	public void removedFromEngine(Engine engine) {
		super.removedFromEngine(engine);
		if (!active) return;
		// activePart is null once completion has unsubscribed, so handlers are removed only if
		// still attached; passing false leaves the completion flag untouched.
		if (activePart != null) {
			unsubscribe(false);
		}
	}

	private void tryIntroduceCannon() {
		double cannonPrice = GameMath.evalCanonPrice(ctx.getData());
		// Coins change often; the cooldown check means repeated changes within 25 seconds give
		// only the first highlight.
		if (ctx.getLogic().haveEnoughCoins(cannonPrice) && !cannonHighlightOffsetTimer.isRunning()) {
			cannonHighlightOffsetTimer.start(25f);

			// Highlight actor.
			highlightedCannon = ctx.getSystem(HudController.class).getBottomHud().getBuildingActor(BuildingType.CANNON);
			// The actor is kept so stopCannonHighlight removes the same highlight it added.
			ctx.getSystem(HudController.class).getViewControllers().get(HighlightOverlayController.class).addHighlight(highlightedCannon);

			// The highlight ends after 5 seconds, or earlier if a building drag starts.
			cannonHighlightTimer.start(5f, new Timer.Listener() {
				@Override public void onTimeUp() {
					stopCannonHighlight();
				}
			});
		}
	}

	private void stopCannonHighlight() {
		// The null check turns a second stop, from the timer after a drag, into a no-op.
		if (highlightedCannon != null) {
			ctx.getSystem(HudController.class).getViewControllers().get(HighlightOverlayController.class).removeHighlight(highlightedCannon);
			highlightedCannon = null;
		}
	}

	private void unsubscribe(boolean completed) {
		App.inst().getEvents().removeHandler(this);
		ctx.getEvents().removeHandler(this);
		stopCannonHighlight();

		if (completed) {
			// Only a real completion is stored; removal from the engine passes false.
			preferencesHelper.putBoolean(KEY_COMPLETED, true);
		}
	}

	private void init() {
		if (isCompleted()) {
			unsubscribe(true);
			return;
		}

		refreshActivePart();
	}

	private boolean isCompleted() {
		// The stored flag is checked first so the level check is skipped for players who finished
		// before.
		if (preferencesHelper.getBoolean(KEY_COMPLETED, false)) return true;

		int levelCommonMap = ctx.getData().getMapData(MapType.COMMON).getLevel();
		// COMPLETION uses its custom checker if it has one, otherwise the COMMON map level against
		// its level, so a level of 5 with COMPLETION.level 5 counts as complete.
		if (DiscoveryPart.COMPLETION.customClauseChecker == null) {
			return levelCommonMap >= DiscoveryPart.COMPLETION.level;
		} else {
			return DiscoveryPart.COMPLETION.customClauseChecker.check(ctx);
		}
	}

	private void refreshActivePart() {
		DiscoveryPart targetPart = resolveActivePart();
		// An unchanged stage does not notify the helper, so phase or level events that keep the
		// same stage cost nothing.
		if (targetPart == activePart) return;

		if (activePart != null) {
			// The previous stage's helpers are finished before switching, including when the
			// switch is to COMPLETION.
			discoveryHelper.onDiscoveryPartCompleted();
		}
		activePart = null;

		// Completion check.
		if (targetPart == DiscoveryPart.COMPLETION) {
			// Reaching COMPLETION stores the flag and drops all handlers, so no later events
			// change the stage.
			unsubscribe(true);
			return;
		}

		// Enable new helpers for the new objective.
		activePart = targetPart;
		discoveryHelper.onDiscoveryPartStarted(activePart);
	}

	/**
	 * Walks DiscoveryPart in declaration order and keeps the last stage of the unbroken run that
	 * qualifies. A level-based stage qualifies if its level is below the player level, or equal to
	 * it with part.idlePhase true or matching the current phase. For example, at player level 3 in
	 * IDLE with stage levels 1, 3 (idlePhase false) and 4, the result is the level-1 stage.
	 */
	private DiscoveryPart resolveActivePart() {
		boolean idlePhase = ctx.getSessionData().getGamePhase() == GamePhase.IDLE;
		int playerLvl = ctx.getData().getSelectedMapData().getLevel();

		// Default the first part.
		DiscoveryPart activePart = DiscoveryPart.values()[0];

		// Find a suitable one.
		for (DiscoveryPart part : DiscoveryPart.values()) {
			// A stage with a custom checker is judged only by that checker and ignores level and
			// phase.
			if (part.customClauseChecker != null) {
				if (part.customClauseChecker.check(ctx)) {
					activePart = part;
				} else {
					// The first stage that fails ends the search, so later stages are never
					// reached past it.
					break;
				}

			} else {
				// Active level compare.
				if (part.level == playerLvl
						// The action phase compare.
						? part.idlePhase || part.idlePhase == idlePhase
						// If the player has already passed the part's level.
						: part.level < playerLvl) {
					// Part appropriate.
					activePart = part;
				} else {
					// Part inappropriate.
					break;
				}
			}
		}

		return activePart;
	}

}
