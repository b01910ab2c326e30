package lv.yarr.defence.screens.game.controllers.tutorial;

import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;

/**
 * The very first tutorial part: on the first level, while the game is idle, it points an arrow at
 * the 'Fight' button and highlights it. The part ends when the mission starts. A map past the
 * first level, or a game already in battle, completes it at once without showing anything.
 */
public class FightButtonTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final int LEVEL = 1;

    private boolean isStarted;

    public FightButtonTutorialPartHandler(GameContext ctx, TopHudViewController topHud, TutorialPartHandler.Listener listener) {
        super(ctx, topHud, TutorialPart.FIGHT_BUTTON, listener);
    }

    @Override
    public void init() {
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
        tryStart();
    }

    @Override
    public void dispose() {
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent) {
            tryStart();
        }
    }

    @Override
    public void completed() {
        ctx.getEvents().removeHandler(this);
        if (isStarted) {
            helper.stopIntroducingFightBtn();
            isStarted = false;
        }
        super.completed();
    }

    private void tryStart() {
        if (ctx.getData().getSelectedMapData().getLevel() > LEVEL
                || ctx.getSessionData().getGamePhase() != GamePhase.IDLE) {
            // Either the player already fought, or just pressed the button.
            completed();
            return;
        }

        if (!isStarted) {
            start();
        }
    }

    private void start() {
        setStarted();
        isStarted = true;
        helper.introduceFightBtn();
    }
}
