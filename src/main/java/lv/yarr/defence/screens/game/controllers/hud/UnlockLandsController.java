/*
 * Runs the world-space panel that lets the player unlock the next row of land, either by paying
 * coins to start a timed exploration or by paying premium currency to finish it at once. The
 * constructor subscribes to app-wide and game-level events and posts the UI build to run later, so
 * until init runs cashBtnController is null and both handle and refreshBtnVisibility return early.
 * Events and button clicks lead into three refresh steps: updatePrices sets both prices,
 * updateViews disables the cash button when coins are short, and refreshBtnVisibility picks what
 * is shown. update must be called each frame to animate progress, tick the premium price and
 * finish exploration when it is due.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.PeriodicalUpdater;
import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.TileLayerData;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.PremiumCurrencyAmountChangedEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.common.SpeedupButtonController;
import lv.yarr.defence.screens.game.common.UnlockButtonController;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;

public class UnlockLandsController implements EventHandler {

    private final GameContext ctx;
    /**
     * World origin of the tile layer; updatePos centers the panel on the layer and places it below
     * the playable rows.
     */
    private final float startX, startY;
    private final float tileSize;
    private final TileLayerData tileLayerData;

    /**
     * Refreshes the premium price with a period of 1 while exploring, because that price depends
     * on the time left; stays null when the constructor returns early.
     */
    private PeriodicalUpdater premiumSpeedupPriceUpdater;

    private Entity unlockLands;
    private Group root;
    private Actor availableContainer, lockedContainer;
    private Label lockedLabel;
    private Image progressFill;
    private Label timerLabel;
    private Actor progressStack;

    private UnlockButtonController cashBtnController;
    private SpeedupButtonController premiumSpeedupBtnController;

    /**
     * Overrides that hide a button whatever the game state; each setter refreshes visibility at
     * once.
     */
    private boolean forceHideCoinsUnlock, forceHidePremiumUnlock;

    public UnlockLandsController(final GameContext ctx, float startX, float startY, final float tileSize, TileLayerData tileLayerData) {
        this.ctx = ctx;
        this.startX = startX;
        this.startY = startY;
        this.tileSize = tileSize;
        this.tileLayerData = tileLayerData;

        // No need to render the unlock lands button when the last row is reached.
        if (tileLayerData.isMaxPlayableHeight()) {
            // Returning here creates no handlers, entity or views, so root stays null and update
            // does nothing.
            return;
        }

        premiumSpeedupPriceUpdater = new PeriodicalUpdater(new Runnable() {
            @Override
            public void run() {
                updatePremiumSpeedupPrice();
            }
        }, 1);

        App.inst().getEvents().addHandler(this, ExplorationLevelChangedEvent.class, CoinsAmountChangedEvent.class,
                PremiumCurrencyAmountChangedEvent.class, EnemySpawnsKilledAmountChangedEvent.class);

        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, GameConstructionModeChangedEvent.class);

        // Events that arrive before this runs are dropped by the null check in handle; init ends
        // with a full refresh, so no state is lost.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        unlockLands = ctx.getEngine().createEntity();
        // findActor returns null for a missing name, so the layout must contain every actor looked
        // up below, or calls such as toFront throw NullPointerException.
        root = (Group) DrawableUtils.initLml(ctx, unlockLands, "unlock-lands");

        RenderLayerComponent.get(unlockLands).setLayer(RenderLayers.UNLOCK_LANDS_CONTROLS);

        // Positioning runs before addEntity, so the entity enters the engine already placed below
        // the current playable rows.
        updatePos();
        ctx.getEngine().addEntity(unlockLands);

        availableContainer = root.findActor("availableContainer");
        lockedContainer = root.findActor("lockedContainer");
        lockedLabel = root.findActor("lockedLabel");
        timerLabel = root.findActor("hoursLeftLabel");
        timerLabel.toFront();
        progressFill = root.findActor("progress-fill");
        progressStack = root.findActor("progressStack");

        Button btnUnlockCash = root.findActor("btnUnlockCash");
        cashBtnController = new UnlockButtonController(btnUnlockCash);
        btnUnlockCash.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disregard event if camera pan operation was recently handled.
                if (ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) return;

                // No coin check is made here; affordability is kept by updateViews disabling the
                // button. The refresh then prices the now-running timer and swaps the cash button
                // for the speedup button.
                ctx.getLogic().startTimedExploreForCash(cashBtnController.getPrice());
                updatePrices();
                refreshBtnVisibility();
            }
        });

        Button btnSpeedupPremium = root.findActor("btnSpeedupPremium");
        premiumSpeedupBtnController = new SpeedupButtonController(btnSpeedupPremium);
        btnSpeedupPremium.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disregard event if camera pan operation was recently handled.
                if (ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) return;

                // When premium currency falls short, nothing is spent and the shop popup is
                // requested instead.
                if (ctx.getLogic().haveEnoughPremiumCurrency(premiumSpeedupBtnController.getPrice())) {
                    ctx.getLogic().finishTimedExplore(premiumSpeedupBtnController.getPrice());
                    refreshBtnVisibility();
                } else {
                    ShowShopPopupEvent.dispatch(ctx.getEvents());
                }
            }
        });

        updatePrices();
        updateViews();
        refreshBtnVisibility();
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (cashBtnController == null) return;
        if (info instanceof ExplorationLevelChangedEvent) {
            updatePrices();
            updateViews();
            refreshBtnVisibility();
        } else if (info instanceof GamePhaseChangedEvent) {
            updatePrices();
            refreshBtnVisibility();
        } else if (info instanceof CoinsAmountChangedEvent
                || info instanceof PremiumCurrencyAmountChangedEvent
                ) {
            updateViews();
        } else if (info instanceof EnemySpawnsKilledAmountChangedEvent) {
            updatePrices();
            refreshBtnVisibility();
        } else if (info instanceof GameConstructionModeChangedEvent) {
            updatePrices();
            refreshBtnVisibility();
        }
    }

    /**
     * Progress is 1 minus the fraction of time left: 30 s left of 120 gives a scaleX of 0.75.
     */
    public void update(float deltaTime) {
        if (root != null && root.isVisible() && ctx.getLogic().isExploringMap()) {
            float secLeftToExploreNext = ctx.getLogic().getSecLeftToExploreNext();
            float value = 1f - secLeftToExploreNext / ctx.getLogic().getSecToExploreNext();
            if (progressFill != null) {
                progressFill.setScaleX(value);
            }
            if (timerLabel != null) {
                timerLabel.setText(getTimeLeftString(secLeftToExploreNext));
            }

            // A due timer is finished here at no cost and the price tick is skipped for that
            // frame; otherwise the premium price keeps tracking the time left.
            if (ctx.getLogic().shouldFinishExploration()) {
                ctx.getLogic().finishTimedExplore();
                refreshBtnVisibility();
            } else {
                premiumSpeedupPriceUpdater.update(deltaTime);
            }
        }
    }

    /**
     * Each part is truncated toward zero, hours are left out when zero, but minutes always show:
     * 3725 s gives "1h 2m 5s" and 59.9 s gives "0m 59s".
     */
    public String getTimeLeftString(float secLeft) {
        int hours = (int) (secLeft / 3600f);
        int mins = (int) (secLeft % 3600f / 60f);
        int secs = (int) (secLeft % 60f);
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append("h ");
        sb.append(mins).append("m ");
        sb.append(secs).append("s");

        return sb.toString();
    }

    /**
     * Sets both flags, so visibility is refreshed twice.
     */
    public void setForceHide(boolean forceHide) {
        setForceHideCoinsUnlock(forceHide);
        setForceHidePremiumUnlock(forceHide);
    }
    public void setForceHideCoinsUnlock(boolean forceHideCoinsUnlock) {
        this.forceHideCoinsUnlock = forceHideCoinsUnlock;
        refreshBtnVisibility();
    }

    public void setForceHidePremiumUnlock(boolean forceHidePremiumUnlock) {
        this.forceHidePremiumUnlock = forceHidePremiumUnlock;
        refreshBtnVisibility();
    }

    /**
     * Relies on updatePrices having set the cash price first.
     */
    private void updateViews() {
        boolean enoughCoins = ctx.getLogic().haveEnoughCoins(cashBtnController.getPrice());
        cashBtnController.setDisabled(!enoughCoins);
    }

    /**
     * Moves the panel to the new bottom edge after a row is explored. On the last playable row,
     * dispose must run before unlockLands is cleared, because it only unsubscribes while the
     * entity is non-null.
     */
    public void onExplore() {
        // Maybe it was the last row to explore, let's check.
        if (tileLayerData.isMaxPlayableHeight()) {
            ctx.getEngine().removeEntity(unlockLands); // Remove entity.
            dispose(); // Unsubscribe from listening events.
            unlockLands = null;
        } else {
            // Otherwise just update position of the button.
            updatePos();
        }
    }

    private void refreshBtnVisibility() {
        if (cashBtnController == null) return;

        MapData mapData = ctx.getData().getSelectedMapData();
        // Elements show only in the idle phase or in construction mode, and never while the
        // selected map has an active enemy spawn.
        boolean showElements = (
                ctx.getSessionData().getGamePhase() == GamePhase.IDLE || ctx.getSessionData().isConstructionModeEnabled())
                && !mapData.hasEnemySpawnActive();

        boolean availableUnlock = ctx.getLogic().isNextExploreLevelAvailable();
        int levelReq = ctx.getLogic().getRequiredLevelToNextLandAvailable();

        // Exactly one of the two containers is visible; the locked text is set even while hidden.
        availableContainer.setVisible(availableUnlock);
        lockedContainer.setVisible(!availableUnlock);
        lockedLabel.setText("Reach level " + levelReq + "\nto unlock.");

        root.setVisible(showElements);
        progressStack.setVisible(ctx.getLogic().isExploringMap());
        timerLabel.setVisible(ctx.getLogic().isExploringMap());
        // The cash button needs no exploration running and the speedup button needs one, so at
        // most one shows; either force-hide flag can hide its own button.
        cashBtnController.setVisible(!forceHideCoinsUnlock && showElements && !ctx.getLogic().isExploringMap());
        premiumSpeedupBtnController.setVisible(!forceHidePremiumUnlock && showElements && ctx.getLogic().isExploringMap());
    }

    /**
     * Does nothing when unlockLands is null, as after an early constructor return or before init
     * has run.
     */
    public void dispose() {
        if (unlockLands != null) {
            App.inst().getEvents().removeHandler(this);
            ctx.getEvents().removeHandler(this);
        }
    }

    private void updatePrices() {
        // Derived from the game data as a whole, not from the current exploration timer.
        double cashLandPrice = GameMath.evalCashLandPrice(ctx.getData());
        cashBtnController.updatePrice(cashLandPrice);

        updatePremiumSpeedupPrice();
    }

    public void updatePremiumSpeedupPrice() {
        // Pricing takes minutes: 90 s left gives 1.5.
        float minutesLeftToExplNext = ctx.getLogic().getSecLeftToExploreNext() / 60f;
        int premiumPrice = GameMath.evalPremiumSpeedupLandPrice(minutesLeftToExplNext);
        premiumSpeedupBtnController.updatePrice(premiumPrice);
    }

    private void updatePos() {
        // X is startX plus half the layer width; Y is 0.8 tiles below the last playable row, so
        // startY 0, tileSize 1 and playable height 5 give y = -5.8. Width is scaled by PPU into
        // stage units.
        PositionComponent.get(unlockLands).set(startX + tileSize * tileLayerData.getWidth() / 2, startY - tileSize * (tileLayerData.getPlayableHeight() + 0.8f));
        SizeComponent.get(unlockLands).setWidth(tileSize * tileLayerData.getWidth() * WorldStageSystem.PPU);
    }

    /**
     * Null until init runs, and it stays null after an early constructor return.
     */
    public UnlockButtonController getCashBtnController() {
        return cashBtnController;
    }

    /**
     * Null until init runs, and it stays null after an early constructor return.
     */
    public SpeedupButtonController getPremiumSpeedupBtnController() {
        return premiumSpeedupBtnController;
    }
}
