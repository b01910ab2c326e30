/*
 * Shows a short "Level N" popup each time the game phase changes to MISSION, then closes it and
 * asks for wave generation. show parses the template, fills the label from the selected map's
 * level and schedules hide after Const.UX.HIDE_PRE_LEVEL_POPUP_TIME. hide removes the popup and
 * dispatches StartWaveGenerationEvent 0.2 s later. root serves as the shown flag for both show and
 * hide.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.StartWaveGenerationEvent;

public class PreLevelPopupController extends LmlViewController implements EventHandler {

    @LmlActor Label levelLabelContent;

    private final GameContext ctx;
    private final HudController hud;

    private Actor root;
    /**
     * Timer tasks are kept so hide can cancel the automatic close and dispose can cancel a pending
     * wave request.
     */
    private Timer.Task hideTask;
    private Timer.Task waveTask;

    public PreLevelPopupController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Other phases are ignored; leaving MISSION does not close the popup.
        if (info instanceof GamePhaseChangedEvent && GamePhase.MISSION.equals(((GamePhaseChangedEvent) info).getPhase())) {
            show();
        }
    }

    private void show() {
        // A repeated MISSION event while the popup is shown adds no second popup or timer.
        if(isShown()) return;

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-pre-battle.lml"));
        // levelLabelContent is bound by parseLmlTemplate, so it can only be filled after parsing.
        levelLabelContent.setText(getLevelLabelText());
        hud.addPopup(root, false);
        stage.setKeyboardFocus(root);

        hideTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() { hide(); }
        }, Const.UX.HIDE_PRE_LEVEL_POPUP_TIME);
    }

    private String getLevelLabelText() {
        // For example, a selected map at level 3 gives "Level 3".
        int level = ctx.getData().getSelectedMapData().getLevel();
        return "Level " + level;
    }

    public boolean isShown() {
        return root != null;
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        if (waveTask != null) waveTask.cancel();
        // The screen goes away: the popup goes without asking the screen for the next wave.
        if (isShown()) {
            hud.removePopup(root);
            root = null;
        }
    }

    /**
     * Called by the 1.5 s timer and the LML action. The guard lets only the first call remove the
     * popup and schedule wave generation.
     */
    @LmlAction void hide() {
        if(!isShown()) return;
        // Cancelling stops the timer from calling hide after a manual close has already run it.
        if (hideTask != null) hideTask.cancel();

        // Kept in waveTask so dispose can stop the request if the screen goes away within the 0.2
        // s.
        waveTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() { StartWaveGenerationEvent.dispatch(ctx.getEvents()); }
        }, 0.2f);

        hud.removePopup(root);
        root = null;
    }
}
