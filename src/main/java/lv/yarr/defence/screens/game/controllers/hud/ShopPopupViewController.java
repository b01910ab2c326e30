/*
 * Runs the in-game shop popup. A ShowShopPopupEvent makes it parse an LML template, fill the
 * premium-currency, coin and chest grids with one sub-controller per item, and attach
 * FreePremiumController to the free super cash button. Price updates and premium balance changes
 * come in as events and refresh the items already built, while a ChestAcquiredEvent or the "hide"
 * action tears the popup down. The popup counts as shown while root is non-null, so show returns
 * early if already shown and hide returns early if not. While shown, update drives the offer
 * countdown, the tutorial arrow, the rewarded button states and the time-locked chest prices each
 * frame.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.lml.LmlUtils;
import com.soldatix.common.scene2d.ShrinkContainer;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.defence.App;
import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.events.ChestAcquiredEvent;
import lv.yarr.defence.data.events.PremiumCurrencyAmountChangedEvent;
import lv.yarr.defence.data.price.PriceDiamond;
import lv.yarr.defence.data.price.PriceRewarded;
import lv.yarr.defence.data.price.PriceTimeLocked;
import lv.yarr.defence.data.shop.ShopChestItemData;
import lv.yarr.defence.data.shop.ShopCoinItemData;
import lv.yarr.defence.data.shop.ShopCoinItemType;
import lv.yarr.defence.data.shop.ShopData;
import lv.yarr.defence.data.shop.ShopNoAdsItemData;
import lv.yarr.defence.data.shop.ShopOfferItemData;
import lv.yarr.defence.data.shop.ShopPremiumCurrencyItemData;
import lv.yarr.defence.events.ShopPricesUpdatedEvent;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.purchases.PurchaseKey;
import lv.yarr.defence.purchases.PurchaseTransactionListener;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.HudHeaderController;
import lv.yarr.defence.screens.game.common.UnlockButtonController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.events.FreePremiumClaimedEvent;
import lv.yarr.defence.screens.game.events.ShopPopupClosedEvent;
import lv.yarr.defence.screens.game.events.ShowChestPopup;
import lv.yarr.defence.screens.game.events.ShowCurrencyRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.screens.game.systems.OfferSystem;
import lv.yarr.defence.systems.FreePremiumHandler;
import lv.yarr.defence.systems.FreePremiumSystem;
import lv.yarr.defence.utils.IdleUtils;
import lv.yarr.defence.utils.TimeFormatUtil;

/**
 * Handles events from two buses: the game context bus for popup and chest events, and the app-wide
 * bus for price and premium balance changes. Both registrations are made in initialize and removed
 * in dispose.
 */
public class ShopPopupViewController extends LmlViewController implements EventHandler {

    /**
     * Used as the log tag and also as the key under which the popup is added to and removed from
     * the hud's special popups, so both calls must use the same value.
     */
    private static final String TAG = ShopPopupViewController.class.getSimpleName();

    private final GameContext ctx;
    private final HudController hud;

    /**
     * These actors are injected each time show parses the shop template. Sections that the
     * template's conditional arguments leave out can be absent, which is why several methods test
     * labels such as lblNoAdsPrice, hoursLeftLabel and adsContent for null.
     */
    @LmlActor Group header;
    @LmlActor Actor headerCloseButton;
    @LmlActor ScrollPane contentScroll;
    @LmlActor Table premiumItemHolder;
    @LmlActor Table coinItemHolder;
    @LmlActor Table chestItemHolder;
    @LmlActor Button btnFreePremium;
    @LmlActor Label lblFreePremiumDesc;
    @LmlActor Label lblOfferName;
    @LmlActor Label lblStarterPackPrice;
    @LmlActor Label starterPackCoins;
    @LmlActor Label starterPackPremium;
    @LmlActor Label hoursLeftLabel;
    @LmlActor Stack adsContent;
    @LmlActor Label lblNoAdsPrice;

    /**
     * The four containers are the alternative contents of the free premium button. onGlobalChange
     * hides them all and then shows the one matching the current claim state.
     */
    @LmlActor Container freeCashLoadingContent;
    @LmlActor Image imgFreeCashLoadingIndicator;
    @LmlActor Container freeCashAdContent;
    @LmlActor Container freeCashDelayContent;
    @LmlActor Container freeCashClaimContent;
    @LmlActor Label lblFreeDelay;

    /**
     * Looked up in initialize, so initialize must run before any ShowShopPopupEvent is handled.
     * update, show and the offer methods all call it.
     */
    private OfferSystem offerSystem;

    /**
     * Keyed by the item data object, so updatePrices reaches each premium card once. A duplicate
     * data entry would replace the map value while both card roots stay in the table.
     */
    private final ArrayMap<Object, PremiumItemViewController> premiumItemViewControllers = new ArrayMap<>();
    private final Array<CoinItemViewController> coinItemViewControllers = new Array<>();
    private final Array<ChestItemViewController> chestItemViewControllers = new Array<>();

