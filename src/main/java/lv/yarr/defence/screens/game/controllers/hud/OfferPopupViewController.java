/*
 * Builds and manages the special offer popup. It opens when a ShowOfferEvent arrives and shows the
 * big art with an animated intro and three delayed tooltips. Its OK button starts the store
 * purchase. root doubles as the shown flag: show parses the template only when root is null, and
 * hide hands it back to the HUD and clears it. updateOfferPrice fills the price and tooltip
 * amounts on open and again whenever ShopPricesUpdatedEvent arrives. update refreshes the
 * countdown label every frame while the popup is open.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.shop.ShopOfferItemData;
import lv.yarr.defence.events.ShopPricesUpdatedEvent;
import lv.yarr.defence.purchases.PurchaseTransactionListener;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowOfferEvent;
import lv.yarr.defence.screens.game.systems.OfferSystem;
import lv.yarr.defence.utils.Tweens;

public class OfferPopupViewController extends LmlViewController implements EventHandler {
    /**
     * Passed to the HUD's special-popup methods so that adding and removing refer to the same
     * popup.
     */
    public static final String POPUP_TAG = "OfferPopupViewController";

    @LmlActor private Label hoursLeftLabel;
    @LmlActor private Table imagePack;
    /**
     * Null until the first popup is parsed, which is why updateOfferPrice checks it.
     */
    @LmlActor Label lblStarterPackPrice;

    private OfferSystem offerSystem;
    private final GameContext ctx;
    private final HudController hud;
    private Actor root;
    /**
     * Created in show and kept so price events can rewrite their text; they stay referenced after
     * hide.
     */
    private Label cannonTooltip;
    private Label premiumTooltip;
    private Label coinsTooltip;

    public OfferPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);

        offerSystem = ctx.getSystem(OfferSystem.class);

        // Only handlers are registered here; the template is not parsed until show.
        ctx.getEvents().addHandler(this, ShowOfferEvent.class);
        App.inst().getEvents().addHandler(this, ShopPricesUpdatedEvent.class);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // hoursLeftLabel is bound only once show has parsed a template, and closed frames are
        // skipped.
        if (isShown() == false) return;
        OfferSystem.OfferData currentOffer = offerSystem.getCurrentOffer();
        if (currentOffer == null) return;

        hoursLeftLabel.setText(offerSystem.getTimeLeftString(currentOffer));
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ShowOfferEvent) {
            show((ShowOfferEvent) info);
        } else if (info instanceof ShopPricesUpdatedEvent) {
            updateOfferPrice();
        }
    }

    private void updateOfferPrice() {
        OfferSystem.OfferData currentOffer = offerSystem.getCurrentOffer();
        // A price event can arrive before show has ever parsed the template, leaving the label
        // null.
        if(lblStarterPackPrice == null || currentOffer == null) {
            return;
        }

        ShopOfferItemData specialOffer = ctx.getData().getShopData().getSpecialOffer(currentOffer.getPurchaseKey());
        // Without a local store price the button shows placeholder text instead of the offer
        // price.
        if(specialOffer.hasLocalPrice()) {
            lblStarterPackPrice.setText("GET OFFER\n" + specialOffer.getLocalPrice());
        } else {
            lblStarterPackPrice.setText("---");
        }

        if(premiumTooltip != null) {
            premiumTooltip.setText(specialOffer.getPremiumAmount());
        }

        if(coinsTooltip != null) {
            // Replaces the plain number written in show with the money-formatted amount.
            coinsTooltip.setText(FormattingUtils.formatMoney(specialOffer.getCoinAmount()));
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void hide() {
        if(!isShown()) return;

        // Removal goes through the HUD with the same tag used in show; clearing root lets the next
        // ShowOfferEvent build a fresh popup.
        hud.removeSpecialPopup(root, POPUP_TAG);
        root = null;
    }

    @LmlAction void onOkClick() {
        OfferSystem.OfferData currentOffer = offerSystem.getCurrentOffer();
        if (currentOffer == null) {
            return;
        }

        // The popup closes only when the purchase reports success; otherwise it stays open for
        // another try.
        App.inst().getPurchaseController().handlePurchase(currentOffer.getPurchaseKey(), new PurchaseTransactionListener() {
            @Override public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    hide();
                }
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        // Does nothing if no popup is open.
        hide();
    }

    private void show(ShowOfferEvent event) {
        // A second ShowOfferEvent while the popup is open is ignored rather than stacking popups.
        if(isShown()) return;
        OfferSystem.OfferData offerData = event.getOfferData();
        if(offerData == null) return;

        ShopOfferItemData specialOffer = ctx.getData().getShopData().getSpecialOffer(offerData.getPurchaseKey());

        // The art argument must be on the parser before parsing so the template can use it.
        lmlParser.getData().addArgument("art_big", specialOffer.getArtBig());
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-offer.lml"));

        hud.addSpecialPopup(root, POPUP_TAG, false);
        // Gives the new popup keyboard focus so key input goes to it.
        stage.setKeyboardFocus(root);

        // Starts at scale 0, transparent and turned by -30 degrees. Over 1 s it scales to 1 and
        // rotates to 0 while fading in over 0.5 s. It then eases to 0.95 and loops forever between
        // 1.05 and 0.95, taking 2 s each way.
        imagePack.setScale(0);
        imagePack.setColor(1,1,1,0);
        imagePack.rotateBy(-30);
        imagePack.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(1, 1, 1, Tweens.Easings.easeOutBack)
                        , Actions.rotateTo(0, 1, Tweens.Easings.easeOutBack)
                        , Actions.fadeIn(0.5f, Tweens.Easings.easeOutSine)
                )
                , Actions.scaleTo(0.95f, 0.95f, 1f, Tweens.Easings.easeOutSine)
                , Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.05f, 1.05f, 2f, Tweens.Easings.easeInOutSine)
                        , Actions.scaleTo(0.95f, 0.95f, 2f, Tweens.Easings.easeInOutSine)
                ))
        ));

        // Tooltips are placed in imagePack's local coordinates and fade in one after another after
        // delays of 0.8, 0.9 and 1.0 s.
        imagePack.addActor(cannonTooltip = createTooltip(offerData.getRewardPopupText(), "yellow-light", 0, 340,  0.8f));
        imagePack.addActor(premiumTooltip = createTooltip(String.valueOf(specialOffer.getPremiumAmount()), "green-light", 360 ,420,  0.9f));
        imagePack.addActor(coinsTooltip = createTooltip(String.valueOf(specialOffer.getCoinAmount()), "yellow-light", 520 ,240,  1f));

        // Runs after the tooltips exist so their amounts and the price label are filled at once.
        updateOfferPrice();
    }

    public Label createTooltip(String text, String colorName, float x, float y, float delayTime) {
        // A copy of the skin's default label style, so setting its background and font colour here
        // does not change other labels.
        Label.LabelStyle tooltipStyle = new Label.LabelStyle(App.inst().getUiSkin().getSkin().get(Label.LabelStyle.class));
        tooltipStyle.background = new NinePatchDrawable(App.inst().getUiSkin().getSkin().getPatch("bg_amount"));
        tooltipStyle.fontColor = App.inst().getUiSkin().getSkin().getColor(colorName);
        Label tooltip = new Label(text, tooltipStyle);
        tooltip.setPosition(x, y);
        tooltip.setAlignment(Align.center);
        tooltip.setOrigin(Align.bottom);
        // Alpha 0 keeps the label invisible until the fade-in that starts after delayTime.
        tooltip.setColor(new Color(1, 1, 1, 0));
        tooltip.addAction(Actions.sequence(
                Actions.delay(delayTime)
                , Actions.fadeIn(0.5f, Tweens.Easings.easeInOutSine)
        ));
        return tooltip;
    }
}
