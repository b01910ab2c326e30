/*
 * Shows a confirm-to-retire popup when a ShowRetirePopupEvent arrives, and pauses the game while
 * it is open. The pause is held under TAG, this class's simple name, and an ordinary hide releases
 * it under the same tag, pairing it with the hold in show. Confirming closes the popup, resumes,
 * and forces the battle to finish with false. Disposing removes the popup without releasing the
 * pause.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.events.ShowRetirePopupEvent;
import lv.yarr.defence.screens.game.systems.PauseSystem;

public class RetirePopupViewController extends LmlViewController implements EventHandler<EntityEventParams> {
    private static final String TAG = RetirePopupViewController.class.getSimpleName();

    private final GameContext ctx;
    private final HudController hud;

    private Actor root;

    public RetirePopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group contentRoot) {
        super.initialize(contentRoot);
        ctx.getEvents().addHandler(this, ShowRetirePopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EntityEventParams entityEventParams) {
        if (eventInfo instanceof ShowRetirePopupEvent) {
            show();
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void hide() {
        hide(false);
    }

    /**
     * Passing true leaves the pause hold in place; only dispose does so.
     */
    private void hide(boolean skipResumeGame) {
        if (!isShown()) return;
        hud.removePopup(root);
        root = null;

        if (!skipResumeGame) {
            ctx.getSystem(PauseSystem.class).releasePause(TAG);
        }
    }

    @LmlAction void onConfirmClick() {
        // The pause is released before the battle is force-finished.
        hide(false);
        ctx.getSystem(MissionPhaseController.class).forceFinishBattle(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        hide(true);
    }

    private void show() {
        // With this guard, each open popup makes exactly one holdPause call, matching the single
        // releasePause in hide.
        if (isShown()) return;

        ctx.getSystem(PauseSystem.class).holdPause(TAG);

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-retire.lml"));
        hud.addPopup(root, false);
        stage.setKeyboardFocus(root);
    }

}
