/*
 * Shows a popup offering to clear an obstacle for a coin price, opened when a
 * ShowRemoveObstaclePopupEvent arrives on the game context's event bus. The event supplies a
 * handler that the popup asks for the price, asks to do the removal, and tells when the popup
 * closes. While open, the popup also listens for coin changes on the application-wide bus, so the
 * button and price colour follow whether the player can afford it.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowRemoveObstaclePopupEvent;

public class RemoveObstaclePopupViewController extends LmlViewController implements EventHandler {

    @LmlActor Button btnRemove;
    @LmlActor Label lblRemoveValue;

    private final GameContext ctx;
    private final HudController hud;

    private Actor root;
    /**
     * Taken from the event that opened the popup; set in show and cleared in hide, so it is
     * non-null exactly while root is.
     */
    private ShowRemoveObstaclePopupEvent.Handler handler;

    public RemoveObstaclePopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group contentRoot) {
        super.initialize(contentRoot);
        ctx.getEvents().addHandler(this, ShowRemoveObstaclePopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof ShowRemoveObstaclePopupEvent) {
            show((ShowRemoveObstaclePopupEvent) eventInfo);

        } else if (eventInfo instanceof CoinsAmountChangedEvent) {
            updateRemoveBtn();
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void hide() {
        if (!isShown()) return;
        // Drops the coin-change subscription added in show, so later balance changes no longer
        // touch this popup's widgets.
        App.inst().getEvents().removeHandler(this);
        hud.removeSpecialPopup(root, UpgradePopupViewController.class.getSimpleName());
        root = null;
        // Runs after root is cleared, so isShown already reports false if the handler reacts to
        // the close.
        handler.popupClosed();
        handler = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        hide();
    }

    @LmlAction void onRemoveClick() {
        // tryRemove decides the outcome; on false the popup stays open with no sound.
        if (handler.tryRemove()) {
            ctx.getSounds().playPressRemoveBuilding();
            hide();
        }
    }

    private void show(ShowRemoveObstaclePopupEvent event) {
        if (isShown()) return;
        App.inst().getEvents().addHandler(this, CoinsAmountChangedEvent.class);

        handler = event.getHandler();
        // Parsing fills the @LmlActor fields, so updateView must come after it.
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-remove-obstacle.lml"));
        updateView();
        hud.addSpecialPopup(root, UpgradePopupViewController.class.getSimpleName(), false);
        stage.setKeyboardFocus(root);
    }

    private void updateView() {
        lblRemoveValue.setText(FormattingUtils.formatRoundNumber(handler.getRemovalPrice()));

        updateRemoveBtn();
    }

    private void updateRemoveBtn() {
        boolean haveEnoughCoins = App.inst().getGameLogic().haveEnoughCoins(handler.getRemovalPrice());
        btnRemove.setDisabled(!haveEnoughCoins);
        // For example, a price of 500 with 300 coins disables the button and paints the price
        // crimson.
        lblRemoveValue.setColor(skin.getColor(haveEnoughCoins ? "yellow-light" : "crimson"));
    }

}
