/*
 * Runs a tutorial step that points at the unlock button for new land and then at its premium
 * speed-up button. init registers for game-phase changes on the game context bus and for
 * exploration-level events on the app-wide bus, then calls tryStart at once. When the map level
 * reaches START_LEVEL during the IDLE phase, start hides the mission button, disables bottom-HUD
 * buildings, scrolls the camera and, after a short delay, places an arrow over the unlock button.
 * A timed exploration start moves the arrow to the speed-up button, and any exploration level
 * change ends the step, which reverses each HUD and camera change.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.TimedExplorationLevelStartedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.SpeedupButtonController;
import lv.yarr.defence.screens.game.common.UnlockButtonController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class UnlockSecondLandTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    /**
     * Minimum selected-map level for the step to begin; tryStart compares with >=, so level 20
     * itself qualifies.
     */
    private static final int START_LEVEL = 20;

    private Button unlockBtn;
    private Button speedupBtn;
    /**
     * One arrow actor shared by both hint phases; each introduce method overwrites it, so the
     * previous arrow has to be removed before a new one is made.
     */
    private SkeletonGroup cannonArrow;
    private final Timer timer = new Timer();

    public UnlockSecondLandTutorialPartHandler(GameContext ctx, TopHudViewController helper, Listener listener) {
        super(ctx, helper, TutorialPart.LAND_UNLOCK_2, listener);
    }

    @Override
    public void init() {
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
        App.inst().getEvents().addHandler(this,
                ExplorationLevelChangedEvent.class,
                TimedExplorationLevelStartedEvent.class);
        // Checked immediately so that a session that is already idle at a high enough level, or
        // already past this step, does not wait for the next phase change.
        tryStart();
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent) {
            tryStart();
        } else if (info instanceof TimedExplorationLevelStartedEvent) {
            startSpeedupPart();
        } else if (info instanceof ExplorationLevelChangedEvent) {
            // Any exploration level change ends the step, including the change that follows the
            // guided unlock.
            completed();
        }
    }

    private void tryStart() {
        // An exploration level above 1 means this step's goal is already behind the player, so it
        // completes instead of starting; for example, level 2 completes at once.
        if (ctx.getData().getSelectedMapData().getExplorationLvl() > 1) {
            completed();
            return;
        }

        // The isStarted check keeps repeated IDLE phase events from running start a second time.
        if (!isStarted() && ctx.getSessionData().getGamePhase() == GamePhase.IDLE && ctx.getData().getSelectedMapData().getLevel() >= START_LEVEL) {
            start();
        }
    }

    private void start() {
        setStarted();

        helper.setMissionBtnHide(true);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);
        final WorldCameraSystem worldCameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // The arrow position depends on the camera's Y, so the arrow is built in a task delayed by
        // 0.2 s that runs after the scroll has had time to play. Vertical scrolling is locked only
        // then.
        worldCameraSystem.scrollTo(10, 0.1f, Interpolation.sine, true);
        com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
            @Override
            public void run() {
                worldCameraSystem.setBlockY(true);
                introduceUnlockButton();
            }
        }, 0.2f);
    }

    private void startSpeedupPart() {
        // Removes the unlock arrow before introduceSpeedupButton overwrites cannonArrow; otherwise
        // that actor would no longer be referenced and would stay on screen.
        stopIntroducingUnlockButton();
        introduceSpeedupButton();
        // The price is refreshed before it is read, so the top-up below compares against the
        // current cost.
        ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().updatePremiumSpeedupPrice();
        double price = ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().getPremiumSpeedupBtnController().getPrice();
        // If the player has too little premium currency, it is raised to exactly the price. For
        // example, 3 held against a price of 10 becomes 10, so the guided speed-up is always
        // affordable.
        if (ctx.getData().getPremiumCurrencyAmount() < price) {
            ctx.getData().setPremiumCurrencyAmount(price);
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        timer.update(delta);
    }

    @Override
    public void completed() {
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);

        // Both stop methods clear the same cannonArrow, so the arrow is removed whichever phase
        // was active; the second call finds null and does nothing.
        stopIntroducingSpeedupButton();
        stopIntroducingUnlockButton();
        // These restores also run when completion comes straight from tryStart without start ever
        // running.
        ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);
        helper.setMissionBtnHide(false);

        super.completed();
    }

    private void introduceUnlockButton() {
        UnlockButtonController unlockBtnController = ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().getCashBtnController();
        // Coins are topped up to the unlock price in the same way as premium currency, so the
        // highlighted unlock can be paid for.
        if (ctx.getData().getSelectedMapData().getCoins() < unlockBtnController.getPrice()) {
            ctx.getData().getSelectedMapData().setCoins(unlockBtnController.getPrice());
        }

        unlockBtn = unlockBtnController.getBtn();
        // Align.center and Align.top pick the button's horizontal center and top edge as the arrow
        // anchor.
        Vector2 screenPos = new Vector2(unlockBtn.getX(Align.center), unlockBtn.getY(Align.top));
        // The button sits in the world layer, so after converting to stage coordinates the
        // camera's Y is subtracted to get a screen position. That position is then mapped into HUD
        // space for the arrow.
        unlockBtn.localToStageCoordinates(screenPos);
        screenPos.add(0, -ctx.getSystem(WorldCameraSystem.class).getY());

        helper.gameToHudCoordinates(screenPos);
        cannonArrow = helper.createArrow(screenPos.x, screenPos.y, 0);
        helper.getEffectsAboveHud().addActor(cannonArrow);
    }

    private void stopIntroducingUnlockButton() {
        if (cannonArrow != null) {
            helper.getEffectsAboveHud().removeActor(cannonArrow);
            cannonArrow = null;
        }
    }

    private void introduceSpeedupButton() {
        SpeedupButtonController speedupBtnController = ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().getPremiumSpeedupBtnController();
        if (ctx.getData().getPremiumCurrencyAmount() < speedupBtnController.getPrice()) {
            ctx.getData().setPremiumCurrencyAmount(speedupBtnController.getPrice());
        }

        speedupBtn = speedupBtnController.getBtn();
        // Uses the same anchor (horizontal center, top edge) and the same coordinate conversion as
        // the unlock button.
        Vector2 screenPos = new Vector2(speedupBtn.getX(Align.center), speedupBtn.getY(Align.top));
        speedupBtn.localToStageCoordinates(screenPos);
        screenPos.add(0, -ctx.getSystem(WorldCameraSystem.class).getY());

        helper.gameToHudCoordinates(screenPos);
        cannonArrow = helper.createArrow(screenPos.x, screenPos.y, 0);
        helper.getEffectsAboveHud().addActor(cannonArrow);
    }

    private void stopIntroducingSpeedupButton() {
        if (cannonArrow != null) {
            helper.getEffectsAboveHud().removeActor(cannonArrow);
            cannonArrow = null;
        }
    }
}
