/*
 * Builds and drives the on-map helpers of one building entity: the radial timer and its backing,
 * the premium speedup panel with its countdown label, the upgrade progress badge, the move arrows,
 * the segmented HP bar, the red enemy-target overlay, the stun actor and a lazily made inactive
 * overlay. init must run first, since every other method reads the context, the BuildingComponent
 * and the helper entities it creates. Each call to update first runs refreshState. refreshState
 * compares the component's deactivated and upgrading flags with the last shown state
 * (deactivationVisible, upgradeVisible) and fires the start or end handlers. update then redraws
 * the radial angle, the label and the speedup price. All timer, speedup and stun visibility goes
 * through one four-argument setTimerAndStunVisibility, and reset clears the references so a pooled
 * node can be re-initialised.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.graphics.ParticleUtils;
import com.soldatix.common.scene2d.FilledDrawable;
import com.soldatix.common.scene2d.RadialDrawable;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.common.SpeedupButtonController;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.controllers.TutorialController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.CannonUtil;
import lv.yarr.defence.screens.game.entities.actors.BaseHpBar;
import lv.yarr.defence.screens.game.entities.actors.CannonStun;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.events.GeneralBuildingActivatedEvent;
import lv.yarr.defence.screens.game.entities.events.GeneralBuildingDeactivatedEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingProgressBarProducer;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.screens.game.systems.LmlParserSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.utils.Animations;

/**
 * Abstract base for building nodes. Subclasses supply onPositionChanged and onDeactivationActions,
 * and the latter is called on every deactivation start and end.
 */
public abstract class CommonBuildingNode implements Pool.Poolable {
    private static final String TAG = CommonBuildingNode.class.getSimpleName();

    protected Entity timerBackground;
    protected Entity timer;
    protected Entity enemyTargetOverlay;
    /**
     * HP bar entity. Its actor is kept in progressBar, and refreshBuildingHpBar animates both.
     */
    private Entity barEntity;
    private BaseHpBar progressBar;
    protected Entity inactiveBuilding;

    /**
     * Panel entity holding the premium speedup button and the countdown label. It is shown only
     * while upgrading and not deactivated.
     */
    private Entity deactivationSpeedup;
    private Group deactivationSpeedupRoot;
    private Label timerLabel;

    /**
     * Wraps the upgrade badge fill. update sets its Y fill to one minus the upgrade progress.
     */
    private FilledDrawable upgradeProgressFill;
    private VisibilityComponent upgradeProgressVisibility;

    private Entity moveArrows;

    protected Entity entity;
    protected BuildingComponent cBuilding;
    private SpeedupButtonController premiumSpeedupBtnController;
    private boolean restrictUpgrades;
    private boolean restrictSpeedup;

    /**
     * The last state made visible, compared with the component flags in refreshState so that each
     * start transition fires only once.
     */
    private boolean deactivationVisible;
    private boolean upgradeVisible;
    /**
     * While true, update skips the timer redraw and refreshState will not complete the upgrade.
     * skipUpgrade and onGamePhaseChanged clear it.
     */
    private boolean pauseUpgradeTimer;
    /**
     * True when the building was already deactivated at init. It suppresses the explosion effect
     * for that first deactivation start and is cleared after the first transition.
     */
    private boolean wasDeactivatedOnInit;
    /**
     * Raised Y offset the HP bar slides to when shown. It slides back to 0 when hidden.
     */
    private float barYPos = -2f;

    protected RadialDrawable timerRadial;
    private CannonStun stunActor;

    protected Action highlightAnimation;

    /**
     * Read from the remote config key at init and kept for subclasses.
     */
    protected boolean stopDuringUpgrade;
    private EntityActionSystem entityActionSystem;

    protected GameContext ctx;
    protected CommonBuildingController controller;

    /** List of active entities that depends on its {@link VisibilityComponent} visible state */
    protected Array<Entity> visualEntities = new Array<>();

