/*
 * Runs the main game screen on an Ashley entity engine. Creating the screen builds session data
 * and an engine, then init registers every system and controller, caches the time-factor and pause
 * systems, and spawns one entity per saved building of the selected map before announcing the
 * session start. Each frame clears to the map's color and advances the engine by a delta scaled by
 * the time factor and pause state. Lifecycle calls are forwarded to systems as events, and input
 * is attached on show and detached on hide. Changing the map saves, tears down all systems and
 * entities, and reruns init for the new map.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.soldatix.common.PrioritizedInputMultiplexer;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;
import com.soldatix.common.screenmanager.ScreenAdapter;
import com.soldatix.common.screenmanager.ScreenManager;

import lv.yarr.defence.App;
import lv.yarr.defence.Sounds;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BaseData;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CollateralCannonData;
import lv.yarr.defence.data.DamageMultiplexerData;
import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.LaserCannonData;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.MultiplexerData;
import lv.yarr.defence.data.ObstacleData;
import lv.yarr.defence.data.RocketCannonData;
import lv.yarr.defence.data.WallData;
import lv.yarr.defence.logic.GameLogic;
import lv.yarr.defence.screens.game.controllers.AwayReportController;
import lv.yarr.defence.screens.game.controllers.DebugInputController;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.controllers.GameNotificationsController;
import lv.yarr.defence.screens.game.controllers.HudDiscoveryController;
import lv.yarr.defence.screens.game.controllers.LockedLandsController;
import lv.yarr.defence.screens.game.controllers.MapUnlockController;
import lv.yarr.defence.screens.game.controllers.StructureBuildingController;
import lv.yarr.defence.screens.game.controllers.TutorialController;
import lv.yarr.defence.screens.game.controllers.enemyroute.EnemyRouteController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.quests.QuestsProgressController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.entities.controllers.BaseController;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;
import lv.yarr.defence.screens.game.entities.controllers.BulletController;
import lv.yarr.defence.screens.game.entities.controllers.CannonController;
import lv.yarr.defence.screens.game.entities.controllers.CoinController;
import lv.yarr.defence.screens.game.entities.controllers.CollateralCannonController;
import lv.yarr.defence.screens.game.entities.controllers.DamageMultiplexerController;
import lv.yarr.defence.screens.game.entities.controllers.EnemyCommonSpawnController;
import lv.yarr.defence.screens.game.entities.controllers.EnemyCreationController;
import lv.yarr.defence.screens.game.entities.controllers.EnemySpawnButtonController;
import lv.yarr.defence.screens.game.entities.controllers.EnemySpawnController;
import lv.yarr.defence.screens.game.entities.controllers.FreezeCannonController;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.entities.controllers.IdlePhaseController;
import lv.yarr.defence.screens.game.entities.controllers.LaserBeamController;
import lv.yarr.defence.screens.game.entities.controllers.LaserCannonController;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.entities.controllers.MultiplexerController;
import lv.yarr.defence.screens.game.entities.controllers.ObstacleController;
import lv.yarr.defence.screens.game.entities.controllers.RocketCannonController;
import lv.yarr.defence.screens.game.entities.controllers.RocketController;
import lv.yarr.defence.screens.game.entities.controllers.WallController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;
import lv.yarr.defence.screens.game.entities.producers.BaseProducer;
import lv.yarr.defence.screens.game.entities.producers.CannonProducer;
import lv.yarr.defence.screens.game.entities.producers.CollateralCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.DamageMultiplexerProducer;
import lv.yarr.defence.screens.game.entities.producers.FreezeCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.HarvesterProducer;
import lv.yarr.defence.screens.game.entities.producers.LaserCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.MultiplexerProducer;
import lv.yarr.defence.screens.game.entities.producers.ObstacleProducer;
import lv.yarr.defence.screens.game.entities.producers.RocketCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.WallsProducer;
import lv.yarr.defence.screens.game.events.ScreenLifecycleEvent;
import lv.yarr.defence.screens.game.events.ScreenResizeEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.systems.AssetsSystem;
import lv.yarr.defence.screens.game.systems.BoundDeletionSystem;
import lv.yarr.defence.screens.game.systems.CameraShakeSystem;
import lv.yarr.defence.screens.game.systems.EventsSystem;
import lv.yarr.defence.screens.game.systems.GamePreferencesSystem;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.InputMultiplexerSystem;
import lv.yarr.defence.screens.game.systems.LmlParserSystem;
import lv.yarr.defence.screens.game.systems.OfferSystem;
import lv.yarr.defence.screens.game.systems.ParticleEffectLifecycleSystem;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.RenderBatchHolderSystem;
import lv.yarr.defence.screens.game.systems.RenderSystem;
import lv.yarr.defence.screens.game.systems.SpatialBindingSystem;
import lv.yarr.defence.screens.game.systems.SpatialMappingSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.TimeFactorSystem;
import lv.yarr.defence.screens.game.systems.TipSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystemInd;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;
import lv.yarr.defence.systems.PromoSystem;

/**
 * Also serves as the GameContext handed to every system and controller, so they reach the engine,
 * event manager, data, logic and sounds through the getters at the end of the class.
 */
