/*
 * Keeps the HUD header labels for coins, premium currency and defeated portals in step with game
 * data. The constructor finds icons and labels by actor name under the root, registers for three
 * change events on the app-wide event manager, and fills the labels without animation. Coin and
 * premium events animate a label from the event's previous amount to the current value, while the
 * portal event just sets the text. dispose removes the handler; until then the handler stays
 * registered.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.actions.ActionsExt;
import com.soldatix.common.scene2d.actions.ChangeMoneyAction;

import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.PremiumCurrencyAmountChangedEvent;

public class HudHeaderController implements EventHandler {

    private Image icCoin;
    private Image icPremium;

    private Label lblCoins;
    private Label lblPremium;
    private Label lblPortals;

    public HudHeaderController(Group root) {
        icCoin = root.findActor("icCoin");
        icPremium = root.findActor("icPremium");

        // findActor returns null for an unknown name, and the update calls below use these labels
        // at once, so root needs actors named lblCoins, lblPremium and lblPortals.
        lblCoins = root.findActor("lblCoins");
        lblPremium = root.findActor("lblPremium");
        lblPortals = root.findActor("lblPortals");

        App.inst().getEvents().addHandler(this,
                CoinsAmountChangedEvent.class,
                PremiumCurrencyAmountChangedEvent.class,
                EnemySpawnsKilledAmountChangedEvent.class
        );

        updateCoins(false, 0.0d);
        updatePremium(false, 0.0d);
        updatePortals(false, 0.0d);
    }

    @Override
    public void handle(EventInfo info, EventParams p) {
        if (info instanceof CoinsAmountChangedEvent) {
            // Only the previous amount comes from the event; updateCoins reads the new value fresh
            // from game data.
            updateCoins(true, ((CoinsAmountChangedEvent)info).getPrevAmount());
        } else if (info instanceof PremiumCurrencyAmountChangedEvent) {
            updatePremium(true, ((PremiumCurrencyAmountChangedEvent)info).getPrevAmount());
        } else if (info instanceof EnemySpawnsKilledAmountChangedEvent) {
            // The portal count is always written directly, without animation.
            updatePortals(false, 0.0d);
        }
    }

    private void updateCoins(boolean animate, double prevAmount) {
        double coins = App.inst().getGameData().getSelectedMapData().getCoins();
        updateCurrency(lblCoins, coins, animate, prevAmount);
    }

    private void updatePremium(boolean animate, double prevAmount) {
        updateCurrency(lblPremium, App.inst().getGameData().getPremiumCurrencyAmount(), animate, prevAmount);
    }

    private void updatePortals(boolean animate, double prevAmount) {
        updateCurrency(lblPortals, App.inst().getGameLogic().getDefeatedPortalsCount(), animate, prevAmount);
    }

    private void updateCurrency(Label lblCurrency, double amount, boolean animate, double prevAmount) {
        if (animate) {
            animateMoneyChange(lblCurrency, prevAmount, amount);
        } else {
            // Clearing first stops a running money animation from overwriting the text set here.
            lblCurrency.clearActions();
            lblCurrency.setText(FormattingUtils.formatMoney(amount));
        }
    }

    private void animateMoneyChange(Label label, double amountBegin, double amountEnd) {
        ChangeMoneyAction action = ActionsExt.changeMoney(FormattingUtils.formatter, amountBegin, amountEnd);
        // Any running animation is dropped, so the new one starts from the event's previous amount
        // rather than from the text currently shown.
        label.clearActions();
        label.addAction(action);
    }

    public Image getIcCoin() {
        return icCoin;
    }

    public Image getIcPremium() {
        return icPremium;
    }

    public void dispose() {
        App.inst().getEvents().removeHandler(this);

        icCoin = null;
        lblCoins = lblPremium = null;
    }
}
