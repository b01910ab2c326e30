/*
 * Runs the quests tutorial step: once the game is idle at exactly the target level, it hides the
 * mission button and points at the quests button, then at the kill-enemies claim button inside the
 * quests popup. Events from the game context (phase change, popup shown, popup closed) and the
 * app-wide quests data event all arrive in handle(). A phase change re-runs tryStart, and opening
 * the popup schedules the claim pointer 0.2 s later on the timer that update() advances. Any
 * quests data change completes the step, which restores the HUD, unregisters from both buses and
 * clears the pointer.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.QuestsDataChangedEvent;
import lv.yarr.defence.data.quests.QuestType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.QuestsPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.QuestsPopupClosedEvent;
import lv.yarr.defence.screens.game.events.ShowQuestsPopupEvent;

/**
 * Players should claim first available quest
 */
public class QuestsTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    /**
     * Advances only inside update(), so the scheduled pointer appears only while this handler is
     * being updated.
     */
    private final Timer timer = new Timer();

    /**
     * The step starts only at exactly this level; being idle at any higher level completes it
     * without showing anything.
     */
    private final int targetLevel;
    /**
     * The claim button currently highlighted, or null; it is kept so stopIntroducingClaimButton
     * removes exactly that highlight.
     */
    private Actor claimBtn;

    public QuestsTutorialPartHandler(GameContext ctx, TopHudViewController helper, TutorialPartHandler.Listener listener, int targetLevel) {
        super(ctx, helper, TutorialPart.QUESTS, listener);

        this.targetLevel = targetLevel;
    }

    @Override
    public void init() {
        // Subscribes to two buses, the game context for phase and popup events and App for quest
        // data, so dispose and completed remove this handler from both.
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, ShowQuestsPopupEvent.class, QuestsPopupClosedEvent.class);
        App.inst().getEvents().addHandler(this, QuestsDataChangedEvent.class);

        // Covers a game that is already idle when init runs, since no phase change event would
        // arrive to trigger the check.
        tryStart();
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        timer.update(delta);
    }

    @Override
    public void completed() {
        helper.setMissionBtnHide(false);

        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        stopIntroducingClaimButton();
        super.completed();
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof GamePhaseChangedEvent) {
            tryStart();

        } else if (eventInfo instanceof ShowQuestsPopupEvent && isStarted()) {
            QuestsPopupViewController questsPopupViewController = getQuestsPopupViewController();
            // Hiding close keeps the player in the popup until they claim;
            // stopIntroducingClaimButton makes it visible again.
            questsPopupViewController.setCloseVisible(false);
            questsPopupViewController.setAutoCloseOnAllRewardsClaimed();    // With this popup auto-closes when all quests are claimed

            // The claim button lookup runs 0.2 s after the show event, on a tick driven by
            // update(), rather than immediately.
            timer.start(0.2f, new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    onQuestsPopupOpened();
                }
            });
        } else if (eventInfo instanceof QuestsDataChangedEvent) {
            // Completes tutorial part after user claims his first reward
            completed();
        } else if (eventInfo instanceof QuestsPopupClosedEvent) {
            stopIntroducingClaimButton();
        }
    }

    private void onQuestsPopupOpened() {
        helper.stopIntroducingQuestsBtn();

        QuestsPopupViewController controller = getQuestsPopupViewController();
        // When no kill-enemies claim button is found, nothing is highlighted and claimBtn stays
        // null, so a later stop call does nothing.
        claimBtn = controller.findClaimBtn(QuestType.KILL_ENEMIES);
        if (claimBtn != null) {
            helper.introducePopupActor(claimBtn);
        }
    }

    private QuestsPopupViewController getQuestsPopupViewController() {
        return ctx.getSystem(HudController.class).getViewControllers().get(QuestsPopupViewController.class);
    }

    private void stopIntroducingClaimButton() {
        // Close is made visible unconditionally, even if the popup was never opened during this
        // step.
        getQuestsPopupViewController().setCloseVisible(true);

        if (claimBtn != null) {
            helper.stopIntroducingActor(claimBtn, true);
            claimBtn = null;
        }
    }

    private void tryStart() {
        // Outside the idle phase nothing happens, and the next GamePhaseChangedEvent checks again.
        // With targetLevel 3, an idle level 3 starts the step once (the isStarted check stops
        // repeats), while level 4 completes it.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            int currentLevel = ctx.getData().getSelectedMapData().getLevel();
            if (currentLevel == targetLevel && !isStarted()){
                start();
            } else if (currentLevel > targetLevel) {
                completed();
            }
        }
    }

    private void start() {
        // Marks the step as started, which lets ShowQuestsPopupEvent be acted on in handle().
        setStarted();
        helper.setMissionBtnHide(true);
        helper.introduceQuestsBtn();
    }
}
