/*
 * Manages map unlocks through a list of unlock handlers, created and initialised when the system
 * is added to the engine and disposed and cleared when it is removed. The system has no per-frame
 * work. The single handler listens for enemy-spawn kill counts, exploration level changes and
 * returns to the IDLE phase. On each it unlocks every locked map whose requirements are met, and
 * it stops listening once no locked map is left blocked.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;

public class MapUnlockController extends EntitySystem {
	private final GameContext ctx;
	private final Array<UnlockHandler> handlers = new Array<>();

	public MapUnlockController(GameContext ctx) {
		this.ctx = ctx;

		// Processing is off because all work runs in event handlers.
		setProcessing(false);
	}

	@Override
	public void addedToEngine(Engine engine) {
		// Handlers are created on each add and cleared on removal, so re-adding the system does
		// not stack duplicates.
		handlers.add(new PortalsMapUnlockHandler());

		for (UnlockHandler handler : handlers) {
			handler.init(ctx);
		}
	}

	@Override
	public void removedFromEngine(Engine engine) {
		for (UnlockHandler handler : handlers) {
			handler.dispose();
		}
		handlers.clear();
	}
	
	interface UnlockHandler {
		void init(GameContext ctx);
		void dispose();
	}
	
	private static class PortalsMapUnlockHandler implements UnlockHandler, EventHandler {
		private GameContext ctx;
		/**
		 * Tracks subscription so dispose does not remove handlers that deactivate already removed.
		 */
		private boolean active = false;
		
		@Override
		public void init(GameContext ctx) {
			this.ctx = ctx;

			App.inst().getEvents().addHandler(this, 
					EnemySpawnsKilledAmountChangedEvent.class,
					ExplorationLevelChangedEvent.class);
			ctx.getEvents().addHandler(this, 
					GamePhaseChangedEvent.class);
			
			active = true;
		}

		@Override
		public void handle(EventInfo info, EventParams params) {
			// A phase change counts only when it is into IDLE.
			if ( (info instanceof EnemySpawnsKilledAmountChangedEvent) 
					|| (info instanceof ExplorationLevelChangedEvent)
					|| (info instanceof GamePhaseChangedEvent && ((GamePhaseChangedEvent) info).getPhase() == GamePhase.IDLE)) {
				// Once no locked map is blocked there is nothing left to unlock, so the handler
				// stops listening.
				if (checkCondition()) {
					deactivate();
				}
			}
		}

		@Override
		public void dispose() {
			if (active) {
				deactivate();
			}
		}
		
		/**
		 * Unlocks each locked map that meets its requirements and returns false if any locked map
		 * stays blocked; for example, 3 defeated portals against a map needing 4 keeps it locked
		 * and returns false.
		 */
		private boolean checkCondition() {
			ArrayMap<MapType, MapData> mapsData = App.inst().getGameData().getMapsData();
			int portalsCount = App.inst().getGameLogic().getDefeatedPortalsCount();
			// The entry at index 0 supplies the level checked against 16 for every map.
			MapData caveMap = mapsData.getValueAt(0);

			// Check for basic conditions
			boolean allUnlocked = true;
			for (int i = 0; i < mapsData.size; i++) {
				MapData map = mapsData.getValueAt(i);
				// Maps that are not LOCKED are skipped and never block the result.
				if (map.getState() == MapState.LOCKED) {
					// All three must hold: enough defeated portals for this map, a hall upgrade
					// level of at least 2 and a level of at least 16 on the index-0 map.
					if (portalsCount < map.getPortalsToUnlock() 
							|| App.inst().getGameData().getTechnologiesData().getHallUpgradeLevel() < 2
							|| caveMap.getLevel() < 16) {
						allUnlocked = false;
						continue;
					}

					// An unlocked map no longer blocks, so allUnlocked stays true for it.
					App.inst().getGameLogic().unlockMap(map.getType());
				}
			}
			
			return allUnlocked;
		}

		private void deactivate() {
			App.inst().getEvents().removeHandler(this);
			ctx.getEvents().removeHandler(this);
			
			// Marks the handler as unsubscribed so a later dispose skips deactivate.
			active = false;
		}
	}

}
