/*
 * Shows a small offer icon on the HUD with a countdown label, and asks for the offer popup when it
 * is tapped. Visibility is polled every frame in update rather than driven by events. The icon
 * appears only while the current offer from OfferSystem is available and not bought, the phase is
 * IDLE, and the player has not hidden it this session. handle only tracks the phase flag and hides
 * the icon after a purchase. initialize must run before update, since it sets root and fetches
 * offerSystem, and dispose unregisters from both event buses and detaches root.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.App;
import lv.yarr.defence.events.OfferPurchasedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.ShowOfferEvent;
import lv.yarr.defence.screens.game.systems.OfferSystem;

public class OfferIconViewController extends LmlViewController implements EventHandler {
    @LmlActor private Container offerIcon;
    @LmlActor private Image offerIconImage;
    @LmlActor private Label hoursLeftLabel;

    private final GameContext ctx;
    private Actor root;
    /**
     * Starts false, so the icon stays hidden until a GamePhaseChangedEvent to IDLE arrives, even
     * if the game is already idle.
     */
    private boolean properPhase = false;
    /**
     * Set by onHide and never reset in this class, so a hidden icon stays away for this
     * controller's lifetime.
     */
    private boolean hiddenThisSession = false;
    private OfferSystem offerSystem;

    public OfferIconViewController(GameContext ctx, HudController controller) {
        super(controller.getViewControllers(), controller.getLmlParser());
        this.ctx = ctx;
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);
        Container container = group.findActor("offerIcon");

        // The argument is put on the shared parser before parsing so the template can refer to it;
        // showIcon later sets the real art.
        lmlParser.getData().addArgument("offer_art_small", "art_starter_small");
        this.root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/offer-icon.lml"));
        // Starts hidden; update decides when to reveal it.
        this.offerIcon.setVisible(false);
        container.setActor(root);

        // Fetched once and reused by update and onClick.
        offerSystem = ctx.getSystem(OfferSystem.class);

        App.inst().getEvents().addHandler(this, OfferPurchasedEvent.class);
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent) {
            if (((GamePhaseChangedEvent) info).getPhase() == GamePhase.IDLE) {
                properPhase = true;
            } else {
                properPhase = false;
            }
        }
        if (info instanceof OfferPurchasedEvent) {
            // update may show the icon again on a later frame if canShowIcon still holds for the
            // current offer.
            this.offerIcon.setVisible(false);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // root is set in initialize, so this skips frames that come before it.
        if (isShown() == false) return;
        OfferSystem.OfferData currentOffer = offerSystem.getCurrentOffer();
        // With no current offer the icon keeps whatever visibility it had.
        if (currentOffer == null) return;

        // Comparing with current visibility means showIcon, which sets the drawable, runs only on
        // the hidden-to-shown edge and not on every frame.
        if (canShowIcon(currentOffer) && !offerIcon.isVisible()) {
            showIcon(currentOffer);
        } else if (!canShowIcon(currentOffer) && offerIcon.isVisible()) {
            offerIcon.setVisible(false);
        }

        if (offerIcon.isVisible()) {
            // Refreshed each frame while visible so the countdown keeps moving.
            hoursLeftLabel.setText(offerSystem.getTimeLeftString(currentOffer));
        }
    }

    public void showIcon(OfferSystem.OfferData currentOffer) {
        // The small art is found by the offer's purchase key in shop data and resolved through the
        // skin.
        offerIconImage.setDrawable(this.skin, ctx.getData().getShopData().getSpecialOffer(currentOffer.getPurchaseKey()).getArtSmall());
        this.offerIcon.setVisible(true);
    }

    public boolean canShowIcon(OfferSystem.OfferData currentOffer) {
        return currentOffer.isAvailableToBuy() && !currentOffer.isBought() && properPhase && !hiddenThisSession;
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void onClick() {
        // OfferPopupViewController listens for this event on the same game bus and opens the
        // popup.
        ShowOfferEvent.dispatch(offerSystem.getCurrentOffer(), ctx.getEvents());
    }

    @LmlAction void onHide() {
        // Only the flag changes here; the icon disappears on the next update, when canShowIcon
        // turns false.
        hiddenThisSession = true;
    }

    private void tryAnimate(Image image, boolean show) {
        if (image.isTouchable() == show) return;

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
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        root.remove();
    }

    private void updateView(boolean hideAll) {}
}