public class GameScreen extends ScreenAdapter implements GameContext {
    private static final String TAG = GameScreen.class.getSimpleName();
    /**
     * Starting value only; init assigns the selected map's clear color in its place.
     */
    private Color clearColor = Color.valueOf("29d1f3");

    /**
     * Fetched once from the App singleton in the constructor and kept across map changes; only the
     * engine's contents and systems are rebuilt.
     */
    private final GameData gameData;
    private final GameLogic gameLogic;
    private final BuildingsInfo buildingsInfo;

    /**
     * Created once in create and reused after a map change, where init only refreshes its spawn
     * data.
     */
    private GameSessionData sessionData;

    /**
     * One engine for the screen's lifetime; a map change empties and refills it rather than
     * replacing it.
     */
    private PooledEngine engine;
    private SystemManager systemManager;
    /**
     * Cached by init after the systems are registered, because render reads both on every frame;
     * the lookups are redone on each init since the systems are new instances.
     */
    private TimeFactorSystem timeFactorSystem;
    private PauseSystem pauseSystem;
    private Sounds sounds;


    public GameScreen() {
        App app = App.inst();
        gameData = app.getGameData();
        gameLogic = app.getGameLogic();
        buildingsInfo = app.getBuildingsInfo();
    }

    @Override
    public void create(ScreenManager screenManager) {
        super.create(screenManager);

        // Sessions begin in the IDLE phase, the only phase in which changeSelectedMap is allowed.
        sessionData = new GameSessionData(this, GamePhase.IDLE);
        // Must exist before init, which wraps it in a SystemManager and registers systems on it.
        engine = new PooledEngine();

        init();
    }

    private void init() {
        // Register the color of the locked land labels for the current map.
        Skin skin = App.inst().getUiSkin().getSkin();
        skin.add("lockedLandTextColor" ,gameData.getSelectedMapType().lockedLandLabelColor, Color.class);

        // Drops pooled entities and components left from a previous map's teardown before new ones
        // are created.
        engine.clearPools();

        // A fresh SystemManager for each init; the previous one's systems were removed in
        // clearEntitiesAndSystems.
        systemManager = new SystemManager(engine);
        initializeSystems();
        sessionData.refreshSpawnEnemiesBulk();
        // Ashley returns null for unregistered systems, so these lookups rely on initializeSystems
        // having added TimeFactorSystem and PauseSystem.
        timeFactorSystem = getSystem(TimeFactorSystem.class);
        pauseSystem = getSystem(PauseSystem.class);

        // Built from the AssetsSystem's asset manager, so it is recreated with each init along
        // with the systems.
        sounds = new Sounds(this, getSystem(AssetsSystem.class).getManager());

        clearColor = gameData.getSelectedMapType().clearColor;

        // Runs last so every system and controller is already registered when building entities
        // are added and the start event is dispatched.
        startGame();
    }

    /**
     * Creates one entity per building stored for the selected map, casting the data to the
     * subclass that matches its type; all three wall sizes share WallsProducer, enemy spawns
     * produce nothing here, and any type missing from the switch throws, so a new building type
     * needs a case here.
     */
    private void startGame() {
        for (BuildingData buildingData : gameData.getSelectedMapData().getBuildings()) {
            switch (buildingData.getBuildingType()) {
                case BASE:
                    engine.addEntity(BaseProducer.create(this, (BaseData) buildingData));
                    break;
                case HARVESTER:
                    engine.addEntity(HarvesterProducer.create(this, (HarvesterData) buildingData));
                    break;
                case CANNON:
                    engine.addEntity(CannonProducer.create(this, (CannonData) buildingData));
                    break;
                case WALL_2x2:
                case WALL_1x2:
                case WALL_2x1:
                    engine.addEntity(WallsProducer.create(this, (WallData) buildingData));
                    break;
                case FREEZE_CANNON:
                    engine.addEntity(FreezeCannonProducer.create(this, (FreezeCannonData) buildingData));
                    break;
                case MULTIPLEXER:
                    engine.addEntity(MultiplexerProducer.create(this, (MultiplexerData) buildingData));
                    break;
                case DAMAGE_MULTIPLEXER:
                    engine.addEntity(DamageMultiplexerProducer.create(this, (DamageMultiplexerData) buildingData));
                    break;
                case COLLATERAL_CANNON:
                    engine.addEntity(CollateralCannonProducer.create(this, (CollateralCannonData) buildingData));
                    break;
                case LASER_CANNON:
                    engine.addEntity(LaserCannonProducer.create(this, (LaserCannonData) buildingData));
                    break;
                case ROCKET_CANNON:
                    engine.addEntity(RocketCannonProducer.create(this, (RocketCannonData) buildingData));
                    break;
                case OBSTACLE:
                    engine.addEntity(ObstacleProducer.create(this, (ObstacleData) buildingData));
                    break;
                case ENEMY_SPAWN:
                    // do nothing
                    break;
                default:
                    throw new IllegalStateException("Unknown building type: " + buildingData.getBuildingType());
            }
        }

        // Dispatched after the loop, so listeners see every building entity already in the engine.
        StartGameSessionEvent.dispatch(getEvents());
    }

