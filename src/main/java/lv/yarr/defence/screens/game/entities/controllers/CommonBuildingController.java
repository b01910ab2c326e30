/*
 * Base Ashley system for building entities of one family, holding one node per matching entity.
 * When added to an engine it looks up its sibling systems, caches the tile size and subscribes to
 * game-session events plus the app-wide building-moved event; removal unsubscribes from both
 * buses. Each frame it passes the node iteration a delta scaled by the session's mission
 * multiplier. Events are routed either to every tracked node (restriction flags, game phase,
 * construction mode, enemy path) or, when the event's entity matches the family, to that entity's
 * node alone.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.BuildingMovedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.events.BuildDeactivateEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipHideRequestEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyPathChangedEvent;
import lv.yarr.defence.screens.game.entities.events.UpgradeDeactivateEvent;
import lv.yarr.defence.screens.game.events.BuildingsRestrictSpeedupChangedEvent;
import lv.yarr.defence.screens.game.events.BuildingsRestrictUpgradeChangedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;

/**
 * T is the per-entity node type; the inherited nodes collection holds one T per matching entity
 * and is what the broadcast branches of handle loop over.
 */
public abstract class CommonBuildingController<T extends CommonBuildingNode> extends PoolableNodeIteratingSystem<T> implements EventHandler {

    protected final GameContext ctx;
    /**
     * Shared scratch vector for subclasses; its contents are only meaningful until the next piece
     * of code reuses it.
     */
    protected final Vector2 tmpVec2 = new Vector2();

    protected EntityActionSystem entityActionSystem;
    protected GameMapController mapController;
    protected EnemySpawnController enemySpawnController;

    /**
     * Zero until addedToEngine copies it from TileLayerRenderSystem, so subclasses should not read
     * it before the system is in an engine.
     */
    protected float tileSize;

    /**
     * Kept so handle can check whether an event's entity belongs to this controller before calling
     * findNode on it.
     */
    protected Family family;

