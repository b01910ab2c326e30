/*
 * Queues popups for technology, technology-upgrade and map unlocks and shows them only when the
 * game allows it. App-wide research and map events store at most one pending technology notice and
 * one pending map notice, and a newer unlock replaces the pending one of its kind. Game-context
 * events for phase changes and closed popups retry the display. A retry shows nothing outside the
 * IDLE phase. A pending technology notice goes before a map notice, and a map notice needs the HUD
 * to have no active popup. Showing a notice dispatches a show event and clears that pending slot.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.events.MapDataStateChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.events.ShowLandUnlockedPopupEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyUnlockedPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyUpgradeUnlockedPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.LastActivePopupClosedEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyUnlockedPopupEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyUpgradeUnlockedPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.utils.GameDataUtil;

/** Displays popups when some technology or map was unlocked. */
public class GameNotificationsController extends EntitySystem implements EventHandler {

	/**
	 * Supplies the game-context event bus, session phase and the HudController used for popup
	 * checks.
	 */
	private final GameContext ctx;

	/**
	 * Only the latest technology unlock is kept: if two unlock outside IDLE, only the second is
	 * shown once the phase returns to IDLE.
	 */
	private TechNotificationData techNotificationData;
	/**
	 * Pending map unlock, overwritten in the same way as the technology slot.
	 */
	private MapNotificationData mapNotificationData;

	public GameNotificationsController(GameContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);
		// Research and map state changes arrive on the app-wide bus, so unlocks are caught
		// whichever screen part causes them.
		App.inst().getEvents().addHandler(this,
				TechnologyResearchStateChangedEvent.class,
				UpgradeResearchStateChangedEvent.class,
				MapDataStateChangedEvent.class);

		// These context events mark moments when a queued popup may have become showable.
		ctx.getEvents().addHandler(this,
				GamePhaseChangedEvent.class,
				LastActivePopupClosedEvent.class,
				TechnologyPopupClosedEvent.class);
	}

	@Override
	public void handle(EventInfo info, EventParams params) {
		if (info instanceof TechnologyResearchStateChangedEvent) {
			TechnologyResearchStateChangedEvent event = (TechnologyResearchStateChangedEvent) info;
			// Only a change into UNLOCKED queues a notice; every other research state is ignored.
			if (event.getData().getResearchState() == ResearchState.UNLOCKED) {
				techNotificationData = new TechNotificationData(event.getData().getTechnology());
				tryShowNotification();
			}

		} else if (info instanceof UpgradeResearchStateChangedEvent) {
			UpgradeResearchStateChangedEvent event = (UpgradeResearchStateChangedEvent) info;
			if (event.getData().getResearchState() == ResearchState.UNLOCKED) {
				UpgradeType upgradeType = event.getData().getUpgradeType();
				// The upgrade popup also needs the owning technology, so it is resolved from the
				// upgrade type.
				Technology technology = GameDataUtil.resolve(upgradeType);
				techNotificationData = new TechNotificationData(technology, upgradeType);
				tryShowNotification();
			}

		} else if (info instanceof MapDataStateChangedEvent) {
			MapDataStateChangedEvent event = (MapDataStateChangedEvent) info;
			if (event.getData().getState() == MapState.UNLOCKED) {
				mapNotificationData = new MapNotificationData(event.getData());
				tryShowNotification();
			}

		} else if (info instanceof GamePhaseChangedEvent) {
			tryShowNotification();

		} else if (info instanceof LastActivePopupClosedEvent) {
			tryShowNotification();

		} else if (info instanceof TechnologyPopupClosedEvent) {
			// Closing the technology popup discards any technology notice still pending without
			// showing it.
			techNotificationData = null;
		}
	}

	@Override
	public void removedFromEngine(Engine engine) {
		super.removedFromEngine(engine);
		// Handlers must be removed from both buses, because each bus was given this instance
		// separately.
		App.inst().getEvents().removeHandler(this);
		ctx.getEvents().removeHandler(this);
	}

	private void tryShowNotification() {
		// Nothing is queued, so there is no HUD state to check.
		if (techNotificationData == null && mapNotificationData == null) return;
		// Outside IDLE the notice stays queued, and the next GamePhaseChangedEvent retries.
		if (ctx.getSessionData().getGamePhase() != GamePhase.IDLE) return;

		HudController hudController = ctx.getSystem(HudController.class);
		// A map notice is considered only when no technology notice is pending, so it waits for a
		// later retry after the technology popup.
		if (techNotificationData != null) {
			// An unlocked popup of either technology kind already on screen blocks stacking
			// another one.
			boolean hasTechnologyRevaledPopup = (hudController.hasActivePopup(TechnologyUnlockedPopupViewController.POPUP_TAG)
					|| hudController.hasActivePopup(TechnologyUpgradeUnlockedPopupViewController.POPUP_TAG));
			// A technology notice may open over the technology popup itself, but not over any
			// other active popup.
			boolean isActivePopupAllowed = (!hudController.hasActivePopup()
					|| hudController.hasActivePopup(TechnologyPopupViewController.POPUP_TAG));

			if (!hasTechnologyRevaledPopup && isActivePopupAllowed) {
				showTechNotification();
			}
		} else {
			// A map notice needs the HUD to have no active popup at all.
			if (!hudController.hasActivePopup()) {
				showMapNotification();
			}
		}
	}

	private void showTechNotification() {
		if (techNotificationData.upgradeType == null) {
			ShowTechnologyUnlockedPopupEvent.dispatch(ctx.getEvents(), techNotificationData.technology);
		} else {
			ShowTechnologyUpgradeUnlockedPopupEvent.dispatch(ctx.getEvents(), techNotificationData.technology, techNotificationData.upgradeType);
		}
		// The slot is cleared after dispatch so a later retry does not show the same notice twice.
		techNotificationData = null;
	}

	private void showMapNotification() {
		ShowLandUnlockedPopupEvent.dispatch(ctx.getEvents(), mapNotificationData.map.getType());

		mapNotificationData = null;
	}

	/**
	 * A null upgradeType marks a plain technology unlock, and showTechNotification picks the popup
	 * event from it.
	 */
	private class TechNotificationData {
		final Technology technology;
		final UpgradeType upgradeType;

		public TechNotificationData(Technology technology) {
			this(technology, null);
		}

		public TechNotificationData(Technology technology, UpgradeType upgradeType) {
			this.technology = technology;
			this.upgradeType = upgradeType;
		}
	}

	private class MapNotificationData {
		final MapData map;

		private MapNotificationData(MapData map) {
			this.map = map;
		}
	}
}