    @Override
    public void show() {
        super.show();

        // Input is attached only while the screen is shown and detached in hide, keeping the
        // multiplexer out of the app's input while the screen is hidden.
        addInput();
    }

    @Override
    public void pause() {
        super.pause();

        // Save the whole game state on pause.
        gameLogic.saveWholeState(true);

        // The state is saved before systems hear about the pause.
        ScreenLifecycleEvent.dispatch(getEvents(), ScreenLifecycleEvent.Type.PAUSE);
    }

    @Override
    public void resume() {
        super.resume();

        ScreenLifecycleEvent.dispatch(getEvents(), ScreenLifecycleEvent.Type.RESUME);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Width and height reach systems only through this event; the screen itself keeps no size.
        ScreenResizeEvent.dispatch(getEvents(), width, height);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The engine delta is the frame delta passed through PauseSystem.affect and multiplied by
        // the time factor; e.g. a time factor of 2 with affect returning 0.016 unchanged gives
        // 0.032.
        float updateDelta = timeFactorSystem.getTimeFactor() * pauseSystem.affect(delta);
        sessionData.setCurrentUpdateDeltaTime(updateDelta);
        // The gdx-ai global timepiece gets the mission multiplier on top: with updateDelta 0.032
        // and a multiplier of 1.5 it advances 0.048 while the engine still gets 0.032.
        GdxAI.getTimepiece().update(updateDelta * sessionData.getMissionDeltaMultiplier());

        // Runs every registered system once with the scaled delta.
        engine.update(updateDelta);
    }

    @Override
    public void hide() {
        super.hide();

        removeInput();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Removes all systems and entities; the engine object itself is kept.
        clearEntitiesAndSystems();
    }

    /**
     * Both input helpers look up InputMultiplexerSystem through the engine, so they only work
     * while systems are registered.
     */
    private void addInput() {
        PrioritizedInputMultiplexer inputMultiplexer = getSystem(InputMultiplexerSystem.class).getMultiplexer();
        App.inst().getInput().addProcessor(inputMultiplexer);
    }

    private void removeInput() {
        PrioritizedInputMultiplexer inputMultiplexer = getSystem(InputMultiplexerSystem.class).getMultiplexer();
        App.inst().getInput().removeProcessor(inputMultiplexer);
    }

    /**
     * Systems are removed before entities; used by dispose and by changeSelectedMap before init
     * rebuilds everything.
     */
    private void clearEntitiesAndSystems() {
        systemManager.removeAll();
        engine.removeAllEntities();
    }