    /**
     * Non-null exactly between show and hide; isShown relies on this.
     */
    private Actor root;
    private HudHeaderController headerController;
    /**
     * Read only when show builds the template arguments, so a change takes effect on the next
     * show. When true, the item grids and price labels are not built at all.
     */
    private boolean showOnlyFreePremium;
    /**
     * Set by the delayed task in show once the free button highlight starts. Both update (for the
     * arrow position) and hide (to stop the tutorial highlight) check it.
     */
    private boolean freePremiumIntroducing;
    /**
     * Records whether this show turned construction mode on, so that hide turns it off only in
     * that case and leaves a mode set elsewhere alone.
     */
    private boolean setIntoConstructionMode = false;
    private FreePremiumController freePremiumController;

    /**
     * Shares the hud's view controller registry and LML parser. Event handlers are registered
     * later, in initialize.
     */
    public ShopPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group root) {
        super.initialize(root);
        offerSystem = ctx.getSystem(OfferSystem.class);

        // Game session events go through the context bus and app-wide events through App's bus;
        // handle tells them apart by event type.
        ctx.getEvents().addHandler(this, ShowShopPopupEvent.class, ChestAcquiredEvent.class);
        App.inst().getEvents().addHandler(this, ShopPricesUpdatedEvent.class, PremiumCurrencyAmountChangedEvent.class);
    }

    /**
     * Runs the superclass update first. Everything after the isShown check touches actors from the
     * last parsed template, so it is skipped while hidden.
     */
    @Override
    public void update(float delta) {
        super.update(delta);
        if (!isShown()) return;

        OfferSystem.OfferData offer = offerSystem.getCurrentOffer();
        // Rewrites the countdown text every frame, but only while the current offer can still be
        // bought and the template produced the label.
        if (hoursLeftLabel != null && offer != null && offer.isAvailableToBuy()) {
            hoursLeftLabel.setText(offerSystem.getTimeLeftString(offer));
        }

        // Keeps the tutorial arrow pointing at the free premium button for as long as the
        // highlight started in show is active.
        if (freePremiumIntroducing) {
            hud.getTopHud().getTutorialHelper().updateArrowPosition(btnFreePremium);
        }

        if (freePremiumController != null) {
            freePremiumController.update(delta);
        }

        // Chest cards need per-frame ticks for their rewarded button helpers and for time-locked
        // price countdowns.
        for (ChestItemViewController item : chestItemViewControllers) {
            item.update(delta);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Handlers are removed from both buses, then hide tears down an open popup. hide still
        // dispatches its closed event on the context bus.
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        hide();
    }

    /**
     * Refreshes the localized prices once the store reports them. The premium map is empty when
     * the grid was not built, and the label methods skip labels that are absent.
     */
    private void updatePrices() {
        for (PremiumItemViewController controller : premiumItemViewControllers.values()) {
            controller.updatePrice();
        }

        updateNoAdsPrice();
        updateOfferPrice();
    }

    /**
     * A popup counts as shown exactly while root holds the parsed template.
     */
    public boolean isShown() {
        return root != null;
    }

    /**
     * Bound to the template's "hide" action and also called after a chest is acquired, after a
     * successful offer purchase, and from dispose.
     */
    @LmlAction("hide")
    public void hide() {
        Gdx.app.log(TAG, "hide");

        // The early return makes repeated calls harmless, because several paths can request
        // hiding.
        if (!isShown()) return;

        // The closed event is sent before teardown, so receivers still see the popup as shown.
        ShopPopupClosedEvent.dispatch(ctx.getEvents());

        hud.removeSpecialPopup(root, TAG);
        // Once root is null, isShown is false, so the delayed tasks scheduled in show do nothing
        // if they fire later.
        root.remove();
        root = null;

        // Detaches from FreePremiumSystem. show always creates this controller after setting root,
        // so it is non-null here.
        freePremiumController.dispose();
        freePremiumController = null;

        headerController.dispose();

        // Clears any tutorial highlight left on the free button if the player closes the shop
        // without claiming.
        if (freePremiumIntroducing) {
            hud.getTopHud().getTutorialHelper().stopIntroducingActor(btnFreePremium, true);
        }

        // Undoes the construction mode that show turned on for a mission-phase opening, and resets
        // the flag so the next show starts clean.
        if (setIntoConstructionMode) {
            setIntoConstructionMode = false;
            ctx.getSessionData().setConstructionModeEnabled(false);
        }
    }

    /**
     * Returns the button from the latest template parse, or null if the popup has never been
     * shown.
     */
    public Button getBtnFreePremium() {
        return btnFreePremium;
    }

    /**
     * Affects only the next show call, since the flag is read while building the template
     * arguments.
     */
    public void setShowOnlyFreePremium(boolean showOnlyFreePremium) {
        this.showOnlyFreePremium = showOnlyFreePremium;
    }

    /**
     * Does nothing while hidden, because the close button belongs to the last parsed template. A
     * call made before show therefore has no effect.
     */
    public void setCloseVisible(boolean visible) {
        if (isShown()) {
            headerCloseButton.setVisible(visible);
        }
    }

    /**
     * setIntoConstructionMode comes from handle (true only in the MISSION phase).
     * showcaseCoinOffers asks for the coin cards to be scrolled to and pulsed after opening.
     */
    private void show(boolean setIntoConstructionMode, boolean showcaseCoinOffers) {
        if (isShown()) return;

        // The flag is stored before anything else so that hide can restore construction mode
        // correctly.
        this.setIntoConstructionMode = setIntoConstructionMode;
        if (this.setIntoConstructionMode) {
            ctx.getSessionData().setConstructionModeEnabled(true);
        }

        // The art defaults to "art_starter". Any current offer, even one that can no longer be
        // bought, replaces it with that offer's big art.
        OfferSystem.OfferData offer = offerSystem.getCurrentOffer();
        boolean starterPackPurchasable = offer != null && offer.isAvailableToBuy();
        String artName = "art_starter";
        if (offer != null) {
            ShopOfferItemData offerData = ctx.getData().getShopData().getSpecialOffer(offer.getPurchaseKey());
            artName = offerData.getArtBig();
        }

        // Arguments must be in the parser data before parseLmlTemplate, because they decide which
        // template sections exist and therefore which @LmlActor fields get filled.
        LmlData lmlData = lmlParser.getData();
        lmlData.addArgument("noAdsPurchasable", !App.inst().getSettings().isNoAdsPurchased());
        lmlData.addArgument("starterPackPurchasable", starterPackPurchasable);
        lmlData.addArgument("showContentBelowFreePremium", !showOnlyFreePremium);
        lmlData.addArgument("art_big", artName);
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/shop/pu-shop.lml"));
        // Registered under TAG so hide can remove it. Keyboard focus goes to the popup root so key
        // events reach its actors.
        hud.addSpecialPopup(root, TAG, true);
        stage.setKeyboardFocus(root);

        // Wraps the freshly parsed header group. hide disposes it.
        headerController = new HudHeaderController(header);

        if (!showOnlyFreePremium) {
            // Spacing between cards and padding below each row, shared by all three holders.
            final float itemsHspace = 40;
            final float itemsVspace = 25;
            premiumItemHolder.defaults()
                    .space(itemsHspace)
                    .padBottom(itemsVspace);
            coinItemHolder.defaults()
                    .space(itemsHspace)
                    .padBottom(itemsVspace);
            chestItemHolder.defaults()
                    .space(itemsHspace)
                    .padBottom(itemsVspace);

            ShopData shopData = App.inst().getGameData().getShopData();
            Array<ShopPremiumCurrencyItemData> premiumCurrencyItems = shopData.getPremiumCurrencyItems();
            // A new row starts after every third item unless that item is the last. With 6 items,
            // a row break follows index 2, and index 5 is last, giving two rows of three. With 7
            // items, the breaks follow indexes 2 and 5, leaving one card alone on a third row.
            for (int i = 0; i < premiumCurrencyItems.size; i++) {
                addPremiumItem(premiumCurrencyItems.get(i));
                if (i > 0 && (i + 1) % 3 == 0 && i < premiumCurrencyItems.size - 1) {
                    premiumItemHolder.row();
                }
            }

            Array<ShopCoinItemData> coinItems = shopData.getCoinItems();
            for (int i = 0; i < coinItems.size; i++) {
                addCoinItem(coinItems.get(i));
                if (i > 0 && (i + 1) % 3 == 0 && i < coinItems.size - 1) {
                    coinItemHolder.row();
                }
            }

            // Chests use nested row tables instead of row breaks. The first table gets chests 0
            // and 1, and all later chests go into one second table. For example, 5 chests are laid
            // out as 2 then 3. Exactly 2 chests leave an empty second table.
            Array<ShopChestItemData> chests = shopData.getChests();
            Table tableRow = new Table();
            tableRow.defaults()
                    .space(itemsHspace)
                    .padBottom(itemsVspace);
            chestItemHolder.add(tableRow).row();
            for (int i = 0; i < chests.size; i++) {
                addChestItem(chests.get(i), tableRow);
                // The second row table's defaults set spacing but no bottom padding.
                if (i == 1) {
                    tableRow = new Table();
                    tableRow.defaults()
                        .space(itemsHspace);
                    chestItemHolder.add(tableRow).row();
                }
            }

            // Fills the no-ads and offer price labels from the prices known now. Later changes
            // arrive through ShopPricesUpdatedEvent.
            updateNoAdsPrice();
            updateOfferPrice();
        }

        // FREE SUPER CASH HANDLING
        freePremiumController = new FreePremiumController();

        GameAnalyst.logShopScreenOpened();

        // freePremiumController is created above, after the template parse, because its
        // constructor reads the injected free cash actors. A free claim takes priority over the
        // coin showcase. Each delayed task rechecks isShown, since the popup may close within the
        // 0.2 or 0.05 second delay.
        if (freePremiumController.handler.hasFreeClaim()) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    if (!isShown()) return;
                    freePremiumIntroducing = true;
                    // Highlighting free cash button
                    hud.getTopHud().getTutorialHelper().introducePopupActor(btnFreePremium);
                }
            }, 0.2f);
        } else if (showcaseCoinOffers) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    if (!isShown()) return;
                    showcaseCoinOffers();
                }
            }, 0.05f);
        }
    }

    /**
     * Brings the coin cards into view and pulses them in turn to draw attention.
     */
    private void showcaseCoinOffers() {
        // ScrollPane clamps the percentage to the 0 to 1 range, so 100 scrolls to the bottom end
        // of the content.
        contentScroll.setScrollPercentY(100f);

        // Origin at the centre makes each card grow around its middle.
        for (int i = 0; i < coinItemViewControllers.size; i++) {
            CoinItemViewController itemViewController = coinItemViewControllers.get(i);
            itemViewController.root.setOrigin(Align.center);
            // The delays stagger the pulses: cards 0, 1 and 2 start at 0.3, 0.5 and 0.7 seconds.
            // Each then scales to 115% and back over 0.6 seconds.
            itemViewController.root.addAction(Actions.sequence(
                    Actions.delay(i * 0.2f + 0.3f),
                    Actions.scaleTo(1.15f, 1.15f, 0.3f, Interpolation.sine),
                    Actions.scaleTo(1f, 1f, 0.3f, Interpolation.sine)
            ));
        }
    }

    /**
     * The card's root is added to its holder before initialize is called with this popup's scene
     * root.
     */
    private void addPremiumItem(ShopPremiumCurrencyItemData data) {
        PremiumItemViewController controller = new PremiumItemViewController(hud, data);
        premiumItemViewControllers.put(data, controller);
        premiumItemHolder.add(controller.root);
        controller.initialize(sceneRoot);
    }

    private void addCoinItem(ShopCoinItemData data) {
        CoinItemViewController controller = new CoinItemViewController(hud, data);
        coinItemViewControllers.add(controller);
        coinItemHolder.add(controller.root);
        controller.initialize(sceneRoot);
    }

    private void addChestItem(ShopChestItemData data, Table table) {
        ChestItemViewController controller = new ChestItemViewController(hud, data);
        chestItemViewControllers.add(controller);
        table.add(controller.root);
        controller.initialize(sceneRoot);
    }

    /**
     * Routes each event type to its reaction. Events that are not listed are ignored.
     */
    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ShowShopPopupEvent) {
            boolean showcaseCoinOffers = ((ShowShopPopupEvent) info).isShowcaseCoinOffers();
            // Construction mode is requested only when the shop is opened during a mission.
            show(ctx.getSessionData().getGamePhase() == GamePhase.MISSION, showcaseCoinOffers);

        } else if (info instanceof ShopPricesUpdatedEvent) {
            updatePrices();

        } else if (info instanceof PremiumCurrencyAmountChangedEvent) {
            // A change in premium balance changes which coin packs are affordable, so the buttons
            // and price colours are refreshed. Chest cards re-evaluate their price availability
            // too.
            for (CoinItemViewController item : coinItemViewControllers) {
                item.updateView();
            }
            for (ChestItemViewController item : chestItemViewControllers) {
                item.updateView();
            }

        } else if (info instanceof ChestAcquiredEvent) {
            // Acquiring a chest closes the shop, presumably giving way to the chest flow.
            hide();
        }

    }

    /**
     * Bound to the free premium button in the template. The delegate exists only while the popup
     * is shown.
     */
    @LmlAction("onGetFreePremiumClick")
    void onGetFreePremiumClick() {
        freePremiumController.onGetClick();
    }

    @LmlAction("onGetStarterPackClick")
    void onGetStarterPackClick() {
        // Does nothing when there is no current offer. The popup closes only on a successful
        // purchase, so the shop stays open after a failure or cancel.
        OfferSystem.OfferData offer = offerSystem.getCurrentOffer();
        if (offer == null) {
            return;
        }

        App.inst().getPurchaseController().handlePurchase(offer.getPurchaseKey(), new PurchaseTransactionListener() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    hide();
                }
            }
        });
    }

    @LmlAction("onPurchaseNoAdsClick")
    void onPurchaseNoAdsClick() {
        // Removes the ads section after a successful no-ads purchase. The null check covers
        // templates parsed with noAdsPurchasable false.
        App.inst().getPurchaseController().handlePurchase(PurchaseKey.NO_ADS, new PurchaseTransactionListener() {
            @Override
            public void onFinish(boolean success) {
                if (success && adsContent != null) {
                    adsContent.remove();
                }
            }
        });
    }

    @LmlAction("onRestorePurchasesClick")
    void onRestorePurchasesClick() {
        // Uses the empty listener, so this popup shows no feedback of its own for a restore.
        App.inst().getPurchaseController().restorePurchases(PurchaseTransactionListener.empty);
    }

    /**
     * Shows "---" until the store supplies a localized price.
     */
    private void updateNoAdsPrice() {
        if (lblNoAdsPrice != null) {
            ShopNoAdsItemData noAdsItemData = ctx.getData().getShopData().getNoAdsItem();
            if (noAdsItemData.hasLocalPrice()) {
                lblNoAdsPrice.setText(noAdsItemData.getLocalPrice());
            } else {
                lblNoAdsPrice.setText("---");
            }
        }
    }

    /**
     * Fills the offer labels from the special offer's shop data. With no current offer it returns
     * early and leaves the template's text in place.
     */
    private void updateOfferPrice() {
        if (lblStarterPackPrice != null) {
            OfferSystem.OfferData offer = offerSystem.getCurrentOffer();
            if (offer == null) {
                return;
            }
            ShopOfferItemData offerData = ctx.getData().getShopData().getSpecialOffer(offer.getPurchaseKey());
            if (offerData.hasLocalPrice()) {
                lblStarterPackPrice.setText("GET OFFER\n" + offerData.getLocalPrice());
            } else {
                lblStarterPackPrice.setText("---");
            }
            starterPackCoins.setText(FormattingUtils.formatMoney(offerData.getCoinAmount()));
            starterPackPremium.setText(offerData.getPremiumAmount());
            lblOfferName.setText(offer.getRewardText());
        }
    }

    /**
     * Owns the free super cash button for one shown period, from show to hide. It registers itself
     * as the FreePremiumSystem listener and switches between three states: a free claim, an ad
     * claim, or a wait showing a countdown.
     */
    private class FreePremiumController implements FreePremiumSystem.Listener {
        private final FreePremiumHandler handler;
        private RewardedButtonHelper freePremiumButtonHelper;

        private boolean adShowing;

        public FreePremiumController() {
            // setListener hands back the handler that is queried for claim state and delays.
            // dispose sets the listener back to null.
            this.handler = App.inst().getFreePremiumSystem().setListener(this);
            // The helper manages the loading and ad contents of the button for the given placement
            // while it has control.
            freePremiumButtonHelper = new RewardedButtonHelper(
                    btnFreePremium, freeCashLoadingContent, imgFreeCashLoadingIndicator,
                    freeCashAdContent, "ad_rewarded_shop_free_gold");

            // The helper state is refreshed before onGlobalChange decides whether the helper gets
            // control.
            freePremiumButtonHelper.refreshState();
            onGlobalChange();
        }

        public void update(float delta) {
            freePremiumButtonHelper.update(delta);
        }

        @Override
        public void onGlobalChange() {
            // All four contents are hidden first so that exactly one state remains. In the ad
            // state none is made visible here, because the helper is given control. The button is
            // disabled only in the waiting state, which then shows the countdown.
            boolean freePremiumButtonDisabled = true;

            // Reseting visibility for all freePremium states
            freeCashLoadingContent.setVisible(false);
            freeCashAdContent.setVisible(false);
            freeCashClaimContent.setVisible(false);
            freeCashDelayContent.setVisible(false);

            // A free claim wins over an ad claim when both are available.
            if (handler.hasFreeClaim()) {
                lblFreePremiumDesc.setText("Get super cash every\nday without ads!");
                freePremiumButtonHelper.setControlling(false);
                freeCashClaimContent.setVisible(true);
                freePremiumButtonDisabled = false;
            }
            else if (handler.hasAdClaim()) {
                lblFreePremiumDesc.setText("Watch ads to get\nmore super cash!");
                freePremiumButtonHelper.setControlling(true);
                freePremiumButtonDisabled = false;
            } else {
                lblFreePremiumDesc.setText("Come back every hour\nfor your super cash");
                freePremiumButtonHelper.setControlling(false);
                freeCashDelayContent.setVisible(true);
                freePremiumButtonDisabled = true;
            }

            // Disabling the button also stops onGetClick from being reached through the template
            // action while waiting.
            btnFreePremium.setDisabled(freePremiumButtonDisabled);

            if (freePremiumButtonDisabled) {
                refreshDelay();
            }
        }

        @Override
        public void onDelayChange() {
            refreshDelay();
        }

        /**
         * Takes the free claim when one is available; otherwise it plays a rewarded ad. After a
         * free claim, handler.onFreeClaim updates the claim state, and the system's listener
         * callbacks refresh the view.
         */
        public void onGetClick() {
            if (handler.hasFreeClaim()) {
                // Stopping tutorial action in case player was directed to this button
                hud.getTopHud().getTutorialHelper().stopIntroducingActor(btnFreePremium, true);

                claim(AnalyticsEvents.PremiumEarn.Source.SHOP_FREE);
                FreePremiumClaimedEvent.dispatch(ctx.getEvents());
                GameAnalyst.logFreePremiumClaim();
                handler.onFreeClaim();
                App.inst().getNotificationSystem().requestPushPermission("free_premium");
            } else {
                // Blocks a second ad request while one is still pending. The flag is cleared when
                // the video closes.
                if (adShowing) return;
                adShowing = true;
                Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
                    // Guards against the result being delivered more than once
                    private boolean triggered;

                    @Override
                    public void onVideoClosed(boolean rewarded) {
                        if (triggered) return;
                        triggered = true;
                        adShowing = false;
                        // Closing without the reward only clears the pending flag; the claim is
                        // made and logged only when the ad was rewarded.
                        if (rewarded) {
                            claim(AnalyticsEvents.PremiumEarn.Source.SHOP_REWARDED);
                            GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.FREE_SUPER_CASH);
                            handler.onAdClaim();
                        }
                    }
                }, freePremiumButtonHelper.getPlacement());
            }
        }

        /**
         * Writes the countdown shown on the disabled button.
         */
        private void refreshDelay() {
            // Shows the shorter of the two waits, since whichever claim returns first re-enables
            // the button. MathUtils.ceil rounds up, so 12.3 is shown as 13.
            float delay = Math.min(handler.getAdDelay(), handler.getFreeDelay());
            lblFreeDelay.setText(TimeFormatUtil.formatTime(MathUtils.ceil(delay)));
        }

        /**
         * Both claim paths grant a fixed 5 premium currency by asking for the reward popup. Only
         * the analytics source differs.
         */
        private void claim(AnalyticsEvents.PremiumEarn.Source source) {
            ShowCurrencyRewardPopupEvent.dispatch(ctx.getEvents(), CurrencyType.PREMIUM, 5, source, null);
        }

        /**
         * Clears the listener so the system stops calling a controller whose actors belong to a
         * removed popup.
         */
        public void dispose() {
            App.inst().getFreePremiumSystem().setListener(null);
            freePremiumButtonHelper = null;
        }

    }

    /**
     * One real-money premium currency card. It acts as its own purchase listener and adds
     * data.value premium currency when a purchase succeeds.
     */
    class PremiumItemViewController extends LmlViewController implements PurchaseTransactionListener {
        @LmlActor Label lblSticker;
        @LmlActor Label lblValue;
        @LmlActor Label lblPrice;
        @LmlActor Actor freeContainer;
        @LmlActor Label freeLabel;
        @LmlActor Button btnPurchase;

        private final ShopPremiumCurrencyItemData data;
        private final Actor root;

        public PremiumItemViewController(HudController hudController, ShopPremiumCurrencyItemData data) {
            super(hudController.getViewControllers(), hudController.getLmlParser());
            this.data = data;

            // The image name and sticker text are resolved first, because they feed the template
            // arguments.
            String pack = resolveImageName(data.purchaseKey);
            String sticker = resolveStickerText(data.purchaseKey);

            // The three card types share one template and the hud's parser data, so each card sets
            // every argument it relies on before parsing.
            LmlData lmlData = lmlParser.getData();
            lmlData.addArgument("backImage", "pu-shop-item-back1");
            lmlData.addArgument("itemImage", pack);
            lmlData.addArgument("hasIconInValue", true);
            lmlData.addArgument("valueIcon", "pu-shop-ic-supercash-small");
            lmlData.addArgument("valueTextColor", "green-light");
            lmlData.addArgument("hasSticker", sticker != null);
            lmlData.addArgument("hasNoAds", false);
            lmlData.addArgument("hasCashIconInPrice", false);
            lmlData.addArgument("hasAdIconInPrice", false);
            lmlData.addArgument("freeValue", data.freeValue);
            root = LmlUtils.parseLmlTemplate(lmlParser, this, false,
                    Gdx.files.internal("lml/game-hud/popup/shop/pu-shop-item.lml"));

            // The free-bonus badge appears only when the pack grants a positive freeValue.
            freeContainer.setVisible(data.freeValue > 0);

            if (sticker != null) {
                lblSticker.setText(sticker);
            }

            // Every press starts a store purchase for this card's key, with the card as the
            // listener.
            btnPurchase.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    App.inst().getPurchaseController().handlePurchase(data.purchaseKey, PremiumItemViewController.this);
                }
            });

            lblValue.setText(FormattingUtils.formatMoney(data.value));

            updatePrice();
        }

        public void updatePrice() {
            if (data.hasLocalPrice()) {
                lblPrice.setText(data.getLocalPrice());
            } else {
                lblPrice.setText("---");
            }
        }

        /**
         * Only tiers 2 and 6 carry a sticker. null means hasSticker is false, so no sticker label
         * is set.
         */
        private String resolveStickerText(PurchaseKey purchaseKey) {
            switch (purchaseKey) {
                case PREMIUM_CURRENCY_TIER_2: return "Most\npopular!";
                case PREMIUM_CURRENCY_TIER_6: return "Best\nvalue";
                default: return null;
            }
        }

        /**
         * Maps tiers 1 to 6 to their pack art.
         */
        private String resolveImageName(PurchaseKey purchaseKey) {
            switch (purchaseKey) {
                case PREMIUM_CURRENCY_TIER_1: return "pu-shop-premium-item0";
                case PREMIUM_CURRENCY_TIER_2: return "pu-shop-premium-item1";
                case PREMIUM_CURRENCY_TIER_3: return "pu-shop-premium-item2";
                case PREMIUM_CURRENCY_TIER_4: return "pu-shop-premium-item3";
                case PREMIUM_CURRENCY_TIER_5: return "pu-shop-premium-item4";
                case PREMIUM_CURRENCY_TIER_6: return "pu-shop-premium-item5";
            }
            // Any other key throws, so a shop list containing another key fails while the shop is
            // being built.
            throw new IllegalStateException("Unknown purchase key: " + purchaseKey);
        }

        /**
         * Grants the pack's value, tagged as a real-money earning, only after a successful
         * transaction.
         */
        @Override
        public void onFinish(boolean success) {
            if (success) {
                GameLogicUtil.addPremiumCurrency(data.value, AnalyticsEvents.PremiumEarn.Source.REAL_MONEY);
            }
        }
    }

    /**
     * One card that trades premium currency for coins. The coin amount is the idle income over the
     * pack's hour count.
     */
    class CoinItemViewController extends LmlViewController {
        @LmlActor Label lblValue;
        @LmlActor Label lblPrice;
        @LmlActor Actor freeContainer;
        @LmlActor Button btnPurchase;

        private final ShopCoinItemData data;
        private final Actor root;
        private final Color priceOriginalColor;

        public CoinItemViewController(HudController hudController, ShopCoinItemData data) {
            super(hudController.getViewControllers(), hudController.getLmlParser());
            this.data = data;

            // PACK0 to PACK2 map to art; any other type throws.
            String pack = resolveImageName(data.type);

            LmlData lmlData = lmlParser.getData();
            lmlData.addArgument("backImage", "pu-shop-item-back0");
            lmlData.addArgument("itemImage", pack);
            lmlData.addArgument("hasIconInValue", true);
            lmlData.addArgument("valueIcon", "pu-shop-ic-coin-small");
            lmlData.addArgument("valueTextColor", "yellow-light");
            lmlData.addArgument("hasSticker", false);
            lmlData.addArgument("hasNoAds", false);
            lmlData.addArgument("hasCashIconInPrice", true);
            lmlData.addArgument("hasAdIconInPrice", false);
            root = LmlUtils.parseLmlTemplate(lmlParser, this, false,
                    Gdx.files.internal("lml/game-hud/popup/shop/pu-shop-item.lml"));

            freeContainer.setVisible(false);

            lblPrice.setText(FormattingUtils.formatMoney(data.price));

            lblValue.setText(FormattingUtils.formatMoney(calculateRewardValue()));

            // The template colour is copied before updateView can tint the label, so it can be
            // restored once the pack is affordable again.
            priceOriginalColor = lblPrice.getColor().cpy();

            btnPurchase.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The balance is checked again at click time, since button states refresh only
                    // on balance-change events. If it is short, nothing happens.
                    if (ctx.getLogic().haveEnoughPremiumCurrency(data.price)) {
                        GameLogicUtil.spendPremiumCurrency(data.price, AnalyticsEvents.PremiumSpend.Source.BUY_COINS);
                        ctx.getLogic().changeCoins(calculateRewardValue(), AnalyticsEvents.SoftEarn.Source.SHOP_COINS_BOUGHT);
                    }
                }
            });

            updateView();
        }

        /**
         * Converts hours to seconds, so a 2-hour pack asks for 7200 seconds of idle income. The
         * amount is recomputed on each call, so a purchase pays the current value even if it
         * differs from the label set at construction.
         */
        private double calculateRewardValue() {
            return IdleUtils.calculateIdleIncome(ctx, data.idleHours * 60f * 60f, false, false);
        }

        /**
         * The button is disabled and the price tinted with the shared disabled colour while the
         * balance is below the price.
         */
        private void updateView() {
            boolean disabled = !ctx.getLogic().haveEnoughPremiumCurrency(data.price);
            btnPurchase.setDisabled(disabled);
            lblPrice.setColor(disabled ? UnlockButtonController.disabledPriceColor : priceOriginalColor);
        }

        /**
         * Resolves the coin pack art from the pack type.
         */
        private String resolveImageName(ShopCoinItemType type) {
            switch (type) {
                case PACK0: return "pu-shop-coin-item0";
                case PACK1: return "pu-shop-coin-item1";
                case PACK2: return "pu-shop-coin-item2";
            }
            throw new IllegalStateException("Unknown type: " + type);
        }
    }

    /**
     * One chest card. Its price may be diamonds, a rewarded ad or a time lock, and clicking it
     * opens the chest popup rather than buying directly.
     */
    class ChestItemViewController extends LmlViewController {
        @LmlActor Stack shopItemStack;
        @LmlActor Container itemImageContainer;
        @LmlActor Label lblValue;
        @LmlActor HorizontalGroup normalContent;
        @LmlActor Image loadingIndicator;
        @LmlActor Container loadingContent;
        @LmlActor Actor freeContainer;
        @LmlActor ShrinkContainer watchAdIconContainer;
        @LmlActor Label lblPrice;
        @LmlActor Button btnPurchase;

        private final ShopChestItemData data;
        private final Actor root;
        private final Color priceOriginalColor;
        private RewardedButtonHelper rewardedButtonHelper;
        private boolean isDiamondPriced;
        private boolean isRewardedPriced;

        public ChestItemViewController(HudController hudController, ShopChestItemData data) {
            super(hudController.getViewControllers(), hudController.getLmlParser());
            this.data = data;
            // The price kind is fixed per card, so these flags are computed once and also decide
            // the price icons in the template.
            isDiamondPriced = data.price instanceof PriceDiamond;
            isRewardedPriced = data.price instanceof PriceRewarded;

            LmlData lmlData = lmlParser.getData();
            lmlData.addArgument("backImage", "pu-shop-item-back0");
            lmlData.addArgument("itemImage", data.chestImageClosed);
            lmlData.addArgument("hasIconInValue", false);
            lmlData.addArgument("valueIcon", "pu-shop-ic-coin-small");
            lmlData.addArgument("valueTextColor", "yellow-light");
            lmlData.addArgument("hasSticker", false);
            lmlData.addArgument("hasNoAds", false);
            lmlData.addArgument("hasCashIconInPrice", isDiamondPriced);
            lmlData.addArgument("hasAdIconInPrice", isRewardedPriced);
            root = LmlUtils.parseLmlTemplate(lmlParser, this, false,
                    Gdx.files.internal("lml/game-hud/popup/shop/pu-shop-item.lml"));

            // A negative top pad lifts the chest image within its container.
            itemImageContainer.padTop(-20f);
            freeContainer.setVisible(false);
            lblPrice.setText(data.price.getPriceString(ctx));
            if (isRewardedPriced) {
                lblPrice.setFontScale(0.9f);
            }
            lblValue.setText(data.type.toString());
            // Chest names of 8 or more characters get a smaller font. For example, an 8-character
            // name is drawn at 0.8 scale.
            if (lblValue.getText().length >= 8) {
                lblValue.setFontScale(0.8f);
            }

            // Only rewarded-priced chests get a helper. update relies on the same flag before
            // using it.
            if (isRewardedPriced) {
                rewardedButtonHelper = new RewardedButtonHelper(btnPurchase, loadingContent, loadingIndicator,
                        normalContent, ((PriceRewarded) data.price).getPlacement());
                rewardedButtonHelper.refreshState();
            }

            // The untinted colour is saved before updateView runs, so it can be restored later.
            priceOriginalColor = lblPrice.getColor().cpy();

            // The button and the whole card stack both open the same chest popup.
            btnPurchase.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ShowChestPopup.dispatch(data, ctx.getEvents());
                }
            });

            shopItemStack.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ShowChestPopup.dispatch(data, ctx.getEvents());
                }
            });

            updateView();
        }

        /**
         * Ticks the rewarded helper and keeps time-locked prices in step with the clock.
         */
        @Override
        public void update(float delta) {
            super.update(delta);

            if (isRewardedPriced) {
                rewardedButtonHelper.update(delta);
            }

            // Availability is polled each frame only for time-locked prices, since nothing else
            // signals when the lock ends.
            if (data.price instanceof PriceTimeLocked) {
                boolean available = data.price.isAvailable(ctx);
                boolean disabled = btnPurchase.isDisabled();

                // Refreshes only on a mismatch. For example, when a lock expires, available turns
                // true while the button is still disabled, so updateView enables it.
                if (available != !disabled) {
                    updateView();
                }

                // While still locked, the price text is rewritten every frame so it can count
                // down.
                if (!available) {
                    lblPrice.setText(data.price.getPriceString(ctx));
                }
            }
        }

        /**
         * Syncs the button, the price colour and the text with the price's current availability.
         */
        private void updateView() {
            boolean disabled = !data.price.isAvailable(ctx);
            btnPurchase.setDisabled(disabled);
            lblPrice.setColor(disabled ? UnlockButtonController.disabledPriceColor : priceOriginalColor);

            if (isRewardedPriced) {
                // The watch-ad icon is shown only while a rewarded chest can be taken.
                watchAdIconContainer.setVisible(!disabled);
            }

            // Rewrites the price text, which time-locked prices use to show their state.
            lblPrice.setText(data.price.getPriceString(ctx));
        }

    }
}
