/*
 * Shows a HUD button that speeds up the enemy spawn and pays out coins for doing so. Nothing is
 * built until SpawnEnemiesBulkChangedEvent reports bulk spawning while no button exists. Then init
 * subscribes to the remaining events, takes the WaveGenerator from MissionPhaseController, builds
 * the button from an LML layout, and positions and enables it. While active, which means the
 * mission phase without construction mode, each frame disables the button when under ten seconds
 * of spawning remain. Otherwise a radial image shows the cooldown left after a click, and a click
 * pays a reward scaled by how much of the wave it skips.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.RadialDrawable;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.data.events.SpawnEnemiesBulkChangedEvent;
import lv.yarr.defence.screens.game.entities.events.AccelerateSpawnEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnCoinsEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class EnemySpawnButtonController extends EntitySystem implements EventHandler {
    /**
     * This is the cooldown after a click, counted in mission-scaled time because update multiplies
     * the delta before advancing the timer.
     */
    private static final float FORCE_SPAWN_COOLDOWN = 10f;
    /**
     * Below this much remaining spawn time, the button is disabled and its fill image is hidden.
     */
    private static final float FORCE_SPAWN_MIN_TIME_LEFT = 10f;
    /**
     * This is the acceleration length sent in AccelerateSpawnEvent and the basis of the reward
     * rate.
     */
    private static final float FORCE_SPAWN_ACCEL_DURATION = 15f;

    /**
     * The timer is started on a click, reset when the phase returns to IDLE, and advanced in
     * update.
     */
    private final Timer disabledTimer = new Timer();

    private final GameContext ctx;
    private Entity entity;
    private PositionComponent cPos;
    private Button btn;
    private RadialDrawable spawnIndicator;
    private Image imgSpawnBackFull;
    private WaveGenerator waveGenerator;
    /**
     * This flag gates all per-frame work, and it is set only after init, so waveGenerator is
     * present whenever it is true.
     */
    private boolean active;

    public EnemySpawnButtonController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Only the bulk event is subscribed here. The other handlers read entity, cPos and btn, so
        // init subscribes them after the button exists.
        ctx.getEvents().addHandler(this,
                SpawnEnemiesBulkChangedEvent.class);
    }

    @Override
    public void handle(EventInfo e, EventParams p) {
        if (e instanceof EnemySpawnsKilledAmountChangedEvent || e instanceof ExplorationLevelChangedEvent) {
            refreshPosition();

        } else if (e instanceof GamePhaseChangedEvent) {
            refreshActivity();
            onGamePhaseChanged();

        } else if (e instanceof GameConstructionModeChangedEvent) {
            refreshActivity();

        }  else if (e instanceof SpawnEnemiesBulkChangedEvent) {
            // The null check keeps a repeated event from building a second button or registering
            // the handlers twice.
            if (ctx.getSessionData().isSpawnEnemiesBulk() && entity == null) {
                init();
            }
        }
    }

    private void onGamePhaseChanged() {
        // Returning to IDLE clears any leftover cooldown, so the button is ready for the next
        // mission.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            disabledTimer.reset();
        }
    }

    @Override
    public void update(float deltaTime) {
        // Scaling the delta makes the cooldown follow the mission speed multiplier, and the parent
        // update also receives the scaled value.
        deltaTime *= ctx.getSessionData().getMissionDeltaMultiplier();
        super.update(deltaTime);

        disabledTimer.update(deltaTime);

        if (active) {
            // For example, with 8 seconds left the button stays disabled and hidden, though the
            // cooldown keeps running.
            if (waveGenerator.getRemainingSpawnTime() < FORCE_SPAWN_MIN_TIME_LEFT) {
                setBtnDisabled(true);
                imgSpawnBackFull.setVisible(false);

            } else {
                imgSpawnBackFull.setVisible(true);

                if (disabledTimer.isRunning()) {
                    // The sweep angle follows the cooldown's time left and is set to zero once the
                    // timer stops.
                    float angle = disabledTimer.getTimeLeftPercentage() * 360f;
                    spawnIndicator.setAngle(angle);
                } else {
                    spawnIndicator.setAngle(0f);
                }
                // The button is disabled while cooling down, and setBtnDisabled still applies the
                // level rule on top.
                setBtnDisabled(disabledTimer.isRunning());
            }
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        // Unregistering from both buses also covers the handlers that init added.
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void init() {
        App.inst().getEvents().addHandler(this, -100,
                ExplorationLevelChangedEvent.class);
        App.inst().getEvents().addHandler(this, -100,
                EnemySpawnsKilledAmountChangedEvent.class);
        ctx.getEvents().addHandler(this,
                GameConstructionModeChangedEvent.class);
        ctx.getEvents().addHandler(this, -100,
                GamePhaseChangedEvent.class);

        MissionPhaseController missionPhaseController = getEngine().getSystem(MissionPhaseController.class);
        // The generator is fetched once and reused by update and accelerateSpawn, so
        // MissionPhaseController must already be in the engine.
        waveGenerator = missionPhaseController.getWaveGenerator();


        // The button must be created first, because refreshPosition and refreshActivity read
        // entity, cPos and btn.
        createButton();
        refreshPosition();
        refreshActivity();
    }

    private void createButton() {
        entity = getEngine().createEntity();
        // The layout supplies the components that the get calls below and later rely on.
        DrawableUtils.initLml(ctx, entity, Gdx.files.internal("lml/game-hud/btn-spawn.lml"));
        RenderLayerComponent.get(entity).setLayer(RenderLayers.ENEMY_SPAWN_BUTTON);

        PositionOriginComponent cOrigin = PositionOriginComponent.get(entity);
        cOrigin.setOrigin(Align.center);

        cPos = PositionComponent.get(entity);

        getEngine().addEntity(entity);

        Group g = (Group) ActorComponent.get(entity).getActor();
        // Both actor names must exist in the layout.
        btn = g.findActor("btnSpawn");
        imgSpawnBackFull = g.findActor("imgSpawnBackFull");

        Drawable drawable = imgSpawnBackFull.getDrawable();
        TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
        // The image's region is wrapped in a RadialDrawable so that update can sweep it. The cast
        // requires the layout to give the image a TextureRegionDrawable.
        spawnIndicator = new RadialDrawable(region);
        imgSpawnBackFull.setDrawable(spawnIndicator);

        spawnIndicator.setStartAngle(RadialDrawable.StartAngle.TOP);
        spawnIndicator.setClockwiseDirection(false);

        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This guard makes a click on a disabled button do nothing.
                if (!btn.isDisabled()) {
                    accelerateSpawn();
                }
            }
        });
    }

    /**
     * The reward is the mission reward times the share of total spawn time skipped, times the
     * remaining rate. For example, with a base of 100, a total of 60 s and 12 s remaining, the
     * result is 100 × 0.25 × 0.8 = 20 coins. The amount is floored, with a minimum of 1.
     */
    private void accelerateSpawn() {
        MapData mapData = ctx.getData().getSelectedMapData();
        double rewardBase = GameMath.evalRewardForMission(ctx, mapData.getLevel());

        float totalTime = waveGenerator.getTotalSpawnDuration();
        float spawnDurationRate = FORCE_SPAWN_ACCEL_DURATION / totalTime;

        float remainingTime = waveGenerator.getRemainingSpawnTime();
        float remainingRate = 1f;
        if (remainingTime < FORCE_SPAWN_ACCEL_DURATION) {
            remainingRate = remainingTime / FORCE_SPAWN_ACCEL_DURATION;
        }

        double reward = rewardBase * spawnDurationRate * remainingRate;

        SpawnCoinsEvent.dispatch(ctx.getEvents(), cPos.getX(), cPos.getY(),
                Math.max(1, Math.floor(reward)), true);
        // The cooldown starts before the acceleration event is dispatched.
        disabledTimer.start(FORCE_SPAWN_COOLDOWN);

        AccelerateSpawnEvent.dispatch(ctx.getEvents(), FORCE_SPAWN_ACCEL_DURATION);
    }

    private void refreshPosition() {
        // Common placement is chosen from the map data's spawn flag.
        boolean commonSpawn = !ctx.getData().getSelectedMapData().hasEnemySpawnActive();

        TileLayerRenderSystem trsys = ctx.getSystem(TileLayerRenderSystem.class);
        SizeComponent cSize = SizeComponent.get(entity);

        Vector2 position = new Vector2();
        if (commonSpawn) {
            EnemyCreationController enemyCreationController = ctx.getSystem(EnemyCreationController.class);
            // The button sits one tile above the enemy spawn tile.
            Vector2 pos = trsys.getTileWorldPos(
                    enemyCreationController.getSpawnTileX(), enemyCreationController.getSpawnTileY() + 1, 1);
            position.set(
                    pos.x,
                    pos.y);
        } else {
            EnemySpawnController spawnController = ctx.getSystem(EnemySpawnController.class);
            PositionComponent cSpawnPos = spawnController.getPositionComponent();
            // The button is placed three tiles below the spawn entity.
            position.set(cSpawnPos.getX(), cSpawnPos.getY() - trsys.getTileSize() * 3);
        }

        // Subtracting half the size makes the computed point the button's centre.
        cPos.set(position.x - cSize.getWidth() / 2, position.y - cSize.getHeight() / 2);
    }

    private void refreshActivity() {
        GameSessionData sessionData = ctx.getSessionData();
        active = sessionData.getGamePhase() == GamePhase.MISSION && !sessionData.isConstructionModeEnabled();

        VisibilityComponent.get(entity).setVisible(active);
        // An inactive button is hidden and disabled, while an active one is enabled unless the
        // level rule applies.
        setBtnDisabled(!active);
    }

    private void setBtnDisabled(boolean disableMe) {
        // Maps below level 5 always keep the button disabled. For example, level 3 is always
        // disabled, while level 5 follows the caller.
        disableMe |= forceDisable();
        btn.setDisabled(disableMe);
    }

    private boolean forceDisable() {
        MapData mapData = ctx.getData().getSelectedMapData();
        return  mapData.getLevel() < 5;
    }
}
