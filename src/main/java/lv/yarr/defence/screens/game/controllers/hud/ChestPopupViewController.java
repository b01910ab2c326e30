/*
 * Shows a popup for one shop chest offer when a ShowChestPopup event arrives, previews its
 * rewards, and lets the player buy it. show stores the offer in data, parses the LML template and
 * builds the preview through updateElements. Elements are shown as min-max ranges per visual type,
 * next to the coin and gem ranges. The purchase button state is refreshed by updateView: after
 * premium currency changes, after a click, and by per-frame polling in update for time-locked
 * prices. On a successful claim, onOkClick rolls the random rewards and grants them. It then plays
 * flow effects that start from the preview actors updateElements stored, and hides the popup.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.ShrinkContainer;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.ElementsVisualType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.ChestAcquiredEvent;
import lv.yarr.defence.data.events.PremiumCurrencyAmountChangedEvent;
import lv.yarr.defence.data.price.PriceDiamond;
import lv.yarr.defence.data.price.PriceRewarded;
import lv.yarr.defence.data.price.PriceTimeLocked;
import lv.yarr.defence.data.shop.ShopChestItemData;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.UnlockButtonController;
import lv.yarr.defence.screens.game.events.ShowChestPopup;
import lv.yarr.defence.utils.Tweens;

public class ChestPopupViewController extends LmlViewController implements EventHandler {
    /**
     * Key passed to both addSpecialPopup and removeSpecialPopup, so the HUD can match the popup it
     * added with the one it removes.
     */
    public static final String POPUP_TAG = "ChestPopupViewController";

    private final GameContext ctx;
    private final HudController hud;

    @LmlActor Table elementsReward;
    @LmlActor Button btnPurchase;
    @LmlActor ShrinkContainer watchAdIconContainer;
    @LmlActor("imageTable") private Table imageTable;

    @LmlActor Label lblPrice;
    @LmlActor Container loadingContent;
    @LmlActor Image loadingIndicator;
    @LmlActor HorizontalGroup normalContent;

    /**
     * Copied in show right after parsing, so updateView can put the label back to this color after
     * showing the disabled color.
     */
    private Color priceOriginalColor;

    /**
     * Non-null exactly while the popup is on screen; isShown reads only this.
     */
    private Actor root;
    private ShopChestItemData data;
    /**
     * Filled by updateElements with the preview image of each visual type; addElementsAnimation
     * uses these images as the start points of the flow effects.
     */
    private ObjectMap<ElementsVisualType, Actor> elementsActors = new ObjectMap<>();
    private Actor coinActor, gemActor;

    private RewardedButtonHelper rewardedButtonHelper;

    /**
     * Both flags are set in show from the runtime type of the offer's price and decide which price
     * icon the template shows.
     */
    private boolean isDiamondPriced;
    private boolean isRewardedPriced;

    public ChestPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group rootActor) {
        super.initialize(rootActor);
        // Chest requests come on the game context bus and currency changes on the app-wide bus, so
        // dispose has to unregister from both.
        ctx.getEvents().addHandler(this, ShowChestPopup.class);
        App.inst().getEvents().addHandler(this, PremiumCurrencyAmountChangedEvent.class);
    }

    @Override
    public void update (float delta) {
        super.update(delta);
        // data and the @LmlActor fields are only set once show has run, so nothing below may run
        // before that.
        if (!isShown()) return;

        if (isRewardedPriced) {
            rewardedButtonHelper.update(delta);
        }

        // No event signals that a time lock has ended, so availability is polled each frame.
        // updateView runs only when it differs from the button state; for example, available true
        // with a disabled button gives true != false and refreshes the view.
        if (data.price instanceof PriceTimeLocked) {
            boolean available = data.price.isAvailable(ctx);
            if (available != !btnPurchase.isDisabled()) {
                updateView();
            }

            // While locked, the price text is re-read each frame so the label follows any change
            // in the price string.
            if (!available) {
                lblPrice.setText(data.price.getPriceString(ctx));
            }
        }
    }

    @Override
    public void handle (EventInfo event, EventParams params) {
        if (event instanceof ShowChestPopup) {
            ShowChestPopup e = (ShowChestPopup) event;
            show(e);
        } else if (event instanceof PremiumCurrencyAmountChangedEvent) {
            updateView();
        }
    }

    @Override
    public void dispose () {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        // hide runs last, once the handlers are gone, so no event can reopen the popup during
        // disposal.
        hide();
    }

    public boolean isShown () {
        return root != null;
    }

    /**
     * Only clears root; the preview maps and data keep their values until the next show rebuilds
     * them.
     */
    @LmlAction void hide () {
        if (!isShown()) return;

        hud.removeSpecialPopup(root, POPUP_TAG);
        root = null;
    }

    @LmlAction void onOkClick () {
        // claim receives a success callback that grants the rewards, and this::updateView as a
        // second callback. The updateView call after it runs in every case; if the popup was
        // already hidden it returns at once.
        if (data.price.isAvailable(ctx)) {
            data.price.claim(ctx, () -> {
                // A random total from the offer's element range is split across technologies using
                // the distribution for this chest type. The same map is both granted and animated.
                ObjectIntMap<Technology> elements = ctx.getLogic().distributeElements(data.elementsReward.getRandom(), Const.CHEST_ELEMENTS_DISTRIBUTION.get(data.type));
                ctx.getLogic().addElements(elements);

                if (!data.coinsReward.isZero()) {
                    ctx.getLogic().changeCoins(data.coinsReward.getRandom(), AnalyticsEvents.SoftEarn.Source.SHOP_CHEST_BOUGHT);
                }

                if (!data.gemsReward.isZero()) {
                    GameLogicUtil.addPremiumCurrency(data.gemsReward.getRandom(), AnalyticsEvents.PremiumEarn.Source.SHOP_CHEST);
                }

                // Runs before hide, while the preview images in elementsActors still belong to the
                // popup.
                addElementsAnimation(elements);
                hide();

                GameAnalyst.logChestAcquired(data.type);
                ChestAcquiredEvent.dispatch(ctx.getEvents(), data);
            }, this::updateView);
        }
        updateView();
    }

    private void show (ShowChestPopup event) {
        // A second request that arrives while a chest is open is dropped, not queued.
        if (isShown()) return;

        data = event.getOfferData();
        isDiamondPriced = data.price instanceof PriceDiamond;
        isRewardedPriced = data.price instanceof PriceRewarded;

        // The arguments must be added before parseLmlTemplate, because the template reads them.
        // The @LmlActor fields used below are only usable after that parse.
        LmlData lmlParserData = lmlParser.getData();
        lmlParserData.addArgument("art_big", event.getOfferData().chestImageClosed);
        lmlParserData.addArgument("chest_title", event.getOfferData().type + " CHEST");
        lmlParserData.addArgument("hasCashIconInPrice", isDiamondPriced);
        lmlParserData.addArgument("hasAdIconInPrice", isRewardedPriced);

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-chest.lml"));

        hud.addSpecialPopup(root, POPUP_TAG, false);
        stage.setKeyboardFocus(root);

        // Initial animation
        imageTable.setScale(0);
        imageTable.setColor(1f, 1f, 1f, 0f);
        imageTable.rotateBy(-30f);
        imageTable.addAction(sequence(
            parallel(
                scaleTo(1f, 1f, 1f, Tweens.Easings.easeOutBack),
                rotateTo(0f, 1f, Tweens.Easings.easeOutBack),
                fadeIn(0.5f, Tweens.Easings.easeOutSine)
            ),
            scaleTo(0.95f, 0.95f, 1f, Tweens.Easings.easeOutSine),
            forever(
                sequence(
                scaleTo(1.05f, 1.05f, 2f, Tweens.Easings.easeInOutSine),
                scaleTo(0.95f, 0.95f, 2f, Tweens.Easings.easeInOutSine)
                )
            )
        ));

        // The helper only exists for rewarded prices; update calls it under the same flag, so it
        // is never used while null.
        if (isRewardedPriced) {
            PriceRewarded priceRewarded = (PriceRewarded) data.price;
            rewardedButtonHelper = new RewardedButtonHelper(btnPurchase, loadingContent, loadingIndicator, normalContent, priceRewarded.getPlacement());
            rewardedButtonHelper.refreshState();
        }
        // cpy is needed because Actor.setColor copies values into the label's own Color object.
        // Without it, this reference would later hold the disabled color.
        priceOriginalColor = lblPrice.getColor().cpy();

        updateElements();
        updateView();
    }

    private void updateView () {
        if (!isShown()) return;

        // Availability sets the button, the price color and, for rewarded prices, the ad icon in
        // one pass.
        boolean availalble = data.price.isAvailable(ctx);
        btnPurchase.setDisabled(!availalble);
        lblPrice.setColor(availalble ? priceOriginalColor : UnlockButtonController.disabledPriceColor);
        if(isRewardedPriced) {
            watchAdIconContainer.setVisible(availalble);
        }

        lblPrice.setText(data.price.getPriceString(ctx));
    }

    private void updateElements () {
        elementsReward.clear();
        elementsActors.clear();
        // Cleared each time so addElementsAnimation never starts a flow from a previous offer's
        // actors.
        coinActor = gemActor = null;

        // Returning here skips the coin and gem preview as well, so coinActor and gemActor stay
        // null and no currency flow runs on purchase.
        if (data.elementsReward.isZero()) return;

        // The minimum and the maximum are each distributed, so every visual type gets its own
        // range, stored as a Vector2 with x = min and y = max. Types with zero at both ends are
        // left out, and the others keep enum order.
        ObjectIntMap<ElementsVisualType> elementsMin = ctx.getLogic().distributeElementsToVisuals(data.elementsReward.getMin(), Const.CHEST_ELEMENTS_DISTRIBUTION.get(data.type));
        ObjectIntMap<ElementsVisualType> elementsMax = ctx.getLogic().distributeElementsToVisuals(data.elementsReward.getMax(), Const.CHEST_ELEMENTS_DISTRIBUTION.get(data.type));

        OrderedMap<ElementsVisualType, Vector2> elements = new OrderedMap<>();
        for (ElementsVisualType type : ElementsVisualType.values()) {
            int min = elementsMin.get(type, 0);
            int max = elementsMax.get(type, 0);
            if (min > 0 || max > 0) {
                elements.put(type, new Vector2(min, max));
            }
        }

        // Coins and gems
        Table currenciesTable = new Table();
        currenciesTable.defaults().space(20f);
        {
            // Coins
            if (!data.coinsReward.isZero()) {
                HorizontalGroup hg = new HorizontalGroup();
                Image image = new Image(DrawableUtils.getRegion(ctx,"game-hud", "ic-coin"));
                image.setOrigin(Align.center);
                image.setScale(0.8f);

                Label.LabelStyle labelStyle = new Label.LabelStyle(App.inst().getUiSkin().getSkin().get("bold-medium", Label.LabelStyle.class));
                Label label;
                // With equal bounds a single amount is shown; otherwise "min-max" is shown after a
                // leading space that separates it from the icon.
                if (data.coinsReward.getMin() == data.coinsReward.getMax()) {
                    label = new Label(" " + FormattingUtils.formatMoney(data.coinsReward.getMin()), labelStyle);
                } else {
                    label = new Label(" " + FormattingUtils.formatMoney(data.coinsReward.getMin()) + "-" + FormattingUtils.formatMoney(data.coinsReward.getMax()), labelStyle);
                }

                hg.addActor(image);
                hg.addActor(label);
                currenciesTable.add(hg);

                // Kept as the start point of the coin flow effect after purchase.
                coinActor = image;
            }

            // Gems
            if (!data.gemsReward.isZero()) {
                HorizontalGroup hg = new HorizontalGroup();
                Image image = new Image(DrawableUtils.getRegion(ctx,"game-hud", "ic-supercash"));
                image.setOrigin(Align.center);
                image.setScale(0.8f);

                Label.LabelStyle labelStyle = new Label.LabelStyle(App.inst().getUiSkin().getSkin().get("bold-medium", Label.LabelStyle.class));
                Label label;
                if (data.gemsReward.getMin() == data.gemsReward.getMax()) {
                    label = new Label(" " + FormattingUtils.formatMoney(data.gemsReward.getMin()), labelStyle);
                } else {
                    label = new Label(" " + FormattingUtils.formatMoney(data.gemsReward.getMin()) + "-" + FormattingUtils.formatMoney(data.gemsReward.getMax()), labelStyle);
                }

                hg.addActor(image);
                hg.addActor(label);
                currenciesTable.add(hg);

                // Kept as the start point of the gem flow effect after purchase.
                gemActor = image;
            }
        }

        // Elements
        Table elementsTable = new Table();
        elementsTable.defaults().space(20f);
        {
            int i = 0;
            for (ObjectMap.Entry<ElementsVisualType, Vector2> e : elements) {
                HorizontalGroup ih = new HorizontalGroup();
                // The icon is chosen by the maximum amount (y), so the preview shows the largest
                // possible pile.
                Image image = new Image(DrawableUtils.getRegion(ctx, "game-hud", e.key.getVisualForAmount((int)e.value.y)));

                Label.LabelStyle labelStyle = new Label.LabelStyle(App.inst().getUiSkin().getSkin().get("bold-medium", Label.LabelStyle.class));
                Label elementsAmount;
                // Same single-value-or-range rule as the currencies; for example, x = 2 and y = 5
                // gives "x2-5".
                if (e.value.x == e.value.y) {
                    elementsAmount = new Label("x" + (int)e.value.x, labelStyle);
                } else {
                    elementsAmount = new Label("x" + (int)e.value.x + "-" + (int)e.value.y, labelStyle);
                }

                ih.addActor(image);
                ih.addActor(elementsAmount);

                // i is compared before it is incremented, so the row break comes before the fourth
                // entry: with five types, three go on the first row and two on the second.
                if (i++ == 3 && elements.size > 3) {
                    elementsTable.row();
                }
                elementsTable.add(ih);

                elementsActors.put(e.key, image);
            }
        }

        // Currencies form the first row and element types sit below them.
        elementsReward.add(currenciesTable).row();
        elementsReward.add(elementsTable);
    }

    private void addElementsAnimation (ObjectIntMap<Technology> elements) {
        // The rollout lists the technologies actually granted, and each nonzero entry flies from
        // the preview image of its visual type to that technology's actor in the rollout.
        TopHudViewController.TechRolloutController techRolloutCtrl = hud.getTopHud().createRollout(elements);
        techRolloutCtrl.rollOut(() -> {});

        for (ObjectIntMap.Entry<Technology> e : elements) {
            // Skipped so technologies that received nothing get no flow effect.
            if (e.value == 0) continue;

            ElementsVisualType visual = e.key.elementsVisualType;
            Actor fromActor = elementsActors.get(visual);
            Actor toActor = techRolloutCtrl.getActor(e.key);

            HudUtil.createFlowEffect(ctx, fromActor, toActor, visual.getVisualForAmount(1), 0.75f, 1f);
        }

        techRolloutCtrl.rollIn(2f, () -> {});

        // Coins
        if (coinActor != null) {
            HudUtil.createCurrencyFlowEffect(ctx, coinActor, CurrencyType.COINS);
        }

        // Gems
        if (gemActor != null) {
            HudUtil.createCurrencyFlowEffect(ctx, gemActor, CurrencyType.PREMIUM);
        }
    }

}