    /**
     * EventsSystem is registered first because getEvents looks it up, and WorldCameraSystem's
     * constructor receives getEvents() as an argument; systems built with a SystemPriorities
     * constant set their own update order. Every controller gets this screen as its GameContext.
     */
    private void initializeSystems() {
        // Base necessary systems
        systemManager.add(new EventsSystem());
        systemManager.add(new PromoSystem(this));
        systemManager.add(new InputMultiplexerSystem(this))
                .add(new EntityActionSystem(SystemPriorities.ENTITY_ACTIONS))
                .add(new EntityActionSystemInd(SystemPriorities.ENTITY_ACTIONS))
                .add(new TimeFactorSystem())
                .add(new PauseSystem())
                .add(new AssetsSystem(App.inst().getAssets()))
                .add(new RenderBatchHolderSystem())
                .add(new WorldStageSystem(SystemPriorities.WORLD_STAGE))
                .add(new HudStageSystem(SystemPriorities.HUD_STAGE))
                .add(new LmlParserSystem())
                .add(new RenderSystem(SystemPriorities.RENDER))
                .add(new WorldCameraSystem(SystemPriorities.WORLD_CAMERA, getEvents()))
                .add(new SpatialBindingSystem(SystemPriorities.SPATIAL_BINDING))
                .add(new SpatialMappingSystem(SystemPriorities.SPATIAL_MAPPING))
                .add(new WorldGroupSystem(SystemPriorities.WORLD_GROUP))
                .add(new BoundDeletionSystem(SystemPriorities.BOUND_DELETION))
                .add(new CameraShakeSystem(this))
                .add(new GamePreferencesSystem())
                .add(new ParticleEffectLifecycleSystem(SystemPriorities.PARTICLE_EFFECT_LIFECYCLE))
                .add(new TileLayerRenderSystem(this))
                .add(new LockedLandsController(this))
                .add(new GameMapController(this))
                .add(new TipSystem(this))
                .add(new OfferSystem(this))
                .add(new MapUnlockController(this));

        // Entity controllers
        systemManager.add(new DebugInputController(this))
                .add(new IdlePhaseController(this))
                .add(new MissionPhaseController(this))
                .add(new StructureBuildingController(this))
                .add(new BaseController(this))
                .add(new EnemySpawnController(this))
                .add(new EnemyCreationController(this))
                .add(new BuildingController(this))
                .add(new HarvesterController(this))
                .add(new FreezeCannonController(this))
                .add(new CannonController(this))
                .add(new WallController(this))
                .add(new MultiplexerController(this))
                .add(new DamageMultiplexerController(this))
                .add(new CollateralCannonController(this))
                .add(new LaserCannonController(this))
                .add(new RocketCannonController(this))
                .add(new EnemyController(this))
                .add(new BulletController(this))
                .add(new LaserBeamController(this))
                .add(new RocketController(this))
                .add(new CoinController(this))
                .add(new ObstacleController(this))
                .add(new AwayReportController(this))
                .add(new GameNotificationsController(this))
                .add(new EnemyRouteController(this))
                .add(new QuestsProgressController(this));

        systemManager.add(new EnemySpawnButtonController(this));
        systemManager.add(new EnemyCommonSpawnController(this));

        // HUD
        HudController hudController = new HudController(this);
        systemManager.add(hudController)
                .add(new TutorialController(this, hudController))
                .add(new HudDiscoveryController(this));
    }

    /**
     * Does nothing if the map is already selected and throws unless the session is IDLE. Input is
     * detached while InputMultiplexerSystem still exists, the old map's play time and state are
     * saved while it is still selected, then the world is torn down, the selection switched and
     * saved, init rebuilds systems and entities for the new map, and input is reattached to the
     * new multiplexer.
     */
    @Override
    public void changeSelectedMap(MapType mapType) {
        if (gameData.getSelectedMapType() == mapType) return;
        if (sessionData.getGamePhase() != GamePhase.IDLE) throw new IllegalStateException();

        // Has to precede clearEntitiesAndSystems; afterwards the lookup of InputMultiplexerSystem
        // would return null.
        removeInput();

        // Recorded before setSelectedMapType, so the time and saved state belong to the map being
        // left.
        gameLogic.setCurrentMapLastPlayedTime();
        gameLogic.saveWholeState(false);

        clearEntitiesAndSystems();

        gameData.setSelectedMapType(mapType);

        gameLogic.saveCommonState(false);

        init();
        // Uses the multiplexer of the InputMultiplexerSystem that init just created.
        addInput();

        // Force a resize after the map change.
        App.inst().resize();

        GameAnalyst.logMapChanged();
    }

    @Override
    public PooledEngine getEngine() {
        return engine;
    }

    @Override
    public EntityEventManager getEvents() {
        // Looked up on every call, so it is only usable while EventsSystem is registered, from the
        // start of initializeSystems until teardown.
        return getSystem(EventsSystem.class).getManager();
    }

    @Override
    public <T extends EntitySystem> T getSystem(Class<T> systemClass) {
        // Delegates to the engine, which returns null for a class with no registered system.
        return engine.getSystem(systemClass);
    }

    @Override
    public SystemManager getSystemManager() {
        return systemManager;
    }

    @Override
    public GameData getData() {
        return gameData;
    }

    @Override
    public BuildingsInfo getBuildingsInfo() {
        return buildingsInfo;
    }

    @Override
    public GameLogic getLogic() {
        return gameLogic;
    }

    @Override
    public GameSessionData getSessionData() {
        return sessionData;
    }

    @Override
    public Sounds getSounds() {
        return sounds;
    }
}