    public CommonBuildingController(GameContext ctx, Family family, Class<T> nodeClass) {
        super(family, nodeClass);
        this.family = family;
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Ashley's getSystem returns null for a system that is not registered, so
        // TileLayerRenderSystem must already be in the engine or the getTileSize call below fails.
        entityActionSystem = engine.getSystem(EntityActionSystem.class);
        mapController = engine.getSystem(GameMapController.class);
        enemySpawnController = engine.getSystem(EnemySpawnController.class);

        TileLayerRenderSystem tileLayerRenderer = engine.getSystem(TileLayerRenderSystem.class);
        tileSize = tileLayerRenderer.getTileSize();

        ctx.getEvents().addHandler(this,
                UpgradeDeactivateEvent.class,
                BuildDeactivateEvent.class,
                BuildingsRestrictUpgradeChangedEvent.class,
                BuildingsRestrictSpeedupChangedEvent.class,
                GamePhaseChangedEvent.class,
                GameConstructionModeChangedEvent.class,
                BuildingUpgradeTipAppearsEvent.class,
                BuildingUpgradeTipHideRequestEvent.class,
                EnemyPathChangedEvent.class
        );

        // Building moves are published on the app-level bus rather than the session bus, so they
        // need their own registration, and removedFromEngine removes the handler from both buses.
        App.inst().getEvents().addHandler(this, BuildingMovedEvent.class);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);

    }

    @Override
    public void update(float deltaTime) {
        // Every subclass timer runs at mission speed; for example, a multiplier of 2 on a 0.016 s
        // frame makes processNode receive 0.032 s.
        super.update(deltaTime * ctx.getSessionData().getMissionDeltaMultiplier());
    }

    @Override
    public void handle(EventInfo info, EventParams eventParams) {
        if (info instanceof UpgradeDeactivateEvent) {
            UpgradeDeactivateEvent event = ((UpgradeDeactivateEvent)info);
            // The event reaches every building controller, so the family check lets only the
            // controller that owns the entity look up its node; walls never get the deactivation
            // timer.
            if (family.matches(event.getBuilding())) {
                CommonBuildingNode node = findNode(event.getBuilding());
                if (!node.isWall()) {
                    // The deactivation duration comes from the upgrade level carried by the event.
                    node.onBuildOrUpgradeDeactivation(GameMath.evalUpgradeDeactivationTime(event.getUpgradeLevel()));
                }
            }

        } else if (info instanceof BuildDeactivateEvent) {
            BuildDeactivateEvent event = (BuildDeactivateEvent) info;
            // Same flow as the upgrade case, but the duration is derived from the building type
            // instead of a level.
            if (family.matches(event.getCannon())) {
                CommonBuildingNode node = findNode(event.getCannon());
                if (!node.isWall()) {
                    node.onBuildOrUpgradeDeactivation(GameMath.evalBuildDeactivationTime(event.getBuildingType()));
                }
            }

        } else if (info instanceof BuildingsRestrictUpgradeChangedEvent) {
            boolean restrictUpgrade = ((BuildingsRestrictUpgradeChangedEvent)info).isRestrictUpgrade();
            for (CommonBuildingNode node : nodes) {
                node.restrictUpgrades(restrictUpgrade);
            }

        } else if (info instanceof BuildingsRestrictSpeedupChangedEvent) {
            BuildingsRestrictSpeedupChangedEvent e = (BuildingsRestrictSpeedupChangedEvent) info;
            boolean restrictSpeedup = e.isRestrictSpeedup();
            for (CommonBuildingNode node : nodes) {
                // The excluded building is matched by reference to its building data; it always
                // gets speedup unrestricted, while every other node gets the event's flag.
                if (e.getBuildingToExclude() != null && node.cBuilding.getBuildingData() == e.getBuildingToExclude()) {
                    // If restricted building should be excluded from restriction, set speedup as FALSE for that building.
                    node.restrictSpeedup(false);
                } else {
                    node.restrictSpeedup(restrictSpeedup);
                }
            }

        } else if (info instanceof GamePhaseChangedEvent) {
            GamePhaseChangedEvent event = (GamePhaseChangedEvent) info;

            // Notify all buildings.
            for (CommonBuildingNode node : this.nodes) {
                node.onGamePhaseChanged(event.getPhase());
            }
            // The subclass hook runs only after every node has seen the new phase, so overrides
            // can rely on node state already being updated.
            onGamePhaseChanged();

        } else if (info instanceof GameConstructionModeChangedEvent) {
            // Notify all buildings.
            for (CommonBuildingNode node : this.nodes) {
                // Nodes react to construction mode themselves; the event carries no payload and
                // the flag is read from elsewhere.
                node.onConstructionModeChanged();
            }

        } else if (info instanceof BuildingUpgradeTipAppearsEvent) {
            Entity entity = ((BuildingUpgradeTipAppearsEvent)info).getEntity();
            if (family.matches(entity)) {
                CommonBuildingNode node = findNode(entity);
                // When a building's upgrade tip appears, its HP bar is refreshed with the true
                // flag and move arrows are shown if the node permits it.
                node.refreshBuildingHpBar(true);
                node.showMoveArrowsIfCan();
            }

        } else if (info instanceof BuildingUpgradeTipHideRequestEvent) {
            Entity entity = ((BuildingUpgradeTipHideRequestEvent)info).getEntity();
            if (family.matches(entity)) {
                CommonBuildingNode node = findNode(entity);
                node.hideMoveArrows();
            }

        } else if (info instanceof BuildingMovedEvent) {
            Entity entity = ((BuildingMovedEvent)info).getEntity();
            if (family.matches(entity)) {
                CommonBuildingNode node = findNode(entity);
                node.onPositionChanged();
            }

        } else if (info instanceof EnemyPathChangedEvent) {
            EnemyPathChangedEvent event = (EnemyPathChangedEvent) info;
            Entity targetBuilding = event.getTargetBuilding();
            for (CommonBuildingNode node : this.nodes) {
                // Every node receives the target building, not just the target itself, so each
                // node decides on its own whether the path change concerns it.
                node.onEnemyPathChanged(targetBuilding);
            }
        }
    }

    /**
     * Empty by default; subclasses override it to react once per phase change after all nodes have
     * been notified.
     */
    protected void onGamePhaseChanged() {
    }
    protected void onGameConstructionModeChanged() {
    }
}