    /**
     * Wires this node to a building. setTimerAndStunVisibility needs the timer, the speedup panel
     * and the stun actor, so it must follow initTimer, initSpeedup and stunActor.init. initHpBar
     * needs entityActionSystem, which is set first.
     */
    public void init(final CommonBuildingController controller, final Entity entity, GameContext ctx) {
        this.controller = controller;
        this.ctx = ctx;
        this.entity = entity;
        entityActionSystem = ctx.getSystem(EntityActionSystem.class);
        cBuilding = BuildingComponent.get(entity);

        stunActor = new CannonStun(ctx);

        // Captured before any refreshState runs, so a building loaded while already deactivated
        // does not replay the explosion when its deactivation is first shown.
        wasDeactivatedOnInit = cBuilding.isDeactivated();
        stopDuringUpgrade = RemoteConst.getBoolean("shouldStopTowersDuringUpgrade");

        initTimer();
        initSpeedup();
        initUpgradeProgress();
        initMoveArrows();
        initHpBar();
        initEnemyTargetOverlay();
        stunActor.init(entity);

        // Starts with everything hidden. Both visible flags are still false, so the next
        // refreshState shows whatever state the component actually holds.
        setTimerAndStunVisibility(false, false);


        Actor actor = ActorComponent.get(this.entity).getActor();
        // The libGDX ActorGestureListener arguments are tap square size 20, tap interval 0.4 s,
        // the long-press duration from Const and a fling delay of 0.15 s.
        actor.addListener(new ActorGestureListener(20, 0.4f, Const.UX.LONG_PRESS_DURATION, 0.15f) {

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Deactivated buildings get no press highlight. removeHighlight likewise leaves
                // their colour alone.
                if (cBuilding.isDeactivated()) {
                    return;
                }
                highlightAnimation = Animations.getHighlightAnimation(0.35f);
                actor.addAction(highlightAnimation);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                removeHighlight();
            }

            @Override
            public boolean longPress(Actor on, float x, float y) {
                // A long press starts a move session only when canDragDropMove allows it.
                if (!canDragDropMove()) return false;

                Vector2 stagePos = new Vector2(x, y);
                on.localToStageCoordinates(stagePos);
                // Convert actor-local coordinates to stage coordinates

                ctx.getSystem(HudController.class).getBottomHud().startMoveBuildingSession(
                        stagePos.x, stagePos.y, on, cBuilding.getBuildingType(), CommonBuildingNode.this);

                // The building is now being carried by the HUD move session, so the press
                // highlight started in touchDown is removed here.
                removeHighlight();

                return true;
            }

        });

    }

    /**
     * Moving is allowed only for an active building in the IDLE phase, and never while an
     * incomplete tutorial has a part running.
     */
    protected boolean canDragDropMove() {
        if (cBuilding.isDeactivated()) {
            return false;
        }
        if (ctx.getSessionData().getGamePhase() != GamePhase.IDLE) {
            return false;
        }
        if (!ctx.getSystem(TutorialController.class).isCompleted() &&
                        ctx.getSystem(TutorialController.class).isCurrentPartStarted()) {
            return false;
        }
        return true;
    }

    protected void addVisualPart(Entity entity) {
        visualEntities.add(entity);
    }

    protected void removeVisualPart(Entity entity) {
        visualEntities.removeValue(entity, true);
    }

    /**
     * Stops the highlight action stored by touchDown and resets the tint to white, but only for
     * active buildings.
     */
    protected void removeHighlight() {
        Actor actor = ActorComponent.get(entity).getActor();
        if (!cBuilding.isDeactivated()) {
            actor.removeAction(highlightAnimation);
            actor.setColor(Color.WHITE);
        }
    }

    /**
     * Walls pass different offset and size arguments to the bar producer. The bar gets one segment
     * per max-HP point, so a max HP of 12 gives 12 segments, later filled to the current HP.
     */
    private void initHpBar() {
        barEntity = BuildingProgressBarProducer.createForBase(
                ctx, this.entity, 0f, isWall() ? 5f : barYPos, isWall() ? 3.25f : 4.875f);
        progressBar = (BaseHpBar) ActorComponent.get(barEntity).getActor();

        progressBar.setSegmentsAmount((int) cBuilding.getMaxHp());

        ctx.getEngine().addEntity(barEntity);

        // Every HP change re-runs the refresh, so damage briefly reveals the bar.
        cBuilding.hpSignal.add(new Listener<BuildingComponent>() {
            @Override
            public void receive(Signal<BuildingComponent> signal, BuildingComponent object) {
                refreshBuildingHpBar(false);
            }
        });

        // The bar is visible but fully transparent and halfway raised, so it only shows once a
        // fade-in action runs.
        VisibilityComponent.get(barEntity).setVisible(true);
        PositionComponent.get(barEntity).setY(barYPos/ 2f);
        ColorComponent.get(barEntity).setAlpha(0f);

        // A building that starts damaged shows its bar once right away.
        refreshBuildingHpBar(false);
    }

    boolean isWall() {
        return cBuilding.getBuildingType() == BuildingType.WALL_1x2 ||
                cBuilding.getBuildingType() == BuildingType.WALL_2x1;
    }

    /**
     * When HP is below max or force is true, any running bar animation is dropped and restarted.
     * The bar fades in over 0.5 s while rising to barYPos, holds 2 s, then fades out over 0.5 s
     * while sinking to 0 over 0.75 s. The segment count is updated in every case.
     */
    public void refreshBuildingHpBar(boolean force) {
        if (!cBuilding.isFullHp() || force) {
            // The current X is reused so the move actions only change Y.
            float x = PositionComponent.get(barEntity).getX();
            entityActionSystem.clearActions(barEntity);
            entityActionSystem.addAction(barEntity,
                    Actions.sequence(
                            Actions.parallel(
                                    ActionsDrawable.fadeIn(0.5f, Interpolation.sineOut),
                                    ActionsSpatial.moveTo(x, this.barYPos, 0.5f, Interpolation.sineOut)
                            ),
                            Actions.delay(2.0f),
                            Actions.parallel(
                                    ActionsDrawable.fadeOut(0.5f, Interpolation.sineIn),
                                    ActionsSpatial.moveTo(x, 0f, 0.75f, Interpolation.sineIn)
                            )
                    )
            );
        }
        progressBar.setProgress((int) cBuilding.getHp());
    }

    /**
     * Created lazily by playDeactivationEffect on the first deactivation. It picks a region by
     * wall orientation, follows the building's position and ignores touches so taps still reach
     * the building.
     */
    private void initInactiveBuilding() {
        inactiveBuilding = ctx.getEngine().createEntity();

        final String regionName;
        switch (cBuilding.getBuildingType()) {
            case WALL_1x2: regionName = "wall-inactive1x2"; break;
            case WALL_2x1: regionName = "wall-inactive2x1"; break;
            default: regionName = "building-inactive2x2"; break;
        }
        DrawableUtils.initRegion(ctx, inactiveBuilding, "game", regionName);
        RenderLayerComponent.get(inactiveBuilding).setLayer(RenderLayers.DEACTIVATED_BUILDING);

        inactiveBuilding.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
        PositionComponent.get(inactiveBuilding).set(0, SizeComponent.get(entity).getHeight() / 2f);
        PositionOriginComponent.get(inactiveBuilding).setOrigin(Align.center);

        EntityUtils.bindDeletion(ctx, inactiveBuilding, entity);

        Actor actor = ActorComponent.get(inactiveBuilding).getActor();
        actor.setTouchable(Touchable.disabled);

        ctx.getEngine().addEntity(inactiveBuilding);
    }

    /**
     * Walls get no timer background, so timerBackground stays null for them and later code checks
     * for that. The radial's region follows the building footprint, starts at the top and runs
     * counter-clockwise.
     */
    protected void initTimer() {
        if (!isWall()) {
            timerBackground = ctx.getEngine().createEntity();
            DrawableUtils.initRegion(ctx, timerBackground, "game", "progress-back");
            RenderLayerComponent.get(timerBackground).setLayer(100);

            timerBackground.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
            PositionComponent.get(timerBackground).set(0, SizeComponent.get(entity).getHeight() / 2f);
            PositionOriginComponent.get(timerBackground).setOrigin(Align.center);

            EntityUtils.bindDeletion(ctx, timerBackground, entity);

            ctx.getEngine().addEntity(timerBackground);
        }

        timer = ctx.getEngine().createEntity();
        final String regionName;
        switch (cBuilding.getBuildingType()) {
            case WALL_1x2: regionName = "progress-full-1x2"; break;
            case WALL_2x1: regionName = "progress-full-2x1"; break;
            default: regionName = "progress-full"; break;
        }
        TextureAtlas.AtlasRegion region = DrawableUtils.getRegion(ctx, "game", regionName);
        timerRadial = new RadialDrawable(region);
        timerRadial.setStartAngle(RadialDrawable.StartAngle.TOP);
        timerRadial.setClockwiseDirection(false);
        timerRadial.setAngle(359.64f);
        DrawableUtils.initImage(ctx, timer, new Image(timerRadial));
        RenderLayerComponent.get(timer).setLayer(103);

        timer.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
        PositionComponent.get(timer).set(0f, SizeComponent.get(entity).getHeight() / 2f);
        PositionOriginComponent.get(timer).setOrigin(Align.center);

        EntityUtils.bindDeletion(ctx, timer, entity);

        Actor actor = ActorComponent.get(timer).getActor();
        actor.setTouchable(Touchable.disabled);

        ctx.getEngine().addEntity(timer);

        // Sets the normal, active-state layers.
        setTimerRenderLayer(false);
    }

    /**
     * Shown only for the building that onEnemyPathChanged names.
     */
    private void setEnemyTargetOverlayVisibility(boolean visible) {
        VisibilityComponent.get(enemyTargetOverlay).setVisible(visible);
    }

    /**
     * A footprint-sized red tile at 0.3 alpha with a looping red pulse. It is hidden until this
     * building becomes the enemy path target.
     */
    protected void initEnemyTargetOverlay() {
        final String regionName;
        switch (cBuilding.getBuildingType()) {
            case WALL_1x2: regionName = "tile-overlay-1x2"; break;
            case WALL_2x1: regionName = "tile-overlay-2x1"; break;
            default: regionName = "tile-overlay-2x2"; break;
        }

        enemyTargetOverlay = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, enemyTargetOverlay, "game", regionName);
        RenderLayerComponent.get(enemyTargetOverlay).setLayer(100);

        enemyTargetOverlay.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
        PositionComponent.get(enemyTargetOverlay).set(0, SizeComponent.get(entity).getHeight() / 2f);
        PositionOriginComponent.get(enemyTargetOverlay).setOrigin(Align.center);

        EntityUtils.bindDeletion(ctx, enemyTargetOverlay, entity);

        ctx.getEngine().addEntity(enemyTargetOverlay);

        ColorComponent.get(enemyTargetOverlay).setColor(Color.RED);
        ColorComponent.get(enemyTargetOverlay).setAlpha(0.3f);

        Actor actor = ActorComponent.get(enemyTargetOverlay).getActor();
        actor.setTouchable(Touchable.disabled);
        actor.addAction(Animations.getRedHighlightAnimation(0.5f, 0.4f));

        setEnemyTargetOverlayVisibility(false);
    }

    /**
     * While deactivated, the timer and its background move to the deactivated layers so they draw
     * with the inactive overlay. Otherwise they use the fixed layers 100 and 103.
     */
    private void setTimerRenderLayer(boolean deactivated) {
        if (timerBackground != null) {
            RenderLayerComponent.get(timerBackground).setLayer(deactivated ? RenderLayers.DEACTIVATED_BUILDING_TIMER_BACK : 100);
        }
        RenderLayerComponent.get(timer).setLayer(deactivated ? RenderLayers.DEACTIVATED_BUILDING_TIMER : 103);
    }

    /**
     * Builds the speedup panel from the deactivation-speedup LML layout and finds its premium
     * button and timer label by actor name.
     */
    private void initSpeedup() {
        deactivationSpeedup = ctx.getEngine().createEntity();
        deactivationSpeedupRoot = (Group) DrawableUtils.initLml(ctx, deactivationSpeedup, "deactivation-speedup");
        RenderLayerComponent.get(deactivationSpeedup).setLayer(102);

        ctx.getEngine().addEntity(deactivationSpeedup);

        deactivationSpeedup.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
        PositionComponent.get(deactivationSpeedup).set(0f, SizeComponent.get(entity).getHeight() / 2f);
        PositionOriginComponent.get(deactivationSpeedup).setOrigin(Align.center);

        EntityUtils.bindDeletion(ctx, deactivationSpeedup, entity);

        Button btnPremiumSpeedup = deactivationSpeedupRoot.findActor("btnSpeedupPremium");
        premiumSpeedupBtnController = new SpeedupButtonController(btnPremiumSpeedup);
        btnPremiumSpeedup.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Clicks are ignored while the world camera is handling a pan, so dragging the map
                // across the button spends nothing.
                if (!ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
                    skipUpgrade(premiumSpeedupBtnController.getPrice());
                }
            }
        });

        timerLabel = deactivationSpeedupRoot.findActor("timerLabel");

        VisibilityComponent.get(deactivationSpeedup).setVisible(false);
    }

    /**
     * Builds the upgrade badge from the building-upgrade LML layout and swaps its fill image for a
     * FilledDrawable. The badge sits at 0.85 of the building height and scales back and forth
     * between 1.04/0.97 and 0.97/1.04 forever, over 1.5 s and then 1.2 s.
     */
    private void initUpgradeProgress() {
        Entity upgradeProgress = ctx.getEngine().createEntity();
        Group root = (Group) DrawableUtils.initLml(ctx, upgradeProgress, "building-upgrade");

        Image progressFillImg = (Image) root.findActor("progress-fill");
        upgradeProgressFill = new FilledDrawable((TextureRegionDrawable) progressFillImg.getDrawable());
        progressFillImg.setDrawable(upgradeProgressFill);

        RenderLayerComponent.get(upgradeProgress).setLayer(RenderLayers.BUILDING_UPGRADE_PROGRESS);

        ctx.getEngine().addEntity(upgradeProgress);

        upgradeProgressVisibility = VisibilityComponent.get(upgradeProgress);

        upgradeProgress.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
        PositionComponent.get(upgradeProgress).set(0f, SizeComponent.get(entity).getHeight() * 0.85f);
        PositionOriginComponent.get(upgradeProgress).setOrigin(Align.top | Align.right);
        PivotOriginComponent.get(upgradeProgress).setOrigin(Align.center);

        EntityUtils.bindDeletion(ctx, upgradeProgress, entity);

        root.setOrigin(Align.center);
        root.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.04f, 0.97f, 1.5f, Interpolation.sine),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.97f, 1.04f, 1.2f, Interpolation.sine)
        )));

        upgradeProgressVisibility.setVisible(false);

    }

    /**
     * Builds the move arrows from LML, sized by the footprint region name. They pulse between 1.1
     * horizontal and 1.1 vertical scale and start hidden.
     */
    private void initMoveArrows() {
        moveArrows = ctx.getEngine().createEntity();
        final String regionName;
        switch (cBuilding.getBuildingType()) {
            case WALL_1x2: regionName = "progress-full-1x2"; break;
            case WALL_2x1: regionName = "progress-full-2x1"; break;
            default: regionName = "progress-full"; break;
        }

        // The building_size argument must be registered before initLml parses the template, since
        // the layout reads it.
        ctx.getSystem(LmlParserSystem.class).getParser().getData().addArgument("building_size", regionName);
        Group root = (Group) DrawableUtils.initLml(ctx, moveArrows, "building-arrows");

        RenderLayerComponent.get(moveArrows).setLayer(105);

        ctx.getEngine().addEntity(moveArrows);

        VisibilityComponent vis = VisibilityComponent.get(moveArrows);

        moveArrows.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
        PositionComponent.get(moveArrows).set(0.25f, SizeComponent.get(entity).getHeight() / 2f + 0.25f);
        PositionOriginComponent.get(moveArrows).setOrigin(Align.top | Align.right);
        PivotOriginComponent.get(moveArrows).setOrigin(Align.center);

        EntityUtils.bindDeletion(ctx, moveArrows, entity);

        root.setOrigin(Align.center);
        root.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.1f, 1f, 1.5f, Interpolation.sine),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1.1f, 1.2f, Interpolation.sine)
        )));

        vis.setVisible(false);
    }

    /**
     * Replaces any running arrow action with the show action, but only when a move is currently
     * allowed.
     */
    public void showMoveArrowsIfCan() {
        if (!canDragDropMove()) return;
        controller.entityActionSystem.clearActions(moveArrows);
        controller.entityActionSystem.addAction(moveArrows, CannonUtil.createRangeIndicatorFullAction());
    }

    /**
     * Replaces any running arrow action with the hide action.
     */
    public void hideMoveArrows() {
        controller.entityActionSystem.clearActions(moveArrows);
        controller.entityActionSystem.addAction(moveArrows, CannonUtil.createRangeIndicatorHideAction());
    }

    /**
     * Without enough premium currency it opens the shop popup and returns. Otherwise it clears the
     * pause flag so the next refreshState can complete the upgrade, spends the price and forces
     * the upgrade to finish.
     */
    public void skipUpgrade(double price) {
        if (!ctx.getLogic().haveEnoughPremiumCurrency(price)) {
            ShowShopPopupEvent.dispatch(ctx.getEvents());
            Gdx.app.error(this.getClass().getSimpleName(), "You have not enough premium currency");
            return;
        }

        pauseUpgradeTimer = false;
        GameLogicUtil.spendPremiumCurrency(price, AnalyticsEvents.PremiumSpend.Source.SKIP_DEACTIVATION);
        cBuilding.forceFinishUpgrade();
    }

    /**
     * Runs refreshState first so any transitions are applied before this call draws the timer. For
     * example, an upgrade progress of 0.25 sets the badge fill to 0.75.
     */
    public void update(float delta) {
        refreshState();

        boolean deactivated = cBuilding.isDeactivated();

        if (cBuilding.isUpgrading()) {
            upgradeProgressFill.setFillY(1f - cBuilding.getUpgradeProgress());
        }

        // When deactivated and upgrading at once, the deactivation progress and time drive the
        // radial and the label.
        if (deactivated || (cBuilding.isUpgrading() && !pauseUpgradeTimer)) {

            float progress, timeLeftSeconds;
            if (deactivated) {
                progress = cBuilding.getDeactivationProgress();
                timeLeftSeconds = cBuilding.getDeactivationTimeLeftSec();
            } else {
                progress = cBuilding.getUpgradeProgress();
                timeLeftSeconds = cBuilding.getUpgradeTimeLeftSec();
            }

            // At a progress of exactly 1 the angle is left as it was.
            if (progress != 1f) {
                timerRadial.setAngle(progress * 360f);
            }
            timerLabel.setText(getTimeLeftString(timeLeftSeconds));

            // The price is only refreshed while upgrading, matching when the speedup panel is
            // visible. It is computed from the seconds left.
            if (!deactivated) {
                premiumSpeedupBtnController.updatePrice(GameMath.evalUpgradeDeactivationSpeedupPrice(timeLeftSeconds));
            }
        }
    }

    /**
     * Handles finishing before starting: upgrade completion, then activation, then the
     * deactivation start, then the upgrade start. Activation calls setActivated, so the
     * deactivation-start check in the same pass sees the building as active.
     */
    private void refreshState() {
        // Upgrade completed by timer
        if (cBuilding.isUpgrading() && cBuilding.shouldCompleteUpgrade() && !pauseUpgradeTimer) {
            onUpgradeStateChanged(false);
            BuildingUpgradeCompletedEvent.dispatch(App.inst().getEvents(), cBuilding.getBuildingData());
        }

        // Activating by timer
        if (cBuilding.isDeactivated() && cBuilding.shouldActivate()) {
            onDeactivatedStateChanged(false);
        }

        // Deactivation starts
        if (cBuilding.isDeactivated() && !deactivationVisible) {
            onDeactivatedStateChanged(true);
        }

        // Upgrading starts
        if (cBuilding.isUpgrading() && !upgradeVisible) {
            onUpgradeStateChanged(true);
        }
    }

    /**
     * Shows hours and minutes when at least an hour is left, otherwise minutes and seconds. For
     * example, 3725 s gives "1h 2m " with a trailing space, and 125 s gives "2m 5s".
     */
    public String getTimeLeftString(float timeLeftSeconds) {
        final int hours = (int) (timeLeftSeconds / 3600);
        final int seconds = (int) (timeLeftSeconds % 60);
        return (hours > 0 ? hours + "h " : "") +
                (int) (timeLeftSeconds % 3600 / 60) + "m " +
                (hours > 0 ? "" : seconds + "s");
    }

    /**
     * A pause flag still set at a phase change is logged and cleared. Entering IDLE restores full
     * HP and ends a deactivation at once, unless the building is also upgrading.
     */
    public void onGamePhaseChanged(GamePhase newPhase) {
        if (pauseUpgradeTimer) {
            Gdx.app.error(TAG, "Pause update timer still active on game phase change");
            pauseUpgradeTimer = false;
        }

        setTimerAndStunVisibility(cBuilding.isDeactivated(), cBuilding.isUpgrading(), newPhase);

        if (newPhase == GamePhase.IDLE) {
            restoreHP();
            if (cBuilding.isDeactivated() && !cBuilding.isUpgrading()) {
                cBuilding.forceFinishDeactivation();
            }
        }
    }

    /**
     * Hides every registered visual part while a move is in progress and shows them again
     * afterwards. Parts without a VisibilityComponent are logged and skipped.
     */
    public void onMoveDrag(boolean moveInProgress) {
        for (Entity visEntity : visualEntities) {
            if (VisibilityComponent.get(visEntity) == null) {
                Gdx.app.error(TAG, "Found building visual entitiy without visual component! " + cBuilding.getBuildingType());
                continue;
            }
            VisibilityComponent.get(visEntity).setVisible(!moveInProgress);
        }
    }

    public void onConstructionModeChanged() {
        setTimerAndStunVisibility(cBuilding.isDeactivated(), cBuilding.isUpgrading());
    }

    private void setTimerAndStunVisibility(boolean deactivated, boolean upgrading) {
        setTimerAndStunVisibility(deactivated, upgrading, ctx.getSessionData().getGamePhase());
    }

    private void setTimerAndStunVisibility(boolean deactivated, boolean upgrading, GamePhase newPhase) {
        setTimerAndStunVisibility(deactivated, upgrading, cBuilding.isBuildingInProcess(), newPhase);
    }

    /**
     * The timer shows when deactivated or upgrading. The stun shows only when deactivated and not
     * upgrading. The speedup panel shows only when upgrading and not deactivated. For example,
     * deactivated and upgrading together shows only the timer.
     */
    private void setTimerAndStunVisibility(boolean deactivated, boolean upgrading, boolean isBuilding, GamePhase newPhase) {
        boolean showTimer = deactivated || upgrading;
        boolean showStun = !upgrading && showTimer;

        if (newPhase == GamePhase.MISSION && !ctx.getSessionData().isConstructionModeEnabled()) {
            // Mission phase outside construction mode needs no extra handling
        }

        if (timerBackground != null) {
            VisibilityComponent.get(timerBackground).setVisible(showTimer);
        }
        VisibilityComponent.get(timer).setVisible(showTimer);
        VisibilityComponent.get(deactivationSpeedup).setVisible(!deactivated && showTimer);

        stunActor.changeVisibility(showStun);

        setTimerRenderLayer(deactivated);

        // Once the building is active again, a running fade on the inactive overlay is stopped and
        // the overlay hidden. The overlay is null until the first deactivation.
        if (!deactivated && inactiveBuilding != null) {
            entityActionSystem.clearActions(inactiveBuilding);
            if (VisibilityComponent.get(inactiveBuilding) != null) {
                VisibilityComponent.get(inactiveBuilding).setVisible(false);
            }
        }
    }

    /**
     * The references to the controller, context, building and inactive overlay are dropped, and
     * the visibility flags are cleared. The next init creates every helper entity anew.
     */
    @Override
    public void reset() {
        controller = null;
        ctx = null;
        entity = null;
        cBuilding = null;
        inactiveBuilding = null;
        deactivationVisible = false;
        upgradeVisible = false;
    }

    abstract void onPositionChanged();

    protected abstract void onDeactivationActions(boolean active);

    /**
     * Ignored for walls. It sets the upgrade time in minutes, saves the state, and runs
     * refreshState so any resulting state change shows at once rather than on the next update.
     */
    protected void onBuildOrUpgradeDeactivation(float minutes) {
        if (isWall()) {
            return;
        }
        cBuilding.setUpgradeTime(minutes);
        ctx.getLogic().saveWholeState(false);
        refreshState();
    }

    /**
     * A second deactivation while one is running is logged and ignored. Otherwise it sets the time
     * in minutes, saves, refreshes the view and logs the analytics event.
     */
    protected void onStunDeactivation(float minutes) {
        if (cBuilding.isDeactivated()) {
            Gdx.app.error(this.getClass().getSimpleName(), "Building has been already deactivated");
            return;
        }
        cBuilding.setDeactivationTime(minutes);
        ctx.getLogic().saveWholeState(false);
        refreshState();

        GameAnalyst.logBuildingDeactivated(cBuilding.getBuildingType());
    }

    /**
     * A start dispatches the deactivated event and plays the effect, unless the building was
     * loaded deactivated. An end restores HP, marks the building activated, saves and dispatches
     * the activated event. The flag update comes before the visibility refresh.
     */
    private void onDeactivatedStateChanged(boolean active) {
        if (active) {
            // Starting deactivation
            GeneralBuildingDeactivatedEvent.dispatch(ctx.getEvents(), entity);
            playDeactivationEffect(!wasDeactivatedOnInit);
        } else {
            // Deactivation is completed
            restoreHP();
            cBuilding.setActivated();
            ctx.getLogic().saveWholeState(false);
            GeneralBuildingActivatedEvent.dispatch(ctx.getEvents(), entity);
        }
        wasDeactivatedOnInit = false;
        deactivationVisible = active;

        onDeactivationActions(active);
        setTimerAndStunVisibility(active, cBuilding.isUpgrading());
    }

    private void restoreHP() {
        cBuilding.setHp(cBuilding.getMaxHp());
    }

    /**
     * On completion, the game logic is notified before the flags and visibility are updated.
     */
    private void onUpgradeStateChanged(boolean active) {
        if (!active) {
            ctx.getLogic().onBuildingUpgradeCompleted(entity, cBuilding);
        }
        upgradeVisible = active;
        setTimerAndStunVisibility(cBuilding.isDeactivated(), active);
    }

    /**
     * Shows the overlay only when this building is the given path node and hides it for any other
     * node.
     */
    public void onEnemyPathChanged(Entity pathNode) {
        boolean show = this.entity == pathNode;
        setEnemyTargetOverlayVisibility(show);
    }

    public Entity getEntity() {
        return entity;
    }

    public void setPauseUpgradeTimer(boolean pauseUpgradeTimer) {
        this.pauseUpgradeTimer = pauseUpgradeTimer;
    }

    public SpeedupButtonController getPremiumSpeedupBtnController() {
        return premiumSpeedupBtnController;
    }

    public void restrictUpgrades(boolean restrict) {
        restrictUpgrades = restrict;
    }

    /**
     * Available only when not restricted, not deactivated and not upgrading.
     */
    public boolean isUpgradeAvailable() {
        return !restrictUpgrades && !cBuilding.isDeactivated() && !cBuilding.isUpgrading();
    }

    /**
     * The explosion particles and freeze sound play only when playEffect is true. The overlay is
     * created on first use, then made visible at zero alpha and faded in over 0.4 s.
     */
    private void playDeactivationEffect(boolean playEffect) {
        if (playEffect) {
            ParticleUtils.playBuildingExplosionEffect(ctx, entity);
            ctx.getSounds().playShotCannonFreeze();
        }
        if (inactiveBuilding == null) initInactiveBuilding();
        VisibilityComponent.get(inactiveBuilding).setVisible(true);
        ColorComponent.get(inactiveBuilding).setAlpha(0f);
        entityActionSystem.addAction(inactiveBuilding, ActionsDrawable.fadeIn(0.4f));
    }

    /**
     * Also hides or shows the premium speedup button to match the restriction.
     */
    public void restrictSpeedup(boolean restrict) {
        restrictSpeedup = restrict;
        premiumSpeedupBtnController.setVisible(!restrict);
    }
}
