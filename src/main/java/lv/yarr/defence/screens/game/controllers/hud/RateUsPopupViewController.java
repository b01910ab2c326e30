/*
 * Shows a five-star rating popup when a ShowRateUsPopupEvent arrives and registers it with the HUD
 * as a special popup under POPUP_TAG. A non-null root means the popup is shown. Tapping a star
 * sets currentRating and animates the filled-star images up to that count. Submitting hides the
 * popup and, for a rating of 4 or 5, opens the store URI through Gdx.net.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowRateUsPopupEvent;

public class RateUsPopupViewController extends LmlViewController implements EventHandler {
    /**
     * The same key is passed to addSpecialPopup and removeSpecialPopup, so the HUD can match the
     * removal to this popup.
     */
    public static final String POPUP_TAG = "RateUsPopupViewController";

    private final GameContext ctx;
    private final HudController hud;

    // Currently selected star rating
    private int currentRating;

    // Ui elements
    private Actor root;

    @LmlActor private Image star1filled;
    @LmlActor private Image star2filled;
    @LmlActor private Image star3filled;
    @LmlActor private Image star4filled;
    @LmlActor private Image star5filled;

    /**
     * Index 0 to 4 holds star1filled to star5filled. The list is cleared and refilled on every
     * show because each parse binds new images.
     */
    private Array<Image> stars = new Array<Image>();

    public RateUsPopupViewController(GameContext gameContext, HudController parentController) {
        super(parentController.getViewControllers(), parentController.getLmlParser());
        this.ctx = gameContext;
        this.hud = parentController;
    }

    @Override
    public void initialize(Group sceneRoot) {
        super.initialize(sceneRoot);

        ctx.getEvents().addHandler(this, ShowRateUsPopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams params) {
        if (eventInfo instanceof ShowRateUsPopupEvent) {
            show((ShowRateUsPopupEvent) eventInfo);
        }
    }

    public boolean isShown() {
        return root != null;
    }

    /**
     * Each star action passes its position as the rating.
     */
    @LmlAction void star1() { setStars(1); }
    @LmlAction void star2() { setStars(2); }
    @LmlAction void star3() { setStars(3); }
    @LmlAction void star4() { setStars(4); }
    @LmlAction void star5() { setStars(5); }

    private void setStars(int rating) {
        setStars(rating, false);
    }

    /**
     * Stars whose index is below the rating scale to 1 and the rest to 0. For example, rating 3
     * grows indices 0, 1 and 2 after 0, 0.05 and 0.1 s, each over 0.3 s with swingOut, while
     * indices 3 and 4 shrink at once over 0.15 s. clearActions stops any animation from an earlier
     * tap.
     */
    private void setStars(int rating, boolean instantly) {
        for (int i = 0; i < stars.size; i++) {
            boolean selected = i < rating;
            Image image = stars.get(i);
            image.clearActions();
            image.setOrigin(Align.center);
            image.setAlign(Align.center);
            float scale = selected ? 1f : 0f;
            if (instantly) {
                image.setScale(scale, scale);
            } else {
                image.addAction(Actions.sequence(
                        Actions.delay(selected ? 0.05f * i : 0f),
                        Actions.scaleTo(scale, scale, selected ? 0.3f : 0.15f, selected ? Interpolation.swingOut : Interpolation.sineOut)));
            }
        }
        currentRating = rating;
    }

    /**
     * Setting root to null lets the next ShowRateUsPopupEvent build the popup again.
     */
    @LmlAction void hide() {
        if (!isShown()) return;

        hud.removeSpecialPopup(root, POPUP_TAG);
        root = null;
    }

    /**
     * Hides first. Ratings of 1 to 3 just close the popup, while 4 or more also open the store
     * URI.
     */
    @LmlAction void onSubmit() {
        hide();

        if (currentRating >= 4) {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unsubscribes before hiding so no further show events reach this controller.
        ctx.getEvents().removeHandler(this);

        hide();
    }

    private void show(ShowRateUsPopupEvent ev) {
        if (isShown()) return;

        lmlParser.getData();

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-rate-us.lml"));
        hud.addSpecialPopup(root, POPUP_TAG, false);
        stage.setKeyboardFocus(root);

        // Clearing first keeps the list at exactly five images across repeated shows.
        stars.clear();
        stars.addAll(star1filled, star2filled, star3filled, star4filled, star5filled);

        // Default 5 star rating
        setStars(5, true);
    }
}
