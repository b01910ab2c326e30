/*
 * Shows one short message popup per ShowMessagePopupEvent. The message is passed in as the LML
 * argument message before parsing, the content scales and fades in, and a timer hides it after
 * HIDE_MESSAGE_POPUP_TIME plus the event's extra delay. hide plays the reverse animation and then
 * hideInternal removes the popup and resets state; dispose skips the animation. Events that arrive
 * while a popup is up are dropped.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowMessagePopupEvent;

public class MessagePopupViewController extends LmlViewController implements EventHandler {
    private static final String TAG = MessagePopupViewController.class.getSimpleName();

    @LmlActor Container contentHolder;
    @LmlActor Container additionalContent;

    private final GameContext ctx;
    private final HudController hud;
    private Actor root;
    /**
     * Set while the hide animation runs, so a second hide from the timer or the action adds no
     * second animation.
     */
    private boolean hiding;
    private Timer.Task hideTask;

    public MessagePopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());

        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group sceneRoot) {
        super.initialize(sceneRoot);

        ctx.getEvents().addHandler(this, ShowMessagePopupEvent.class);
    }

    @Override
    public void handle(EventInfo event, EventParams eParams) {
        if (event instanceof ShowMessagePopupEvent) {
            show((ShowMessagePopupEvent) event);
        }
    }

    private void show(final ShowMessagePopupEvent event) {
        if (isShown()) return;

        // Has to come before parsing so the template can read the message.
        lmlParser.getData().addArgument("message", event.getMessage());

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-message.lml"));
        hud.addSpecialPopup(root, TAG, false);
        stage.setKeyboardFocus(root);

        additionalContent.setActor(event.getAdditionalContent());

        // Starting at zero scale and zero alpha makes the popup grow and fade in from nothing.
        contentHolder.setScale(0f);
        contentHolder.getColor().a = 0f;
        contentHolder.addAction(Actions.parallel(
                Actions.fadeIn(0.5f, Interpolation.pow2Out),
                Actions.scaleTo(1f, 1f, 0.4f, Interpolation.pow2Out)));

        // Delay is in seconds, e.g. an extra delay of 1 keeps the popup up one second longer than
        // the base time.
        hideTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                hide();
            }
        }, Const.UX.HIDE_MESSAGE_POPUP_TIME + event.getAdditionalDelay());
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void hide() {
        if (!isShown() || hiding) return;
        hiding = true;

        contentHolder.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(0f, 0f, 0.4f, Interpolation.pow2In),
                        Actions.fadeOut(0.4f, Interpolation.pow2Out)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        hideInternal();
                    }
                })));
    }

    @Override
    public void dispose() {
        super.dispose();

        ctx.getEvents().removeHandler(this);

        // Removes the popup at once without the hide animation; does nothing if none is shown.
        hideInternal();
    }

    private void hideInternal() {
        if (!isShown()) return;

        // Cancelling the timer stops a task left over from an earlier, closed popup from hiding a
        // later one.
        contentHolder.clearActions();
        if (hideTask != null) hideTask.cancel();
        hud.removeSpecialPopup(root, TAG);
        root = null;
        // Reset so the next popup can be hidden.
        hiding = false;
    }
}
