/*
 * Shows two badge images on the game HUD, one for map news and one for technology that can be
 * researched, and keeps them in step with app-wide and game-level events. initialize parses the
 * template into its host container and sets both flags. The map flag is read back from preferences
 * so it survives restarts. initialize then registers with two event buses, and handle routes each
 * event to a method that changes a flag and calls updateView. After initialize, badges appear only
 * while the game phase is IDLE; any other phase hides both without clearing the flags, so they
 * return with IDLE. dispose unregisters from both buses and detaches the parsed root.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.App;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.MapDataStateChangedEvent;
import lv.yarr.defence.data.events.TechResearchAvailabilityChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.ShowMapPopupEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.utils.ResearchUtil;

public class NotificationHudViewController extends LmlViewController implements EventHandler {
    /**
     * Name of the preferences store; HAS_MAP_UPDATES_KEY is the one entry this class keeps in it.
     */
    private static final String PREFERENCES_KEY = "PreferencesKey";
    private static final String HAS_MAP_UPDATES_KEY = "HasMapUpdates";

    /**
     * Bound by the LML parser to template actors of the same id, so both are null until
     * parseLmlTemplate runs in initialize.
     */
    @LmlActor Image imgNotificationsMap;
    @LmlActor Image imgNotificationsResearches;

    private final GameContext ctx;
    private Actor root;

    private PreferencesHelper preferences = new PreferencesHelper(PREFERENCES_KEY);

    /**
     * mapHasUpdates is written to preferences on every change, while techHasUpdates is always
     * recomputed from game data and never stored.
     */
    private boolean mapHasUpdates;
    private boolean techHasUpdates;

    public NotificationHudViewController(GameContext ctx, HudController controller) {
        super(controller.getViewControllers(), controller.getLmlParser());
        this.ctx = ctx;
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);

        // The host container is looked up by id in the group passed in, and the parsed template
        // becomes its single child through setActor.
        Container container = group.findActor("notificationsContentHost");
        this.root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/notifications-hud.lml"));
        container.setActor(root);

        // Centred origins make the scale-in and scale-out in tryAnimate grow and shrink from the
        // middle of each badge rather than its corner.
        imgNotificationsMap.setOrigin(Align.center);
        imgNotificationsResearches.setOrigin(Align.center);

        // Both flags must be set before updateView, which reads them to choose the first show or
        // hide.
        updateHasTechUpdates();
        mapHasUpdates = preferences.getBoolean(HAS_MAP_UPDATES_KEY, false);

        // This first pass shows badges from the flags alone, without checking the game phase.
        updateView();

        // App-level events come from shared data such as coins, research availability and map
        // state, and game-level ones from this GameContext, so dispose must remove the handler
        // from both buses.
        App.inst().getEvents().addHandler(
                this,
                CoinsAmountChangedEvent.class,
                TechResearchAvailabilityChangedEvent.class,
                MapDataStateChangedEvent.class
        );
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, ShowMapPopupEvent.class);
    }

    @LmlAction
    void onResearchesClick() {
        ShowTechnologyPopupEvent.dispatch(ctx.getEvents());
    }

    @LmlAction
    void onMapClick() {
        // The game bus delivers this event back to handle as well, which clears the map badge.
        ShowMapPopupEvent.dispatch(ctx.getEvents(), ctx.getData().getSelectedMapType());
    }

    private void saveMapNotificationState() {
        preferences.putBoolean(HAS_MAP_UPDATES_KEY, mapHasUpdates);
    }

    private void updateView() {
        updateView(false);
    }

    /**
     * hideAll overrides both flags while the game is not idle, but leaves the flags themselves
     * untouched.
     */
    private void updateView(boolean hideAll) {
        tryAnimate(imgNotificationsMap, !hideAll && mapHasUpdates);
        tryAnimate(imgNotificationsResearches, !hideAll && techHasUpdates);
    }

    private void tryAnimate(Image image, boolean show) {
        // Touchability records the last requested state: show enables it first and hide disables
        // it first, so a repeated request returns here without restarting the animation. An image
        // that is already touchable when first checked is treated as shown.
        if (image.isTouchable() == show) return;

        // Clearing pending actions lets a hide cut off a half-finished show, and the reverse.
        image.clearActions();
        if (show) {
            image.addAction(Actions.sequence(
                    Actions.touchable(Touchable.enabled)
                    , Actions.visible(true)
                    , Actions.parallel(
                            Actions.fadeIn(0.2f)
                            , Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow5Out)
                    )
            ));
        } else {
            // Taps stop at once because touch is disabled first, while visibility is turned off
            // only after the 0.2 s shrink has finished.
            image.addAction(Actions.sequence(
                    Actions.touchable(Touchable.disabled)
                    , Actions.parallel(
                            Actions.fadeOut(0.15f)
                            , Actions.scaleTo(0, 0, 0.2f, Interpolation.pow5In)
                    )
                    , Actions.visible(false)
            ));
        }
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent) {
            // Any phase other than IDLE counts as not idle and hides both badges.
            gamePhaseChanged(((GamePhaseChangedEvent) info).getPhase() == GamePhase.IDLE);
        } else if (info instanceof MapDataStateChangedEvent) {
            // Only a change into UNLOCKED raises the map badge; other map state changes leave it
            // as it is.
            if (((MapDataStateChangedEvent) info).getData().getState() == MapState.UNLOCKED) {
                changeMapHasUpdates(true);
            }
        } else if (info instanceof ShowMapPopupEvent) {
            changeMapHasUpdates(false);
        } else if (info instanceof TechResearchAvailabilityChangedEvent) {
            // Both this event and a coins change lead to a fresh check of research availability.
            refreshHasTechUpdates();
        } else if (info instanceof CoinsAmountChangedEvent) {
            refreshHasTechUpdates();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        // Detaches the parsed template from its host container.
        root.remove();
    }

    private void refreshHasTechUpdates() {
        // Outside IDLE the tech flag is left as it was; gamePhaseChanged recomputes it once IDLE
        // returns.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            updateHasTechUpdates();
            updateView();
        }
    }

    private void changeMapHasUpdates(boolean hasUpdates) {
        mapHasUpdates = hasUpdates;
        // Saved even when not idle, so the badge state survives a restart made mid-mission.
        saveMapNotificationState();

        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            updateView();
        }
    }

    private void gamePhaseChanged(boolean isIdle) {
        if (isIdle) {
            updateHasTechUpdates();
        }
        updateView(!isIdle);
    }

    private void updateHasTechUpdates() {
        // The research badge stays off while the COMMON map reports its first level, even if new
        // tech is available.
        techHasUpdates = ResearchUtil.checkNewTechAvailable(ctx) && !ctx.getData().getMapData(MapType.COMMON).isFirstLevel();
    }

}
