/*
 * Builds and drives the bottom HUD strip of building buttons in a libGDX scene2d stage: it parses
 * the strip from an LML template, fills it with one BuildingViewController per building type the
 * player may place, and wires two drag panes so buttons can be dragged out as new buildings or
 * used to move existing ones. Game-wide and screen-level events are routed through handle(), which
 * adds or removes buttons as technologies unlock or free builds come and go, and refreshes prices
 * and enabled looks when coins or buildings change. Each inner BuildingViewController owns its own
 * parsed actor tree, price bubble, confirmation bubble, range preview and drag listener. The outer
 * controller keeps itemViewControllers and the children of itemsHolder in the same insertion
 * order, with a divider actor between neighbouring buttons. initialize() must run before any other
 * method because it creates root and registers the event handlers that dispose() later removes.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.actions.ActionsExt;
import com.soldatix.common.scene2d.dragpane.DragMovePane;
import com.soldatix.common.scene2d.dragpane.DragPane;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.events.BannerShowRequestedEvent;
import lv.yarr.defence.data.events.BuildingAddedEvent;
import lv.yarr.defence.data.events.BuildingFreeConsumedEvent;
import lv.yarr.defence.data.events.BuildingFreeObtainedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.controllers.hud.dragdrop.MoveBuildingDragHandler;
import lv.yarr.defence.screens.game.controllers.hud.dragdrop.NewBuildingDragHandler;
import lv.yarr.defence.screens.game.controllers.hud.highlightoverlay.HighlightOverlayController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.actors.CannonRangeIndicator;
import lv.yarr.defence.screens.game.entities.controllers.CommonBuildingNode;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;
import lv.yarr.defence.screens.game.events.BuildingDragStartedEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.utils.GameDataUtil;
import lv.yarr.defence.utils.Tweens;

public class BottomHudViewController extends LmlViewController implements EventHandler {
    private static final String TAG = BottomHudViewController.class.getSimpleName();
    /**
     * Height, in the scroll pane's local units, of the band along its top edge where touches are
     * passed to the world camera instead of starting a scroll.
     */
    private static final float NON_SCROLLABLE_TOP_PAD = 105f;

    private final GameContext ctx;
    private final HudController hud;
    private final BuildingsInfo buildingsInfo;

    /** Whether the forced disabled view of buildings is released on drag */
    private boolean releaseForceDisableOnDrag = true;

    @LmlActor DragPane buildingDragPane;
    @LmlActor DragMovePane buildingMoveDragPane;
    @LmlActor ScrollPane contentScrollPane;
    @LmlActor Container scrollPaneWrapper;
    @LmlActor HorizontalGroup itemsHolder;
    @LmlActor Image imgPaneBack;
    /**
     * Never reset, so every button added after the first one ever added gets a divider in front of
     * it, even after the strip has been emptied.
     */
    private boolean firstItemAdded;

    /**
     * Ordered by insertion, not by enum order, so buttons unlocked later appear at the end of the
     * strip; the order of itemsHolder's children matches it.
     */
    private final ArrayMap<BuildingType, BuildingViewController> itemViewControllers = new ArrayMap<>();
    private Actor root;

    /**
     * Only changed through setActive(); false while the strip slides away and while its buttons
     * ignore drags.
     */
    private boolean active;

    public BottomHudViewController(GameContext gameContext, HudController hudController) {
        super(hudController.getViewControllers(), hudController.getLmlParser());
        this.ctx = gameContext;
        this.hud = hudController;
        this.buildingsInfo = gameContext.getBuildingsInfo();
    }

    //<editor-fold desc="Initialization & Disposal">
    @Override
    public void initialize(Group sceneRoot) {
        super.initialize(sceneRoot);

        // The host container must already exist in the scene root passed in, or the cast result is
        // null and setActor fails.
        Container bottomHudContentHost = (Container) sceneRoot.findActor("botHudContentHost");
        // Parsing fills the @LmlActor fields, so the scroll pane, drag panes and itemsHolder used
        // below are only valid after this call.
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/bottom-hud.lml"));
        bottomHudContentHost.setActor(root);

        // Finger movement inside a 250-unit square still counts as a tap, which keeps small
        // jitters on a button from becoming a flick-scroll.
        contentScrollPane.setFlickScrollTapSquareSize(250f);

        scrollPaneWrapper.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Block any input other than scrollable area.
                // Allow someone else to handle it.
                if (y > contentScrollPane.getHeight() - NON_SCROLLABLE_TOP_PAD) {
                    // A touch with local y above the scroll pane height minus 105 (for a 300-high
                    // pane, y > 195) belongs to the top band: the scroll pane's touch focus is
                    // cancelled, the event goes to the world camera, and returning false keeps
                    // this listener from receiving the rest of that touch.
                    stage.cancelTouchFocus(contentScrollPane);
                    ctx.getSystem(WorldCameraSystem.class).handleHudEvent(event);
                    return false;
                }
                return true;
            }
        });

        // Must come after parsing and before the drag panes are set up, since each button captures
        // buildingDragPane's drag listener when it is created.
        addAllBuildingViewControllers();

        float dragOriginOffset = RemoteConst.getFloat("dragOriginBuildingOffset");
        buildingDragPane.setDragHandler(new NewBuildingDragHandler(ctx, this, stage));
        buildingDragPane.setDragOrigin(Align.bottom, 0, dragOriginOffset);
        buildingDragPane.setDragThreshold(15f, 10f, 170f);
        // The return height adds the same remote offset used for the drag origin, so the two
        // values stay in step when that offset changes.
        buildingDragPane.setReturnToPaneHeight(90f + dragOriginOffset);

        buildingMoveDragPane.setDragHandler(new MoveBuildingDragHandler(ctx, this, stage));
        buildingMoveDragPane.setDragOrigin(Align.bottom, 0, dragOriginOffset);

        // Seven game-wide event types are registered on the app-level bus and the phase change on
        // the screen's own bus; dispose() removes this handler from both.
        App.inst().getEvents().addHandler(this,
                CoinsAmountChangedEvent.class,
                BuildingAddedEvent.class,
                BuildingRemovedEvent.class,
                TechnologyResearchStateChangedEvent.class,
                BannerShowRequestedEvent.class,
                BuildingFreeObtainedEvent.class,
                BuildingFreeConsumedEvent.class
        );
        ctx.getEvents().addHandler(this, 
                GamePhaseChangedEvent.class 
        );
        
        // immediately=true skips the unchanged-state check so the slide-in animation and the input
        // flags are applied on the first call.
        setActive(true, true);
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active, boolean immediately) {
        // Check if active state is already set.
        if (!immediately && this.active == active) return;

        this.active = active;

        root.clearActions();

        if (active) {
            root.addAction(Actions.sequence(
                    Actions.visible(true),
                    Actions.moveTo(0f, 0f, 0.8f, Interpolation.smoother)
            ));
        } else {
            // Hiding slides the root down by the scroll pane's height over 0.8 s and only then
            // makes it invisible, so the swing-out motion stays visible.
            root.addAction(Actions.sequence(
                    Actions.moveTo(0f, -contentScrollPane.getHeight(), 0.8f, Interpolation.swingOut),
                    Actions.visible(false)
            ));
        }
        
        // Buttons of an inactive strip keep their looks but cannot be dragged, because updateView
        // only attaches the drag listener when input is not restricted.
        for (int i = 0; i < itemViewControllers.size; i++) {
            BuildingViewController bController = itemViewControllers.getValueAt(i);
            bController.setRestrictInputHandling(!active);
        }
    }

    /**
     * Hands a drag that started on a building in the world over to the move drag pane, as if the
     * player had dragged that type's button; it does nothing if that type has no button in the
     * strip.
     */
    public void startMoveBuildingSession(float stageX, float stageY, Actor targetActor, BuildingType buildingType, CommonBuildingNode ownerNode) {
        Actor itemRootActor = getBuildingRootActor(buildingType);
        if (itemRootActor == null) return;

        // The owning node travels with the target actor, so code that reads the target's user
        // object during the drag can find which building is being moved.
        targetActor.setUserObject(ownerNode);

        // Set drag pane's listener to be dragged.
        targetActor.getStage().cancelTouchFocus();
        // After clearing every touch focus, pointer 0 is given to the move pane's listener with
        // the button root as listener actor, so the later real drag and touch-up events of that
        // pointer reach it.
        targetActor.getStage().addTouchFocus(buildingMoveDragPane.getDragListener(), itemRootActor, targetActor, 0, 0);

        // A synthetic touchDragged event at the given stage coordinates is fed straight to the
        // listener, so the drag starts at once instead of waiting for the next pointer movement.
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchDragged);
        event.setPointer(0);
        event.setButton(Input.Buttons.LEFT);
        event.setListenerActor(itemRootActor);
        event.setTarget(targetActor);
        event.setStageX(stageX);
        event.setStageY(stageY);
        event.setStage(targetActor.getStage());

        buildingMoveDragPane.getDragListener().handle(event);
    }

    public void setBottomHudRaised(boolean raised) {
        // Looks the host up again on every call instead of keeping a field; raising adds 200 units
        // of bottom padding, lowering restores 0.
        Container bottomHudContentHost = (Container) sceneRoot.findActor("botHudContentHost");
        if (raised) {
            bottomHudContentHost.padBottom(200f);
        } else {
            bottomHudContentHost.padBottom(0f);
        }
    }
    //</editor-fold>

    @LmlAction
    DragPane createBuildingDragPane() {
        return new DragPane();
    }
    
    @LmlAction
    DragMovePane createBuildingDragMovePane() {
        return new DragMovePane(ctx);
    }

    /**
     * Only ever adds buttons, walking the enum in declaration order; buttons that should go away
     * are dropped by removeUnnecessaryBuildingViewControllers().
     */
    public void addAllBuildingViewControllers() {
        TechnologiesData technologiesData = ctx.getData().getTechnologiesData();

        for (BuildingType buildingType : BuildingType.values()) {
            // Check if disabled by project config
            if (!isBuildingAllowed(buildingType)) continue;

            // GameDataUtil.resolve maps the building type to the technology that gates it, whose
            // research state decides visibility.
            ResearchState techState = technologiesData.getTechnologyData(GameDataUtil.resolve(buildingType)).getResearchState();
            if (shouldAddViewController(techState, buildingType)) {
                if (!itemViewControllers.containsKey(buildingType)) {
                    addBuildingViewController(buildingType);
                }
            }
        }
    }

    /**
     * Removes buttons whose type is no longer allowed, or whose technology is not unlocked and
     * which has no free builds left.
     */
    public void removeUnnecessaryBuildingViewControllers() {
        TechnologiesData technologiesData = ctx.getData().getTechnologiesData();

        for (BuildingType buildingType : BuildingType.values()) {
            if (itemViewControllers.containsKey(buildingType)) {
                // Check if removal is necessary.
                TechnologyData techData = technologiesData.getTechnologyData(GameDataUtil.resolve(buildingType));

                if (!isBuildingAllowed(buildingType) || !shouldAddViewController(techData.getResearchState(), buildingType)) {
                    removeBuildingViewController(buildingType);
                }

            }
        }
    }

    /**
     * A type is shown when its technology is UNLOCKED or the player holds a free build of it; for
     * example, a still-locked cannon with one free build gets a button until that build is used.
     */
    public boolean shouldAddViewController(ResearchState techState, BuildingType buildingType) {
        return techState == ResearchState.UNLOCKED || ctx.getData().hasFreeBuildsOf(buildingType);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof CoinsAmountChangedEvent) {
            // A coin change cannot change prices here, so only enabled looks and label colours are
            // recomputed (refreshPrice=false).
            for (int i = 0; i < itemViewControllers.size; i++) {
                BuildingViewController itemViewController = itemViewControllers.getValueAt(i);
                itemViewController.updateView(false);
            }
        } else if (info instanceof BuildingAddedEvent) {
            onBuildingEvent(((BuildingAddedEvent) info).getBuildingData());
        } else if (info instanceof BuildingRemovedEvent) {
            onBuildingEvent(((BuildingRemovedEvent) info).getBuildingData());
        } else if (info instanceof BuildingFreeObtainedEvent) {
            onFreeBuildingChangedEvent();
        } else if (info instanceof BuildingFreeConsumedEvent) {
            // Prices are refreshed first, then buttons that existed only because of a free build
            // are removed once none is left.
            onFreeBuildingChangedEvent();
            removeUnnecessaryBuildingViewControllers();
        } else if (info instanceof TechnologyResearchStateChangedEvent) {
            addAllBuildingViewControllers();
        } else if (info instanceof GamePhaseChangedEvent) {
            // In the idle phase, while the common map is below level 3, every button's price
            // bubble is shown.
            if (GamePhase.IDLE.equals(ctx.getSessionData().getGamePhase())) {
                if (ctx.getData().getMapData(MapType.COMMON).getLevel() < 3) {
                    // Show prices when idle.
                    showPrices();
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // Detaches the strip from its host and unsubscribes from both event buses registered in
        // initialize().
        root.remove();
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private boolean isBuildingAllowed(BuildingType buildingType) {
        // Both flags on the enum constant must agree; a type excluded by configuration never gets
        // a button even when unlocked.
        return buildingType.canBuild && !buildingType.exclude;
    }

    //<editor-fold desc="Helpers">

    public void setBuildingsForceDisabled(BuildingViewController buildingViewController, boolean disabled) {
        // Releasing force-disable on drag is the default for this overload.
        setBuildingsForceDisabled(buildingViewController, disabled, true);
    }

    /**
     * Greys out every button except the given one (pass null to grey out all); the given button is
     * left as it is.
     */
    public void setBuildingsForceDisabled(BuildingViewController buildingViewController, boolean disabled, boolean releaseForceDisableOnDrag) {
        this.releaseForceDisableOnDrag = releaseForceDisableOnDrag;
        if (!disabled) {
            // When views are enabled again,
            // release on drag is restored forcibly.
            this.releaseForceDisableOnDrag = true;
        }
        for (BuildingViewController itemViewController : itemViewControllers.values()) {
            // Setup forced colored state ONLY to others.
            if (itemViewController != buildingViewController) {
                itemViewController.setForceDisabledView(disabled);
            }
        }
    }

    public BuildingViewController getBuildingViewController(BuildingType buildingType) {
        return itemViewControllers.get(buildingType);
    }

    public Actor getBuildingActor(BuildingType buildingType) {
        // Unlike getBuildingRootActor, this dereferences the controller directly, so the type must
        // already have a button.
        return itemViewControllers.get(buildingType).building;
    }

    public Actor getBuildingRootActor(BuildingType buildingType) {
        BuildingViewController itemController = itemViewControllers.get(buildingType);
        return itemController != null ? itemController.root : null;
    }
    //</editor-fold>

    //<editor-fold desc="LML Sub ViewController">
    private void addBuildingViewController(BuildingType buildingType) {
        if (itemViewControllers.containsKey(buildingType)) return;

        // Image names come from the type; for example CANNON uses "building-cannon" and
        // "building-cannon-disabled", the two 1x2/2x1 walls are prefixed with the selected map's
        // resourcesPrefix, and both multiplexer types share one image.
        String resourceName, resourceNameDisabled;
        switch (buildingType) {
            case HARVESTER:
                resourceName = "building-" + "harvester";
                break;
            case CANNON:
                resourceName = "building-" + "cannon";
                break;
            case WALL_2x2:
                resourceName = "building-" + "wall2x2";
                break;
            case WALL_1x2:
                resourceName = ctx.getData().getSelectedMapType().resourcesPrefix + "building-" + "wall1x2";
                break;
            case WALL_2x1:
                resourceName = ctx.getData().getSelectedMapType().resourcesPrefix + "building-" + "wall2x1";
                break;
            case FREEZE_CANNON:
                resourceName = "building-" + "freezer-cannon";
                break;
            case COLLATERAL_CANNON:
                resourceName = "building-" + "tower";
                break;
            case MULTIPLEXER:
                resourceName = "building-" + "station-harvest";
                break;
            case DAMAGE_MULTIPLEXER:
                resourceName = "building-" + "station-harvest";
                break;
            case LASER_CANNON:
                resourceName = "building-" + "laser-cannon";
                break;
            case ROCKET_CANNON:
                resourceName = "building-" + "rocket-cannon";
                break;
            default:
                throw new IllegalStateException("Unsupported building: " + buildingType);
        }

        resourceNameDisabled = resourceName + "-disabled";

        // Every button shares the new-building drag pane's listener, which is attached and
        // detached per button by setAllowDragDrop.
        BuildingViewController viewController = new BuildingViewController(hud, buildingDragPane.getDragListener(), buildingType, resourceName, resourceNameDisabled);
        itemViewControllers.put(buildingType, viewController);

        // Dividers go only between buttons, so the first button ever added has none in front of
        // it.
        if (firstItemAdded) {
            // (re)Add visual divider
            Actor divider = parseLmlTemplate(Gdx.files.internal("lml/game-hud/bottom-hud-pane-divider.lml"));
            itemsHolder.addActor(divider);
        } else {
            firstItemAdded = true;
        }

        itemsHolder.addActor(viewController.root);
    }

    private void removeBuildingViewController(BuildingType buildingType) {
        if (!itemViewControllers.containsKey(buildingType)) return;

        BuildingViewController viewController = itemViewControllers.get(buildingType);

        // First remove divider before the building actor
        int viewIndex = itemsHolder.getChildren().indexOf(viewController.root, true) - 1;
        // The first item has no divider before it, so the divider after it goes instead, if any.
        if (viewIndex < 0) viewIndex = 1;
        // With children [A, d, B, d, C], removing B at index 2 takes the divider at index 1,
        // leaving [A, d, C]; removing A takes the divider at index 1 after it; a lone button at
        // index 0 finds nothing at index 1 and removes no divider.
        Actor divider = viewIndex < itemsHolder.getChildren().size ? itemsHolder.getChildren().get(viewIndex) : null;

        // Remove children
        if (divider != null) itemsHolder.removeActor(divider);
        itemsHolder.removeActor(viewController.root);

        // Removal is by identity of the controller, which finds the key that put() stored it
        // under.
        itemViewControllers.removeValue(viewController, true);
    }

    private void onFreeBuildingChangedEvent() {
        // A free build may make a locked type visible, so buttons are added before all prices are
        // refreshed.
        addAllBuildingViewControllers();

        for (int i = 0; i < itemViewControllers.size; i++) {
            BuildingViewController viewController = itemViewControllers.getValueAt(i);
            viewController.updateView(true);
        }
    }
    
    /**
     * The building data is not used: any building added or removed refreshes every button's price.
     */
    private void onBuildingEvent(BuildingData data) {
        for (int i = 0; i < itemViewControllers.size; i++) {
            BuildingViewController viewController = itemViewControllers.getValueAt(i);
            viewController.updateView(true);
        }
    }

    public void introduce(BuildingType buildingType) {
        // Both methods expect the type to have a button; they add or remove the button image on
        // the HUD's highlight overlay.
        itemViewControllers.get(buildingType).introduce();
    }

    public void stopIntroducing(BuildingType buildingType) {
        itemViewControllers.get(buildingType).stopIntroducing();
    }

    public void showPrices() {
        // Walks the enum rather than the map, so bubbles appear in declaration order, skipping
        // types without a button.
        for (BuildingType buildingType : BuildingType.values()) {
            BuildingViewController viewController = itemViewControllers.get(buildingType);
            if (viewController != null) {
                viewController.showPrice();
            }
        }
    }

    /**
     * The position is read back by getForcedBuildPosition(); this setter needs an existing button,
     * while clearForcedBuildPosition only logs when there is none.
     */
    public void forceBuildPosition(BuildingType type, GridPoint2 forcedPosition) {
        BuildingViewController viewController = itemViewControllers.get(type);
        viewController.forcedBuildPosition = forcedPosition;
    }

    public void clearForcedBuildPosition(BuildingType type) {
        BuildingViewController viewController = itemViewControllers.get(type);
        if (viewController == null) {
            Gdx.app.error(TAG, "Building view controller is absent for " + type);
            return;
        }
        viewController.forcedBuildPosition = null;
    }

    public void setPaneBackDim(boolean dim) {
        if (dim) {
            // Scene2d multiplies the image by this colour, so 0.8 on each channel darkens the
            // background to 80% brightness at full opacity.
            imgPaneBack.setColor(0.8f, 0.8f, 0.8f, 1f);
        } else {
            imgPaneBack.setColor(Color.WHITE);
        }
    }

    public boolean isReleaseForceDisableOnDrag() {
        return releaseForceDisableOnDrag;
    }

    /**
     * Set on a button through setConfirmationCallback; exactly one of its two methods runs when
     * the confirm or cancel action fires.
     */
    public interface ConfirmationCallback {
        public void onConfirmed();
        public void onDeclined();
    }

    /**
     * One strip button, a non-static inner class that reads the outer ctx and buildingsInfo; its
     * root carries this controller as user object so listeners on the actor can get back to it.
     */
    public class BuildingViewController extends LmlViewController {
        private final BuildingType buildingType;
        Actor root;

        @LmlActor private Table rootTable;
        @LmlActor private Image imgBuilding;
        @LmlActor private Image imgBuildingDisabled;
        @LmlActor private Container building;
        @LmlActor private Actor priceContent;
        @LmlActor private Label lblPrice;
        @LmlActor private Actor confirmationContent;

        private final EventListener dragListener;
        /**
         * Zero while the type has free builds, otherwise the value from GameMath.evalPrice; set
         * only in refreshPrice.
         */
        private double price;
        private boolean isFree;

        /**
         * When both force flags are set, forceEnabledView wins in updateView.
         */
        private boolean forceDisabledView;
        private boolean forceEnabledView;
        private boolean restrictInputHandling;

        private Action blinkAction;
        private ConfirmationCallback confirmationCallback;

        /** Builds from 'here' if not null */
        private GridPoint2 forcedBuildPosition;
        private CannonRangeIndicator rangeIndicator;

        public BuildingViewController(HudController hud, EventListener dragListener, BuildingType buildingType, String resourceNameEnabled, String resourceNameDisabled ) {
            super(hud.getViewControllers(), hud.getLmlParser());
            this.dragListener = dragListener;
            this.buildingType = buildingType;

            // The template arguments are written into the shared parser's data before parsing,
            // because the template reads them while it is parsed; each new button overwrites the
            // previous button's values.
            LmlData data = lmlParser.getData();
            data.addArgument("buildingImage", resourceNameEnabled);
            data.addArgument("buildingImageDisabled", resourceNameDisabled);
            data.addArgument("buildingShadowImage", resolveShadowImageName());

            root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/bottom-hud-building.lml"));
            root.setUserObject(this);

            // Both bubbles start hidden; updateView(true) then computes the price and shows the
            // bubble at once if the type is free.
            priceContent.setVisible(false);
            confirmationContent.setVisible(false);
            updateView(true);

            building.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // A tap on the building image toggles the price bubble; for a free type
                    // hidePrice ignores the tap, so the bubble stays.
                    if (isPriceVisible()) {
                        hidePrice();
                    } else {
                        showPrice();
                    }
                }
            });

            // Setup RangeIndicator accurately.
            rangeIndicator = new CannonRangeIndicator(ctx, hud.getBottomHud().stage);
            // The indicator spans the range diameter in pixels: with a range of 3 and a PPU of 32
            // it would be 192 wide; types without a range get 0 and a zero-sized indicator.
            float size = 2f * getDefaultRange() * WorldStageSystem.PPU;
            rangeIndicator.setSize(size, size);
            rangeIndicator.setOrigin(Align.center);
            rangeIndicator.setPosition(imgBuilding.getWidth() / 2f, imgBuilding.getHeight() / 2f, Align.center);
            rangeIndicator.setVisible(false);
            rangeIndicator.setShowRing(false);
            // The indicator is centred on the image and stays hidden until onBeginDragging.
            rootTable.addActor(rangeIndicator);
        }

        @LmlAction private void buildConfirm() {
            // Both actions ignore a press when no callback is set, and clear the callback after
            // one use so it cannot run twice.
            if (confirmationCallback == null) return;

            confirmationCallback.onConfirmed();
            clearConfirmationCallback();
        }

        @LmlAction private void buildCancel() {
            if (confirmationCallback == null) return;

            confirmationCallback.onDeclined();
            clearConfirmationCallback();
        }

        private float getDefaultRange() {
            // Cannons with an upgradable range use the first entry of their range list, the others
            // their base range; every other type falls through to 0.
            switch (buildingType) {
                case CANNON:
                    return buildingsInfo.cannon.baseRange;
                case FREEZE_CANNON:
                    return buildingsInfo.freezeCannon.rangeValuesFloatArray.get(0);
                case COLLATERAL_CANNON:
                    return buildingsInfo.collateralCannon.baseRange;
                case LASER_CANNON:
                    return buildingsInfo.laserCannon.rangeValuesFloatArray.get(0);
                case ROCKET_CANNON:
                    return buildingsInfo.rocketCannon.rangeValuesFloatArray.get(0);
            }
            return 0f;
        }

        private String resolveShadowImageName() {
            String shadowName;
            // All square buildings share one shadow image; only the two thin walls have their own.
            switch (buildingType) {
                case HARVESTER:
                case CANNON:
                case WALL_2x2:
                case FREEZE_CANNON:
                case COLLATERAL_CANNON:
                case MULTIPLEXER:
                case DAMAGE_MULTIPLEXER:
                case LASER_CANNON:
                case ROCKET_CANNON:
                    shadowName = "building-shadow0";
                    break;
                case WALL_1x2:
                    shadowName = "wall-shadow0";
                    break;
                case WALL_2x1:
                    shadowName = "wall-shadow1";
                    break;
                default:
                    throw new IllegalStateException("Unknown building type: " + buildingType);
            }

            return shadowName;
        }

        private boolean isPriceVisible() {
            return priceContent.isVisible();
        }
        
        private boolean isConfirmationVisible() {
            return confirmationContent.isVisible();
        }
        
        /**
         * Each setter stores its flag and recomputes the look without recomputing the price.
         */
        public void setForceDisabledView(boolean forceDisabledView) {
            this.forceDisabledView = forceDisabledView;
            updateView(false);
        }

        public void setForceEnabledView(boolean forceEnabledView) {
            this.forceEnabledView = forceEnabledView;
            updateView(false);
        }
        
        public void setRestrictInputHandling(boolean restrictInputHandling) {
            this.restrictInputHandling = restrictInputHandling;
            
            updateView(false);
        }

        /**
         * Derives the look from coins and the force flags: with a price of 100 and 50 coins the
         * button is greyed, the label crimson and dragging removed; if forceEnabledView is set,
         * the image is shown enabled and draggable while the label stays crimson.
         */
        public void updateView(boolean refreshPrice) {
            if (refreshPrice) {
                refreshPrice();
            }

            boolean enoughCoins = App.inst().getGameLogic().haveEnoughCoins(price);

            boolean showDisabled;
            if (forceDisabledView || !enoughCoins) {
                showDisabled = true;
            } else {
                showDisabled = false;
            }
            if (forceEnabledView) {
                showDisabled = false;
            }

            // The label colour depends only on whether coins suffice, never on the force flags.
            lblPrice.setColor(enoughCoins ? skin.getColor("yellow-light") : skin.getColor("crimson"));

            imgBuilding.setVisible(!showDisabled);
            imgBuildingDisabled.setVisible(showDisabled);

            // Dragging is allowed only while the enabled image is shown and the strip is active.
            if (!showDisabled && !restrictInputHandling) {
                setAllowDragDrop(true);
            } else {
                setAllowDragDrop(false);
            }
        }

        public void showPrice() {
            // Clearing first restarts the pop-in even if a hide was running; the bubble grows from
            // scale 0 to 1 over 0.2 s.
            priceContent.clearActions();
            priceContent.setVisible(true);
            SequenceAction action = Actions.sequence(
                    Actions.scaleTo(0f, 0f),
                    Actions.alpha(1f),
                    Actions.parallel(
                            Actions.fadeIn(0.2f),
                            Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow5Out)
                    )
            );
            // A paid price shows for 2.5 s and then hides itself; a free one never hides on its
            // own and instead bobs 10 units down and back, once every 2 s.
            if (!isFree) {
                action.addAction(Actions.delay(2.5f));
                action.addAction(hideAction());
            } else {
                // If permanent free - add an infinite shift effect
                action.addAction(Actions.forever(Actions.sequence(
                        Actions.moveBy(0f, -10f, 1f, Tweens.Easings.easeInOutSine),
                        Actions.moveBy(0f, +10f, 1f, Tweens.Easings.easeInOutSine)
                )));
            }
            priceContent.addAction(action);
        }
        
        private void hidePrice() {
            hidePrice(false);
        }

        /**
         * A free price is only hidden when a drag starts; taps and price refreshes leave it up.
         */
        private void hidePrice(boolean causedByDrag) {
            // Always show price if user has free one
            if (isFree && !causedByDrag) {
                return;
            }

            priceContent.clearActions();
            priceContent.addAction(hideAction());
        }

        public void showConfirmation() {
            // Same pop-in as the price bubble, but without an automatic hide; it stays until
            // hideConfirmation() makes it invisible at once.
            confirmationContent.clearActions();
            confirmationContent.setVisible(true);
            SequenceAction action = Actions.sequence(
                    Actions.scaleTo(0f, 0f),
                    Actions.alpha(1f),
                    Actions.parallel(
                            Actions.fadeIn(0.2f),
                            Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow5Out)
                    )
            );
            confirmationContent.addAction(action);
        }

        public void hideConfirmation() {
            confirmationContent.clearActions();
            confirmationContent.setVisible(false);
        }

        private void setAllowDragDrop(boolean allowDragDrop) {
            if (allowDragDrop) {
                // Actor.addListener ignores a listener that is already present, so repeated
                // updates do not stack the drag listener.
                root.addListener(dragListener);
            } else {
                root.removeListener(dragListener);
            }
        }
        
        private Action hideAction() {
            // The fade and shrink run together for 0.2 s before the actor is made invisible, so
            // isPriceVisible stays true until the animation ends.
            return Actions.sequence(
                    Actions.parallel(
                            Actions.fadeOut(0.15f),
                            Actions.scaleTo(0f, 0f, 0.2f, Interpolation.pow5In)
                    ),
                    Actions.visible(false)
            );
        }

        private void refreshPrice() {
            // The previous free state tells apart the step from free to paid, the only case where
            // the old FREE bubble must be hidden.
            boolean wasFree = isFree;
            isFree = ctx.getData().hasFreeBuildsOf(buildingType);
            if (isFree) {
                price = 0d;
                lblPrice.setText("FREE");

                // Always show price if user has free one
                if (!isPriceVisible()) {
                    // Only shown when hidden, so repeated refreshes do not restart the pop-in
                    // animation.
                    showPrice();
                }
            } else {
                // The price comes from the app's game data for this building type and is shown
                // rounded by FormattingUtils.
                price = GameMath.evalPrice(App.inst().getGameData(), buildingType);
                lblPrice.setText(FormattingUtils.formatRoundNumber(price));

                // Hide 'FREE' text label if no one is left
                if (wasFree) {
                    hidePrice();
                }
            }
        }

        public void introduce() {
            HighlightOverlayController highlightController = hud.getViewControllers().get(HighlightOverlayController.class);
            highlightController.addHighlight(building);
        }

        public void stopIntroducing() {
            HighlightOverlayController highlightController = hud.getViewControllers().get(HighlightOverlayController.class);
            highlightController.removeHighlight(building);
        }

        public void onBeginDragging() {
            // Passing true hides the bubble even for a free type, so it does not cover the dragged
            // item.
            hidePrice(true);

            rangeIndicator.setVisible(true);

            BuildingDragStartedEvent.dispatch(ctx.getEvents());
            ctx.getSounds().playTakeBuilding();

            root.clearActions();

            // A 0.5 s squash-and-stretch (0.05 + 0.15 + 0.3 s) about the centre; transform is
            // turned on only for the animation so the scaling is drawn.
            root.addAction(Actions.sequence(
                    ActionsExt.origin(Align.center),
                    ActionsExt.transform(true),
                    Actions.scaleTo(0.7f, 1.4f, 0.05f, Interpolation.pow5Out),
                    Actions.scaleTo(1.1f, 0.9f, 0.15f, Interpolation.pow5Out),
                    Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.pow5Out),
                    ActionsExt.transform(false)
            ));
        }

        public void onBuildAllowedChanged(boolean buildPossible) {
            if (!buildPossible) {
                // Append blinking action or modify existing
                root.getColor().a = 0.7f;

                // Blocked placement dims the button to 0.7 alpha and pulses it between 0.5 and
                // 0.7, each half lasting 0.7 s; allowed placement removes the stored action and
                // restores full alpha.
                blinkAction = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                        Actions.alpha(0.5f, 0.7f, Interpolation.pow2In),
                        Actions.alpha(0.7f, 0.7f, Interpolation.pow2Out)
                ));

                root.addAction(blinkAction);
            } else {
                // Cancel blinking action
                if (blinkAction != null) {
                    root.removeAction(blinkAction);
                    resetBlinkAction();
                }
            }
        }

        public void onEndDragging() {
            onEndDragging(true);
        }

        /**
         * The flag only chooses between a bounce back to full size and an instant scale reset; the
         * price bubble reappears only for a free type.
         */
        public void onEndDragging(boolean showPrice) {
            // Always show price if user has a free one
            if (isFree) {
                showPrice();
            }

            rangeIndicator.setVisible(false);

            // Clearing the actions also stops any blinking left from onBuildAllowedChanged, and
            // resetBlinkAction restores full alpha.
            resetBlinkAction();
            root.clearActions();

            if (showPrice) {
                root.addAction(Actions.sequence(
                        ActionsExt.origin(Align.center),
                        ActionsExt.transform(true),
                        Actions.scaleTo(0.8f, 1.2f, 0.05f, Interpolation.pow5Out),
                        Actions.scaleTo(1.05f, 0.95f, 0.15f, Interpolation.pow5Out),
                        Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.pow5Out),
                        ActionsExt.transform(false)
                ));
            } else {
                root.setScale(1f);
            }
        }

        /**
         * Drops the stored blink action and restores full opacity without removing any action from
         * the root.
         */
        private void resetBlinkAction() {
            blinkAction = null;
            root.getColor().a = 1f;
        }

        public BuildingType getBuildingType() {
            return buildingType;
        }

        public GridPoint2 getForcedBuildPosition() {
            return forcedBuildPosition;
        }

        public boolean isFree() {
            return isFree;
        }

        public void setConfirmationCallback(ConfirmationCallback confirmationCallback) {
            this.confirmationCallback = confirmationCallback;
        }
        public void clearConfirmationCallback() {
            confirmationCallback = null;
        }
    }
    
    //</editor-fold>
}
