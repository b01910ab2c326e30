/*
 * Debug keyboard shortcuts for the game screen. One input handler is built up front; it is
 * attached to the input multiplexer at DEBUG_INPUT priority only when the app's debug flag is set,
 * and it is removed under the same check. The system never processes per frame and only owns that
 * handler. Each handled key fires one test action, such as popups with stub listeners, entities
 * spawned at the cursor, pause and phase toggles, stage debug drawing, or currency grants. Handled
 * keys are consumed, and all other keys return false so that lower-priority processors still get
 * them.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.shop.ShopChestItemData;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.InputPriorities;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.highlightoverlay.HighlightOverlayController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.BulletType;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.BaseController;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.entities.events.SpawnCoinsEvent;
import lv.yarr.defence.screens.game.entities.producers.BulletProducer;
import lv.yarr.defence.screens.game.entities.producers.EnemyProducer;
import lv.yarr.defence.screens.game.events.CameraShakeEvent;
import lv.yarr.defence.screens.game.events.ShowAwayReportPopupEvent;
import lv.yarr.defence.screens.game.events.ShowChestPopup;
import lv.yarr.defence.screens.game.events.ShowDefeatPopupEvent;
import lv.yarr.defence.screens.game.events.ShowMessagePopupEvent;
import lv.yarr.defence.screens.game.events.ShowOfferEvent;
import lv.yarr.defence.screens.game.events.ShowRestoreBasePopupEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyUnlockedPopupEvent;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.ShowVictoryPopupEvent;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.InputMultiplexerSystem;
import lv.yarr.defence.screens.game.systems.OfferSystem;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;
import lv.yarr.defence.screens.game.upgrades.CannonUpgradeHandler;

/** Responsible for handling debug actions. */
public class DebugInputController extends EntitySystem {

    /**
     * Shared scratch vector: getCursorWorldCoords returns this instance, so each call overwrites
     * the previous result.
     */
    private static final Vector2 tmpVec2 = new Vector2();

    private final GameContext ctx;
    private final InputProcessor inputHandler;

