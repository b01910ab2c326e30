/*
 * Shows currency, text and element reward popups one at a time, in the order the events arrived.
 * handle only appends to a queue, and update shows the next entry once no popup is on screen. show
 * records the reward in fields and parses the template. It then animates the content in and
 * schedules hide after a fixed time. hide, called by that timer or from the template, plays a flow
 * effect and grants the reward from the saved fields. It then shrinks the content away and calls
 * hideInternal, which removes the popup and lets the next event through.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowCurrencyRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowElementsRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowStringRewardPopupEvent;

public class CurrencyRewardPopupController extends LmlViewController implements EventHandler {
    private static final String TAG = "CurrencyRewardPopupController";

    @LmlActor Container contentHolder;
    @LmlActor Image imgCurrency;

    private final GameContext ctx;
    private final HudController hud;
    private ShowRewardPopupEvent handledEvent;
    private CurrencyType currencyType;
    private AnalyticsEvents.SoftEarn.Source softRewardSource;
    private AnalyticsEvents.PremiumEarn.Source premiumRewardSource;
    private double rewardAmount;
    /**
     * FIFO of pending popups: events that arrive while one is visible wait here.
     */
    private Array<ShowRewardPopupEvent> queuedEvents = new Array<>();

    private Actor root;
    /**
     * True from the start of hide until hideInternal. It stops a click and the auto-close timer
     * from both animating out and granting the reward twice.
     */
    private boolean hiding;

    public CurrencyRewardPopupController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group rootActor) {
        super.initialize(rootActor);
        ctx.getEvents().addHandler(this,
                ShowCurrencyRewardPopupEvent.class,
                ShowStringRewardPopupEvent.class,
                ShowElementsRewardPopupEvent.class);
    }

    @Override
    public void handle(EventInfo event, EventParams params) {
        if (event instanceof ShowRewardPopupEvent) {
            queuedEvents.add((ShowRewardPopupEvent) event);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // At most one popup is taken from the queue per frame, and only when none is showing.
        if (!queuedEvents.isEmpty() && !isShown()) {
            show(queuedEvents.get(0));
            queuedEvents.removeIndex(0);
        }
    }

    private void show(ShowRewardPopupEvent event) {
        if (isShown()) return;

        LmlData lmlParserData = lmlParser.getData();
        handledEvent = event;

        // Only the three subtypes are accepted; any other one throws. The string and elements
        // cases set currencyType to null, which hide uses to choose what to grant.
        if (event instanceof ShowCurrencyRewardPopupEvent) {
            ShowCurrencyRewardPopupEvent evt = (ShowCurrencyRewardPopupEvent) event;
            currencyType = evt.getCurrencyType();
            rewardAmount = evt.getRewardAmount();
            premiumRewardSource = evt.getPremiumRewardSource();
            softRewardSource = evt.getSoftRewardSource();
            // PREMIUM maps to "premium" and every other currency to "cash".
            lmlParserData.addArgument("rewardType", currencyType == CurrencyType.PREMIUM ? "premium" : "cash");
            lmlParserData.addArgument("rewardAmount", FormattingUtils.formatMoney(rewardAmount));
        } else if (event instanceof ShowStringRewardPopupEvent) {
            lmlParserData.addArgument("rewardType", "string");
            lmlParserData.addArgument("rewardAmount", ((ShowStringRewardPopupEvent) event).getReward());
            currencyType = null;
        } else if (event instanceof ShowElementsRewardPopupEvent) {
            // The label shows the total across all technologies; for example, counts of 2 and 3
            // give "5".
            int amount = countElements(((ShowElementsRewardPopupEvent) event).getElements());
            lmlParserData.addArgument("rewardType", "elements");
            lmlParserData.addArgument("rewardAmount", String.valueOf(amount));
            currencyType = null;
        } else throw new RuntimeException("Unhandled reward popup");

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-currency-reward.lml"));

        hud.addSpecialPopup(root, TAG, false);
        stage.setKeyboardFocus(root);

        // Initial animation
        contentHolder.setScale(0);
        contentHolder.getColor().a = 0f;
        contentHolder.addAction(parallel(
                fadeIn(0.5f, Interpolation.pow2Out),
                scaleTo(1f, 1f, 0.4f, Interpolation.pow2Out)
        ));

        // Wait for the auto close
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                hide();
            }
        }, Const.UX.HIDE_CURRENCY_REWARD_POPUP_TIME);
    }

    private int countElements(ObjectIntMap<Technology> elements) {
        int amount = 0;
        for (ObjectIntMap.Entry<Technology> entry : elements) {
            amount += entry.value;
        }
        return amount;
    }

    public boolean isShown() {
        return root != null;
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);

        hideInternal();
    }

    @LmlAction void hide() {
        if (!isShown() || hiding) return;
        hiding = true;

        // The flow effect returns a delay, and the content starts closing 0.1s before it ends. For
        // example, a delay of 1.0 starts the 0.4s shrink at 0.9s, and hideInternal runs at about
        // 1.3s.
        float delay;
        if (handledEvent instanceof ShowElementsRewardPopupEvent) {
            delay = HudUtil.createFlowEffect(ctx, imgCurrency, hud.getTopHud().btnTech, "Card_multy", 1f);
        } else {
            delay = HudUtil.createCurrencyFlowEffect(ctx, imgCurrency, currencyType);
        }

        contentHolder.addAction(sequence(
            delay(delay-0.1f),
            parallel(
                scaleTo(0f, 0f, 0.4f, Interpolation.pow2In),
                fadeOut(0.4f, Interpolation.pow2Out)
            ),
            run(this::hideInternal)
        ));

        // The reward is granted once, when hiding begins, from the fields saved in show.
        // handledEvent is then cleared.
        if (currencyType != null) {
            switch (currencyType){
                case COINS:
                    ctx.getLogic().changeCoins(rewardAmount, softRewardSource);
                    break;
                case PREMIUM:
                    GameLogicUtil.addPremiumCurrency(rewardAmount, premiumRewardSource);
                    break;
            }
        } else if (handledEvent instanceof ShowElementsRewardPopupEvent) {
            ObjectIntMap<Technology> elements = ((ShowElementsRewardPopupEvent) handledEvent).getElements();
            ctx.getLogic().addElements(elements);
        }
        handledEvent = null;
    }

    /**
     * Clears the pending actions and removes the popup, then resets hiding. dispose calls this
     * directly, which skips the flow effect and the reward grant in hide.
     */
    private void hideInternal() {
        if (!isShown()) return;

        contentHolder.clearActions();
        hud.removeSpecialPopup(root, TAG);
        root = null;
        hiding = false;
    }
}
