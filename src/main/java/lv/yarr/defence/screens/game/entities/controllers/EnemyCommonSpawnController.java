/*
 * Shows one marker entity at the common enemy spawn when the selected map has no active per-map
 * enemy spawn. The marker is created hidden when the system is added and placed one tile above the
 * spawn tile that EnemyCreationController reports. It is then shown only during the mission phase
 * with construction mode off. Exploration-level and killed-spawn changes redo placement, phase and
 * construction-mode changes redo visibility, and a bulk-spawn change removes both the marker and
 * this system.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.data.events.SpawnEnemiesBulkChangedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class EnemyCommonSpawnController extends EntitySystem implements EventHandler {

    private final GameContext ctx;

    /**
     * The single marker entity, created in addedToEngine and removed when this system removes
     * itself.
     */
    private Entity spawn;

    public EnemyCommonSpawnController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        App.inst().getEvents().addHandler(this, -100, ExplorationLevelChangedEvent.class);
        App.inst().getEvents().addHandler(this, -100, EnemySpawnsKilledAmountChangedEvent.class);

        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class,
                GameConstructionModeChangedEvent.class,
                SpawnEnemiesBulkChangedEvent.class);

        spawn = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, spawn, "game", "common-enemy-spawn");

        RenderLayerComponent.get(spawn).setLayer(RenderLayers.COMMON_ENEMY_SPAWN);
        VisibilityComponent.get(spawn).setVisible(false);
        ctx.getEngine().addEntity(spawn);

        // Called once at startup so the marker matches the current map data before any event
        // arrives.
        refreshSpawn();
    }

    @Override
    public void handle(EventInfo info, EventParams eventParams) {
        if (info instanceof ExplorationLevelChangedEvent || info instanceof EnemySpawnsKilledAmountChangedEvent) {
            refreshSpawn();

        } else if (info instanceof GamePhaseChangedEvent || info instanceof GameConstructionModeChangedEvent) {
            // When the map has no common spawn, phase changes leave the marker hidden as
            // refreshSpawn left it.
            if (hasCommonSpawn(ctx.getData().getSelectedMapData())) {
                refreshVisibility();
            }

        // Remove the spawn entity and this system.
        } else if (info instanceof SpawnEnemiesBulkChangedEvent) {
            // The marker is removed before the system; removing the system then triggers
            // removedFromEngine, which unsubscribes from both buses.
            getEngine().removeEntity(spawn);
            ctx.getSystemManager().remove(this);
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void refreshSpawn() {
        MapData mapData = ctx.getData().getSelectedMapData();

        boolean visible = hasCommonSpawn(mapData);

        VisibilityComponent.get(spawn).setVisible(visible);

        if (visible) {
            EnemyCreationController creationController = ctx.getSystem(EnemyCreationController.class);
            TileLayerRenderSystem tileLayerRenderSystem = ctx.getSystem(TileLayerRenderSystem.class);

            // Tile y + 1 with bottom alignment puts the marker's bottom edge on the tile above the
            // spawn; for example, a spawn at tile (5,0) places the marker at the bottom of tile
            // (5,1).
            Vector2 pos = tileLayerRenderSystem.getTileWorldPos(creationController.getSpawnTileX(), creationController.getSpawnTileY() + 1, Align.bottom);
            PositionComponent.get(spawn).set(pos.x, pos.y);

            // The true set above is only provisional; the game phase and construction mode decide
            // the final visibility.
            refreshVisibility();
        }
    }

    private void refreshVisibility() {
        GameSessionData data = ctx.getSessionData();
        // The marker is visible only in the MISSION phase with construction mode off; any other
        // phase, or construction mode on, hides it.
        boolean visible = data.getGamePhase() == GamePhase.MISSION && !data.isConstructionModeEnabled();
        VisibilityComponent.get(spawn).setVisible(visible);
    }

    private boolean hasCommonSpawn(MapData mapData) {
        // The common spawn counts as present exactly when the map's own enemy spawn is not active.
        return !mapData.hasEnemySpawnActive();
    }
}