    public DebugInputController(GameContext ctx) {
        this.ctx = ctx;
        this.inputHandler = new DebugInputHandler();

        // No per-frame update is needed; the system only registers the input handler.
        setProcessing(false);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        // The same flag guards removal so that adding and removing stay paired.
        if (App.inst().getParams().debug) {
            InputMultiplexerSystem inputMultiplexerSystem = engine.getSystem(InputMultiplexerSystem.class);
            inputMultiplexerSystem.getMultiplexer().addProcessor(inputHandler, InputPriorities.DEBUG_INPUT);
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        if (App.inst().getParams().debug) {
            InputMultiplexerSystem inputMultiplexerSystem = engine.getSystem(InputMultiplexerSystem.class);
            inputMultiplexerSystem.getMultiplexer().removeProcessor(inputHandler);
        }
    }

    private class DebugInputHandler extends InputAdapter {
        /**
         * Pause reason used by the F toggle, kept apart from the "victory" and "defeat" reasons.
         */
        private final String TAG = DebugInputHandler.class.getSimpleName();
        private TileLayerRenderSystem.TileNode tileNode;
        /**
         * Records whether F currently holds the pause, so the next press releases it.
         */
        private boolean holdingPause;
        /**
         * Toggled by both Q and W; each press flips it and applies the new value to that key's
         * stage.
         */
        private boolean stageDebugDrawing = false;

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            // Drags are not consumed and pass on to lower-priority processors.
            return false;
        }

        @Override
        public boolean keyDown(int keycode) {
            switch (keycode) {
                case Keys.Z: {
                    HudController hudController = ctx.getSystem(HudController.class);
                    TopHudViewController.TechRolloutController rolloutController;

                    Array<Technology> technologies = new Array<Technology>();
                    technologies.add(Technology.HARVESTER);
                    technologies.add(Technology.FREEZE_CANNON);
                    // Z builds a rollout for two technologies, rolls it out with a no-op callback,
                    // then schedules a roll-in after 2f.
                    rolloutController = hudController.getTopHud().createRollout(technologies);
                    rolloutController.rollOut(() -> {
                    });
                    rolloutController.rollIn(2f, () -> {
                    });

                    return true;
                }

                case Keys.V: {
                    // V holds the pause under "victory"; the listener's claim releases the same
                    // reason, so the game stays paused until the popup is claimed.
                    ctx.getSystem(PauseSystem.class).holdPause("victory");
                    ShowVictoryPopupEvent.dispatch(ctx.getEvents(), 101, new ShowVictoryPopupEvent.Listener() {
                        private double reward = 1250;
                        private ObjectIntMap<Technology> elements = new ObjectIntMap<Technology>() {{
                            put(Technology.CANNON, 10);
                            put(Technology.FREEZE_CANNON, 50);
                            put(Technology.HARVESTER, 51);
                            put(Technology.LASER_CANNON, 50);
                        }};

                        @Override
                        public double getReward() {
                            return reward;
                        }

                        @Override
                        public ObjectIntMap<Technology> getElements() {
                            return elements;
                        }

                        @Override
                        public double getRewardIncrease() {
                            // The increase is three times the current reward: 1250 gives 3750, and
                            // increaseReward then makes the reward 5000.
                            return reward * 3;
                        }

                        @Override
                        public void increaseReward() {
                            reward += getRewardIncrease();
                            // Increasing elements
                            for (ObjectIntMap.Entry<Technology> e : elements) {
                                int value = elements.get(e.key, 0);
                                elements.put(e.key, value * 4);
                            }
                        }

                        @Override
                        public void claim(boolean multiplyReward) {
                            ctx.getSystem(PauseSystem.class).releasePause("victory");
                        }
                    });
                    return true;
                }

                case Keys.J: {
                    CameraShakeEvent.dispatchAverage(ctx.getEvents());
                    return true;
                }

                case Keys.I: {
                    GameLogicUtil.addPremiumCurrency(1500, null);
                    return true;
                }

                case Keys.G: {
                    GameSessionData sessionData = ctx.getSessionData();
                    // G flips between IDLE and MISSION; any other phase is left unchanged.
                    switch (sessionData.getGamePhase()) {
                        case IDLE:
                            sessionData.setGamePhase(GamePhase.MISSION);
                            break;
                        case MISSION:
                            sessionData.setGamePhase(GamePhase.IDLE);
                            break;
                    }
                    return true;
                }

                case Keys.F: {
                    PauseSystem pauseSystem = ctx.getSystem(PauseSystem.class);
                    // F alternates holding and releasing the pause under this handler's TAG.
                    if (holdingPause) {
                        pauseSystem.releasePause(TAG);
                    } else {
                        pauseSystem.holdPause(TAG);
                    }
                    holdingPause = !holdingPause;
                    return true;
                }

                case Keys.E: {
                    // E spawns an enemy on the tile under the cursor. When the cursor is off the
                    // tile grid the node is null and the key is not consumed.
                    TileLayerRenderSystem.TileNode tileNode = ctx.getSystem(TileLayerRenderSystem.class).getNode(getCursorWorldCoords());
                    if (tileNode == null) return false;

                    MissionPhaseController missionPhaseController = ctx.getSystem(MissionPhaseController.class);
                    // The enemy description is looked up by the id "harvest0" and placed at the
                    // tile's grid coordinates.
                    EnemyDescription enemyDescription = missionPhaseController.findEnemyDescription("harvest0");

                    Entity enemyEntity = EnemyProducer.create(ctx, tileNode.gridX, tileNode.gridY, enemyDescription);
                    ctx.getEngine().addEntity(enemyEntity);
                    return true;
                }

                case Keys.K: {
                    HudController hudController = ctx.getSystem(HudController.class);
                    HighlightOverlayController highlightOverlayController;

                    // K highlights the top HUD's mission button through the highlight overlay's
                    // view controller.
                    highlightOverlayController = hudController.getViewControllers().get(HighlightOverlayController.class);
                    highlightOverlayController.addHighlight(hudController.getTopHud().getBtnMission());
                    return true;
                }

                case Keys.O: {
                    // O shows the popup for the chest at index 3, which means the shop needs at
                    // least four chests.
                    ShowChestPopup.dispatch((ShopChestItemData) ctx.getData().getShopData().getChests().get(3), ctx.getEvents());
                    return true;
                }

                case Keys.M: {
                    // M unlocks the LAVA map through the game logic.
                    App.inst().getGameLogic().unlockMap(MapType.LAVA);
                    return true;
                }

                case Keys.T: {
                    // T shows the technology-unlocked popup for MULTIPLEXER.
                    ShowTechnologyUnlockedPopupEvent.dispatch(ctx.getEvents(), Technology.MULTIPLEXER);
                    return true;
                }

                case Keys.U: {
                    Engine engine = ctx.getEngine();
                    // U spawns a freeze particle effect at the cursor on the top effects layer. A
                    // delayed action removes the entity after 1f, and the entity joins the engine
                    // last, after it is fully set up.
                    Entity entity = engine.createEntity();

                    Vector2 worldCoords = getCursorWorldCoords();

                    DrawableUtils.initParticles(ctx, entity, "skills/skill-freeze0");
                    ParticleEffectComponent.get(entity).getEffect().setScale(0.093397744f);
                    RenderLayerComponent.get(entity).setLayer(RenderLayers.TOP_EFFECTS);
                    PositionComponent.get(entity).set(worldCoords);

                    EntityActionSystem actionSystem = engine.getSystem(EntityActionSystem.class);
                    actionSystem.addAction(entity, Actions.delay(1f, Actions.removeEntity(engine)));

                    ctx.getEngine().addEntity(entity);
                    return true;
                }

                case Keys.S: {
                    HudController hudController = ctx.getSystem(HudController.class);
                    BottomHudViewController bottomHudController = hudController.getBottomHud();
                    // S swaps the two HUDs: the side skills panel takes the bottom HUD's current
                    // state, and the bottom HUD takes the opposite.
                    boolean active = bottomHudController.isActive();
                    hudController.getSideHudSkills().setActive(active, false);
                    bottomHudController.setActive(!active, false);
                    return true;
                }

                case Keys.H: {
                    HarvesterController harvesterController = ctx.getEngine().getSystem(HarvesterController.class);
                    Array<HarvesterController.HarvesterNode> harvesterNodes = harvesterController.getNodes();
                    // H credits 150 to every harvester; unlike the away-report claim, the amount
                    // is not divided among them.
                    double reward = 150;
                    if (harvesterNodes.size > 0) {
                        for (HarvesterController.HarvesterNode node : harvesterNodes) {
                            node.performCollection(reward, true);
                        }
                    }
                    return true;
                }

                case Keys.L: {
                    // L opens the restore-base popup with the base's HP rate and the seconds until
                    // full HP, both read from the base's BuildingComponent.
                    BuildingComponent buildingComponent = BuildingComponent.get(ctx.getSystem(BaseController.class).getBase());
                    ShowRestoreBasePopupEvent.dispatch(ctx.getEvents(),
                            buildingComponent.getHpRate(),
                            ctx.getLogic().getSecondsToBaseFullHp(buildingComponent));
                    return true;
                }

                case Keys.D: {
                    // D holds the pause under "defeat"; onResult releases it whatever the outcome,
                    // and allowExtraLife returning false turns the extra-life option off.
                    ctx.getSystem(PauseSystem.class).holdPause("defeat");
                    ShowDefeatPopupEvent.dispatch(ctx.getEvents(), new ShowDefeatPopupEvent.Listener() {
                        @Override
                        public boolean allowExtraLife() {
                            return false;
                        }

                        @Override
                        public void onResult(boolean success, boolean doubled) {
                            ctx.getSystem(PauseSystem.class).releasePause("defeat");
                        }
                    });
                    return true;
                }

                case Keys.X: {
                    // X shows a message popup whose text contains inline color markup.
                    ShowMessagePopupEvent.dispatch(ctx.getEvents(), "Hello [YELLOW] world!");
                    return true;
                }

                case Keys.Y: {
                    BuildingComponent component = BuildingComponent.get(ctx.getSystem(BaseController.class).getBase());
                    // Y takes 1 HP off the base.
                    component.setHp(component.getHp() - 1f);
                    return true;
                }

                case Keys.Q: {
                    // Q toggles debug drawing on the HUD stage; W does the same on the world
                    // stage.
                    stageDebugDrawing = !stageDebugDrawing;
                    HudStageSystem stageSystem = ctx.getSystem(HudStageSystem.class);
                    stageSystem.getStage().setDebugAll(stageDebugDrawing);
                    return true;
                }

                case Keys.W: {
                    stageDebugDrawing = !stageDebugDrawing;
                    WorldStageSystem stageSystem = ctx.getSystem(WorldStageSystem.class);
                    stageSystem.getStage().setDebugAll(stageDebugDrawing);
                    return true;
                }

                case Keys.N: {
                    // N shows the offer system's current offer.
                    ShowOfferEvent.dispatch(ctx.getSystem(OfferSystem.class).getCurrentOffer(), ctx.getEvents());
                    return true;
                }

                case Keys.R: {
                    // R adds 1e9 coins, with null as the second argument.
                    ctx.getLogic().changeCoins(1e9, null);
                    return true;
                }

                case Keys.P: {
                    // P opens the upgrade popup for the first cannon in the engine. first() throws
                    // when no cannon entity exists, so at least one cannon is required.
                    Entity cannonEntity = ctx.getEngine().getEntitiesFor(Family.all(CannonComponent.class).get()).first();

                    ShowUpgradePopupEvent.dispatch(ctx.getEvents(),
                            new CannonUpgradeHandler(ctx, cannonEntity),
                            new ShowUpgradePopupEvent.CloseListener() {
                                @Override
                                public void onUpgradePopupClosed() {
                                }
                            });

                    return true;
                }

                case Keys.B: {
                    float angle = -90;
                    // B spawns one NORMAL bullet built from fixed arguments and adds it to the
                    // engine.
                    Entity entity = BulletProducer.create(ctx, 25, 50, 30, angle, 35, 2f, BulletType.NORMAL, null);
                    ctx.getEngine().addEntity(entity);
                    return true;
                }

                case Keys.C: {
                    // C raises a coin-spawn event with fixed arguments.
                    SpawnCoinsEvent.dispatch(ctx.getEvents(), 29f, 20.622223f, 3.0, true);
                    return true;
                }

                case Keys.A: {
                    // A shows the away-report popup with a stub listener. The increase equals the
                    // current reward, so each increase doubles it: 1250, then 2500, then 5000.
                    // Claiming does nothing.
                    ShowAwayReportPopupEvent.dispatch(ctx.getEvents(), new ShowAwayReportPopupEvent.Listener() {
                        private double reward = 1250;

                        @Override
                        public double getReward() {
                            return reward;
                        }

                        @Override
                        public void increaseReward() {
                            reward += getRewardIncrease();
                        }

                        @Override
                        public double getRewardIncrease() {
                            return getReward();
                        }

                        @Override
                        public void claim() {
                        }
                    });
                    return true;
                }
            }

            // Keys not listed above are left for other input processors.
            return false;
        }

        /**
         * Converts the cursor position from screen pixels into the world group's local coordinates
         * and writes the result into the shared tmpVec2.
         */
        private Vector2 getCursorWorldCoords() {
            int screenX = Gdx.input.getX();
            int screenY = Gdx.input.getY();
            WorldGroupSystem worldGroupSystem = ctx.getSystem(WorldGroupSystem.class);
            return worldGroupSystem.getWorldGroup().screenToLocalCoordinates(tmpVec2.set(screenX, screenY));
        }
    }
}
