/*
 * Shows a popup announcing newly unlocked land whenever a ShowLandUnlockedPopupEvent arrives, and
 * lets the player jump from it to the map popup for that land. initialize registers the handler,
 * and handle routes the event to show. show parses the template, starts a spinning highlight, adds
 * the popup to the HUD and takes keyboard focus. A non-null root marks the popup as shown, and
 * hide clears it. dispose unregisters the handler and then hides the popup.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;

import lv.yarr.defence.data.MapType;
import lv.yarr.defence.events.ShowLandUnlockedPopupEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowMapPopupEvent;

public class LandUnlockedPopupViewController extends LmlViewController implements EventHandler {
    private final GameContext ctx;
    private final HudController hud;

    /**
     * Root actor of the open popup; it is null while hidden, which is what isShown checks.
     */
    private Actor root;
    /**
     * Map type taken from the event that opened the popup; it is not cleared by hide.
     */
    private MapType type;

    public LandUnlockedPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);

        ctx.getEvents().addHandler(this, ShowLandUnlockedPopupEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ShowLandUnlockedPopupEvent) {
            show((ShowLandUnlockedPopupEvent) info);
        }
    }

    public boolean isShown() {
        return (root != null);
    }

    @LmlAction void hide() {
        // This guard lets hide run more than once, for example from a template action and then
        // from dispose.
        if (!isShown()) return;

        hud.removePopup(root);
        root = null;
    }

    @LmlAction void onOpenClick() {
        // The popup is closed before ShowMapPopupEvent is dispatched, passing the selected map
        // type and the unlocked land's type.
        hide();
        ShowMapPopupEvent.dispatch(ctx.getEvents(), ctx.getData().getSelectedMapType(), type);
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        hide();
    }

    private void show(ShowLandUnlockedPopupEvent event) {
        // A second event arriving while the popup is open is dropped, so type keeps the value from
        // the first event.
        if (isShown()) return;

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-land-unlocked.lml"));
        // The template must contain an Image with id imgHighlight, otherwise setOrigin is called
        // on null.
        setupHighlight((Group) root);
        hud.addPopup(root, false);
        stage.setKeyboardFocus(root);

        type = event.getMapType();
    }

    private void setupHighlight(Group group) {
        Image image = (Image) group.findActor("imgHighlight");
        // Centering the origin makes the image spin in place; rotating by -360 degrees over 20
        // seconds is one clockwise turn every 20 s (18 degrees per second), repeated for as long
        // as the actor lives.
        image.setOrigin(Align.center);
        image.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360f, 20f)));
    }
}
